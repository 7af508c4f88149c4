/*
 * Describes an article list by an id, name and type that are fixed at construction, plus an
 * optional metadata string set later. Serializable, so it can be put in a Bundle or an Intent
 * extra.
 */
package com.calberio.paperboy.dataobjs;

import com.calberio.paperboy.datatypes.TimelineType;

import java.io.Serializable;

/**
 * A list of articles to show: its id (a stream id or "%"), title and kind. Device searches carry
 * the search terms as metadata.
 */
public class Timeline implements Serializable {
    private final String id;
    private final String name;
    private final TimelineType type;
    /**
     * Null unless a caller sets it.
     */
    private String metadata;

    public Timeline(String id, String name, TimelineType type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public TimelineType getType() {
        return type;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }
}

/*
 * Holds one tile's id, name, image link and unread count, all as strings, plus a priority that has
 * no getter and is used only for ordering.
 */
package com.calberio.paperboy.dataobjs;

import java.io.Serializable;

/**
 * One tile of the home grid. Tiles sort by priority, highest first.
 */
public class HomeTile implements Serializable, Comparable<HomeTile> {
    private String id;
    private String name;
    private String imageLink;
    /**
     * Stored as text, not as a number.
     */
    private String unreadcount;
    private float priority;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageLink() {
        return imageLink;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public String getUnreadcount() {
        return unreadcount;
    }

    public void setUnreadcount(String unreadcount) {
        this.unreadcount = unreadcount;
    }

    public void setPriority(float priority) {
        this.priority = priority;
    }

    @Override
    public int compareTo(HomeTile other) {
        // The arguments are swapped so sorting is descending: priorities 2.0 and 5.0 put the 5.0
        // tile first.
        return Float.compare(other.priority, priority);
    }
}

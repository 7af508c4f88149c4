/*
 * Marker payload that applies an action to feeds; type is always "feeds" and lastReadEntryId takes
 * the id argument.
 */
package com.calberio.paperboy.dataobjs;

import java.util.List;

public class FeedMarkerDO {
    public String type;
    public String action;
    public List<String> feedIds;
    public String lastReadEntryId;

    public FeedMarkerDO(String action, List<String> feedIds, String id) {
        this.action = action;
        this.type = "feeds";

        this.feedIds = feedIds;
        this.lastReadEntryId = id;
    }
}

/*
 * Marker payload that applies an action to a list of article entry ids; type is always "entries".
 */
package com.calberio.paperboy.dataobjs;

import java.util.List;

public class ArticleMarkerDO {
    public String type;
    public String action;
    public List<String> entryIds;

    public ArticleMarkerDO(String action, List<String> entryIds) {
        this.action = action;
        this.type = "entries";

        this.entryIds = entryIds;
    }
}

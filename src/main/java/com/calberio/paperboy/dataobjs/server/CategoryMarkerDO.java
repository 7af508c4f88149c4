/*
 * Marker payload that applies an action to categories; type is always "categories" and
 * lastReadEntryId takes the id argument.
 */
package com.calberio.paperboy.dataobjs.server;

import java.util.List;

public class CategoryMarkerDO {
    public String type;
    public String action;
    public List<String> categoryIds;
    public String lastReadEntryId;

    public CategoryMarkerDO(String action, List<String> categoryIds, String id) {
        this.action = action;
        this.type = "categories";

        this.categoryIds = categoryIds;
        this.lastReadEntryId = id;
    }
}

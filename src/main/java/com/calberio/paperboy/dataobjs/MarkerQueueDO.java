/*
 * Gson-mapped queue of article entry ids waiting for one marker action, with an asOf timestamp
 * that starts at 0.
 */
package com.calberio.paperboy.dataobjs;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MarkerQueueDO {
    @SerializedName("entryIds")
    private List<String> entryIds;

    @SerializedName("action")
    protected String action;

    @SerializedName("asOf")
    private long asOf;

    /**
     * Used by deserialization; entryIds stays null if the JSON has no "entryIds".
     */
    public MarkerQueueDO() {
    }

    public MarkerQueueDO(String action) {
        this.action = action;
        this.entryIds = new ArrayList<>();
        this.asOf = 0;
    }

    public void addEntryId(String entryId) {
        this.entryIds.add(entryId);
    }

    /**
     * Removes only the first matching id; addEntryId allows duplicates.
     */
    public void removeEntryId(String entryId) {
        this.entryIds.remove(entryId);
    }

    /**
     * Returns the live list, so changes made by the caller change this queue.
     */
    public List<String> getEntryIds() {
        return entryIds;
    }

    public String getAction() {
        return action;
    }

    public long getAsOf() {
        return asOf;
    }

    public void setAsOf(long asOf) {
        this.asOf = asOf;
    }
}

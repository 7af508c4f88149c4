/*
 * Gson maps a category's id and label; FeedlyCategories.createCategory builds new categories from
 * a name.
 */
package com.calberio.paperboy.dataobjs.server;

import com.google.gson.annotations.SerializedName;

/**
 * A user category. priority is kept on the device only.
 */
public class Category {
    @SerializedName("id")
    String id;

    @SerializedName("label")
    String label;

    /**
     * Gson skips transient fields when reading and writing, so this value never reaches the server
     * and is 0 after parsing.
     */
    transient float priority;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public float getPriority() {
        return priority;
    }

    public void setPriority(float priority) {
        this.priority = priority;
    }
}

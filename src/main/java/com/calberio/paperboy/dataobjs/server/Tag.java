/*
 * Gson maps a tag's id and label, the same JSON keys as Category but with no device-side priority
 * field.
 */
package com.calberio.paperboy.dataobjs.server;

import com.google.gson.annotations.SerializedName;

public class Tag {
    @SerializedName("id")
    String id;

    @SerializedName("label")
    String label;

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
}

/*
 * Gson maps one feed's read marker, which cannot be changed once parsed.
 */
package com.calberio.paperboy.dataobjs.server;

import com.google.gson.annotations.SerializedName;

/**
 * A feed marked read up to asOf (epoch ms, as text), from markers/reads.
 */
public class FeedSyncData {
    @SerializedName("id")
    String id;

    /**
     * Kept as text, so callers must parse it to a number before they compare times.
     */
    @SerializedName("asOf")
    String asOf;

    public String getId() {
        return id;
    }

    public String getAsOf() {
        return asOf;
    }
}

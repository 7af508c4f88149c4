/*
 * Gson maps a feed's metadata; the JSON key id is kept in feedId, which getId reads and setFeedid
 * writes. language stays null when the answer lacks it.
 */
package com.calberio.paperboy.dataobjs.server;

import com.google.gson.annotations.SerializedName;

/**
 * A feed's id and language, from feeds/.mget.
 */
public class FeedMetaData {
    @SerializedName("id")
    String feedId;

    @SerializedName("language")
    String language;

    public String getId() {
        return feedId;
    }

    public void setFeedid(String feedId) {
        this.feedId = feedId;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}

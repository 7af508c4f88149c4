/*
 * Gson fills one search result from the server's JSON, and FeedSearchResponse holds a list of
 * them; the setters let code build or change a feed by hand.
 */
package com.calberio.paperboy.dataobjs.server;

import com.google.gson.annotations.SerializedName;

/**
 * A feed found by a search.
 */
public class Feed {
    @SerializedName("feedId")
    String feedId;

    @SerializedName("title")
    String title;

    @SerializedName("website")
    String website;

    /**
     * The JSON key visualUrl lands here, so the Java name differs from the name in the answer.
     */
    @SerializedName("visualUrl")
    String image;

    /**
     * A plain int, so an answer without this key gives 0 rather than null.
     */
    @SerializedName("subscribers")
    int subscribers;

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getSubscribers() {
        return subscribers;
    }
}

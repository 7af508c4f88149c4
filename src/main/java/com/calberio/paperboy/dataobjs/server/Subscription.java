/*
 * Gson maps a subscription between JSON and these fields; ServerClient.subscribe posts one, and
 * ServerClient.fetchSubscriptions returns a list of them.
 */
package com.calberio.paperboy.dataobjs.server;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A subscribed feed with its categories. The same shape is posted to subscribe or rename.
 */
public class Subscription {
    @SerializedName("id")
    String feedId;

    @SerializedName("title")
    String title;

    /**
     * sortid and visualUrl only come from the server; they have no setters, so a subscription
     * built in code leaves them null.
     */
    @SerializedName("sortid")
    String sortId;

    @SerializedName("visualUrl")
    String feedImage;

    /**
     * Each entry is a Category, whose priority never goes to the server because that field is
     * transient.
     */
    @SerializedName("categories")
    ArrayList<Category> categories;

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

    public String getSortId() {
        return sortId;
    }

    public String getFeedImage() {
        return feedImage;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }
}

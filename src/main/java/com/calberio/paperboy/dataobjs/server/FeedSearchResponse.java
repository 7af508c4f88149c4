/*
 * Wraps the results array of a feed search; getFeedList is null when the answer has no results
 * key.
 */
package com.calberio.paperboy.dataobjs.server;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FeedSearchResponse {
    @SerializedName("results")
    ArrayList<Feed> feedList;

    public ArrayList<Feed> getFeedList() {
        return feedList;
    }
}

/*
 * Gson target for sync data: feed sync records, entry ids and unread ids, mapped from the JSON
 * names "feeds", "entries" and "unread".
 */
package com.calberio.paperboy.dataobjs.server;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SyncServerData {
    /**
     * Fields stay null when their key is missing from the JSON; the getters return the stored
     * lists themselves.
     */
    @SerializedName("feeds")
    ArrayList<FeedSyncData> feeds;

    @SerializedName("entries")
    ArrayList<String> entries;

    @SerializedName("unread")
    ArrayList<String> unread;

    public ArrayList<FeedSyncData> getFeeds() {
        return feeds;
    }

    public void setFeeds(ArrayList<FeedSyncData> feeds) {
        this.feeds = feeds;
    }

    public ArrayList<String> getEntries() {
        return entries;
    }

    public void setEntries(ArrayList<String> entries) {
        this.entries = entries;
    }

    public ArrayList<String> getUnread() {
        return unread;
    }

    public void setUnread(ArrayList<String> unread) {
        this.unread = unread;
    }
}

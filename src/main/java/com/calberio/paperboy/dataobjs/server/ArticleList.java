/*
 * Holds one page of a stream as Gson fills it from the JSON keys named in SerializedName; a key
 * missing from the answer leaves its field null.
 */
package com.calberio.paperboy.dataobjs.server;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of a stream: its entries and the continuation for the next page, if any.
 */
public class ArticleList {
    @SerializedName("continuation")
    String continuation;

    @SerializedName("items")
    ArrayList<Article> items;

    public String getContinuation() {
        return continuation;
    }

    public ArrayList<Article> getItems() {
        return items;
    }
}

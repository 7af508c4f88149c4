/*
 * Gson maps the parser's answer; content stays null when the JSON has no content key, and
 * FeedlyCategories.isSummaryOnly counts that as summary only.
 */
package com.calberio.paperboy.dataobjs.server;

import com.google.gson.annotations.SerializedName;

/**
 * The parser's answer for a page: its main content as HTML.
 */
public class MercuryResponse {
    @SerializedName("content")
    String content;

    public String getContent() {
        return content;
    }
}

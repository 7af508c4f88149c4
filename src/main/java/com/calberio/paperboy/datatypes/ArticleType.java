/*
 * Names the kinds of article list: feed, category, search result, saved and unread.
 */
package com.calberio.paperboy.datatypes;

public enum ArticleType {
    FEED,
    CATEGORY,
    SEARCH_RESULT,
    SAVED,
    UNREAD
}

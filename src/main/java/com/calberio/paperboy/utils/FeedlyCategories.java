/*
 * Builds the user's ids by joining "user/", the stored id and a fixed suffix, and judges whether
 * an article's HTML is only a summary.
 */
package com.calberio.paperboy.utils;

import com.calberio.paperboy.R;
import com.calberio.paperboy.dataobjs.server.Category;

import org.jsoup.Jsoup;

/**
 * Feedly stream ids of the logged in user, built from the stored user id.
 */
public class FeedlyCategories {

    // Content with less text than this is taken to be only the feed's summary
    private static final int SUMMARY_LENGTH = 500;

    private final String userId;

    public FeedlyCategories() {
        // Read once here, so an instance made before the id changes keeps the old one; create a
        // new instance after it changes.
        userId = Preferences.getInstance().getString(R.string.pref_feedly_id, "");
    }

    public String getAllCategoryId() {
        return "user/" + userId + "/category/global.all";
    }

    public String getReadCategoryId() {
        return "user/" + userId + "/tag/global.read";
    }

    public String getSavedTagId() {
        return "user/" + userId + "/tag/global.saved";
    }

    public Category createCategory(String name) {
        Category category = new Category();
        // For example, the name "Tech" gives the id "user/<id>/category/Tech" and the label
        // "Tech".
        category.setId("user/" + userId + "/category/" + name);
        category.setLabel(name);
        return category;
    }

    public static boolean isSummaryOnly(String content) {
        // Jsoup drops the tags before the count, so markup alone never counts toward
        // SUMMARY_LENGTH; null content counts as summary.
        return content == null || Jsoup.parse(content).text().length() < SUMMARY_LENGTH;
    }
}

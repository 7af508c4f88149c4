/*
 * Checks FeedlyCategories in two ways. First, that its stream ids (all, read, saved and a new
 * folder's) are built from the Feedly user id kept in Preferences. Second, that isSummaryOnly
 * judges an entry by the length of its visible text, not of its HTML.
 */
package com.calberio.paperboy.utils;

import com.calberio.paperboy.R;
import com.calberio.paperboy.dataobjs.server.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedlyCategoriesTest {

    @Test
    public void streamIdsAreBuiltFromTheStoredUserId() {
        // The user id is stored before the instance is made, and every expected id below embeds
        // this "u1".
        Preferences.getInstance().setString(R.string.pref_feedly_id, "u1");
        FeedlyCategories categories = new FeedlyCategories();

        assertEquals("user/u1/category/global.all", categories.getAllCategoryId());
        assertEquals("user/u1/tag/global.read", categories.getReadCategoryId());
        assertEquals("user/u1/tag/global.saved", categories.getSavedTagId());
        Category folder = categories.createCategory("Tech");
        assertEquals("user/u1/category/Tech", folder.getId());
        assertEquals("Tech", folder.getLabel());
    }

    @Test
    public void contentIsSummaryOnlyByItsTextNotItsMarkup() {
        // Makes 600 'a' characters: a new char array holds only '\0' values, and each one is
        // replaced.
        String text = new String(new char[600]).replace('\0', 'a');
        // Null content counts as a summary.
        assertTrue(FeedlyCategories.isSummaryOnly(null));
        // The 600 characters sit inside an attribute, so only "short" is text and the entry still
        // counts as a summary.
        assertTrue(FeedlyCategories.isSummaryOnly("<p><img src=\"" + text + "\">short</p>"));
        assertFalse(FeedlyCategories.isSummaryOnly("<p>" + text + "</p>"));
    }
}

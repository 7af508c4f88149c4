/*
 * Checks CommonUtils helpers inside a bare Robolectric activity: count formatting, sharing an
 * article through a chooser, and sending it to a read-it-later app only when one can receive the
 * intent. Setup builds an article that carries just a title and a link.
 */
package com.calberio.paperboy.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.calberio.paperboy.realm.ArticleInRealm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    private Activity activity;
    /**
     * A plain object never added to Realm, so only its title and link reach the helpers.
     */
    private ArticleInRealm article;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        article = new ArticleInRealm();
        article.setTitle("Title");
        article.setLink("http://localhost/a");
    }

    @Test
    public void countsFromAThousandShowInThousands() {
        assertEquals("999", CommonUtils.formatCount("999"));
        assertEquals("1k", CommonUtils.formatCount("1000"));
        // 12999 gives 12k, so the thousands are cut off rather than rounded up to 13k.
        assertEquals("12k", CommonUtils.formatCount("12999"));
    }

    @Test
    public void shareSendsTitleAndLinkThroughAChooser() {
        CommonUtils.shareArticle(activity, article);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Title", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text joins the title and the link with a single space.
        assertEquals("Title http://localhost/a", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void readItLaterGoesToPocketOnlyWhenInstalled() throws Exception {
        // With activity checking on, starting an intent that no installed activity resolves fails,
        // which is why the helper returns false here.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(CommonUtils.shareToReadItLater(activity, article));

        ComponentName pocket = new ComponentName("com.ideashower.readitlater.pro", "com.ideashower.readitlater.pro.Add");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.addActivityIfNotPresent(pocket);
        // The activity must accept ACTION_SEND with the default category and plain text before the
        // send intent resolves to it.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        packages.addIntentFilterForActivity(pocket, filter);

        assertTrue(CommonUtils.shareToReadItLater(activity, article));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        // The intent is bound to the read-it-later package and carries the link, without the
        // title, as its text.
        assertEquals("com.ideashower.readitlater.pro", sent.getPackage());
        assertEquals("http://localhost/a", sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}

/*
 * Checks that the app shows its own ad where a network ad would go: in the full article reader
 * once the ad load fails, and in the article list's ad row when there is no network. That ad's
 * title offers ad removal, and clicking it opens PurchaseActivity. The AdView here reports no fill
 * on every load and posts that failure to the main thread, so the reader test has to wait for it.
 * The fields and helpers app, syncSampleData and await come from the base class.
 */
package com.calberio.paperboy.utils;

import com.calberio.paperboy.StandInTest;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calberio.paperboy.R;
import com.calberio.paperboy.activities.ArticleListActivity;
import com.calberio.paperboy.activities.FullArticleActivity;
import com.calberio.paperboy.activities.PurchaseActivity;
import com.calberio.paperboy.dataobjs.Timeline;
import com.calberio.paperboy.datatypes.TimelineType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfflineAdHelperTest extends StandInTest {

    /**
     * Loads the sample data first so the screen has stories, then opens the screen on the "All"
     * timeline through the TIMELINE extra.
     */
    private Intent allStories(Class<?> screen) {
        syncSampleData();
        return new Intent(app, screen).putExtra("TIMELINE", new Timeline("%", "All", TimelineType.ALL));
    }

    // The app's own ad offers the ad-free purchase
    private void assertOffersPurchase(View ad) {
        // The title must match the remove_ads string exactly. The click must then start
        // PurchaseActivity, which is read back as the next activity the shadow recorded.
        assertEquals(app.getString(R.string.remove_ads), ((TextView) ad.findViewById(R.id.offline_ad_title)).getText().toString());
        ad.performClick();
        assertEquals(PurchaseActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void articleWhoseAdFailsShowsTheAppsOwnAd() throws Exception {
        FullArticleActivity reader = Robolectric.buildActivity(FullArticleActivity.class, allStories(FullArticleActivity.class)).setup().get();

        ViewGroup container = reader.findViewById(R.id.nativeTxtAdContainer);
        // The failed load is reported later on the main thread, so the container is still empty
        // right after setup. await is given the condition that the container holds exactly one
        // child, the app's own ad.
        assertTrue(await(() -> container.getChildCount() == 1));
        assertOffersPurchase(container.getChildAt(0));
    }

    @Test
    public void listOfflineShowsTheAppsOwnAdInItsAdRow() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the device is offline, and this is what makes the list fill its
        // ad row with the app's own ad.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ArticleListActivity list = Robolectric.buildActivity(ArticleListActivity.class, allStories(ArticleListActivity.class)).setup().get();

        RecyclerView rows = list.findViewById(R.id.recyclerGrid);
        // The list is expected to put an ad row at adapter position 3. Scrolling there and idling
        // the main looper lets the RecyclerView lay that row out; otherwise
        // findViewHolderForAdapterPosition would give null.
        rows.scrollToPosition(3);
        shadowOf(list.getMainLooper()).idle();
        View adRow = rows.findViewHolderForAdapterPosition(3).itemView;
        assertOffersPurchase(((ViewGroup) adRow.findViewById(R.id.native_ad_container)).getChildAt(0));
    }
}

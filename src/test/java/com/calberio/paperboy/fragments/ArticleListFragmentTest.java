/*
 * Checks which sync service request a pull-to-refresh on ArticleListFragment starts for each kind
 * of timeline, and that the spinner stops when none starts. pullToRefresh builds the fragment with
 * TIMELINE and PICTURE_WALL arguments and attaches it to a bare activity. It then sets the
 * SwipeRefreshLayout refreshing, as a real pull would, and calls the listener from
 * createRefreshListener. It returns the next started service intent, or null. The spinner field
 * keeps the latest fragment's layout, so its state can be read after each call.
 */
package com.calberio.paperboy.fragments;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;

import com.calberio.paperboy.R;
import com.calberio.paperboy.dataobjs.Timeline;
import com.calberio.paperboy.datatypes.TimelineType;
import com.calberio.paperboy.realm.RealmDataStore;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticleListFragmentTest {
    private SwipeRefreshLayout spinner;

    @Before
    public void setUp() {
        Realm.deleteRealm(RealmDataStore.createConfiguration());
    }

    // Opens the list as ArticleListActivity does, pulls to refresh and gives the sync request made
    private Intent pullToRefresh(Timeline timeline) {
        Bundle args = new Bundle();
        args.putSerializable("TIMELINE", timeline);
        args.putBoolean("PICTURE_WALL", false);
        ArticleListFragment list = new ArticleListFragment();
        list.setArguments(args);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        // the pull shows the spinner before the listener runs
        spinner = list.getView().findViewById(R.id.swipeToRefresh);
        spinner.setRefreshing(true);
        list.createRefreshListener().onRefresh();
        // getNextStartedService removes the intent it returns, so each call sees only the request
        // from its own pull.
        return shadowOf(activity.getApplication()).getNextStartedService();
    }

    @Test
    public void pullToRefreshSyncsWhatTheTimelineShows() {
        Intent sync = pullToRefresh(new Timeline("feed/http://localhost/rss", "Local", TimelineType.SUBS));
        // A SUBS timeline gives SYNC_TYPE 1 with the feed id as STREAM_ID, while ALL and FILTER
        // both give 5; the default of 0 would show a missing extra.
        assertEquals(1, sync.getIntExtra("SYNC_TYPE", 0));
        assertEquals("feed/http://localhost/rss", sync.getStringExtra("STREAM_ID"));

        assertEquals(5, pullToRefresh(new Timeline("%", "All", TimelineType.ALL)).getIntExtra("SYNC_TYPE", 0));
        assertEquals(5, pullToRefresh(new Timeline("f1", "Filter", TimelineType.FILTER)).getIntExtra("SYNC_TYPE", 0));

        // a timeline that syncs nothing stops the spinner at once, as does a list opened without one
        assertNull(pullToRefresh(new Timeline("user/u/category/Tech", "Tech", TimelineType.CATEGORY)));
        // The spinner belongs to the CATEGORY pull and was set refreshing before the listener ran,
        // so false means the listener cleared it.
        assertFalse(spinner.isRefreshing());
        assertNull(pullToRefresh(null));
        assertFalse(spinner.isRefreshing());

        // offline no sync can start, and the spinner stops
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // The ALL timeline, which started a sync above, starts none once there is no active
        // network.
        assertNull(pullToRefresh(new Timeline("%", "All", TimelineType.ALL)));
        assertFalse(spinner.isRefreshing());
    }
}

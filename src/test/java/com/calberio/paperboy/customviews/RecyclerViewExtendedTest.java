/*
 * Checks that the feeds tab shows its empty view only while it has no tiles. The Realm file is
 * deleted before each test, so HomeFeedFragment, attached to a bare activity, starts with no
 * subscriptions and empty_view visible. One subscription with a "News" category is then written
 * straight to RealmDataStore, and refreshView must hide the empty view.
 */
package com.calberio.paperboy.customviews;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.calberio.paperboy.R;
import com.calberio.paperboy.dataobjs.server.Feed;
import com.calberio.paperboy.fragments.HomeFeedFragment;
import com.calberio.paperboy.realm.RealmDataStore;
import com.calberio.paperboy.utils.FeedlyCategories;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RecyclerViewExtendedTest {

    @Before
    public void setUp() {
        Realm.deleteRealm(RealmDataStore.createConfiguration());
    }

    @Test
    public void feedsTabShowsItsEmptyViewOnlyWithoutTiles() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        HomeFeedFragment feeds = new HomeFeedFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, feeds).commitNow();
        View empty = feeds.getView().findViewById(R.id.empty_view);
        assertEquals(View.VISIBLE, empty.getVisibility());

        Feed feed = new Feed();
        feed.setFeedId("feed/http://localhost/rss");
        feed.setTitle("Local");
        RealmDataStore store = new RealmDataStore(Realm.getDefaultInstance());
        store.addSubscription(feed, new ArrayList<>(Collections.singletonList(new FeedlyCategories().createCategory("News"))));
        store.close();
        // refreshView is called directly, so the check does not depend on the fragment reacting to
        // the Realm write by itself.
        feeds.refreshView();
        assertEquals(View.GONE, empty.getVisibility());
    }
}

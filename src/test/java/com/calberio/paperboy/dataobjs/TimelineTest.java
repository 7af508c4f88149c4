/*
 * Checks that tapping a feed tile sends ArticleListActivity a Timeline that keeps the feed's id,
 * name and SUBS type after the intent is flattened to a Parcel and rebuilt. One subscription with
 * no categories is written to a freshly deleted Realm, so the tile at position 0 that onItemClick
 * picks is that feed. HomeFeedFragment is attached to a bare activity so its click starts the next
 * screen through that activity.
 */
package com.calberio.paperboy.dataobjs;

import android.content.Intent;
import android.os.Parcel;
import android.support.v7.app.AppCompatActivity;

import com.calberio.paperboy.activities.ArticleListActivity;
import com.calberio.paperboy.dataobjs.server.Feed;
import com.calberio.paperboy.datatypes.TimelineType;
import com.calberio.paperboy.fragments.HomeFeedFragment;
import com.calberio.paperboy.realm.RealmDataStore;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

    @Before
    public void setUp() {
        Realm.deleteRealm(RealmDataStore.createConfiguration());
    }

    @Test
    public void aFeedTileHandsItsTimelineToTheArticleListThroughTheIntent() {
        Feed feed = new Feed();
        feed.setFeedId("feed/http://localhost/rss");
        feed.setTitle("Local");
        RealmDataStore store = new RealmDataStore(Realm.getDefaultInstance());
        store.addSubscription(feed, new ArrayList<>());
        store.close();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        HomeFeedFragment feeds = new HomeFeedFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, feeds).commitNow();

        feeds.onItemClick(null, 0);

        // The extras cross to the next screen as a parcel
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleListActivity.class.getName(), sent.getComponent().getClassName());
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // The parcel must be rewound to 0 before reading, or createFromParcel would start at the
        // end of the written data.
        parcel.setDataPosition(0);
        // Reading the extra from the rebuilt intent yields a Timeline restored by Java
        // serialization, not the object that was put in.
        Timeline timeline = (Timeline) Intent.CREATOR.createFromParcel(parcel).getSerializableExtra("TIMELINE");
        assertEquals("feed/http://localhost/rss", timeline.getId());
        assertEquals("Local", timeline.getName());
        assertEquals(TimelineType.SUBS, timeline.getType());
    }
}

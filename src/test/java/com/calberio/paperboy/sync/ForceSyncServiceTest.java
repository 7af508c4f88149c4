package com.calberio.paperboy.sync;

import com.calberio.paperboy.StandInTest;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;

import com.calberio.paperboy.R;
import com.calberio.paperboy.activities.HomeActivity;
import com.calberio.paperboy.adapter.TitledPagerAdapter;
import com.calberio.paperboy.dataobjs.server.Article;
import com.calberio.paperboy.dataobjs.server.Subscription;
import com.calberio.paperboy.dataobjs.server.SyncServerData;
import com.calberio.paperboy.realm.ArticleInRealm;
import com.calberio.paperboy.receivers.NetworkStateReceiver;
import com.calberio.paperboy.utils.Preferences;
import com.calberio.paperboy.utils.ServerClient;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForceSyncServiceTest extends StandInTest {

    @Before
    public void loggedIn() {
        logIn();
    }

    private static final String JOURNAL = "feed/https://journal-du-matin.example/rss";
    private static final String HARBOR = "feed/https://harbor-dispatch.example/rss";

    /** Runs the sync the app last asked ForceSyncService for. */
    private void runRequestedSync() {
        Intent intent = shadowOf(app).getNextStartedService();
        // Only create() is driven, never a start command, so the sync runs here on the test thread
        // through the direct onHandleIntent call.
        Robolectric.buildService(ForceSyncService.class, intent).create().get().onHandleIntent(intent);
    }

    @Test
    public void queuedOperationsReachTheServerAndLeaveTheQueue() throws Exception {
        ServerClient client = new ServerClient(app);
        store.replaceSubscriptions(client.fetchSubscriptions());
        store.setArticleUnread("cn-01", false);
        store.setArticleUnread("fl-01", false);
        store.setArticleSaved("tt-01", true);
        store.removeSubscription(JOURNAL);
        store.renameSubscription(HARBOR, "Harbour Desk");

        // The connectivity broadcast is what makes the app request the sync that sends the queued
        // operations.
        new NetworkStateReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runRequestedSync();

        assertTrue(await(() -> store.getPendingOps().isEmpty()));
        SyncServerData reads = client.fetchSyncData(0);
        // After the push, the server lists cn-01 and fl-01 among the read entries, keeps tt-01
        // unread and returns it under the user's saved tag.
        assertTrue(reads.getEntries().containsAll(asList("cn-01", "fl-01")));
        assertTrue(reads.getUnread().contains("tt-01"));
        assertTrue(client.fetchArticles(USER + "tag/global.saved", 0).getItems().stream()
                .map(Article::getArticleId).anyMatch("tt-01"::equals));
        Map<String, String> titles = new HashMap<>();
        for (Subscription s : client.fetchSubscriptions()) titles.put(s.getFeedId(), s.getTitle());
        assertFalse(titles.containsKey(JOURNAL));
        assertEquals("Harbour Desk", titles.get(HARBOR));
    }

    @Test
    public void refreshSkippedByTheFiveMinuteRuleStopsTheSpinner() {
        syncSampleData();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Starting the home screen may request services; clearing them makes the refresh's request
        // the next recorded one.
        shadowOf(app).clearStartedServices();
        shadowOf(home).clickMenuItem(R.id.refresh);
        runRequestedSync();
        // Idling the activity's looper lets the sync's answer reach the home screen before the
        // spinner is read.
        shadowOf(home.getMainLooper()).idle();

        ViewPager pager = home.findViewById(R.id.homepager);
        SwipeRefreshLayout feeds = ((TitledPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.swipeToRefresh);
        assertFalse(feeds.isRefreshing());
    }

    @Test
    public void rejectedTokenLeavesTheReadMarkersAndTheQueuedOperationsToSendAgain() throws Exception {
        store.setArticleUnread("cn-01", false);
        Preferences.getInstance().setString(R.string.pref_auth_token, "expired-token");
        // With an expired token stored, the stream sync's push of the read change is refused.
        new SyncScheduler(app).requestStreamSync("feed/https://circuit-notes.example/rss");
        shadowOf(getMainLooper()).idle();
        runRequestedSync();
        // The push's answer reaches the main looper
        for (int i = 0; i < 200 && shadowOf(getMainLooper()).isIdle(); i++) Thread.sleep(50);
        // The loop sleeps at most 200 times 50 ms, ten seconds in all, until a message is posted;
        // idling then runs it.
        shadowOf(getMainLooper()).idle();

        // A last sync time of 0 for the read tag means the read markers were not advanced, and the
        // single queued operation, cn-01's read change, stays for the next attempt.
        assertEquals(0, store.getLastSyncTime(USER + "tag/global.read"));
        assertEquals(1, store.getPendingOps().size());
    }

    @Test
    public void feedSyncStoresTheFeedAndItsVideoAndLeavesTheServiceToTheNextRequest() {
        ArticleInRealm clip = new ArticleInRealm();
        clip.setArticleId("clip-1");
        // The body embeds a video player; the feed sync must take the embed's src as the article's
        // media link.
        clip.setContent("<p>Harbour clip</p><embed src=\"https://www.youtube.com/v/harbour\">");
        clip.setPubDate(System.currentTimeMillis());
        Realm.getDefaultInstance().executeTransaction(r -> r.insertOrUpdate(clip));
        SyncScheduler scheduler = new SyncScheduler(app);
        scheduler.requestFeedSync(HARBOR);
        scheduler.requestIdleSync();
        // Both requests are recorded: the first is the feed sync run below, and the idle sync
        // stays queued.
        Intent intent = shadowOf(app).getNextStartedService();
        ForceSyncService service = Robolectric.buildService(ForceSyncService.class, intent).create().get();
        service.onHandleIntent(intent);

        assertNotNull(store.getArticle("hd-01"));
        assertEquals("https://www.youtube.com/v/harbour", store.getArticle("clip-1").getMediaLink());
        // The idle sync queued behind it still runs
        assertFalse(shadowOf(service).isStoppedBySelf());
    }
}

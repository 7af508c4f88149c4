/*
 * Runs ScheduledSyncService as the job scheduler would and checks what each run leaves behind. The
 * helper registers this test on the app's event bus and schedules the sync through SyncScheduler.
 * It then starts the service for the first pending job, waits until the job is finished and
 * returns the job so its constraints can be checked. The cases are a full refresh, the quiet-hours
 * sound rule, an unreachable server and Wi-Fi-only sync on a mobile network.
 */
package com.calberio.paperboy.sync;

import com.calberio.paperboy.StandInTest;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.os.Build;

import com.calberio.paperboy.R;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.events.ArticleEvent;
import com.calberio.paperboy.events.EventType;
import com.calberio.paperboy.realm.ArticleInRealm;
import com.calberio.paperboy.utils.NotificationHelper;
import com.calberio.paperboy.utils.Preferences;

import io.realm.Realm;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduledSyncServiceTest extends StandInTest {

    @Before
    public void loggedIn() {
        logIn();
    }

    /**
     * Events posted on the bus during the job; a CopyOnWriteArrayList tolerates additions from a
     * posting thread while the test streams over the list.
     */
    private final List<ArticleEvent> events = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onArticleEvent(ArticleEvent event) {
        events.add(event);
    }

    /** Schedules the sync as the app does and runs the scheduled job's service until it finishes. */
    private JobInfo runScheduledJob() throws InterruptedException {
        // Each test calls this helper at most once; registering the same subscriber twice makes
        // EventBus throw.
        PaperBoyContext.getEventBus().register(this);
        new SyncScheduler(app).startScheduledSync();
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
        ScheduledSyncService service = Robolectric.buildService(ScheduledSyncService.class).create().get();
        // JobParameters has no public constructor for tests; this call supplies only the job id
        // and leaves the other fields null, false or 0.
        service.onStartJob(new JobParameters(null, null, job.getId(), null, null, null, 0, false, false, false, null, null, null));
        assertTrue(await(() -> shadowOf(service).getIsJobFinished()));
        return job;
    }

    private ArticleInRealm article(String id) {
        return store.getArticle(id);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void fullRefreshStoresTheServersArticlesWithTheirStateFiltersAndPurge() throws Exception {
        store.addFilter("Comet", 1);
        ArticleInRealm old = new ArticleInRealm();
        old.setArticleId("old-1");
        old.setContent("");
        // 30 × 86,400,000 = 2,592,000,000 ms, which exceeds Integer.MAX_VALUE (2,147,483,647), so
        // the L suffix is needed to keep the product from overflowing.
        old.setPubDate(System.currentTimeMillis() - 30 * 86400000L);
        Realm.getDefaultInstance().executeTransaction(r -> r.insertOrUpdate(old));

        runScheduledJob();

        assertEquals(6, store.getSubscriptions().size());
        assertEquals(4, store.getCategories().size());
        assertEquals(15, Realm.getDefaultInstance().where(ArticleInRealm.class).findAll().size());
        assertTrue(article("cn-01").isUnread());
        assertTrue(article("hd-02").isUnread());
        assertFalse(article("cn-03").isUnread());
        assertFalse(article("fl-03").isUnread());
        assertFalse(article("tt-03").isUnread());
        assertTrue(article("osw-02").isSaved());
        // The "Comet" filter added above marks fl-01 as filtered out while cn-01 stays visible.
        assertTrue(article("fl-01").isFilteredOut());
        assertFalse(article("cn-01").isFilteredOut());
        assertNull(article("bb-01"));
        assertNull(article("old-1"));
        assertFalse(PaperBoyContext.isSyncInProgress());
        assertTrue(events.stream().anyMatch(e -> e.getType() == EventType.DATA_REFRESH_S1_COMPLETE));
        Notification newest = shadowOf(notifications()).getNotification(0);
        assertEquals("A week with a folding phone", newest.extras.getString(Notification.EXTRA_TITLE));
        Bitmap picture = newest.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertTrue(picture.getWidth() > picture.getHeight()); // the article's wide picture, not the square no_image
        // These three actions are the read, save and share buttons that
        // NotificationActionReceiverTest taps.
        assertEquals(3, newest.actions.length);
        assertNotNull(notifications().getNotificationChannel(newest.getChannelId()));
    }

    @Test
    public void quietHoursPostNoSound() {
        ArticleInRealm unread = new ArticleInRealm();
        unread.setArticleId("late-1");
        unread.setContent("");
        unread.setUnread(true);
        Realm.getDefaultInstance().executeTransaction(r -> r.insertOrUpdate(unread));
        TimeZone zone = TimeZone.getDefault();
        int sdk = Build.VERSION.SDK_INT;
        // Before Oreo the notification carries its own sound; from Oreo on its channel's applies.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            // Noon must carry a sound and 23:00 must not, so 23 falls inside the quiet hours and
            // 12 outside them.
            assertNotNull(notifyAt(12).sound);
            assertNull(notifyAt(23).sound);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            // Both the SDK level and the default time zone are global state, so they are restored
            // even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    /** Posts the article notification with the clock showing the given local hour. */
    private Notification notifyAt(int hour) {
        int utcHour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        // Picks the whole-hour offset at which local time shows the wanted hour; adding 36 keeps
        // the sum positive before %, which gives offsets from -12 to +11. For hour 23 at UTC hour
        // 5: (23 - 5 + 36) % 24 - 12 = -6, and 05:00 UTC is 23:00 at UTC-6.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours((hour - utcHour + 36) % 24 - 12)));
        new NotificationHelper(app).showArticleNotification();
        // Id 0 is reused, so each call replaces the previous notification and the newest one is
        // returned.
        return shadowOf(notifications()).getNotification(0);
    }

    @Test
    public void unreachableServerEndsTheSyncAndResetsItsState() throws Exception {
        // Binding port 0 takes a free port; closing the socket at the end of the block leaves
        // nothing listening there, so connections are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            pointAt("http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        runScheduledJob();

        assertFalse(PaperBoyContext.isSyncInProgress());
        assertTrue(store.getSubscriptions().isEmpty());
        ArticleEvent last = events.get(events.size() - 1);
        assertEquals(EventType.DATA_REFRESH_S2_COMPLETE, last.getType());
        assertEquals(-1, last.getPosition());
    }

    @Test
    public void wifiOnlySyncWaitsForAnUnmeteredNetworkAndSkipsOnMobile() throws Exception {
        Preferences.getInstance().setBoolean(R.string.pref_wifi_only_refresh, true);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));

        JobInfo job = runScheduledJob();

        // With Wi-Fi-only on, the job needs an unmetered network; on the mobile connection the
        // service skips the sync, so no events are posted and no subscriptions are stored.
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, job.getNetworkType());
        assertTrue(events.isEmpty());
        assertTrue(store.getSubscriptions().isEmpty());
    }
}

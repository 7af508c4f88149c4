/*
 * Drives the three action buttons of the newest-article notification and checks where each one
 * leads. Setup syncs the sample data, posts the notification and clears the recorded activity
 * starts, so the next started activity is the one a tap caused. Action 0 opens the list for the
 * ALL timeline. Action 1 saves the article and retitles the notification. Action 2 opens the full
 * article, which then starts a share chooser.
 */
package com.calberio.paperboy.receivers;

import com.calberio.paperboy.StandInTest;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.calberio.paperboy.activities.ArticleListActivity;
import com.calberio.paperboy.activities.FullArticleActivity;
import com.calberio.paperboy.dataobjs.Timeline;
import com.calberio.paperboy.datatypes.TimelineType;
import com.calberio.paperboy.utils.NotificationHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationActionReceiverTest extends StandInTest {
    private ShadowNotificationManager notifications;

    @Before
    public void notifyTheNewestArticle() {
        syncSampleData();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        new NotificationHelper(app).showArticleNotification();
        // Without this, getNextStartedActivity could return an activity started during the sync or
        // the notification setup instead of the tap's.
        shadowOf(app).clearNextStartedActivities();
    }

    /** Taps the notification's action as the user would and lets the broadcast arrive. */
    private void tap(int action) throws Exception {
        // Notification id 0 is the one showArticleNotification posted; sending the PendingIntent
        // only queues the broadcast, so the looper is idled next.
        notifications.getNotification(0).actions[action].actionIntent.send();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void readOpensAllStories() throws Exception {
        tap(0);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ArticleListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(TimelineType.ALL, ((Timeline) next.getSerializableExtra("TIMELINE")).getType());
    }

    @Test
    public void saveSavesTheArticleAndSaysSo() throws Exception {
        tap(1);

        // The saved flag is awaited because it may be written after the broadcast has been
        // handled.
        assertTrue(await(() -> store.getArticle("cn-01").isSaved()));
        Notification saved = notifications.getNotification(0);
        assertEquals("Saved", saved.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void shareOpensTheArticleAndSharesIt() throws Exception {
        tap(2);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(FullArticleActivity.class.getName(), next.getComponent().getClassName());
        // Setting up the activity with the tap's intent runs its share step, which records the
        // chooser as the next started activity.
        Robolectric.buildActivity(FullArticleActivity.class, next).setup();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text starts with the title of the notified article, cn-01.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("A week with a folding phone"));
    }
}

/*
 * Drives IcuMessagingService under Robolectric with two messaging intents and checks what the
 * notification manager holds after each. A message with a notification body must post that body as
 * the notification text, on a channel the manager knows. A message with only data extras must post
 * nothing.
 */
package com.calberio.paperboy.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IcuMessagingServiceTest {

    @Test
    public void aMessagePostsItsNotificationOnAChannelThatExists() {
        Context app = RuntimeEnvironment.getApplication();
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(app, IcuMessagingService.class)
                .putExtra("from", "/topics/news").putExtra("gcm.notification.body", "Storm warning for the coast");
        Robolectric.buildService(IcuMessagingService.class, message).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // shadowOf exposes Robolectric's record of posted notifications, looked up here by the id
        // the service posts under.
        Notification posted = shadowOf(manager).getNotification(501);
        assertEquals("Storm warning for the coast", posted.extras.getString(Notification.EXTRA_TEXT));
        // On Android O and later, a notification on a channel that was never created is not shown,
        // so the channel is checked as well as the text.
        assertNotNull(manager.getNotificationChannel(posted.getChannelId()));

        // A data-only message shows nothing
        manager.cancelAll();
        // The notifications were cancelled just above, so a count of zero shows that this second
        // message posted none.
        Intent data = new Intent(message.getAction()).setClass(app, IcuMessagingService.class)
                .putExtra("from", "/topics/news").putExtra("article", "cn-01");
        Robolectric.buildService(IcuMessagingService.class, data).create().startCommand(0, 1);
        assertEquals(0, shadowOf(manager).size());
    }
}

/*
 * Shows incoming Firebase messages that carry a notification part as a local notification on
 * I_N_CHANNEL whose tap opens HomeActivity.
 */
package com.calberio.paperboy.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.calberio.paperboy.R;
import com.calberio.paperboy.activities.HomeActivity;
import com.calberio.paperboy.utils.CommonUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class IcuMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A data-only message carries no notification part, so nothing is shown for it.
        if (remoteMessage.getNotification() != null)
            showNotification(remoteMessage.getNotification().getBody());
    }

    private void showNotification(String msg) {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the pending intent fire only once; CLEAR_TOP above brings an existing
        // HomeActivity forward and removes activities over it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 501 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        // Default notification sound; from Oreo on, the channel's importance governs sound rather
        // than setSound.
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "I_N_CHANNEL")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("ICU Message")
                        .setContentText(msg)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        // Creating a channel that already exists does not reset its settings, so calling it for
        // every message keeps any the user changed.
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From Oreo on, a notification shows only on a channel that exists.
        if (CommonUtils.isOreo())
            notificationManager.createNotificationChannel(new NotificationChannel("I_N_CHANNEL", "I_N_CHANNEL", NotificationManager.IMPORTANCE_DEFAULT));

        // Notification id 501 is fixed, so each new message replaces the one still shown instead
        // of adding another.
        notificationManager.notify(501 /* ID of notification */, notificationBuilder.build());

    }
}

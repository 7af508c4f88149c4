/*
 * Receives Firebase Cloud Messaging callbacks: each message goes to the base class, then only its
 * sender is logged; deleted-message notices just defer to the base class.
 */
package com.calberio.paperboy.service;

import com.calberio.paperboy.logging.AppLogger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FCMService extends FirebaseMessagingService {



    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        AppLogger.logDebug(remoteMessage.getFrom());
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }
}

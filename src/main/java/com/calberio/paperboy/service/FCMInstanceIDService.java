/*
 * Responds to Firebase token refreshes by requesting the current registration token; nothing is
 * stored or sent, so no other component sees it.
 */
package com.calberio.paperboy.service;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FCMInstanceIDService extends FirebaseInstanceIdService{

    @Override
    public void onTokenRefresh() {
        // The return value of FirebaseInstanceId.getInstance().getToken() is discarded.
        FirebaseInstanceId.getInstance().getToken();
    }

}

package com.calberio.paperboy.service;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class IcuInstanceIDService extends FirebaseInstanceIdService{

    @Override
    public void onTokenRefresh() {
        // The value from FirebaseInstanceId.getInstance().getToken() is handed to
        // sendRegistrationToServer.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String refreshedToken) {
        // token is not sent anywhere
    }

}

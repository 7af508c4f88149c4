package com.calberio.paperboy.service;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class IcuInstanceIDService extends FirebaseInstanceIdService{

    @Override
    public void a() {
        // The value from FirebaseInstanceId.a().d() is handed to sendRegistrationToServer.
        String refreshedToken = FirebaseInstanceId.a().d();

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String refreshedToken) {
        // token is not sent anywhere
    }

}

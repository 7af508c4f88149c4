package com.calberio.paperboy.service;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FCMInstanceIDService extends FirebaseInstanceIdService{

    @Override
    public void a() {
        // The return value of FirebaseInstanceId.a().d() is discarded.
        FirebaseInstanceId.a().d();
    }

}

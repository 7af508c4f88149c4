package com.google.firebase.iid;

/**
 * Stand-in for Firebase's FirebaseInstanceId: no push service issues a token here.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        // Always null; Firebase returns a token once one is issued.
        return null;
    }
}

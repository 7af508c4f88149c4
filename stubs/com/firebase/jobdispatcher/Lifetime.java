package com.firebase.jobdispatcher;

/**
 * Stand-in for Firebase JobDispatcher's Lifetime: whether a job outlives a reboot.
 */
public final class Lifetime {
    public static final int FOREVER = 2;

    private Lifetime() {
    }
}

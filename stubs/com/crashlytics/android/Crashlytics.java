package com.crashlytics.android;

/**
 * Stand-in for Crashlytics crash reporting: no-op (no reporting service here).
 */
public class Crashlytics {
    public static void logException(Throwable throwable) {
    }
}

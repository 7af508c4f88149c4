package com.crashlytics.android.answers;

/**
 * Stand-in for Answers' ContentViewEvent (no-op analytics).
 */
public class ContentViewEvent {
}

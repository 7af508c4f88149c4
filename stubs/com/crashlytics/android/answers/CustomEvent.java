/*
 * The event name and attributes are dropped here, while Answers records them on the event.
 */
package com.crashlytics.android.answers;

/**
 * Stand-in for Answers' CustomEvent (no-op analytics).
 */
public class CustomEvent {
    public CustomEvent(String eventName) {
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        return this;
    }

    public CustomEvent putCustomAttribute(String key, Number value) {
        return this;
    }
}

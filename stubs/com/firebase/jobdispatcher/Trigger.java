package com.firebase.jobdispatcher;

/**
 * Stand-in for Firebase JobDispatcher's Trigger: makes job triggers (times in seconds).
 */
public final class Trigger {
    private Trigger() {
    }

    public static JobTrigger.ExecutionWindowTrigger executionWindow(int windowStart, int windowEnd) {
        return new JobTrigger.ExecutionWindowTrigger(windowStart, windowEnd);
    }
}

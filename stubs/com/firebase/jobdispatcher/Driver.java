package com.firebase.jobdispatcher;

/**
 * Stand-in for Firebase JobDispatcher's Driver: what schedules and cancels jobs.
 */
public interface Driver {
    int schedule(Job job);

    int cancel(String tag);
}

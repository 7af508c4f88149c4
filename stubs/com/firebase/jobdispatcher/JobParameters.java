package com.firebase.jobdispatcher;

/**
 * Stand-in for Firebase JobDispatcher's JobParameters: wraps the platform job's parameters.
 */
public final class JobParameters {
    final android.app.job.JobParameters platform;

    JobParameters(android.app.job.JobParameters platform) {
        this.platform = platform;
    }
}

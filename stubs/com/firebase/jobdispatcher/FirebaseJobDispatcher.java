package com.firebase.jobdispatcher;

/**
 * Stand-in for Firebase JobDispatcher's FirebaseJobDispatcher: hands jobs to its driver.
 */
public final class FirebaseJobDispatcher {
    private final Driver driver;

    public FirebaseJobDispatcher(Driver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public int schedule(Job job) {
        return driver.schedule(job);
    }

    public int cancel(String tag) {
        return driver.cancel(tag);
    }
}

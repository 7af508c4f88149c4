/*
 * The library's driver hands jobs to Google Play services instead, so this one needs no Play
 * services on the device.
 */
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

/**
 * Stand-in for Firebase JobDispatcher's GooglePlayDriver: hands each job to the platform
 * JobScheduler under the id of its tag, so the job's service (a platform JobService) runs it.
 */
public final class GooglePlayDriver implements Driver {
    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public int schedule(Job job) {
        JobScheduler scheduler = scheduler();
        int id = job.tag.hashCode();
        if (!job.replaceCurrent && scheduler.getPendingJob(id) != null) {
            return 0;
        }
        JobInfo.Builder builder = new JobInfo.Builder(id, new ComponentName(context, job.service))
                .setPersisted(job.lifetime == Lifetime.FOREVER)
                .setBackoffCriteria(job.retryStrategy.initialBackoffSeconds * 1000L, job.retryStrategy.policy);
        long start = job.trigger.windowStart * 1000L;
        long end = job.trigger.windowEnd * 1000L;
        if (job.recurring) {
            builder.setPeriodic(end, end - start);
        } else {
            builder.setMinimumLatency(start).setOverrideDeadline(end);
        }
        // Constraint flags: 1 unmetered network, 2 any network
        if ((job.constraints & 1) != 0) {
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
        } else if ((job.constraints & 2) != 0) {
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        }
        return scheduler.schedule(builder.build()) == JobScheduler.RESULT_SUCCESS ? 0 : 1;
    }

    @Override
    public int cancel(String tag) {
        scheduler().cancel(tag.hashCode());
        return 0;
    }

    private JobScheduler scheduler() {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }
}

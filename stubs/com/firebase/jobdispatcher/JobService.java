package com.firebase.jobdispatcher;

/**
 * Stand-in for Firebase JobDispatcher's JobService. It is itself a platform JobService, so the
 * platform JobScheduler starts it (declare it in the manifest with BIND_JOB_SERVICE).
 */
public abstract class JobService extends android.app.job.JobService {
    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public final boolean onStartJob(android.app.job.JobParameters params) {
        return onStartJob(new JobParameters(params));
    }

    @Override
    public final boolean onStopJob(android.app.job.JobParameters params) {
        return onStopJob(new JobParameters(params));
    }

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        jobFinished(job.platform, needsReschedule);
    }
}

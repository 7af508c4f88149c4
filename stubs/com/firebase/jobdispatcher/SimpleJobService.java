package com.firebase.jobdispatcher;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase JobDispatcher's SimpleJobService: runs onRunJob off the main thread, then
 * finishes the job (asking for a retry on RESULT_FAIL_RETRY).
 */
public abstract class SimpleJobService extends JobService {
    private static final int RESULT_FAIL_RETRY = 1;

    private final Map<Integer, AsyncTask<Void, Void, Integer>> runs = new HashMap<>();

    public abstract int onRunJob(JobParameters job);

    @Override
    public boolean onStartJob(JobParameters job) {
        int id = job.platform.getJobId();
        AsyncTask<Void, Void, Integer> run = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                return onRunJob(job);
            }

            @Override
            protected void onPostExecute(Integer result) {
                runs.remove(id);
                jobFinished(job, result == RESULT_FAIL_RETRY);
            }
        };
        runs.put(id, run);
        run.execute();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        AsyncTask<Void, Void, Integer> run = runs.remove(job.platform.getJobId());
        if (run != null) {
            run.cancel(true);
        }
        return false;
    }
}

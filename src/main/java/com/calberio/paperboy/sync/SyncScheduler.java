/*
 * Schedules the recurring background sync job and starts one-off syncs. Recurring runs go to
 * ScheduledSyncService through Firebase JobDispatcher under one fixed tag, so scheduling,
 * replacing and cancelling all address the same job. One-off requests are bundles of SYNC_TYPE
 * and, where needed, STREAM_ID, sent to ForceSyncService only when a network is available.
 */
package com.calberio.paperboy.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calberio.paperboy.R;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.events.ArticleEvent;
import com.calberio.paperboy.events.EventType;
import com.calberio.paperboy.logging.AppLogger;
import com.calberio.paperboy.utils.NetworkUtils;
import com.calberio.paperboy.utils.Preferences;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

public class SyncScheduler {
    private final int intervalSeconds = 3600;
    /**
     * Only the flex window uses intervalSeconds, so the window is always 1800 seconds wide,
     * whatever sync interval the user chose.
     */
    private final int flexSeconds = intervalSeconds / 2;
    private final String syncTag = "sch_sync_tag";
    private FirebaseJobDispatcher jobDispatcher;
    private Context context;

    public SyncScheduler(Context appContext) {
        jobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(appContext));
        this.context = appContext;
    }

    public void startScheduledSync() {
        AppLogger.logDebug("SCHEDULED SYNC START COMPLETE");
        scheduleSyncJob();
    }

    public void restartScheduledSync() {
        AppLogger.logDebug("SCHEDULED SYNC RESTART COMPLETE");
        rescheduleSyncJob();
    }

    public void stopScheduledSync() {
        AppLogger.logDebug("Turning sync OFF");
        jobDispatcher.cancel(syncTag);
    }

    /**
     * Schedules exactly as startScheduledSync does. With setReplaceCurrent(false), a job already
     * scheduled under the tag is kept rather than replaced.
     */
    public void enableSync() {
        AppLogger.logDebug("Turning sync ON");
        scheduleSyncJob();
    }

    /**
     * Stream and feed requests both send type 1, so ForceSyncService runs syncFeed for either id.
     */
    public void requestStreamSync(String streamId) {
        Bundle initialBundle = new Bundle();
        initialBundle.putInt("SYNC_TYPE", 1);
        initialBundle.putString("STREAM_ID", streamId);
        dispatchSyncIntent(initialBundle);
    }

    public void requestFeedSync(String feedId) {
        Bundle initialBundle = new Bundle();
        initialBundle.putInt("SYNC_TYPE", 1);
        initialBundle.putString("STREAM_ID", feedId);
        dispatchSyncIntent(initialBundle);
    }

    /**
     * Type 4 makes ForceSyncService only push pending operations.
     */
    public void requestIdleSync() {
        Bundle initialBundle = new Bundle();
        initialBundle.putInt("SYNC_TYPE", 4);
        dispatchSyncIntent(initialBundle);
    }

    /**
     * Type 5 runs runFullRefresh, which still skips the work if a refresh ran within its time
     * window.
     */
    public void requestFullRefresh() {
        Bundle initialBundle = new Bundle();
        initialBundle.putInt("SYNC_TYPE", 5);
        dispatchSyncIntent(initialBundle);
    }

    private void dispatchSyncIntent(Bundle intentBundle) {
        // Without a network the service is not started; the NO_NETWORK_CONNECTION event goes to
        // the event bus instead.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            PaperBoyContext.getEventBus().post(new ArticleEvent(EventType.NO_NETWORK_CONNECTION));
            return;
        }
        Intent initialIntent = new Intent(context, ForceSyncService.class);
        initialIntent.putExtras(intentBundle);
        context.startService(initialIntent);
    }

    private void scheduleSyncJob() {
        Preferences preferences = Preferences.getInstance();
        float hours = Float.valueOf(preferences.getString(R.string.pref_sync_interval, "4"));
        // The interval preference is in hours, stored as a string, and fractions are allowed;
        // non-numeric text throws NumberFormatException. Example: "4" gives 14400 seconds and a
        // window of 14400 to 16200, while "0.5" gives 1800 to 3600.
        int totalSeconds = (int) (3600 * hours);

        // 1: unmetered network only, 2: any network
        int constraint = preferences.getBoolean(R.string.pref_wifi_only_refresh, false) ? 1 : 2;

        Job syncJob = jobDispatcher.newJobBuilder()
                .setService(ScheduledSyncService.class)
                .setTag(syncTag)
                .setRecurring(true)
                .setLifetime(Lifetime.FOREVER)
                .setTrigger(Trigger.executionWindow(totalSeconds, totalSeconds + flexSeconds))
                .setReplaceCurrent(false)
                .setRetryStrategy(RetryStrategy.DEFAULT_LINEAR)
                .setConstraints(constraint)
                .build();

        // Differs from rescheduleSyncJob only in setReplaceCurrent(false) and in not cancelling
        // first.
        jobDispatcher.schedule(syncJob);
    }

    private void rescheduleSyncJob() {
        // Cancelling first and replacing the current job make a changed interval or network
        // setting take effect even when a job is already scheduled.
        jobDispatcher.cancel(syncTag);
        Preferences preferences = Preferences.getInstance();

        float hours = Float.valueOf(preferences.getString(R.string.pref_sync_interval, "4"));
        int totalSeconds = (int) (3600 * hours);

        // 1: unmetered network only, 2: any network
        int constraint = preferences.getBoolean(R.string.pref_wifi_only_refresh, false) ? 1 : 2;

        Job syncJob = jobDispatcher.newJobBuilder()
                .setService(ScheduledSyncService.class)
                .setTag(syncTag)
                .setRecurring(true)
                .setLifetime(Lifetime.FOREVER)
                .setTrigger(Trigger.executionWindow(totalSeconds, totalSeconds + flexSeconds))
                .setReplaceCurrent(true)
                .setRetryStrategy(RetryStrategy.DEFAULT_LINEAR)
                .setConstraints(constraint)
                .build();

        jobDispatcher.schedule(syncJob);
    }


}

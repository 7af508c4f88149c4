/*
 * Schedules the recurring background sync and starts on-demand syncs. setupSync and
 * turnPeriodicSyncOn register a recurring Firebase JobDispatcher job for ScheduledSyncService,
 * using the interval and Wi-Fi preferences. restartSync cancels that job and registers it again
 * with replacement. The force methods send ForceSyncService a bundle with a SYNC_TYPE and, for
 * category or subscription syncs, a STREAM_ID. They start it only when a network is connected.
 */
package com.calberio.paperboy.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calberio.paperboy.R;
import com.calberio.paperboy.datatypes.PaperBoyConstants;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.debug.L;
import com.calberio.paperboy.eventbus.BusEventType;
import com.calberio.paperboy.eventbus.BusSyncEvent;
import com.calberio.paperboy.utils.NetworkUtils;
import com.calberio.paperboy.utils.SharedPreferenceUtils;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

public class SyncManager {

    private Context context;
    /**
     * Converts the hour-based interval preference to the seconds the trigger expects.
     */
    private final int hourSeconds = 3600;
    /**
     * The execution window is 30 minutes wide, starting at the interval.
     */
    private final int windowSeconds = 1800;
    private FirebaseJobDispatcher jobDispatcher;
    /**
     * Shared by scheduling and cancelling, so cancel removes exactly the job that scheduling
     * created.
     */
    private final String syncJobTag = "sch_sync_tag";

    public SyncManager(Context context) {
        jobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        this.context = context;
    }

    /**
     * With the default interval "4", the job may run between 14400 and 16200 seconds after
     * scheduling. Because setReplaceCurrent is false, an already scheduled job with the same tag
     * is left in place.
     */
    private void scheduleSync() {
        SharedPreferenceUtils spUtils = SharedPreferenceUtils.getInstance();

        int syncInterval = Integer.parseInt(spUtils.getSPString(R.string.pref_sync_interval, "4")) * hourSeconds;
        // 1 when only unmetered networks are allowed, 2 for any network
        int constraint = spUtils.getSPBoolean(R.string.pref_wifi_only_refresh, false) ? 1 : 2;

        // Recurring with Lifetime.FOREVER, so the job keeps repeating until it is cancelled by
        // tag.
        Job myJob = jobDispatcher.newJobBuilder()
                .setService(ScheduledSyncService.class)
                .setTag(syncJobTag)
                .setRecurring(true)
                .setLifetime(Lifetime.FOREVER)
                .setTrigger(Trigger.executionWindow(syncInterval, syncInterval + windowSeconds))
                .setReplaceCurrent(false)
                .setRetryStrategy(RetryStrategy.DEFAULT_LINEAR)
                .setConstraints(constraint)
                .build();

        jobDispatcher.schedule(myJob);
    }

    private void startForceSync(Bundle bundle) {
        // Without a connection, listeners get NO_NETWORK_CONNECTION and no service is started.
        if (!NetworkUtils.isConnectedToNetwork(context)) {
            PaperBoyContext.getEventBus().post(new BusSyncEvent(BusEventType.NO_NETWORK_CONNECTION));
            return;
        }

        Intent intent = new Intent(context, ForceSyncService.class);
        intent.putExtras(bundle);
        context.startService(intent);
    }

    /**
     * Cancels and then schedules with setReplaceCurrent(true), so changed interval or Wi-Fi
     * preferences replace the existing job.
     */
    private void rescheduleSync() {
        jobDispatcher.cancel(syncJobTag);
        SharedPreferenceUtils spUtils = SharedPreferenceUtils.getInstance();

        int syncInterval = Integer.parseInt(spUtils.getSPString(R.string.pref_sync_interval, "4")) * hourSeconds;
        // 1 when only unmetered networks are allowed, 2 for any network
        int constraint = spUtils.getSPBoolean(R.string.pref_wifi_only_refresh, false) ? 1 : 2;

        Job myJob = jobDispatcher.newJobBuilder()
                .setService(ScheduledSyncService.class)
                .setTag(syncJobTag)
                .setRecurring(true)
                .setLifetime(Lifetime.FOREVER)
                .setTrigger(Trigger.executionWindow(syncInterval, syncInterval + windowSeconds))
                .setReplaceCurrent(true)
                .setRetryStrategy(RetryStrategy.DEFAULT_LINEAR)
                .setConstraints(constraint)
                .build();

        jobDispatcher.schedule(myJob);
    }

    /**
     * Sends the CAT_SYNC type with the category's stream id.
     */
    public void forceCatOnlySycnNow(String streamId) {
        Bundle bundle = new Bundle();
        bundle.putInt("SYNC_TYPE", PaperBoyConstants.CAT_SYNC);
        bundle.putString("STREAM_ID", streamId);
        startForceSync(bundle);
    }

    public void forceFullSyncNow() {
        /*
         * Sync all subs and articles
         */
        Bundle bundle = new Bundle();
        bundle.putInt("SYNC_TYPE", PaperBoyConstants.FULL_SYNC);
        startForceSync(bundle);
    }

    public void forceStatusSycnNow() {
        Bundle bundle = new Bundle();
        bundle.putInt("SYNC_TYPE", PaperBoyConstants.STATUS_SYNC);
        startForceSync(bundle);
    }

    /**
     * Sends the SUB_SYNC type with one subscription's stream id.
     */
    public void forceSubsOnlySycnNow(String streamId) {
        Bundle bundle = new Bundle();
        bundle.putInt("SYNC_TYPE", PaperBoyConstants.SUB_SYNC);
        bundle.putString("STREAM_ID", streamId);
        startForceSync(bundle);
    }

    public void restartSync() {
        L.i("SCHEDULED SYNC RESTART COMPLETE");
        rescheduleSync();
    }

    public void setupSync() {
        L.i("SCHEDULED SYNC START COMPLETE");
        scheduleSync();
    }

    /**
     * Cancels the recurring job by its tag; force syncs are still possible.
     */
    public void turnPeriodicSyncOff() {
        L.i("Turning sync OFF");
        jobDispatcher.cancel(syncJobTag);
    }

    public void turnPeriodicSyncOn() {
        L.i("Turning sync ON");
        scheduleSync();
    }
}

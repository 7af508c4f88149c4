/*
 * Runs the periodic background job that SyncScheduler schedules: a full refresh followed by an
 * article notification, unless the Wi-Fi-only preference is on and Wi-Fi is not connected.
 */
package com.calberio.paperboy.sync;

import com.crashlytics.android.Crashlytics;
import com.calberio.paperboy.R;
import com.calberio.paperboy.logging.AppLogger;
import com.calberio.paperboy.utils.NetworkUtils;
import com.calberio.paperboy.utils.NotificationHelper;
import com.calberio.paperboy.utils.Preferences;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.SimpleJobService;

public class ScheduledSyncService extends SimpleJobService {
    @Override
    public int onRunJob(JobParameters params) {
        try {
            AppLogger.logDebug("SERVICE : ON START JOB");

            boolean preferWifi = Preferences.getInstance().getBoolean(R.string.pref_wifi_only_refresh, false);
            if (preferWifi && !NetworkUtils.isWifiConnected(this)) {
                AppLogger.logDebug("Skipping sync since not connected to wifi");
                return 0;
            }

            // runFullRefresh catches its own exceptions and returns quietly when called too soon
            // after the last run, so the notification below also follows a skipped or failed
            // refresh.
            new ServerSyncer(this).runFullRefresh();
            NotificationHelper notificationHelper = new NotificationHelper(this);
            notificationHelper.showArticleNotification();
        } catch (Exception e) {
            Crashlytics.logException(e);
            AppLogger.logDebug("DISPATCHER ERROR : " + e.getMessage());
        }
        // Every path returns 0, whether the run was skipped, completed or threw.
        return 0;
    }
}

/*
 * Answers a broadcast by asking for a full sync refresh, at most once an hour, and only in debug
 * builds with the refresh preference on, which defaults to true.
 */
package com.calberio.paperboy.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calberio.paperboy.R;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.sync.SyncScheduler;
import com.calberio.paperboy.utils.Preferences;

import java.util.concurrent.TimeUnit;

import jonathanfinerty.once.Once;

/**
 * When to do a full sync
 */
public class PowerManagerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The tag is marked before the build and preference check, so the hour starts even when no
        // refresh is requested.
        if (!Once.beenDone(TimeUnit.HOURS, 1, "RECENTLY_SYNCED")) {
            // If not recently synced, lets do a full sync
            Once.markDone("RECENTLY_SYNCED");
            if (PaperBoyContext.isDebugBuild() && Preferences.getInstance().getBoolean(R.string.pref_refresh_enabled, true)) {
                new SyncScheduler(context).requestFullRefresh();
            }
        }
    }
}

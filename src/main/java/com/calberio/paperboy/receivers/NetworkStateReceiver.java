/*
 * On any network-state broadcast it asks the sync scheduler for an idle sync, whatever the intent
 * says about connectivity.
 */
package com.calberio.paperboy.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calberio.paperboy.sync.SyncScheduler;

public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SyncScheduler scheduler=new SyncScheduler(context);
        scheduler.requestIdleSync();
    }
}

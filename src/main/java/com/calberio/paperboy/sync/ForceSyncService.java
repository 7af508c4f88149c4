/*
 * Runs one on-demand sync for each incoming intent on the IntentService worker thread, which takes
 * queued intents one at a time. The intent's SYNC_TYPE and STREAM_ID extras, as set by
 * SyncScheduler, choose which ServerSyncer path runs. Every path first pushes the queued local
 * operations to the server. A start event goes out on the event bus before each refresh path.
 * Failures are logged and reported through PaperBoyContext, never rethrown to the caller.
 */
package com.calberio.paperboy.sync;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.events.ArticleEvent;
import com.calberio.paperboy.events.EventType;
import com.calberio.paperboy.logging.AppLogger;

public class ForceSyncService extends IntentService {
    public ForceSyncService(){
        super(ForceSyncService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            AppLogger.logDebug("STARTING SYNC SERVICE");

            ServerSyncer serverSyncer = new ServerSyncer(this);
            Bundle intentExtras = intent.getExtras();

            // A missing bundle goes to the catch below, so it is only logged.
            if (intentExtras == null) throw new Exception("Intent bundle was empty");

            // A missing SYNC_TYPE reads as 0, which falls to the default branch and only logs. The
            // empty stream id default matters only for the types that take a stream.
            int syncType = intentExtras.getInt("SYNC_TYPE", 0);
            String streamId = intentExtras.getString("STREAM_ID", "");

            // This runs before the switch, so an unknown type or type 4 still sends pending
            // operations. If it throws, no refresh runs for this intent.
            serverSyncer.pushPendingOperations();

            // 1: feed, 2: category, 3: topic, 4: pending operations only, 5: full refresh
            switch (syncType) {
                case 1:
                    PaperBoyContext.getEventBus().post(new ArticleEvent(EventType.DATA_REFRESH_START));
                    serverSyncer.syncFeed(streamId);
                    break;
                case 2:
                    PaperBoyContext.getEventBus().post(new ArticleEvent(EventType.DATA_REFRESH_START));
                    serverSyncer.syncCategory(streamId);
                    break;
                case 3:
                    PaperBoyContext.getEventBus().post(new ArticleEvent(EventType.DATA_REFRESH_START));
                    serverSyncer.syncTopic(streamId);
                    break;
                case 4:
                    break;
                case 5:
                    PaperBoyContext.getEventBus().post(new ArticleEvent(EventType.DATA_REFRESH_START));
                    serverSyncer.runFullRefresh();
                    break;
                default:
                    AppLogger.logDebug("ERROR : BAD SYNC PARAMETERS !!!");
            }
        } catch (Exception e) {
            PaperBoyContext.logException(e);
            AppLogger.logDebug("SOMETHING WENT WRONG WHEN DOING FORCE SYNC " + e.getMessage());
        } finally {
            // IntentService stops itself once the last queued intent is handled, after success, a
            // bad parameter or an exception alike.
            AppLogger.logDebug("STOPPING SYNC SERVICE");
        }
    }
}

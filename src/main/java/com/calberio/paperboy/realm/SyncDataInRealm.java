/*
 * Records the last sync time for each stream as a Realm model. Because streamId is the primary
 * key, each stream has at most one row.
 */
package com.calberio.paperboy.realm;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

public class SyncDataInRealm extends RealmObject {

    @PrimaryKey private String streamId;
    /**
     * This value stays 0 until it is set.
     */
    private long lastSyncTime;

    /**
     * STREAM_ID holds the key field's name, for looking up one stream's record.
     */
    @Ignore public static final String STREAM_ID = "streamId";

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }
}

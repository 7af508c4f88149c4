package com.calberio.paperboy.realm;

import com.google.gson.Gson;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

public class PendingNetworkOpInRealm extends RealmObject {

    @Ignore public static final String ID = "id";

    // The last id given out, so ops queued within one millisecond still get distinct, ordered ids.
    private static long lastId;

    @PrimaryKey private String id;
    private String payload; // JSON of the object belonging to the operation.
    private int apiOperation;

    public PendingNetworkOpInRealm(){
    }

    /**
     * The bean is turned into JSON here, so later changes to opBean are not seen in the stored
     * payload.
     */
    public PendingNetworkOpInRealm(int operation, Object opBean){
        // The id is the creation time in milliseconds, as text, moved on past the last one given.
        synchronized (PendingNetworkOpInRealm.class) {
            lastId = Math.max(System.currentTimeMillis(), lastId + 1);
            id = Long.toString(lastId);
        }
        apiOperation = operation;
        Gson gson = new Gson();
        payload = gson.toJson(opBean);
    }

    public String getId() {
        return id;
    }

    /**
     * Gson maps JSON fields by name, so read with the class the payload was written from.
     */
    public Object getPayload(Class aClass) {
        Gson gson = new Gson();
        return gson.fromJson(payload, aClass);
    }

    public int getApiOperation() {
        return apiOperation;
    }

    public void setPayload(Object payload) {
        Gson gson = new Gson();
        this.payload = gson.toJson(payload);
    }

}

/*
 * Realm record for one folder of subscriptions: a unique id, an indexed label and a float
 * priority, with PRIORITY naming that field for queries.
 */
package com.calberio.paperboy.realm;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class CategoryInRealm extends RealmObject implements Serializable {

    @Ignore
    public static final String PRIORITY = "priority";

    @PrimaryKey
    private String id;

    /**
     * The index speeds up queries that match on label.
     */
    @Index
    private String label;

    private float priority;

    /**
     * Realm needs this public no-argument constructor.
     */
    public CategoryInRealm(){

    }
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }


    public float getPriority() {
        return priority;
    }

    public void setPriority(float priority) {
        this.priority = priority;
    }
}

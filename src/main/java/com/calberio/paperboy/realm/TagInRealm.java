/*
 * Stores an article's tag in Realm; its fields can only be written from code, not read.
 */
package com.calberio.paperboy.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Tag of an article stored in Realm, keyed by id, so articles with the same tag share one row.
 */
public class TagInRealm extends RealmObject {

    @PrimaryKey
    private String id;

    private String label;

    /**
     * Realm needs a public no-argument constructor to create objects when it reads them.
     */
    public TagInRealm(){

    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}

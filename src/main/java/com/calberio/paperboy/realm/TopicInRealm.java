/*
 * Realm-stored topic subscription keyed by a unique id, with an indexed label and a float
 * priority; the static constants hold the id and priority field names for queries.
 */
package com.calberio.paperboy.realm;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import lombok.Getter;
import lombok.Setter;

public class TopicInRealm extends RealmObject {

    @PrimaryKey
    @Getter
    @Setter
    private String id;

    @Index
    @Getter
    @Setter
    private String label;

    @Getter
    @Setter
    private float priority;


    @Ignore
    public static final String PRIORITY = "priority";
    @Ignore
    public static final String TOPIC_ID = "id";

}

/*
 * Holds a float priority and a layout style string for each id, as a Realm model keyed by id.
 */
package com.calberio.paperboy.realm;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

public class LearningDataInRealm extends RealmObject {

    @PrimaryKey private String id;
    private float priority;
    private String layoutStyle;

    /**
     * These constants hold the field names "priority" and "id", so queries can sort by priority or
     * look up a row by its key.
     */
    @Ignore public static final String PRIORITY = "priority";
    @Ignore public static final String LEARNING_ID = "id";

    /**
     * Realm needs a public no-argument constructor to create instances when it reads model
     * objects.
     */
    public LearningDataInRealm(){

    }

    /**
     * Builds an unmanaged object with all three values set, ready to be copied into a realm.
     */
    public LearningDataInRealm(String id, float priority, String layoutStyle) {
        super();
        this.id = id;
        this.priority = priority;
        this.layoutStyle = layoutStyle;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public float getPriority() {
        return priority;
    }

    public void setPriority(float priority) {
        this.priority = priority;
    }

    public String getLayoutStyle() {
        return layoutStyle;
    }

    public void setLayoutStyle(String layoutStyle) {
        this.layoutStyle = layoutStyle;
    }

}

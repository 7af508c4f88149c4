/*
 * Groups of int and string codes, each paired with an IntDef or StringDef annotation. Lint can
 * then flag a value from outside the group when it is passed where the annotation is used. SOURCE
 * retention drops the annotations at compile time, so nothing is checked at run time.
 */
package com.calberio.paperboy.datatypes;

import android.support.annotation.IntDef;
import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PaperboyEnums {

    // Annotations to limit values allowed to be passed around for various parameters
    public static final int FILTER_COLLATE = 0;
    public static final int FILTER_QUARANTINE = 1;

    @IntDef({FILTER_COLLATE, FILTER_QUARANTINE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface FilterType {}

    /**
     * Entity selector codes 0 to 3, with REALM_ALL last.
     */
    public static final int REALM_ARTICLE = 0;
    public static final int REALM_SUBSCRIPTION = 1;
    public static final int REALM_CATEGORY = 2;
    public static final int REALM_ALL = 3;

    @IntDef({REALM_ALL, REALM_ARTICLE, REALM_CATEGORY, REALM_SUBSCRIPTION})
    @Retention(RetentionPolicy.SOURCE)
    public @interface EntityType {}

    public static final String MARK_AS_READ_ACTION = "markAsRead";
    public static final String MARK_AS_UNREAD_ACTION = "keepUnread";
    public static final String MARK_AS_SAVED_ACTION = "markAsSaved";
    public static final String MARK_AS_UNSAVED_ACTION = "markAsUnsaved";

    /**
     * Operation codes 0 to 7, each distinct. A new code must also be added to ApiOperation, or
     * lint will flag its use.
     */
    public static final int MARK_ARTICLE_AS_READ = 0;
    public static final int MARK_ARTICLE_AS_UNREAD = 1;
    public static final int MARK_ARTICLE_AS_SAVED = 2;
    public static final int MARK_ARTICLE_AS_UNSAVED = 3;
    public static final int MARK_FEED_AS_READ = 4;
    public static final int MARK_CATEGORY_AS_READ = 5;
    public static final int SUBSCRIPTION_UPDATE = 6;
    public static final int SUBSCRIPTION_DELETE = 7;

    @StringDef({MARK_AS_READ_ACTION, MARK_AS_UNREAD_ACTION, MARK_AS_SAVED_ACTION, MARK_AS_UNSAVED_ACTION})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MarkerActions {}

    @IntDef({MARK_ARTICLE_AS_READ,MARK_ARTICLE_AS_UNREAD, MARK_ARTICLE_AS_SAVED,
            MARK_ARTICLE_AS_UNSAVED, MARK_FEED_AS_READ, MARK_CATEGORY_AS_READ,
            SUBSCRIPTION_UPDATE, SUBSCRIPTION_DELETE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ApiOperation {}

}

/*
 * Reads the learning data from the default Realm through RealmUtils, logs each entry's id,
 * priority and layout style on its own line, then closes the Realm.
 */
package com.calberio.paperboy.utils;

import android.support.v4.util.ArrayMap;

import com.calberio.paperboy.realm.LearningDataInRealm;
import com.calberio.paperboy.realm.RealmUtils;

import io.realm.Realm;

public class DebugUtils {


    public static void printFeedMetaData() {
        RealmUtils realmUtils = new RealmUtils(Realm.getDefaultInstance());
        ArrayMap<String, LearningDataInRealm> learingData = realmUtils.getLearingData();

        for (String name : learingData.keySet()) {
            LearningDataInRealm feeditem = learingData.get(name);
            // Each line looks like "id -- priority -- layoutStyle".
            L.i(feeditem.getId() + " -- " + feeditem.getPriority() + " -- " + feeditem.getLayoutStyle());
        }
        realmUtils.closeRealm();
    }
}

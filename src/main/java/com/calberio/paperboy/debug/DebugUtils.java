/*
 * Opens the default Realm, reads every stored learning-data entry keyed by id, and passes each
 * entry's id, priority and layout style as one line to L.i.
 */
package com.calberio.paperboy.debug;

import android.support.v4.util.ArrayMap;

import com.calberio.paperboy.realm.LearningDataInRealm;
import com.calberio.paperboy.realm.RealmUtils;

import io.realm.Realm;

/**
 * Utility class to print stored learning data for debugging purposes
 */
public class DebugUtils {

    public static void printFeedMetaData() {
        final RealmUtils realmUtils = new RealmUtils(Realm.getDefaultInstance());
        ArrayMap<String, LearningDataInRealm> learingData = realmUtils.getLearingData();
        for (String id : learingData.keySet()) {
            final LearningDataInRealm value = learingData.get(id);
            L.i(value.getId() + " -- " + value.getPriority() + " -- " + value.getLayoutStyle
                    ());
        }
        // Releases the Realm opened at the start, after the loop has read all values from it.
        realmUtils.closeRealm();
    }
}

/*
 * On a low-storage broadcast, frees space in two steps: the cache manager purges its cache, then a
 * Realm-backed store deletes old articles and is closed.
 */
package com.calberio.paperboy.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calberio.paperboy.R;
import com.calberio.paperboy.realm.RealmDataStore;
import com.calberio.paperboy.utils.CacheManager;
import com.calberio.paperboy.utils.Preferences;

import io.realm.Realm;

public class LowStorageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        CacheManager manager=new CacheManager();
        manager.purgeCache(context);

        Preferences prefs = Preferences.getInstance();
        RealmDataStore source = new RealmDataStore(Realm.getDefaultInstance());
        // Age limit is a string preference parsed as an int, falling back to the
        // purgeDurationDefault resource; a non-numeric value makes parseInt throw before any
        // delete.
        source.deleteOldArticles(
                Integer.parseInt(prefs.getString(R.string.pref_purge_duration,context.getString(R.string.purgeDurationDefault))));
        source.close();
    }
}

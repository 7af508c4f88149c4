/*
 * Service that pre-warms Glide's image cache for offline reading. A start proceeds only when the
 * offline-image preference is on and, if the Wi-Fi-only preference is on, Wi-Fi is connected;
 * otherwise it stops at once. The background task requests every article's image, or its
 * subscription's image when the article has none, and logs the cache directory size before and
 * after.
 */
package com.calberio.paperboy.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import com.calberio.paperboy.R;
import com.calberio.paperboy.logging.AppLogger;
import com.calberio.paperboy.dataobjs.Timeline;
import com.calberio.paperboy.datatypes.TimelineType;
import com.calberio.paperboy.realm.ArticleInRealm;
import com.calberio.paperboy.realm.RealmDataStore;
import com.calberio.paperboy.utils.CommonUtils;
import com.calberio.paperboy.utils.NetworkUtils;
import com.calberio.paperboy.utils.Preferences;

import io.realm.Realm;
import io.realm.RealmResults;

import org.apache.commons.io.FileUtils;

public class ImageDownloaderService extends Service {
    private Preferences prefs;
    /**
     * Cache directory size in bytes taken before the loop; only logged.
     */
    private long cacheSize;

    @Override
    public IBinder onBind(Intent arg0){
        return null;
    }

    @Override
    public void onCreate() {
        prefs = Preferences.getInstance();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLogger.logDebug("IMAGE PREFETCH SERVICE STARTED");
        if(!prefs.getBoolean(R.string.pref_offline_image_store,false)) {
            // feature disabled
            this.stopSelf();
        }
        else if(prefs.getBoolean(R.string.pref_offline_img_cache_wifi,true) &&
                !NetworkUtils.isWifiConnected(this)){
            // conditions not satisfied
            AppLogger.logDebug("IMAGE PREFETCH DISCARDED: CONDITIONS NOT SATISFIED");
            // With the Wi-Fi-only preference defaulting to true, a missing value means no caching
            // off Wi-Fi.
            this.stopSelf();
        }else{
            try {
                new ImageCacheTask().execute();
            }catch(Exception e){
                // Discard
            }
        }

        return Service.START_NOT_STICKY;
    }

    private class ImageCacheTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            AppLogger.logDebug("-- STARTED IMAGE CACHING --");
            RealmDataStore dataStore = new RealmDataStore(Realm.getDefaultInstance());
            RealmResults<ArticleInRealm> articles =  dataStore.getArticles(new Timeline("","", TimelineType.ALL));

            try {
                // Any failure measuring the directory becomes 0 here, since the value is used only
                // for the log below.
                cacheSize = FileUtils.sizeOfDirectory(com.bumptech.glide.Glide.getPhotoCacheDir(ImageDownloaderService.this));
            } catch (Exception e) {
                cacheSize=0;
            }
            AppLogger.logDebug("Size of "+ com.bumptech.glide.Glide.getPhotoCacheDir(ImageDownloaderService.this)+" = " + cacheSize);
            for (ArticleInRealm article : articles) {
                String imgLink = article.getImageLink();
                // Falls back to the subscription image when the article's own link is not set.
                if(!CommonUtils.isSet(imgLink)){
                    imgLink = (TextUtils.isEmpty(article.getSubsImage()) ? "" : article.getSubsImage());
                }
                if(CommonUtils.isSet(imgLink)) {
                    AppLogger.logDebug("Downloading image: Start  "+imgLink);
                    // Loads use the application context, so they are bound to no screen lifecycle;
                    // submit returns without waiting, so the Complete log marks the request
                    // queued, not the download finished.
                    com.bumptech.glide.Glide.with(getApplicationContext())
                            .load(imgLink)
                            .submit(-1, -1);
                    AppLogger.logDebug("Downloading image: Complete  "+imgLink);
                }
            }

            // Measured right after queueing, so loads still in progress may not be counted.
            AppLogger.logDebug("size = " +FileUtils.sizeOfDirectory(
                    com.bumptech.glide.Glide.getPhotoCacheDir(getApplicationContext())));

            AppLogger.logDebug("-- COMPLETED IMAGE CACHING --");
            dataStore.close();
            ImageDownloaderService.this.stopSelf();
            return null;
        }
    }
}

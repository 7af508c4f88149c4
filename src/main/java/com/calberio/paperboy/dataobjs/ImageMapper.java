/*
 * Keeps an in-memory map from subscription id or keyword to an image URL. populateSubsImages fills
 * it in two passes: first synchronously with each subscription's visual URL, then on a background
 * thread with each subscription's first article image and the top 20 keywords. When the second
 * pass ends it posts REFRESH_UI. updateImage and getImage can then be called from any thread.
 */
package com.calberio.paperboy.dataobjs;

import com.calberio.paperboy.events.EventType;
import com.calberio.paperboy.events.MessageEvent;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.logging.AppLogger;
import com.calberio.paperboy.realm.RealmDataStore;
import com.calberio.paperboy.realm.SubscriptionInRealm;

import io.realm.Realm;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ImageMapper {
    /**
     * Synchronized because the background pass writes while other threads read.
     */
    private final Map<String, String> imageMap;

    public ImageMapper() {
        imageMap = Collections.synchronizedMap(new HashMap<>());
    }

    public void populateSubsImages() {
        RealmDataStore realm = new RealmDataStore(Realm.getDefaultInstance());
        for (SubscriptionInRealm s: realm.getSubscriptions()) {
            imageMap.put(s.getId(), s.getVisualUrl());
        }
        realm.close();

        Runnable populate = () -> {
            // A Realm instance may only be used on the thread that opened it, so the worker opens
            // its own default instance instead of reusing the first pass's.
            RealmDataStore realm_thread = new RealmDataStore(Realm.getDefaultInstance());
            try {
                for (SubscriptionInRealm s: realm_thread.getSubscriptions()) {
                    // Overwrites the first-pass URL. Subscriptions with image loading off get "",
                    // so getImage returns "" for them rather than null.
                    if (realm_thread.shouldLoadImages(s.getId())) {
                        imageMap.put(s.getId(), realm_thread.getFirstImageLink(s.getId()));
                    }
                    else imageMap.put(s.getId(), "");
                }

                for (Map.Entry e: realm_thread.getTopKeywords(20)) {
                    imageMap.put(e.getKey().toString(), realm_thread.getFirstImageLink(e.getKey().toString()));
                }
            } catch (Exception e) {
                AppLogger.logDebug(e.getLocalizedMessage());
            } finally {
                realm_thread.close();
                PaperBoyContext.getEventBus().post(new MessageEvent(EventType.REFRESH_UI));
            }
        };
        new Thread(populate).start();
    }

    /**
     * A null id is ignored. The given realm must belong to the calling thread.
     */
    public void updateImage(String subsId, RealmDataStore realm) {
        if (subsId != null) {
            imageMap.put(subsId, realm.getFirstImageLink(subsId));
        }
    }

    public void updateImage(String subsId, String image) {
        imageMap.put(subsId, image);
    }

    /**
     * Returns null for ids that were never populated.
     */
    public String getImage(String subsId) {
        return imageMap.get(subsId);
    }
}

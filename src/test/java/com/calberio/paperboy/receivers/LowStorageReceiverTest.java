/*
 * Checks that the device's low-storage broadcast deletes the Glide photo cache folder and removes
 * stored articles by age. An article eight days old must go while one six days old stays, so the
 * receiver's cut-off lies between those two ages.
 */
package com.calberio.paperboy.receivers;

import com.calberio.paperboy.StandInTest;

import android.content.Intent;

import com.bumptech.glide.Glide;
import com.calberio.paperboy.realm.ArticleInRealm;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LowStorageReceiverTest extends StandInTest {

    private void storeArticle(String id, int daysOld) {
        ArticleInRealm article = new ArticleInRealm();
        article.setArticleId(id);
        article.setContent("");
        // The L suffix keeps the product in long arithmetic; for 8 days the publish date is
        // 691,200,000 ms before now.
        article.setPubDate(System.currentTimeMillis() - daysOld * 86400000L);
        Realm.getDefaultInstance().executeTransaction(r -> r.insertOrUpdate(article));
    }

    @Test
    public void lowStoragePurgesTheImageCacheAndDeletesOldArticles() throws Exception {
        File cache = Glide.getPhotoCacheDir(app);
        assertTrue(new File(cache, "image.0").createNewFile());
        storeArticle("old", 8);
        storeArticle("recent", 6);

        app.sendBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
        // Idling the main looper delivers the queued broadcast to the receiver before anything is
        // checked.
        shadowOf(getMainLooper()).idle();

        assertFalse(cache.exists());
        // The deletion is awaited, not asserted at once, because it may complete after the looper
        // has gone idle.
        assertTrue(await(() -> store.getArticle("old") == null));
        assertNotNull(store.getArticle("recent"));
    }
}

/*
 * Checks that ImageDownloaderService fills the Glide photo cache only when the offline image store
 * setting is on. Setup resets Glide, takes its cache folder, syncs the sample data and reports an
 * active Wi-Fi connection. The helper then starts the image service the sync requested and waits
 * until the service stops itself.
 */
package com.calberio.paperboy.service;

import com.calberio.paperboy.StandInTest;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bumptech.glide.Glide;
import com.calberio.paperboy.R;
import com.calberio.paperboy.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageDownloaderServiceTest extends StandInTest {
    private File cache;

    @Before
    public void syncOnWifi() {
        Glide.tearDown(); // Glide keeps its cache folder from the first test that used it
        cache = Glide.getPhotoCacheDir(app);
        syncSampleData();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is reported, so the two outcomes differ only by the
        // offline-store preference.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Starts the image service the sync asked for, as the host would, and waits until it stops. */
    private void runRequestedImageService() throws Exception {
        // The sync's first started service is the full-article prefetch, as
        // FetchFullArticleServiceTest asserts, so it is dropped to reach the image request.
        shadowOf(app).getNextStartedService();
        Intent images = shadowOf(app).getNextStartedService();
        assertEquals(ImageDownloaderService.class.getName(), images.getComponent().getClassName());
        ImageDownloaderService service = Robolectric.buildService(ImageDownloaderService.class, images).create().startCommand(0, 1).get();
        assertTrue(await(() -> shadowOf(service).isStoppedBySelf()));
    }

    @Test
    public void storedOfflineTheArticleImagesReachTheCache() throws Exception {
        Preferences.getInstance().setBoolean(R.string.pref_offline_image_store, true);
        // osw-02 has no picture of its own, so its feed's picture stands in
        assertEquals(server.getBaseUrl() + "images/open-source-weekly.png", store.getArticle("osw-02").getSubsImage());
        runRequestedImageService();

        // list() returns null while the folder does not exist; more than ten files shows that many
        // article and feed pictures were stored, not just one.
        assertTrue(await(() -> cache.list() != null && cache.list().length > 10));
    }

    @Test
    public void withTheOfflineStoreOffTheServiceStopsAndCachesNothing() throws Exception {
        runRequestedImageService();

        // Passes when the folder was never created or is empty.
        assertFalse(cache.exists() && cache.list().length > 0);
    }
}

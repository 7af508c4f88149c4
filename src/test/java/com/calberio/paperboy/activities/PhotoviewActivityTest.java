/*
 * Opens the photo viewer on an image URL, picks save from its menu, and checks that the request
 * queued with the system DownloadManager points into the public Downloads folder.
 */
package com.calberio.paperboy.activities;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Environment;

import com.calberio.paperboy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoviewActivityTest {

    @Test
    public void savedImageGoesToTheDownloadsFolder() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoviewActivity.class)
                .putExtra("IMG_URL", "http://127.0.0.1:9/images/harbour.jpg");
        PhotoviewActivity photo = Robolectric.buildActivity(PhotoviewActivity.class, intent).setup().get();
        shadowOf(photo).clickMenuItem(R.id.save_image);

        // Saving queues the first request the DownloadManager records, hence index 0.
        DownloadManager.Request request = shadowOf(photo.getSystemService(DownloadManager.class)).getRequest(0);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The file name harbour.jpg is the last segment of the URL's path, /images/harbour.jpg.
        assertEquals(new File(downloads, "harbour.jpg").getPath(), shadowOf(request).getDestination().getPath());
    }
}

/*
 * Reports and clears the on-disk photo cache that Glide keeps, and gives the cache size as text
 * for display.
 */
package com.calberio.paperboy.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

import org.apache.commons.io.FileUtils;

import com.bumptech.glide.Glide;
import com.calberio.paperboy.logging.AppLogger;

public class CacheManager {

    public boolean purgeCache(Context context) {
        File cache = Glide.getPhotoCacheDir(context);
        try {
            // Deletes the whole directory recursively; an IOException from any file is logged and
            // turns into false.
            FileUtils.deleteDirectory(cache);
            return true;
        } catch (IOException e) {
            AppLogger.logError("Cache purge failed : " + e.getMessage());
            return false;
        }
    }

    public String getCacheSize(Context context) {
        String result = null;
        try {
            File cacheDir = Glide.getPhotoCacheDir(context);
            float size = FileUtils.sizeOfDirectory(cacheDir);
            float sizeMB = 0f;
            if (size != 0)
                sizeMB = size / (1024 * 1024);
            result = new DecimalFormat("0.00").format(sizeMB) + " MB";
        } catch (Exception e) {
            result = "n/a";
        }
        return result;
    }
}

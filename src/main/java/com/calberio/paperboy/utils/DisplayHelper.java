/*
 * Wraps an activity so its window can be switched to full screen, which hides the status bar.
 */
package com.calberio.paperboy.utils;

import android.app.Activity;
import android.view.WindowManager;

public class DisplayHelper {

    private final Activity activity;

    public DisplayHelper(Activity activity) {
        this.activity = activity;
    }

    public void hideNotificationBar() {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}

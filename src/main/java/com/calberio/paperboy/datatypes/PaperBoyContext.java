/*
 * Holds app-wide state in static fields that onCreate fills once per process, and hands it out
 * through static getters and setters. onCreate starts the Realm store and Preferences before it
 * reads the saved login flag, then loads the fonts from assets. Every getter other than getContext
 * is therefore only meaningful after onCreate. The display size stays 0 until an activity calls
 * getDisplayProperties, and activeTheme keeps the Java default until setActiveTheme runs.
 */
package com.calberio.paperboy.datatypes;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import com.calberio.paperboy.R;
import com.calberio.paperboy.dataobjs.ImageMapper;
import com.calberio.paperboy.realm.RealmDataStore;
import com.calberio.paperboy.utils.Preferences;
import com.crashlytics.android.Crashlytics;

import org.greenrobot.eventbus.EventBus;

import java.util.HashSet;
import java.util.Set;

/**
 * The application. Holds the app-wide state as statics, set up again on each start in onCreate.
 */
public class PaperBoyContext extends Application {

    /**
     * Set first in onCreate because loadFonts and every later getContext caller read it.
     */
    private static PaperBoyContext context;
    private static EventBus eventBus;
    private static ImageMapper imageMapper;
    private static Typeface condensedFont;
    private static Typeface lightFont;
    private static Typeface regularFont;
    private static Set<String> tempImageOverrides;
    private static int displayWidth;
    private static int displayHeight;
    private static int selection;
    private static int activeTheme;
    private static int articleCount;
    private static boolean debugBuild;
    private static boolean wifiBypass;
    /**
     * volatile, so a write from one thread is seen by reads on any other thread without locking.
     */
    private static volatile boolean loggedIn;
    private static volatile boolean syncInProgress;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        RealmDataStore.initialize(this);
        Preferences.initialize(this);
        // A bus built here is separate from EventBus.getDefault(), so every subscriber and poster
        // must use getEventBus() to reach the others.
        eventBus = EventBus.builder().build();
        imageMapper = new ImageMapper();
        // Overrides last for this run only; they are not stored.
        tempImageOverrides = new HashSet<>();
        // Comes from the FLAG_DEBUGGABLE bit in the installed app's flags.
        debugBuild = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // Preferences.initialize above must run before this line, because getInstance returns null
        // until it has.
        loggedIn = Preferences.getInstance().getBoolean(R.string.pref_authenticated, false);
        selection = 0;
        articleCount = 0;
        wifiBypass = false;
        syncInProgress = false;
        loadFonts();
    }

    public static Context getContext() {
        return context;
    }

    public static EventBus getEventBus() {
        return eventBus;
    }

    /**
     * Public so the fonts can be loaded again later; it reads context, so any call before onCreate
     * fails.
     */
    public static void loadFonts() {
        condensedFont = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_condensed_regular.ttf");
        lightFont = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_light.ttf");
        regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_regular.ttf");
    }

    public static Typeface getCondensedFont() {
        return condensedFont;
    }

    public static Typeface getLightFont() {
        return lightFont;
    }

    public static Typeface getRegularFont() {
        return regularFont;
    }

    /**
     * Stores the activity's display size in pixels for getDisplayWidth and getDisplayHeight.
     */
    public static void getDisplayProperties(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        displayWidth = metrics.widthPixels;
        displayHeight = metrics.heightPixels;
    }

    public static int getDisplayWidth() {
        return displayWidth;
    }

    public static int getDisplayHeight() {
        return displayHeight;
    }

    public static boolean isLoggedInUser() {
        return loggedIn;
    }

    public static void updateLoggedInStatus(boolean status) {
        loggedIn = status;
    }

    public static int getSelection() {
        return selection;
    }

    public static void setSelection(int id) {
        selection = id;
    }

    public static boolean isSyncInProgress() {
        return syncInProgress;
    }

    public static void setSyncInProgress(boolean inProgress) {
        syncInProgress = inProgress;
    }

    public static boolean isDebugBuild() {
        return debugBuild;
    }

    public static void logException(Throwable e) {
        Crashlytics.logException(e);
    }

    /**
     * Returns the live set rather than a copy, so whatever callers add is seen app-wide until the
     * process ends; HashSet has no locking of its own.
     */
    public static Set<String> getTempImageOverrides() {
        return tempImageOverrides;
    }

    public static ImageMapper getImageMapper() {
        return imageMapper;
    }

    public static int getActiveTheme() {
        return activeTheme;
    }

    public static void setActiveTheme(int theme) {
        activeTheme = theme;
    }

    public static boolean wifiBypassStatus() {
        return wifiBypass;
    }

    /**
     * Nothing sets the flag back to false; it only starts false again when onCreate runs in a new
     * process.
     */
    public static void bypassWifiSetting() {
        wifiBypass = true;
    }

    public static int getArticleCount() {
        return articleCount;
    }

    /**
     * Counts up from 0 with no upper bound; resetArticleCount and a new process are the only ways
     * back to 0.
     */
    public static void incrementArticleCount() {
        articleCount++;
    }

    public static void resetArticleCount() {
        articleCount = 0;
    }
}

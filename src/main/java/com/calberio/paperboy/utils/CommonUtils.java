/*
 * Static helpers for sharing, opening screens, formatting numbers, version checks and widget
 * updates. None of them keeps state; each works only through the Context or Activity passed in.
 */
package com.calberio.paperboy.utils;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.calberio.paperboy.activities.ArticleListActivity;
import com.calberio.paperboy.activities.SplashActivity;
import com.calberio.paperboy.dataobjs.Timeline;
import com.calberio.paperboy.realm.ArticleInRealm;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class CommonUtils {

    private static final String POCKET_PACKAGE = "com.ideashower.readitlater.pro";

    /**
     * Puts the title in the subject and the title plus the link in the text, then shows the system
     * chooser without a title.
     */
    public static void shareArticle(Context context, ArticleInRealm article) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, article.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, article.getTitle() + " " + article.getLink());
        context.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Hands the article link to the Pocket app. False when that app is not installed.
     */
    public static boolean shareToReadItLater(Activity activity, ArticleInRealm article) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // setPackage limits the intent to that one app, so if it is not installed, startActivity
        // throws rather than offering other apps.
        intent.setPackage(POCKET_PACKAGE);
        intent.putExtra(Intent.EXTRA_TEXT, article.getLink());
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static void openTimeline(Activity activity, Timeline timeline) {
        Intent intent = new Intent(activity, ArticleListActivity.class);
        // The timeline travels as an extra under "TIMELINE"; that key must match the one the list
        // screen reads.
        intent.putExtra("TIMELINE", timeline);
        activity.startActivity(intent);
    }

    /**
     * Starts the app afresh from the splash screen, clearing the current task.
     */
    public static void restartApp(Activity activity) {
        Intent intent = new Intent(activity, SplashActivity.class);
        // These flags drop every activity of the current task, so Back from the splash screen
        // cannot reach the old screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * Counts of 1000 and more are shown in thousands, e.g. "1234" gives "1k".
     */
    public static String formatCount(String count) {
        // Text that is not an int throws NumberFormatException. Integer division truncates, so
        // "25999" gives "25k"; counts under 1000, negatives included, come back unchanged.
        int value = Integer.parseInt(count);
        return value < 1000 ? count : (value / 1000) + "k";
    }

    public static int dpToPx(Context context, float dp) {
        // For example, 16 dp on a screen of density 2.0 gives 32 px; the result is rounded to the
        // nearest pixel.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static boolean isDarkTheme(Context context) {
        // Masks uiMode down to its night bits and compares them with NIGHT_YES, so an undefined
        // night mode counts as not dark.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Each version check is true on the named release and on every later one.
     */
    public static boolean isJellyBeanMr1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean isJellyBeanMr2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean isKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isNougatMr1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
    }

    public static boolean isOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * False for null and for an empty string; true for anything else, including whitespace.
     */
    public static boolean isSet(String value) {
        return !TextUtils.isEmpty(value);
    }

    public static float roundFloat(float value, int places) {
        // Float.toString gives the float's short decimal form before rounding, so 2.345f rounded
        // to 2 places goes half up to 2.35.
        return new BigDecimal(Float.toString(value)).setScale(places, RoundingMode.HALF_UP).floatValue();
    }

    /**
     * Asks each of the app's home screen widgets to update itself.
     */
    public static void updateWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // getInstalledProviders lists widget providers from every app; the package check keeps
        // only this app's, and each gets the ids of all its placed widgets.
        for (AppWidgetProviderInfo info : manager.getInstalledProviders()) {
            if (info.provider.getPackageName().equals(context.getPackageName())) {
                Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.setComponent(info.provider);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, manager.getAppWidgetIds(info.provider));
                context.sendBroadcast(intent);
            }
        }
    }

    public static void vibrate(Context context, long milliseconds) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(milliseconds);
    }

    public static void announceForAccessibility(View view, String message) {
        view.announceForAccessibility(message);
    }
}

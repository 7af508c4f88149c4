/*
 * Exercises the preferences screen under Robolectric by opening SettingsActivity and taking the
 * SettingsFragment from its container. Preferences are driven the way a user would drive them: by
 * clicking them and tapping entries in list dialogs. The checks cover the Preferences singleton
 * sharing values with the screen, premium gating, rescheduling the sync job for a new interval,
 * and the restart after a theme or layout change. They also cover cache clearing and the summaries
 * for the last sync and the image cache size.
 */
package com.calberio.paperboy.fragments;

import com.calberio.paperboy.StandInTest;

import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.format.DateUtils;

import com.bumptech.glide.Glide;
import com.calberio.paperboy.R;
import com.calberio.paperboy.activities.HomeActivity;
import com.calberio.paperboy.activities.SettingsActivity;
import com.calberio.paperboy.activities.SplashActivity;
import com.calberio.paperboy.datatypes.PaperBoyConstants;
import com.calberio.paperboy.realm.ArticleInRealm;
import com.calberio.paperboy.sync.SyncScheduler;
import com.calberio.paperboy.utils.CommonUtils;
import com.calberio.paperboy.utils.Preferences;

import io.realm.Realm;

import jonathanfinerty.once.Once;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest extends StandInTest {

    private SettingsFragment openSettings() {
        // Every call builds a new activity, so each returned fragment reads the stored values
        // afresh.
        return openSettings(new Intent(app, SettingsActivity.class));
    }

    private SettingsFragment openSettings(Intent intent) {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        return (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.settings_container);
    }

    private Preference find(SettingsFragment screen, int key) {
        // Keys are string resources, so the resource id is resolved to its text before the lookup.
        return screen.findPreference(app.getString(key));
    }

    /** Opens the list's dialog and taps the entry of the value, as a user picks it. */
    private void choose(SettingsFragment screen, int key, String value) {
        ListPreference list = (ListPreference) find(screen, key);
        list.performClick(screen.getPreferenceScreen());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The row position is the value's index among the entry values. A value missing from them
        // gives -1.
        dialog.getListView().performItemClick(null, Arrays.asList(list.getEntryValues()).indexOf(value), 0);
        // The tap posts the dismissal to the dialog's window, which is not attached here
        dialog.dismiss();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void settingsScreenAndPreferencesShareOneStore() {
        Preferences prefs = Preferences.getInstance();
        SettingsFragment screen = openSettings();

        // The screen's defaults and choices are what the app reads
        assertTrue(prefs.getBoolean(R.string.pref_unread_first, false));
        ((CheckBoxPreference) find(screen, R.string.pref_hide_read_articles)).setChecked(true);
        // The false default means this passes only if checking the box wrote true to the same
        // store.
        assertTrue(prefs.getBoolean(R.string.pref_hide_read_articles, false));

        // and what the app writes is what the screen shows
        prefs.setString(R.string.pref_layout_style, "TXT");
        // A second screen is opened so the list reads the value that was just written through
        // Preferences.
        assertEquals("TXT", ((ListPreference) find(openSettings(), R.string.pref_layout_style)).getValue());
    }

    @Test
    public void widgetScreenOpensOnRequestAndItsChoicesNeedThePremiumFlag() {
        Preferences prefs = Preferences.getInstance();
        // The LAUNCH_WIDGET_SETTINGS extra makes the fragment show the widget sub-screen's dialog
        // as soon as it opens.
        SettingsFragment screen = openSettings(new Intent(app, SettingsActivity.class).putExtra(PaperBoyConstants.LAUNCH_WIDGET_SETTINGS, true));
        assertTrue(((PreferenceScreen) find(screen, R.string.pref_widget_pref_screen)).getDialog().isShowing());
        CheckBoxPreference widgetImage = (CheckBoxPreference) find(screen, R.string.pref_widget_image);

        widgetImage.performClick(screen.getPreferenceScreen());
        // Without the ad-free state the click is refused, so the stored value stays at its false
        // default.
        assertFalse(prefs.getBoolean(R.string.pref_widget_image, false));

        // Once state_adfree is true, the same click is accepted and stored.
        prefs.setBoolean(R.string.state_adfree, true);
        widgetImage.performClick(screen.getPreferenceScreen());
        assertTrue(prefs.getBoolean(R.string.pref_widget_image, false));
    }

    @Test
    public void newSyncIntervalReschedulesTheJobWithTheNewWindow() {
        new SyncScheduler(app).startScheduledSync();
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        // The default schedule has an interval of 4 hours plus 1800 seconds, which is 16,200,000
        // ms.
        assertEquals((4 * 3600 + 1800) * 1000L, jobs.getAllPendingJobs().get(0).getIntervalMillis());

        // Choosing "1" gives 3600 + 1800 seconds, which is 5,400,000 ms. The interval is the
        // chosen number of hours plus half an hour, and the flex is 1800 seconds.
        choose(openSettings(), R.string.pref_sync_interval, "1");

        JobInfo job = jobs.getAllPendingJobs().get(0);
        // A count of one shows that the old job was replaced, not joined by a second job.
        assertEquals(1, jobs.getAllPendingJobs().size());
        assertEquals((3600 + 1800) * 1000L, job.getIntervalMillis());
        assertEquals(1800 * 1000L, job.getFlexMillis());
    }

    @Test
    public void premiumThemeIsRefusedUnpaidAndAFreeThemeAndLayoutApplyAfterTheRestart() {
        Preferences prefs = Preferences.getInstance();
        SettingsFragment screen = openSettings();
        choose(screen, R.string.pref_theme, "3");

        // Choosing premium theme "3" without payment leaves the stored theme at "0". A
        // premium_feature dialog appears instead, and no restart is started.
        assertEquals("0", prefs.getString(R.string.pref_theme, null));
        assertEquals(app.getString(R.string.premium_feature), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        assertNull(shadowOf(app).getNextStartedActivity());

        choose(screen, R.string.pref_theme, "2");
        choose(screen, R.string.pref_layout_style, "TXT");
        // The accepted theme and layout choices start SplashActivity, which is used here as the
        // restart.
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // Once's first_launch tag is marked done before the splash runs. The test then builds
        // HomeActivity from the next activity the splash starts.
        Once.markDone("first_launch");
        Robolectric.buildActivity(SplashActivity.class, restart).setup();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(getMainLooper()).idle();

        // Theme "2" is one that CommonUtils.isDarkTheme reports as dark on the restarted home
        // screen.
        assertTrue(CommonUtils.isDarkTheme(home));
        assertEquals("TXT", prefs.getString(R.string.pref_layout_style, null));
    }

    @Test
    public void clearCacheEmptiesTheStoreAfterConfirmation() {
        syncSampleData();
        SettingsFragment screen = openSettings();
        find(screen, R.string.pref_clear_cache).performClick(screen.getPreferenceScreen());
        // The click only opens a confirmation dialog, so the subscriptions must still be there at
        // this point.
        assertTrue(store.getSubscriptions().size() > 0);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the positive button before the store is inspected.
        shadowOf(getMainLooper()).idle();

        assertEquals(0, Realm.getDefaultInstance().where(ArticleInRealm.class).findAll().size());
        assertTrue(store.getSubscriptions().isEmpty());
        // Clearing the cache also resets the last-sync time to "0".
        assertEquals("0", Preferences.getInstance().getString(R.string.pref_last_sync, null));
    }

    @Test
    public void summariesShowTheLastSyncAndTheImageCacheSize() throws Exception {
        syncSampleData();
        // The file holds 3 * 1024 * 1024 / 2 = 1,572,864 bytes. That is 1.5 × 1,048,576, which the
        // summary below shows as "1.50 MB" with two decimals.
        Files.write(new File(Glide.getPhotoCacheDir(app), "image").toPath(), new byte[3 * 1024 * 1024 / 2]);
        SettingsFragment screen = openSettings();

        long lastSync = Long.parseLong(Preferences.getInstance().getString(R.string.pref_last_sync, "0"));
        assertTrue(lastSync > 0);
        // The last-sync summary is the DateUtils relative span of the stored milliseconds.
        assertEquals(DateUtils.getRelativeTimeSpanString(lastSync).toString(), find(screen, R.string.pref_last_sync_time).getSummary());
        assertEquals("1.50 MB", find(screen, R.string.pref_cache_size).getSummary());

        find(screen, R.string.pref_clear_image_cache).performClick(screen.getPreferenceScreen());
        // The summary is updated right after the click, with no looper idle, and drops to "0.00
        // MB".
        assertEquals("0.00 MB", find(screen, R.string.pref_cache_size).getSummary());
    }
}

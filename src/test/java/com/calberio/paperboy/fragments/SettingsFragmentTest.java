package com.calberio.paperboy.fragments;

import android.app.Activity;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import com.calberio.paperboy.R;
import com.calberio.paperboy.realm.RealmDataStore;
import com.calberio.paperboy.utils.Preferences;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private Activity activity;

    @Before
    public void setUp() {
        Realm.deleteRealm(RealmDataStore.createConfiguration());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private SettingsFragment openSettings() {
        SettingsFragment screen = new SettingsFragment();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        return screen;
    }

    @Test
    public void settingsScreenAndPreferencesShareOneStore() {
        Preferences prefs = Preferences.getInstance();
        SettingsFragment screen = openSettings();

        // The screen's defaults and choices are what the app reads
        assertTrue(prefs.getBoolean(R.string.pref_unread_first, false));
        ((CheckBoxPreference) screen.findPreference(activity.getString(R.string.pref_hide_read_articles))).setChecked(true);
        assertTrue(prefs.getBoolean(R.string.pref_hide_read_articles, false));

        // and what the app writes is what the screen shows
        prefs.setString(R.string.pref_layout_style, "TXT");
        assertEquals("TXT", ((ListPreference) openSettings().findPreference(activity.getString(R.string.pref_layout_style))).getValue());
    }

    @Test
    public void widgetChoicesNeedThePremiumFlag() {
        Preferences prefs = Preferences.getInstance();
        SettingsFragment screen = openSettings();
        CheckBoxPreference widgetImage = (CheckBoxPreference) screen.findPreference(activity.getString(R.string.pref_widget_image));

        widgetImage.performClick(screen.getPreferenceScreen());
        assertFalse(prefs.getBoolean(R.string.pref_widget_image, false));

        prefs.setBoolean(R.string.state_adfree, true);
        widgetImage.performClick(screen.getPreferenceScreen());
        assertTrue(prefs.getBoolean(R.string.pref_widget_image, false));
    }
}

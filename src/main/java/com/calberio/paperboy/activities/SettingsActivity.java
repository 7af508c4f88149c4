/*
 * Sets up the settings screen with a toolbar and places one SettingsFragment in
 * settings_container, with the launching intent's extras as its arguments.
 */
package com.calberio.paperboy.activities;

import android.os.Bundle;

import com.calberio.paperboy.R;
import com.calberio.paperboy.baseactivities.ActionBarNoNavDrawerActivity;
import com.calberio.paperboy.fragments.SettingsFragment;

/**
 * Hosts the settings. SettingsFragment shows its snackbars on the root view of this layout.
 */
public class SettingsActivity extends ActionBarNoNavDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initToolbar(getString(R.string.settings));
        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            // The extras (e.g. LAUNCH_WIDGET_SETTINGS) are the fragment's arguments
            SettingsFragment settingsFragment = new SettingsFragment();
            settingsFragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().replace(R.id.settings_container, settingsFragment).commit();
        }
    }
}

/*
 * Base activity that, before the framework onCreate, opens a Realm-backed store and applies the
 * user's theme preference; onDestroy closes that store. Subclasses may use realm between those two
 * callbacks.
 */
package com.calberio.paperboy.baseactivities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;

import com.calberio.paperboy.R;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.realm.RealmDataStore;
import com.calberio.paperboy.utils.Preferences;

import io.realm.Realm;

public abstract class CustomAppCompatActivity extends AppCompatActivity {

    protected Preferences preferences;
    protected RealmDataStore realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // One Realm instance is opened per activity and closed in onDestroy.
        realm = new RealmDataStore(Realm.getDefaultInstance());

        // Get Preferences
        preferences = Preferences.getInstance();
        // Get Preference color
        int themePreference = Integer.parseInt(preferences.getString(R.string.pref_theme, "0"));
        // Apply the selected theme
        PaperBoyContext.setActiveTheme(themePreference);
        // Values 0–2 set the app-wide night mode (auto, off, on), and 3 and 4 pick the Black and
        // Cream styles; any other value changes nothing.
        switch (themePreference) {
            case 0:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO);
                break;
            case 1:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case 2:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case 3:
                setTheme(R.style.Theme_Black);
                break;
            case 4:
                setTheme(R.style.Theme_Cream);
                break;
        }
        // Runs after setTheme so that the chosen style applies to the views this activity creates.
        super.onCreate(savedInstanceState);
    }

	@Override
    protected void onDestroy() {
        super.onDestroy();
        // The store is closed after super.onDestroy returns, so a subclass overriding onDestroy
        // must finish using realm before it calls super.
        realm.close();
    }
}

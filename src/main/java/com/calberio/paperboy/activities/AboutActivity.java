/*
 * Shows the about screen under a titled toolbar and fills the version label with the installed
 * package's version name, formatted through the version string resource.
 */
package com.calberio.paperboy.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.calberio.paperboy.R;
import com.calberio.paperboy.baseactivities.ActionBarNoNavDrawerActivity;

/**
 * The app's name and version.
 */
public class AboutActivity extends ActionBarNoNavDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initToolbar(getString(R.string.about));
        // If the package lookup throws, the exception is swallowed and the label keeps whatever
        // text the layout gave it.
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.version)).setText(getString(R.string.version, version));
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }
}

/*
 * Holds the app-wide Firebase Remote Config instance and answers ad, version, translation and
 * message queries from it. getInstance lazily creates the single manager, with debug-only
 * developer mode and the XML defaults. It also rereads the ad-free state from preferences on every
 * call. fetchRemoteConfig later fetches new values and activates them, so until then the getters
 * read defaults or values activated earlier.
 */
package com.calberio.paperboy.utils;

import com.calberio.paperboy.R;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.Timer;
import java.util.TimerTask;

public class RemoteConfigManager {

    private FirebaseRemoteConfig firebaseConfig;
    private static RemoteConfigManager instance;
    private static boolean adFree;

    private RemoteConfigManager() {
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(PaperBoyContext.isDebugBuild())
                .build();
        firebaseConfig = FirebaseRemoteConfig.getInstance();
        firebaseConfig.setConfigSettings(settings);
        firebaseConfig.setDefaults(R.xml.remote_config_defaults);
        adFree = false;
    }

    public static RemoteConfigManager getInstance() {
        if (instance == null)
            instance = new RemoteConfigManager();
        // Runs on every call, not just the first, so a change to the stored state is picked up on
        // the next getInstance.
        adFree = Preferences.getInstance().getBoolean(R.string.state_adfree, false);
        return instance;
    }

    public void fetchRemoteConfig() {
        Timer timer = new Timer();
        // Waits 3000 ms before fetching; the fetch then runs on its own thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                new Thread(() -> fetch())
                        .start();
                // The timer's one task is done, so its thread ends.
                timer.cancel();
            }

            private void fetch() {
                // A cache expiration of 0 seconds asks for fresh values each time rather than
                // reusing cached ones.
                firebaseConfig.fetch(0L)
                        .addOnCompleteListener(createFetchListener());
            }
        }, 3000);
    }

    private OnCompleteListener<Void> createFetchListener() {
        return task -> onFetchComplete(task);
    }

    private void onFetchComplete(Task task) {
        if (task.isSuccessful()) {
            // Fetched values take effect only after activation; a failed fetch leaves the current
            // values in place.
            firebaseConfig.activateFetched();
        }
    }

    public boolean areAdsEnabled() {
        // The ad-free flag overrides the remote switch: when it is set, ads stay off whatever the
        // config says. The same holds for the three other ad checks below.
        return !adFree && firebaseConfig.getBoolean("enable_ads");
    }

    public boolean isExitAdEnabled() {
        return !adFree && firebaseConfig.getBoolean("enable_exit_ad");
    }

    public boolean isArticleAdEnabled() {
        return !adFree && firebaseConfig.getBoolean("enable_article_ad");
    }

    public boolean isListAdEnabled() {
        return !adFree && firebaseConfig.getBoolean("enable_list_ad");
    }

    public int getListAdFrequency() {
        // Remote longs are narrowed to int, so values outside the int range would wrap.
        return (int) firebaseConfig.getLong("list_ad_frequency");
    }

    public int getInterstitialAdFrequency() {
        return (int) firebaseConfig.getLong("interstitial_ad_frequency");
    }

    public int getLatestVersion() {
        return (int) firebaseConfig.getLong("latest_version");
    }

    public int getMinVersion() {
        return (int) firebaseConfig.getLong("min_version");
    }

    public int getTranslationLimit() {
        return (int) firebaseConfig.getLong("translation_limit");
    }

    public boolean isTranslationEnabled() {
        return firebaseConfig.getBoolean("enable_translation");
    }

    public String getHomeMessage() {
        return firebaseConfig.getString("home_message");
    }

    public int getPagerAdFrequency() {
        return (int) firebaseConfig.getLong("pager_ad_frequency");
    }
}

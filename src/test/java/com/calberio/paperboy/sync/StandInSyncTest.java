package com.calberio.paperboy.sync;

import android.app.Application;

import com.calberio.paperboy.R;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.realm.RealmDataStore;
import com.calberio.paperboy.utils.Preferences;

import io.realm.Realm;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the sync tests: the stand-in server for the class, an empty store and a user
 * logged in with the sample data's tokens for each test.
 */
public abstract class StandInSyncTest {
    static final String USER = "user/3f1c2a7e-5b8d-4c61-9e2a-7d4b1f0c8a55/";
    static StandInServer server;

    Application app;
    RealmDataStore store;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start("stubs/standin/sample-data.json", 0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void logIn() {
        app = RuntimeEnvironment.getApplication();
        Realm.deleteRealm(RealmDataStore.createConfiguration());
        store = new RealmDataStore();
        pointAt(server.getBaseUrl());
        Preferences prefs = Preferences.getInstance();
        prefs.setString(R.string.pref_auth_token, "standin-access-token");
        prefs.setString(R.string.pref_feedly_id, "3f1c2a7e-5b8d-4c61-9e2a-7d4b1f0c8a55");
        prefs.setBoolean(R.string.pref_authenticated, true);
        PaperBoyContext.updateLoggedInStatus(true);
    }

    static void pointAt(String baseUrl) {
        Preferences prefs = Preferences.getInstance();
        prefs.setString(R.string.pref_feedly_url, baseUrl);
        prefs.setString(R.string.pref_mercury_url, baseUrl);
        prefs.setString(R.string.pref_translate_url, baseUrl);
    }

    /** Runs the main looper (where Retrofit delivers) until the condition holds or 10 s pass. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }
}

package com.calberio.paperboy.activities;

import android.app.Application;

import com.calberio.paperboy.R;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.realm.RealmDataStore;
import com.calberio.paperboy.sync.ServerSyncer;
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
 * Shared set-up of the screen tests: the stand-in server for the class, the app's servers pointed
 * at it and an empty store for each test.
 */
public abstract class StandInAppTest {
    protected static StandInServer server;

    protected Application app;
    protected RealmDataStore store;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start("stubs/standin/sample-data.json", 0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void emptyStore() {
        app = RuntimeEnvironment.getApplication();
        Realm.deleteRealm(RealmDataStore.createConfiguration());
        store = new RealmDataStore();
        Preferences prefs = Preferences.getInstance();
        prefs.setString(R.string.pref_feedly_url, server.getBaseUrl());
        prefs.setString(R.string.pref_mercury_url, server.getBaseUrl());
        prefs.setString(R.string.pref_translate_url, server.getBaseUrl());
    }

    /** Logs in with the sample data's token and fills the store through the app's full refresh. */
    protected void syncSampleData() {
        Preferences prefs = Preferences.getInstance();
        prefs.setString(R.string.pref_auth_token, "standin-access-token");
        prefs.setBoolean(R.string.pref_authenticated, true);
        PaperBoyContext.updateLoggedInStatus(true);
        new ServerSyncer(app).runFullRefresh();
    }

    /** Runs the main looper until the condition holds or 10 s pass. */
    protected static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }
}

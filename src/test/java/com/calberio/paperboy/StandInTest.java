/*
 * Sets up the tests that talk to a server. Subclasses share one StandInServer per test class,
 * started from the sample data before the first test and stopped after the last. Before each test
 * the Realm store is deleted and reopened, the three server URLs are pointed at the server again,
 * and the save sound's media is registered. The helpers then drive the app as tests need it: logIn
 * sets the saved credentials, syncSampleData adds a full refresh on top of that, and signIn,
 * longPress and await do the user's and the host's parts.
 */
package com.calberio.paperboy;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import com.calberio.paperboy.activities.LoginSelectActivity;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.realm.RealmDataStore;
import com.calberio.paperboy.sync.ServerSyncer;
import com.calberio.paperboy.utils.Preferences;

import io.realm.Realm;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the tests that reach the servers: the stand-in server for the class, the app's
 * servers pointed at it, an empty store and the save sound's media for each test.
 */
public abstract class StandInTest {
    /**
     * Prefix of the user's stream ids; tests append category/ and a name to it, and its id part
     * matches the pref_feedly_id that logIn sets.
     */
    protected static final String USER = "user/3f1c2a7e-5b8d-4c61-9e2a-7d4b1f0c8a55/";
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
        // Deleting the Realm before the store opens it gives each test an empty database.
        Realm.deleteRealm(RealmDataStore.createConfiguration());
        store = new RealmDataStore();
        pointAt(server.getBaseUrl());
        // The host supplies the app's sounds; Robolectric plays one only once told of its media.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.save_sound),
                new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    protected static void pointAt(String baseUrl) {
        Preferences prefs = Preferences.getInstance();
        prefs.setString(R.string.pref_feedly_url, baseUrl);
        prefs.setString(R.string.pref_mercury_url, baseUrl);
        prefs.setString(R.string.pref_translate_url, baseUrl);
    }

    /** Logs in with the sample data's tokens. */
    protected void logIn() {
        Preferences prefs = Preferences.getInstance();
        // The login is marked both in the preferences through pref_authenticated and in
        // PaperBoyContext through updateLoggedInStatus.
        prefs.setString(R.string.pref_auth_token, "standin-access-token");
        prefs.setString(R.string.pref_feedly_id, "3f1c2a7e-5b8d-4c61-9e2a-7d4b1f0c8a55");
        prefs.setBoolean(R.string.pref_authenticated, true);
        PaperBoyContext.updateLoggedInStatus(true);
    }

    /** Logs in and fills the store through the app's full refresh. */
    protected void syncSampleData() {
        logIn();
        new ServerSyncer(app).runFullRefresh();
    }

    /**
     * Signs in on the login screen. A WebView loads nothing here, so this does the browser's part:
     * it loads the sign-in page from the stand-in and hands the redirect it answers with to the
     * app's WebViewClient.
     */
    protected static void signIn(LoginSelectActivity login) throws IOException {
        login.findViewById(R.id.login).performClick();
        WebView page = login.findViewById(R.id.login_page);
        HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        // Redirects are turned off, so the Location header is read rather than followed.
        connection.setInstanceFollowRedirects(false);
        String redirect = connection.getHeaderField("Location");
        connection.disconnect();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect);
    }

    /** Holds a finger on the view for a long press, then lifts it. */
    protected static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The looper's clock is moved past the long-press timeout with 200 ms to spare, so the
        // pending long-press callback runs before the finger lifts; the up event reuses the down
        // time, so both events form one gesture.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds or 10 s pass. */
    protected static boolean await(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms make up the 10 s; idling the main looper in each round lets results
        // posted from other threads arrive. The condition is checked once more at the end, and
        // that result is returned so the caller can assert it.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }
}

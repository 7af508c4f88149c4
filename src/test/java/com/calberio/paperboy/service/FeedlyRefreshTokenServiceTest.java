package com.calberio.paperboy.service;

import com.calberio.paperboy.StandInTest;

import android.content.Intent;

import com.calberio.paperboy.R;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.utils.Preferences;
import com.calberio.paperboy.utils.ServerClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedlyRefreshTokenServiceTest extends StandInTest {
    private final Preferences prefs = Preferences.getInstance();

    /** Logs in with the given refresh token and runs the service as the host starts it. */
    private void refreshWith(String refreshToken) throws Exception {
        logIn();
        prefs.setString(R.string.pref_refresh_token, refreshToken);
        Intent start = new Intent(app, FeedlyRefreshTokenService.class);
        // startCommand(0, 1) passes no flags and start id 1; the work may finish later, so the
        // test waits for the service to stop itself.
        FeedlyRefreshTokenService service = Robolectric.buildService(FeedlyRefreshTokenService.class, start).create().startCommand(0, 1).get();
        assertTrue(await(() -> shadowOf(service).isStoppedBySelf()));
    }

    @Test
    public void refreshStoresTheNewTokenWhichTheServerTakes() throws Exception {
        refreshWith("standin-refresh-token");

        String token = prefs.getString(R.string.pref_auth_token, "");
        assertNotEquals("standin-access-token", token);
        assertEquals("standard", prefs.getString(R.string.pref_feedly_plan, ""));
        // The fetch uses the newly stored token, so getting the sample account's six subscriptions
        // shows the server accepts it.
        assertEquals(6, new ServerClient(app).fetchSubscriptions().size());
    }

    @Test
    public void refusedRefreshKeepsTheTokenAndTheLogin() throws Exception {
        refreshWith("revoked-refresh-token");

        assertEquals("standin-access-token", prefs.getString(R.string.pref_auth_token, ""));
        assertTrue(PaperBoyContext.isLoggedInUser());
    }
}

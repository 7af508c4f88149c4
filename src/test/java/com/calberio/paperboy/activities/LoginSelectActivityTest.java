/*
 * Signs in from the sign-in screen and checks the stored result: the authenticated flag, the
 * logged-in state, a refresh token, the account id and email, that the server accepts the stored
 * token, and that the splash screen opens next.
 */
package com.calberio.paperboy.activities;

import com.calberio.paperboy.StandInTest;

import com.calberio.paperboy.R;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.utils.Preferences;
import com.calberio.paperboy.utils.ServerClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginSelectActivityTest extends StandInTest {

    @Test
    public void signInOnThePageStoresTheTokensAndOpensTheLandingPage() throws Exception {
        LoginSelectActivity login = Robolectric.buildActivity(LoginSelectActivity.class).setup().get();
        signIn(login);

        // Finishing is awaited because the sign-in completes asynchronously; the stored values are
        // read only after that.
        assertTrue(await(login::isFinishing));
        Preferences prefs = Preferences.getInstance();
        assertTrue(prefs.getBoolean(R.string.pref_authenticated, false));
        assertTrue(PaperBoyContext.isLoggedInUser());
        assertFalse(prefs.getString(R.string.pref_refresh_token, "").isEmpty());
        assertEquals("3f1c2a7e-5b8d-4c61-9e2a-7d4b1f0c8a55", prefs.getString(R.string.pref_feedly_id, ""));
        assertEquals("reader@standin.example", prefs.getString(R.string.pref_email_id, ""));
        // The stored token is the one the server now accepts
        assertFalse(new ServerClient(app).fetchSubscriptions().isEmpty());
        // Splash is the first activity started after the sign-in.
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}

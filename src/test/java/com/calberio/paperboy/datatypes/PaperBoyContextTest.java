/*
 * Checks that AuthInterceptor adds the stored token only while the app counts as logged in.
 * authorizationSent sends one request through an OkHttpClient whose second interceptor records the
 * request and answers 200 without any network. The header seen is therefore exactly what
 * AuthInterceptor set. The test stores a token, then changes the pref_authenticated flag, lets the
 * application's onCreate or a FeedlyRefreshTokenService start pick it up, and checks the header
 * after each step.
 */
package com.calberio.paperboy.datatypes;

import com.calberio.paperboy.R;
import com.calberio.paperboy.network.AuthInterceptor;
import com.calberio.paperboy.service.FeedlyRefreshTokenService;
import com.calberio.paperboy.utils.Preferences;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PaperBoyContextTest {

    // The Authorization header the app's interceptor puts on a Feedly request
    private String authorizationSent() throws IOException {
        // A one-element array lets the lambda hand back the request it saw.
        Request[] sent = new Request[1];
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new AuthInterceptor())
                .addInterceptor(chain -> {
                    sent[0] = chain.request();
                    return new Response.Builder().request(sent[0]).protocol(Protocol.HTTP_1_1)
                            .code(200).message("OK").body(ResponseBody.create(null, "")).build();
                }).build();
        client.newCall(new Request.Builder().url("http://localhost/v3/profile").build()).execute();
        return sent[0].header("Authorization");
    }

    @Test
    public void loginStateFollowsTheStoredFlag() throws IOException {
        Preferences.getInstance().setString(R.string.pref_auth_token, "OAuth t1");
        // The token is stored but the flag is not set yet, so no Authorization header goes out.
        assertNull(authorizationSent());

        Preferences.getInstance().setBoolean(R.string.pref_authenticated, true);
        // The application's onCreate is run again after the flag is set, and only then is the
        // header expected.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("OAuth t1", authorizationSent());

        // Logged out: the token service publishes the stored flag
        Preferences.getInstance().setBoolean(R.string.pref_authenticated, false);
        // A single startCommand on a freshly created service is the step after which the cleared
        // flag must take effect.
        Robolectric.buildService(FeedlyRefreshTokenService.class).create().startCommand(0, 1);
        assertNull(authorizationSent());
    }
}

package com.calberio.paperboy.network;

import com.calberio.paperboy.R;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.utils.SharedPreferenceUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Allows us to intercept network requests and add in header stuff
 */
public class FeedlyInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        // Get the auth token from the preferences
        String auth_token_preference = SharedPreferenceUtils.getInstance().getSPString(R.string.pref_auth_token, "");

        Request original = chain.request();

        Request.Builder requestBuilder = original.newBuilder();
        // Every request asks for JSON, logged in or not.
        requestBuilder.header("Accept", "application/json");
        // Keeps the original method and body, so only the headers change.
        requestBuilder.method(original.method(), original.body());

        // Add auth token header if we are logged in
        if (PaperBoyContext.isLoggedInUser()) {
            // header() replaces any existing Authorization value; the stored token is sent as is,
            // with no prefix added here.
            requestBuilder.header("Authorization", auth_token_preference);
        }
        Request request = requestBuilder.build();
        return chain.proceed(request);
    }
}

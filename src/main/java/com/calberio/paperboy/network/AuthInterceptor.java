/*
 * Marks every request as accepting JSON and, for a logged-in user, attaches the stored auth token
 * as the Authorization header.
 */
package com.calberio.paperboy.network;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import com.calberio.paperboy.R;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.utils.Preferences;

import java.io.IOException;

public class AuthInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        // Read on each request, so a new token applies without rebuilding the client; defaults to
        // empty.
        String auth = Preferences.getInstance().getString(R.string.pref_auth_token, "");

        Request request = chain.request();

        Request.Builder newBuilder = request.newBuilder();
        newBuilder.header("Accept", "application/json");
        newBuilder.method(request.method(), request.body());

        // Requests made while not logged in go out without Authorization.
        if (PaperBoyContext.isLoggedInUser()) {
            newBuilder.header("Authorization", auth);
        }

        return chain.proceed(newBuilder.build());
    }
}

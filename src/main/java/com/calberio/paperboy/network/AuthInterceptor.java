package com.calberio.paperboy.network;

import c.aa;
import c.ac;
import c.u;

import com.calberio.paperboy.R;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.utils.Preferences;

import java.io.IOException;

public class AuthInterceptor implements u {

    @Override
    public ac a(u.a_2 chain) throws IOException {

        // Read on every request, so a refreshed token applies to the next call.
        String auth = Preferences.getInstance().getString(R.string.pref_auth_token, "");

        aa request = chain.a();

        aa.a_2 newBuilder = request.e();
        newBuilder.a("Accept", "application/json");
        newBuilder.a(request.b(), request.d());

        // Logged-out users get no Authorization header even when a stored token exists.
        if (PaperBoyContext.isLoggedInUser()) {
            newBuilder.a("Authorization", auth);
        }

        return chain.a(newBuilder.a());
    }
}

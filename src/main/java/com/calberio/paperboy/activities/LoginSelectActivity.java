/*
 * Runs the Feedly sign-in. The login button loads the authorization page in an embedded WebView,
 * and a WebViewClient catches the redirect to REDIRECT_URI and pulls out the code. exchangeCode
 * trades the code for tokens, writes them to preferences and schedules a full sync, then
 * fetchProfile stores the email. The skip button and every successful path end in openLandingPage,
 * which starts SplashActivity and finishes this screen. The login button's View is passed through
 * each step so that onLoginFailed can re-enable it.
 */
package com.calberio.paperboy.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.calberio.paperboy.R;
import com.calberio.paperboy.baseactivities.CustomAppCompatActivity;
import com.calberio.paperboy.customviews.PaperToast;
import com.calberio.paperboy.dataobjs.FeedlyLoginDO;
import com.calberio.paperboy.dataobjs.FeedlyProfileDO;
import com.calberio.paperboy.datatypes.PaperBoyConstants;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.sync.SyncScheduler;
import com.calberio.paperboy.utils.ServerClient;

import java.util.HashMap;
import java.util.Map;

import jonathanfinerty.once.Once;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign in with Feedly, or go on without it. The sign-in page shows in a WebView and grants a code
 * through its redirect to REDIRECT_URI; the code is exchanged for the tokens, the account's data
 * is fetched and the profile is read. Both ways lead to the landing page, which SplashActivity
 * picks.
 */
public class LoginSelectActivity extends CustomAppCompatActivity {

    private static final String CLIENT_ID = "paperboy";
    /**
     * URLs starting with this value are caught by the client rather than loaded, so nothing has to
     * answer there; the same value goes in the auth URL and in the token request, and the two must
     * match.
     */
    private static final String REDIRECT_URI = "http://localhost";
    private static final String SCOPE = "https://cloud.feedly.com/subscriptions";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_select);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        findViewById(R.id.login).setOnClickListener(view -> signIn(view));
        findViewById(R.id.skip).setOnClickListener(view -> openLandingPage());
    }

    private void signIn(View view) {
        // Disabled so a second sign-in cannot start while one runs; only onLoginFailed re-enables
        // it, and success leaves the activity.
        view.setEnabled(false);
        // The base URL is read from preferences, with the production URL as default; it must end
        // with a slash because "v3/auth/auth" is appended directly. The redirect URI and scope are
        // encoded as query values.
        String authUrl = preferences.getString(R.string.pref_feedly_url, PaperBoyConstants.FEEDLY_PROD_BASE_URL) + "v3/auth/auth"
                + "?response_type=code&client_id=" + CLIENT_ID + "&redirect_uri=" + Uri.encode(REDIRECT_URI)
                + "&scope=" + Uri.encode(SCOPE);
        WebView webView = findViewById(R.id.login_page);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(createRedirectClient(view));
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(authUrl);
    }

    /**
     * The user signs in on the page; its redirect to REDIRECT_URI carries the code and is read, not
     * followed.
     */
    private WebViewClient createRedirectClient(View view) {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Any other page of the sign-in flow loads normally inside the WebView.
                if (!url.startsWith(REDIRECT_URI)) {
                    return false;
                }
                // Returning true below stops the WebView from navigating to the redirect address;
                // hiding it clears the sign-in page from the screen.
                webView.setVisibility(View.GONE);
                String code = Uri.parse(url).getQueryParameter("code");
                // A redirect without a code parameter is treated as a failed login.
                if (code == null) {
                    onLoginFailed(view);
                } else {
                    exchangeCode(code, view);
                }
                return true;
            }
        };
    }

    private void exchangeCode(String code, View view) {
        // Authorization-code grant fields; redirect_uri has to equal the one sent in the auth
        // request.
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("client_id", CLIENT_ID);
        params.put("redirect_uri", REDIRECT_URI);
        params.put("grant_type", "authorization_code");
        new ServerClient(this).login(params, new Callback<FeedlyLoginDO>() {
            @Override
            public void onResponse(Call<FeedlyLoginDO> call, Response<FeedlyLoginDO> response) {
                FeedlyLoginDO login = response.body();
                // Retrofit leaves the body null for non-2xx responses as well as for an empty one,
                // so both count as a failure.
                if (login == null) {
                    onLoginFailed(view);
                    return;
                }
                // Tokens and account data are stored before the authenticated flag and the
                // in-memory logged-in status are set.
                preferences.setString(R.string.pref_auth_token, login.getAccess_token());
                preferences.setString(R.string.pref_refresh_token, login.getRefresh_token());
                preferences.setString(R.string.pref_feedly_id, login.getId());
                preferences.setString(R.string.pref_feedly_plan, login.getPlan());
                preferences.setBoolean(R.string.pref_authenticated, true);
                PaperBoyContext.updateLoggedInStatus(true);
                // The account's data is fetched at once; a refresh run while logged out does not
                // hold it back.
                Once.clearDone("FULL_REFRESH_TAG");
                new SyncScheduler(getApplicationContext()).requestFullRefresh();
                // The landing page opens only after the profile call has returned, whether it
                // succeeded or failed.
                fetchProfile();
            }

            @Override
            public void onFailure(Call<FeedlyLoginDO> call, Throwable t) {
                onLoginFailed(view);
            }
        });
    }

    private void fetchProfile() {
        new ServerClient(this).fetchProfile(new Callback<FeedlyProfileDO>() {
            @Override
            public void onResponse(Call<FeedlyProfileDO> call, Response<FeedlyProfileDO> response) {
                // The email is optional; the landing page opens whether or not the profile could
                // be read.
                if (response.body() != null) {
                    preferences.setString(R.string.pref_email_id, response.body().getEmail());
                }
                openLandingPage();
            }

            @Override
            public void onFailure(Call<FeedlyProfileDO> call, Throwable t) {
                openLandingPage();
            }
        });
    }

    /**
     * Ends a failed attempt at any step: it re-enables the login button so the user can try again
     * and shows a short toast.
     */
    private void onLoginFailed(View view) {
        view.setEnabled(true);
        PaperToast.showResToast(this, R.string.login_failed, Toast.LENGTH_SHORT);
    }

    /**
     * finish removes this screen from the back stack, so Back on the landing page does not return
     * here.
     */
    private void openLandingPage() {
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }
}

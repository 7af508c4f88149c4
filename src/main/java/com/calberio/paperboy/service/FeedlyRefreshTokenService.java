/*
 * Background service that refreshes the stored auth token once per start. It runs only when the
 * app is marked authenticated and a network is present; the server client's asynchronous callback
 * then writes the new token, plan and id to preferences. Both callbacks stop the service, so it
 * lives until the call returns.
 */
package com.calberio.paperboy.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.calberio.paperboy.R;
import com.calberio.paperboy.dataobjs.FeedlyRefreshDO;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.utils.NetworkUtils;
import com.calberio.paperboy.utils.Preferences;
import com.calberio.paperboy.utils.ServerClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedlyRefreshTokenService extends Service {
    private Preferences prefs;
    private ServerClient feedlyClient;

    @Override
    public IBinder onBind(Intent arg0){
        return null;
    }

    @Override
    public void onCreate() {
        feedlyClient = new ServerClient(this);
        prefs = Preferences.getInstance();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean isAuth= prefs.getBoolean(R.string.pref_authenticated,false);
        // Pushed into PaperBoyContext before the check below, so the shared logged-in flag is
        // updated even when no refresh happens.
        PaperBoyContext.updateLoggedInStatus(isAuth);

        if(NetworkUtils.isNetworkAvailable(this) && isAuth){
            feedlyClient.refreshToken(refreshCallback());
        }
        else{
            this.stopSelf();
        }
        // Not sticky, so a service killed mid-refresh is not restarted by the system.
        return Service.START_NOT_STICKY;
    }

    private Callback<FeedlyRefreshDO> refreshCallback() {
        return new Callback<FeedlyRefreshDO>() {
            @Override
            public void onResponse(Call<FeedlyRefreshDO> call, Response<FeedlyRefreshDO> response) {
                FeedlyRefreshDO frdo = response.body();
                // A missing body leaves all three stored values unchanged; only the stop below
                // runs.
                if (frdo != null) {
                    prefs.setString(R.string.pref_auth_token, frdo.getAccess_token());
                    prefs.setString(R.string.pref_feedly_plan,frdo.getPlan());
                    prefs.setString(R.string.pref_feedly_id,frdo.getId());
                }
                FeedlyRefreshTokenService.this.stopSelf();
            }

            @Override
            public void onFailure(Call<FeedlyRefreshDO> call, Throwable t) {
                t.printStackTrace();
                FeedlyRefreshTokenService.this.stopSelf();
            }
        };
    }
}

/*
 * Adds the refresh token, which Gson fills from the refresh_token key, to the refresh response;
 * the id, access token and plan are inherited.
 */
package com.calberio.paperboy.dataobjs;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of auth/token to an authorization code: the access and refresh tokens, the user id and
 * plan.
 */
public class FeedlyLoginDO extends FeedlyRefreshDO {
    @SerializedName("refresh_token")
    String refresh_token;

    public String getRefresh_token() {
        return refresh_token;
    }
}

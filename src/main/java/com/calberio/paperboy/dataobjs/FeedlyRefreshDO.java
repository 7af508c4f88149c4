/*
 * Gson target for the token response. id, access_token and plan are filled from keys of the same
 * names and exposed only through getters, with no setters. FeedlyLoginDO extends it with the
 * refresh token.
 */
package com.calberio.paperboy.dataobjs;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of auth/token to a refresh token: the new access token, the user id and plan.
 */
public class FeedlyRefreshDO {
    @SerializedName("id")
    String id;

    @SerializedName("access_token")
    String access_token;

    @SerializedName("plan")
    String plan;

    public String getId() {
        return id;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getPlan() {
        return plan;
    }
}

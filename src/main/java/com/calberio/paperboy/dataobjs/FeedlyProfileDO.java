/*
 * Gson target for the profile response. It fills id and email from keys of the same names, and a
 * key missing from the JSON leaves its field null.
 */
package com.calberio.paperboy.dataobjs;

import com.google.gson.annotations.SerializedName;

/**
 * The profile of the logged-in user: id and email.
 */
public class FeedlyProfileDO {
    @SerializedName("id")
    String id;

    @SerializedName("email")
    String email;

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }
}

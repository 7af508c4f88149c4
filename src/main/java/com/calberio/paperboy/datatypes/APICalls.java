/*
 * Lists each remote endpoint the app calls as one enum constant. Each constant carries two URL
 * strings, an HTTP verb code, a sign-up flag and an expiry. Callers read the address through
 * getUrl, which returns the second (production) URL of every constant, and read the verb through
 * getType, whose ints come from HttpConstants. The sign-up flag and the expiry can be changed at
 * run time through setters. Each enum constant is a single shared instance, so such a change is
 * seen by every later user of that constant in the process.
 */
package com.calberio.paperboy.datatypes;

import static com.calberio.paperboy.datatypes.HttpConstants.DELETE;
import static com.calberio.paperboy.datatypes.HttpConstants.GET;
import static com.calberio.paperboy.datatypes.HttpConstants.POST;

import android.app.AlarmManager;

public enum APICalls {

    /**
     * Constants up to FEEDLY_SYNC_FROM_SERVER pass false for sign-up, and every constant after it
     * passes true.
     */
    FEEDLY_GET_AUTH_CODE("https://sandbox.feedly.com/v3/auth/auth", "https://cloud.feedly.com/v3/auth/auth", GET, false, 1L),
    FEEDLY_GET_AUTH_TOKEN("https://sandbox.feedly.com/v3/auth/token", "https://cloud.feedly.com/v3/auth/token", POST, false, 1L),
    FEEDLY_GET_PROFILE("https://sandbox.feedly.com/v3/profile", "https://cloud.feedly.com/v3/profile", GET, false, 1L),
    FEEDLY_SYNC_FROM_SERVER("https://sandbox.feedly.com/v3/markers/reads", "https://cloud.feedly.com/v3/markers/reads", GET, false, 1L),
    /**
     * AlarmManager.INTERVAL_DAY is a millisecond count (86,400,000); most constants pass 1L here
     * instead.
     */
    FEEDLY_SEARCH_FEEDS("https://sandbox.feedly.com/v3/search/feeds", "https://cloud.feedly.com/v3/search/feeds", GET, true, AlarmManager.INTERVAL_DAY),
    FEEDLY_FEEDS_METADATA("https://sandbox.feedly.com/v3/feeds/.mget", "https://cloud.feedly.com/v3/feeds/.mget", POST, true, AlarmManager.INTERVAL_DAY),
    FEEDLY_GET_CATEGORIES("https://sandbox.feedly.com/v3/categories", "https://cloud.feedly.com/v3/categories", GET, true, AlarmManager.INTERVAL_DAY),
    /**
     * SUBSCRIBE, UNSUBSCRIBE and GET_SUBSCRIPTIONS share one URL and differ only in verb (POST=2,
     * DELETE=4, GET=1), so the constant chosen, not the URL, decides the operation; the topic, tag
     * and social auth entries follow the same pattern.
     */
    FEEDLY_SUBSCRIBE("https://sandbox.feedly.com/v3/subscriptions", "https://cloud.feedly.com/v3/subscriptions", POST, true, 1L),
    FEEDLY_UNSUBSCRIBE("https://sandbox.feedly.com/v3/subscriptions", "https://cloud.feedly.com/v3/subscriptions", DELETE, true, 1L),
    FEEDLY_GET_SUBSCRIPTIONS("https://sandbox.feedly.com/v3/subscriptions", "https://cloud.feedly.com/v3/subscriptions", GET, true, 1L),
    FEEDLY_ADD_TOPIC("https://sandbox.feedly.com/v3/topics", "https://cloud.feedly.com/v3/topics", POST, true, 1L),
    FEEDLY_GET_TOPIC("https://sandbox.feedly.com/v3/topics", "https://cloud.feedly.com/v3/topics", GET, true, 1L),
    FEEDLY_DELETE_TOPIC("https://sandbox.feedly.com/v3/topics", "https://cloud.feedly.com/v3/topics", DELETE, true, 1L),
    FEEDLY_GET_ARTICLES("https://sandbox.feedly.com/v3/streams/contents", "https://cloud.feedly.com/v3/streams/contents", GET, true, 1L),
    /**
     * Same URL and verb as FEEDLY_SYNC_FROM_SERVER; the only difference between the two is that
     * this one passes true for sign-up.
     */
    FEEDLY_GET_READS("https://sandbox.feedly.com/v3/markers/reads", "https://cloud.feedly.com/v3/markers/reads", GET, true, 1L),
    FEEDLY_MARKER("https://sandbox.feedly.com/v3/markers", "https://cloud.feedly.com/v3/markers", POST, true, 1L),
    FEEDLY_ADD_TAG("https://sandbox.feedly.com/v3/tags", "https://cloud.feedly.com/v3/tags", POST, true, 1L),
    FEEDLY_REMOVE_TAG("https://sandbox.feedly.com/v3/tags", "https://cloud.feedly.com/v3/tags", DELETE, true, 1L),
    FEEDLY_GET_MIXES("https://sandbox.feedly.com/v3/mixes/contents", "https://cloud.feedly.com/v3/mixes/contents", GET, true, 600000L),
    FEEDLY_PRO_SEARCH("https://sandbox.feedly.com/v3/search/contents", "https://cloud.feedly.com/v3/search/contents", GET, true, 1L),
    /**
     * INTERVAL_HOUR / 2 works out to 1,800,000, half of the hourly interval.
     */
    FB_GET_PROFILE_IMAGE("https://sandbox.feedly.com/image/getSourceImage.php", "https://cloud.feedly.com/image/getSourceImage.php", GET, true, AlarmManager.INTERVAL_HOUR / 2),
    FEEDLY_PUT_PREFERENCE("https://sandbox.feedly.com/v3/preferences", "https://cloud.feedly.com/v3/preferences", POST, true, 1L),
    FEEDLY_GET_PREFERENCE("https://sandbox.feedly.com/v3/preferences", "https://cloud.feedly.com/v3/preferences", GET, true, 1L),
    FEEDLY_TWITTER_AUTH("https://sandbox.feedly.com/v3/twitter/auth", "https://cloud.feedly.com/v3/twitter/auth", GET, true, 1L),
    FEEDLY_FACEBOOK_AUTH("https://sandbox.feedly.com/v3/facebook/auth", "https://cloud.feedly.com/v3/facebook/auth", GET, true, 1L),
    FEEDLY_TWITTER_SUGGESTIONS("https://sandbox.feedly.com/v3/twitter/suggestions", "https://cloud.feedly.com/v3/twitter/suggestions", GET, true, 1L),
    FEEDLY_FACEBOOK_SUGGESTIONS("https://sandbox.feedly.com/v3/facebook/suggestions", "https://cloud.feedly.com/v3/facebook/suggestions", GET, true, 1L),
    FEEDLY_TWITTER_UNLINK("https://sandbox.feedly.com/v3/twitter/auth", "https://cloud.feedly.com/v3/twitter/auth", DELETE, true, 1L),
    FEEDLY_FACEBOOK_UNLINK("https://sandbox.feedly.com/v3/facebook/auth", "https://cloud.feedly.com/v3/facebook/auth", DELETE, true, 1L),
    /**
     * The dev and production strings are identical here, as they are for the summarizer and config
     * entries below, so getUrl gives the same address either way.
     */
    GOOGLE_GET_PROFILE_IMAGE("https://www.googleapis.com/plus/v1/people", "https://www.googleapis.com/plus/v1/people", HttpConstants.GET, true, AlarmManager.INTERVAL_DAY),
    PRESELECT_SOURCES("http://192.168.0.107:8888/pb_neo_v4/v4/API/channel/preselect_source.php", "http://203.0.113.10/pb_neo_v4/v4/API/channel/preselect_source.php", HttpConstants.POST, true, 1L),
    SMMRY_SUMMARIZE("http://api.smmry.com", "http://api.smmry.com", GET, true, 1L),
    TEXTTEASER_SUMMARIZE("https://textteaser.p.mashape.com/api", "https://textteaser.p.mashape.com/api", POST, true, 1L),
    /**
     * Both strings end in the url= key with nothing after it, so whatever is appended to this
     * string becomes the url parameter's value.
     */
    CLIPPED_SUMMARIZE("http://clipped.me/algorithm/clippedapi.php?url=", "http://clipped.me/algorithm/clippedapi.php?url=", GET, true, 1L),
    SERVER_CONFIG("https://config.example/switches.json", "https://config.example/switches.json", GET, true, 1L),
    READABILITY_CLEAN("https://www.readability.com/api/content/v1/parser?token=YOUR_READABILITY_TOKEN&url=", "https://www.readability.com/api/content/v1/parser?token=YOUR_READABILITY_TOKEN&url=", GET, true, 1L);

    private String apiUrlDev;
    private String apiUrlProd;
    /**
     * Holds the HttpConstants verb code given by the constant; only 1 (GET), 2 (POST) and 4
     * (DELETE) occur in this enum.
     */
    private int type;
    private boolean signUpRequired;
    /**
     * Because it is mixed with AlarmManager intervals, this value is in milliseconds.
     */
    private long expiry;

    /**
     * Enum constructors are implicitly private; the five arguments map one to one onto the fields
     * in declaration order.
     */
    private APICalls(String dev, String prod, int type, boolean signUpRequired, long exp) {
        this.apiUrlDev = dev;
        this.apiUrlProd = prod;
        this.type = type;
        this.signUpRequired = signUpRequired;
        this.expiry = exp;
    }

    public String getUrl() {
        return apiUrlProd;
    }

    /**
     * Returns the int verb code, for example 4 for FEEDLY_UNSUBSCRIBE.
     */
    public int getType() {
        return type;
    }

    public void setSignUpRequired(boolean signUpRequired) {
        this.signUpRequired = signUpRequired;
    }

    public boolean isSignUpRequired() {
        return this.signUpRequired;
    }

    public long getExpiry() {
        return expiry;
    }

    /**
     * Overrides the expiry fixed in the declaration for all later reads; for example, setting
     * FEEDLY_GET_MIXES to 1L replaces its 600000L.
     */
    public void setExpiry(long exp) {
        this.expiry = exp;
    }
}

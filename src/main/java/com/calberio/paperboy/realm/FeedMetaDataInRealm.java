/*
 * Realm record that pairs a feed id with a language string. It has no primary key, so more than
 * one record can hold the same feedId.
 */
package com.calberio.paperboy.realm;

import io.realm.RealmObject;

public class FeedMetaDataInRealm extends RealmObject {


    private String feedId;

    private String lang;

    public FeedMetaDataInRealm(){

    }

    /**
     * Sets both fields at once; Realm itself uses the no-argument constructor.
     */
    public FeedMetaDataInRealm(String feedId, String lang) {
        this.feedId = feedId;
        this.lang = lang;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

}

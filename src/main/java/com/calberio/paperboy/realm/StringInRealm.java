/*
 * Wraps one string in a Realm model, so a plain text value can be stored as an object.
 */
package com.calberio.paperboy.realm;

import io.realm.RealmObject;

public class StringInRealm extends RealmObject {

    private String string;

    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }

}

/*
 * A singleton: PaperBoyContext.onCreate calls initialize, and getInstance returns null before
 * that. Every method turns the resource id into its key with context.getString, so a given id
 * always maps to the same stored key.
 */
package com.calberio.paperboy.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default SharedPreferences (the store the settings screen writes), keyed by string
 * resource ids. The put and set methods are the same.
 */
public class Preferences {

    private static Preferences instance;

    private final Context context;
    private final SharedPreferences sharedPreferences;

    /**
     * Private, so initialize is the only way to create an instance.
     */
    private Preferences(Context context) {
        this.context = context;
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void initialize(Context context) {
        instance = new Preferences(context);
    }

    public static Preferences getInstance() {
        return instance;
    }

    public String getString(int keyId, String defValue) {
        return sharedPreferences.getString(context.getString(keyId), defValue);
    }

    public void putString(int keyId, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // get right after this sees the new value.
        sharedPreferences.edit().putString(context.getString(keyId), value).apply();
    }

    public void setString(int keyId, String value) {
        putString(keyId, value);
    }

    public boolean getBoolean(int keyId, boolean defValue) {
        return sharedPreferences.getBoolean(context.getString(keyId), defValue);
    }

    public void putBoolean(int keyId, boolean value) {
        sharedPreferences.edit().putBoolean(context.getString(keyId), value).apply();
    }

    public void setBoolean(int keyId, boolean value) {
        putBoolean(keyId, value);
    }

    public int getInt(int keyId, int defValue) {
        return sharedPreferences.getInt(context.getString(keyId), defValue);
    }

    /**
     * Unlike the other types, int has no put method; this writes the same way the others do.
     */
    public void setInt(int keyId, int value) {
        sharedPreferences.edit().putInt(context.getString(keyId), value).apply();
    }
}

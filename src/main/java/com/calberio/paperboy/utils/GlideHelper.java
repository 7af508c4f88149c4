/*
 * Two static overloads fetch Glide's request manager for a context or a fragment and cast it. The
 * cast holds only while the generated module supplies GlideRequestManager.
 */
package com.calberio.paperboy.utils;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.bumptech.glide.Glide;

/**
 * Entry point of the app's Glide API: Glide's request managers are GlideRequestManagers here
 * (com.bumptech.glide.GeneratedAppGlideModuleImpl makes them).
 */
public final class GlideHelper {

    private GlideHelper() {
    }

    public static GlideRequestManager with(Context context) {
        return (GlideRequestManager) Glide.with(context);
    }

    public static GlideRequestManager with(Fragment fragment) {
        return (GlideRequestManager) Glide.with(fragment);
    }
}

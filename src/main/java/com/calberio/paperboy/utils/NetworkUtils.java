/*
 * Answers two connectivity questions from the active network. Both return false when the
 * connectivity service or an active network is missing.
 */
package com.calberio.paperboy.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();

        return isConnected;
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Checks only the network type, not whether it is connected; isNetworkAvailable, by
        // contrast, also accepts a network that is still connecting.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;

        return isConnected;
    }
}

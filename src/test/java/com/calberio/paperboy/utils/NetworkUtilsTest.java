/*
 * Checks that NetworkUtils.isNetworkAvailable follows the connection state of the active network,
 * while isWifiConnected looks only at its type. It does this by swapping the active NetworkInfo
 * that Robolectric's ConnectivityManager shadow reports between the two pairs of checks.
 */
package com.calberio.paperboy.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    /**
     * Replaces the active network the ConnectivityManager reports. The newInstance arguments are
     * detailed state, type, subtype 0, available true and state.
     */
    private void setActiveNetwork(int type, NetworkInfo.DetailedState detail, NetworkInfo.State state) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(detail, type, 0, true, state));
    }

    @Test
    public void wifiCheckLooksAtTheNetworkTypeOnly() {
        Context context = RuntimeEnvironment.getApplication();
        setActiveNetwork(ConnectivityManager.TYPE_MOBILE, NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
        assertTrue(NetworkUtils.isNetworkAvailable(context));
        assertFalse(NetworkUtils.isWifiConnected(context));

        // A disconnected Wi-Fi network: the network is no longer available, yet the Wi-Fi check
        // still passes because the type alone decides it.
        setActiveNetwork(ConnectivityManager.TYPE_WIFI, NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
        assertFalse(NetworkUtils.isNetworkAvailable(context));
        assertTrue(NetworkUtils.isWifiConnected(context));
    }
}

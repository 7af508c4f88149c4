package com.calberio.paperboy.chrome;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;

import java.util.List;

/**
 * This is a helper class to manage the connection to the Custom Tabs Service.
 */
public class CustomTabActivityHelper {

    private CustomTabsSession session;
    private CustomTabsClient client;
    private CustomTabsServiceConnection connection;
    private ConnectionCallback callback;

    /**
     * Opens the URL on a Custom Tab if possible; otherwise falls back to a plain
     * ACTION_VIEW intent.
     *
     * @param activity     The host activity
     * @param customTabsIntent     a CustomTabsIntent to be used if Custom Tabs is available
     * @param uri          the Uri to be opened
     */
    public static void openCustomTab(final Activity activity,
                                     CustomTabsIntent customTabsIntent,
                                     Uri uri) {
        // Static, so it works without a bound service.
        String packageName = CustomTabsHelper.getPackageNameToUse(activity);

        //If we cant find a package name, it means there's no browser that supports
        //Chrome Custom Tabs installed. So, we fallback to a plain view intent
        if (packageName == null) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } else {
            // Pinning the package opens the URL in the browser that supports Custom Tabs instead
            // of whichever app would handle the intent by default.
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activity, uri);
        }
    }

    /**
     * To be called to bind the Custom Tabs Service
     *
     * @param activity the Activity binding to the service
     */
    public void bindCustomTabsService(Activity activity) {
        // Already connected, so no second bind is made.
        if (client != null)
            return;

        String packageName = CustomTabsHelper.getPackageNameToUse(activity);
        // With no supporting browser nothing is bound. getSession then returns null and
        // mayLaunchUrl returns false.
        if (packageName == null)
            return;

        connection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient customTabsClient) {
                client = customTabsClient;
                // warmup lets the browser start loading in the background; 0L passes no flags.
                client.warmup(0L);
                // The callback runs before the session exists.
                if (callback != null) callback.onCustomTabsConnected();
                // Initialize a session as soon as possible.
                getSession();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                client = null;
                if (callback != null) callback.onCustomTabsDisconnected();
            }
        };

        CustomTabsClient.bindCustomTabsService(activity, packageName, connection);
    }

    /**
     * @return a CustomTabsSession instance
     */
    public CustomTabsSession getSession() {
        // The cached session is dropped once the client is gone, so it is never returned after a
        // disconnect. Otherwise one session is created and then reused.
        if (client == null) {
            session = null;
        } else if (session == null) {
            session = client.newSession(null);
        }

        return session;
    }

    /**
     * Tells the Custom Tabs session that the given URL may be launched soon.
     *
     * @param uri the URL to load.
     * @return true if call to mayLaunchUrl was accepted.
     * @see {@link CustomTabsSession#mayLaunchUrl(Uri, Bundle, List)}.
     */
    public boolean mayLaunchUrl(Uri uri, Bundle extras, List<Bundle> otherLikelyBundles) {
        boolean mayLaunchUrl = false;

        // Returns false whenever there is no client or no session.
        if (client != null) {
            CustomTabsSession session = getSession();
            if (session != null) {
                mayLaunchUrl = session.mayLaunchUrl(uri, extras, otherLikelyBundles);
            }
        }

        return mayLaunchUrl;
    }

    /**
     * Sets the callback to be notified when the Service connects or disconnects
     *
     * @param callback the ConnectionCallback class to be called
     */
    public void setConnectionCallback(ConnectionCallback callback) {
        this.callback = callback;
    }

    /**
     * Unbinds the Custom Tabs Service
     *
     * @param activity the Activity using the Custom Tabs service
     */
    public void unbindCustomTabsService(Activity activity) {
        try {
            // Returns if bind never got as far as creating a connection. Any exception from
            // unbindService is swallowed, and client and session then keep their values.
            if (connection == null) return;
            activity.unbindService(connection);
            client = null;
            session = null;
        } catch (Exception ignored) {
        }
    }

    /**
     * Both methods are invoked from the service connection as it connects or disconnects.
     */
    public interface ConnectionCallback {

        /**
         * Called when the service is connected.
         */
        public void onCustomTabsConnected();

        /**
         * Called when the service is disconnected.
         */
        public void onCustomTabsDisconnected();
    }
}

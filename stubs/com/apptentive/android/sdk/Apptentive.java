package com.apptentive.android.sdk;

import android.content.Context;

import com.apptentive.android.sdk.module.messagecenter.UnreadMessagesListener;

import java.util.Map;

/**
 * Stand-in for the Apptentive feedback SDK: plain; no feedback service here, so no message center
 * or interaction is shown and no unread messages arrive.
 */
public class Apptentive {
    public static void addUnreadMessagesListener(UnreadMessagesListener listener) {
    }

    public static boolean showMessageCenter(Context context) {
        return false;
    }

    public static boolean showMessageCenter(Context context, Map<String, Object> customData) {
        return false;
    }

    public static boolean engage(Context context, String event) {
        return false;
    }
}

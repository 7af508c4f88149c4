package com.apptentive.android.sdk.module.messagecenter;

/**
 * Stand-in for Apptentive's UnreadMessagesListener.
 */
public interface UnreadMessagesListener {
    void onUnreadMessageCountChanged(int unreadMessages);
}

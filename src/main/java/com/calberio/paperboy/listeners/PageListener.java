/*
 * Declares paired start and stop notifications for a page.
 */
package com.calberio.paperboy.listeners;

public interface  PageListener {
    void onStart();
    void onStop();
}

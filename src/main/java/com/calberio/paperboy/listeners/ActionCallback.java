/*
 * Declares a single completion hook, called when some action has finished.
 */
package com.calberio.paperboy.listeners;

public interface ActionCallback {
    void onDone();
}

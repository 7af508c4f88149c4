/*
 * Callback pair for reporting whether a network operation succeeded.
 */
package com.calberio.paperboy.volley;

public interface NetworkCallback {
    void onSuccess();

    void onFailure();
}

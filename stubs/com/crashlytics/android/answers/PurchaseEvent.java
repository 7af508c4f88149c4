/*
 * Every setter drops its value here, while Answers records it on the event.
 */
package com.crashlytics.android.answers;

/**
 * Stand-in for Answers' PurchaseEvent (no-op analytics).
 */
public class PurchaseEvent {
    public PurchaseEvent putItemName(String itemName) {
        return this;
    }

    public PurchaseEvent putItemId(String itemId) {
        return this;
    }

    public PurchaseEvent putSuccess(boolean success) {
        return this;
    }
}

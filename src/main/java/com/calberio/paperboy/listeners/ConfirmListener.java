/*
 * A callback pair that ConfirmDialogFragment calls from its OK and Cancel buttons.
 */
package com.calberio.paperboy.listeners;

/**
 * The user's answer to a ConfirmDialogFragment.
 */
public interface ConfirmListener {
    void onConfirm();
    void onCancel();
}

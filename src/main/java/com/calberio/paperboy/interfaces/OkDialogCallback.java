package com.calberio.paperboy.interfaces;

/**
 * Who will return the ok?
 */
public interface OkDialogCallback {
    /**
     * Only confirmation is reported; this interface has no cancel callback.
     */
    void onOkPressed();
}

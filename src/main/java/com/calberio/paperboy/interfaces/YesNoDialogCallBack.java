package com.calberio.paperboy.interfaces;

/**
 * If I ask you something will you say yes or no?
 */
public interface YesNoDialogCallBack {
    /**
     * Each answer gets its own callback, so callers need no flag.
     */
    void onYesPressed();
    void onNoPressed();
}

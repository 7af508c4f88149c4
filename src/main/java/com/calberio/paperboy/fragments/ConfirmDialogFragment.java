/*
 * Keeps the title, message and listener given to configure or setDetails; onCreateDialog builds
 * the alert from them, wiring OK to onConfirm and Cancel to onCancel.
 */
package com.calberio.paperboy.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.calberio.paperboy.listeners.ConfirmListener;

/**
 * Asks the user to confirm; the answer goes to the listener.
 */
public class ConfirmDialogFragment extends DialogFragment {

    private String title;
    private String message;
    private ConfirmListener listener;

    /**
     * Returns this so the call can chain straight into show. It must run before the dialog is
     * created, because onCreateDialog reads these fields.
     */
    public ConfirmDialogFragment configure(String title, String message, ConfirmListener listener) {
        this.title = title;
        this.message = message;
        this.listener = listener;
        return this;
    }

    public void setDetails(String title, String message, ConfirmListener listener) {
        configure(title, message, listener);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both buttons call listener directly, so it must be non-null by the time the user
        // answers.
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onConfirm())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> listener.onCancel())
                .create();
    }
}

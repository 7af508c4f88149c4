/*
 * Keeps the title, message and listener given to setInfo or setContent; onCreateDialog turns them
 * into an alert with a single OK button.
 */
package com.calberio.paperboy.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Shows a title and a message with an OK button; the click listener may be null.
 */
public class InfoDialogFragment extends DialogFragment {

    private String title;
    private String message;
    private DialogInterface.OnClickListener listener;

    /**
     * Returns this for chaining. It must be called before the dialog is shown, because
     * onCreateDialog reads these fields.
     */
    public InfoDialogFragment setInfo(String title, String message, DialogInterface.OnClickListener listener) {
        this.title = title;
        this.message = message;
        this.listener = listener;
        return this;
    }

    public InfoDialogFragment setContent(String title, String message, DialogInterface.OnClickListener listener) {
        return setInfo(title, message, listener);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With a null listener, the OK button only closes the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .create();
    }
}

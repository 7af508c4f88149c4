/*
 * Shows a short message in a custom layout centered on screen. Each showToast call builds a fresh
 * toast, sets the text in the condensed font, sets the duration and then shows it. One overload
 * takes a string resource id and the other takes literal text.
 */
package com.calberio.paperboy.customviews;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calberio.paperboy.R;
import com.calberio.paperboy.datatypes.PaperBoyContext;

public class CustomToast extends Toast {

    private final TextView messageView;

    public CustomToast(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toast_layout, null);

        // toast_layout must contain a view with id toastMsg; without it messageView is null and
        // every showMessage call throws.
        messageView = layout.findViewById(R.id.toastMsg);
        this.setView(layout);
        this.setGravity(Gravity.CENTER, 0, 0);
    }

    /**
     * message here is a string resource id, resolved by setText(int), not a number to display.
     */
    private void showMessage(int message, int duration) {
        messageView.setText(message);
        messageView.setTypeface(PaperBoyContext.getCondensedFont());
        this.setDuration(duration);
    }

    private void showMessage(String message, int duration) {
        messageView.setText(message);
        messageView.setTypeface(PaperBoyContext.getCondensedFont());
        this.setDuration(duration);
    }

    public static void showToast(Context context, int message, int duration) {
        CustomToast toast = new CustomToast(context);
        toast.showMessage(message, duration);
        toast.show();
    }

    public static void showToast(Context context, String message, int duration) {
        CustomToast toast = new CustomToast(context);
        toast.showMessage(message, duration);
        toast.show();
    }
}

/*
 * A toast with a custom layout, centred on screen, that shows its message in the app's condensed
 * typeface. The static helpers build a new instance for each message, apply the text, font and
 * duration, and then show it, so earlier toasts are queued rather than reused.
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

public class PaperToast extends Toast {
    private final TextView messageView;

    public PaperToast(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent means the layout root's own layout parameters are ignored.
        View layout = inflater.inflate(R.layout.toast_layout, null);
        messageView = layout.findViewById(R.id.toastMsg);
        setView(layout);
        // The zero offsets keep the toast exactly at the centre.
        setGravity(Gravity.CENTER, 0, 0);
    }

    private void applyText(String msg, int duration) {
        messageView.setText(msg);
        messageView.setTypeface(PaperBoyContext.getCondensedFont());
        setDuration(duration);
    }

    private void applyResText(int resId, int duration) {
        // The int overload resolves a string resource rather than printing the number.
        messageView.setText(resId);
        messageView.setTypeface(PaperBoyContext.getCondensedFont());
        setDuration(duration);
    }

    /**
     * The duration is passed to Toast.setDuration, so it should be LENGTH_SHORT or LENGTH_LONG.
     */
    public static void showResToast(Context context, int message, int duration) {
        PaperToast newtoast = new PaperToast(context);
        newtoast.applyResText(message, duration);
        newtoast.show();
    }

    public static void showTextToast(Context context, String message, int duration) {
        PaperToast newToast = new PaperToast(context);
        newToast.applyText(message, duration);
        newToast.show();
    }
}

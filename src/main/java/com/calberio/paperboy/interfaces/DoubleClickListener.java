package com.calberio.paperboy.interfaces;

import android.view.View;

/**
 * Easy way to let us know if its a single or double tap and take appropriate action
 */
public abstract class DoubleClickListener implements View.OnClickListener {
    long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long clickTime = System.currentTimeMillis();
        // Taps under 300 ms apart count as double; the first tap has already fired onSingleClick.
        if (clickTime - lastClickTime < 300) {
            onDoubleClick(v);
            // Reset so a third quick tap starts over as a single click.
            lastClickTime = 0;
        } else {
            onSingleClick(v);
            lastClickTime = clickTime;
        }
    }

    public abstract void onSingleClick(View v);
    public abstract void onDoubleClick(View v);
}

/*
 * Sorts a view's clicks into single and double clicks by the time since the last single click.
 */
package com.calberio.paperboy.listeners;

import android.view.View;

public abstract class DoubleTapClickListener implements View.OnClickListener {

    long lastClickTime = 0;

    // Two clicks within 300 ms count as a double click.
    @Override
    public void onClick(View v) {
        long clickTime = System.currentTimeMillis();
        if (clickTime - lastClickTime < 300) {
            onDoubleClick(v);
            // Reset so a third quick click counts as single, not another double.
            lastClickTime = 0;
        } else {
            onSingleClick(v);
            lastClickTime = clickTime;
        }
    }

    public abstract void onSingleClick(View v);
    public abstract void onDoubleClick(View v);
}

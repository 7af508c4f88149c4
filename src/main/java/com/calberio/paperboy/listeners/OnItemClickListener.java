/*
 * Receives taps and long presses on a list item, given its view and position.
 */
package com.calberio.paperboy.listeners;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
    boolean onItemLongClick(View view, int position);
}

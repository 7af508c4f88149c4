/*
 * Reports a tap or long press on a list item with its position.
 */
package com.calberio.paperboy.interfaces;

import android.view.View;

/**
 * Was clicked
 */
public interface OnItemClickListener {
    void onClick(View v, int position);
    boolean onLongClick(View v, int possition);
}

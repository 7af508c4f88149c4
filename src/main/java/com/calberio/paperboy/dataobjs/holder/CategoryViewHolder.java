/*
 * Pairs a Category with the checkable text view that shows it in one list row.
 */
package com.calberio.paperboy.dataobjs.holder;

import android.widget.CheckedTextView;

import com.calberio.paperboy.dataobjs.server.Category;

public class CategoryViewHolder {
    public Category data;
    public CheckedTextView category;
}

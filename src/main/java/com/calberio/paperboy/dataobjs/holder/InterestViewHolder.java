/*
 * Holds the two text views of one interest row: the interest and its tag.
 */
package com.calberio.paperboy.dataobjs.holder;

import android.widget.TextView;

public class InterestViewHolder {
    public TextView interest;
    public TextView tag;
}

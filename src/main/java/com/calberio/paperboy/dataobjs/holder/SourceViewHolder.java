/*
 * Pairs a Feed with the text and image views of one source row, including the toggleSubs image
 * view.
 */
package com.calberio.paperboy.dataobjs.holder;

import android.widget.ImageView;
import android.widget.TextView;

import com.calberio.paperboy.dataobjs.server.Feed;

public class SourceViewHolder {
    public TextView title;
    public TextView subscribers;
    public ImageView toggleSubs;
    public ImageView sourceImage;
    public Feed data;
}

/*
 * Keeps one search result row's views plus its link, so the row can be rebound.
 */
package com.calberio.paperboy.dataobjs.holder;

import android.widget.ImageView;
import android.widget.TextView;

public class SearchResultsHolder {
    public String link;
    public ImageView imageLink;
    public TextView title, desc, pubDate, author;
}

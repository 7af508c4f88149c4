/*
 * Holds the views of one article page so they are looked up once and then reused. All fields are
 * public and are filled by the code that inflates the page.
 */
package com.calberio.paperboy.dataobjs.holder;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cunoraz.tagview.TagView;
import com.calberio.paperboy.customviews.MorphingFab;

import me.grantland.widget.AutofitTextView;

public class ArticlePageViewHolder {
    public View root, rootContainer;
    public TextView publisher, pubDate, translateMsg, translateAction;
    public ImageView image, imageOverlay, play;
    /**
     * The summary is rendered in a WebView; summaryLoading and summaryBkg belong to that summary
     * area.
     */
    public WebView summary;
    public LinearLayout summaryBkg;
    public RelativeLayout imageContainer;
    public ProgressBar summaryLoading;
    /**
     * The article's keywords are shown as tags.
     */
    public TagView keywords;
    public MorphingFab fab;
    public AutofitTextView title;
}

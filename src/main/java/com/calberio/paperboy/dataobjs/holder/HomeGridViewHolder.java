/*
 * Groups the text, image, progress-button and layout views of one home-grid cell with the HomeTile
 * it currently shows. All fields are public and are set directly by callers.
 */
package com.calberio.paperboy.dataobjs.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calberio.paperboy.dataobjs.HomeTile;
import com.f2prateek.progressbutton.ProgressButton;

public class HomeGridViewHolder {
    public TextView title;
    public TextView badge;
    public ImageView sourceImage;
    public ProgressButton imageProgress;
    public View card;
    public HomeTile data;
    public LinearLayout band;
}

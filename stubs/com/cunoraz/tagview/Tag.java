package com.cunoraz.tagview;

import android.graphics.Color;

/**
 * Stand-in for the TagView library's Tag: a label and its colours.
 */
public class Tag {
    public String text;
    public int tagTextColor = Color.WHITE;
    public int layoutColor = Color.GRAY;

    public Tag(String text) {
        this.text = text;
    }
}

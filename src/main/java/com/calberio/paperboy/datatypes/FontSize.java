/*
 * Maps font size values from a string array resource to their positions and back. An unknown value
 * falls back to the position of the default size.
 */
package com.calberio.paperboy.datatypes;

import android.content.Context;

import com.calberio.paperboy.R;

import java.util.Arrays;

public class FontSize {

    private String[] fontSizes;
    private String defaultFontSize;

    public FontSize(Context context) {
        fontSizes = context.getResources().getStringArray(R.array.FontSizeValues);
        defaultFontSize = context.getString(R.string.fontSizeDefault);
    }

    public int getIndex(String fontSize) {
        int index = Arrays.asList(fontSizes).indexOf(fontSize);
        // If the default is missing from the array too, -1 comes back, and getSize(-1) throws.
        if (index == -1) index = Arrays.asList(fontSizes).indexOf(defaultFontSize);
        return index;
    }

    public String getSize(int index) {
        return fontSizes[index];
    }
}

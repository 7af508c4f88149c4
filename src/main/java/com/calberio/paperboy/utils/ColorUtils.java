/*
 * Picks placeholder colors from a fixed palette, either fixed per text or at random, and reads the
 * current theme's accent color.
 */
package com.calberio.paperboy.utils;

import android.content.Context;
import android.util.TypedValue;

import java.util.Random;

public class ColorUtils {

    // Material 500 shades used as image placeholders
    private static final int[] COLORS = {0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5,
            0xFF2196F3, 0xFF009688, 0xFF4CAF50, 0xFFFF9800, 0xFF795548, 0xFF607D8B};

    private static final Random random = new Random();

    /**
     * The same text always gives the same color.
     */
    public static int colorForText(String text) {
        // % keeps the hash in -9..9 and abs turns it into 0..9. For example, "a" hashes to 97, and
        // 97 % 10 = 7, so the result is COLORS[7]. Null text throws.
        return COLORS[Math.abs(text.hashCode() % COLORS.length)];
    }

    public static int randomColor() {
        return COLORS[random.nextInt(COLORS.length)];
    }

    public static int getAccentColor(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true);
        return value.data;
    }
}

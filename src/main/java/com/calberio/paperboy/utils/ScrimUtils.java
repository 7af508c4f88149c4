package com.calberio.paperboy.utils;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;

/**
 * Utilities for drawing scrims.  A scrim is a translucent overlay intended to make content placed on top of it easier to see.
 */
public class ScrimUtils {

    private ScrimUtils() {
    }

    /**
     * Make a gradient scrim cast variable opacities.
     *
     * @param color   the color of the scrim (before opacity is applied).
     * @param steps   number of steps with variable opacity, at least two.
     * @param gravity direction of the gravity may be combined with {@link Gravity#FILL_HORIZONTAL} and {@link Gravity#FILL_VERTICAL}.
     * @return A {@link PaintDrawable} representing the scrim.
     */
    public static Drawable makeCubicGradientScrimDrawable(int color, int steps, final int gravity) {
        // At least two stops are used, so numStops - 1 below is never zero.
        int numStops = Math.max(steps, 2);

        final PaintDrawable paintDrawable = new PaintDrawable();
        paintDrawable.setShape(new RectShape());

        final int[] stopColors = new int[numStops];

        final int red = Color.red(color);
        final int green = Color.green(color);
        final int blue = Color.blue(color);
        final int alpha = Color.alpha(color);

        for (int i = 0; i < numStops; i++) {
            // Stops are evenly spaced from 0 to 1, and opacity follows x cubed. For example, 3
            // steps give x = 0, 0.5, 1 and opacity 0, 0.125, 1, so a color with alpha 255 gets
            // stop alphas 0, 31 and 255.
            final float x = i * 1f / (numStops - 1);
            final float opacity = MathUtils.constrain(0, 1, MathUtils.pow(x, 3));
            stopColors[i] = Color.argb((int) (alpha * opacity), red, green, blue);
        }

        final float startX, startY, endX, endY;

        // The gradient runs from transparent at the start point to full opacity at the end point.
        // With LEFT, it starts at the right edge and ends opaque at the left edge.
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                startX = 1f;
                endX = 0f;
                break;
            case Gravity.RIGHT:
                startX = 0f;
                endX = 1f;
                break;
            case Gravity.FILL_HORIZONTAL:
            case Gravity.CENTER_HORIZONTAL:
            // When start and end are equal, the gradient does not change along that axis.
            default:
                startX = 0f;
                endX = 0f;
                break;
        }

        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                startY = 1f;
                endY = 0f;
                break;
            case Gravity.BOTTOM:
                startY = 0f;
                endY = 1f;
                break;
            case Gravity.FILL_VERTICAL:
            case Gravity.CENTER_VERTICAL:
            default:
                startY = 0f;
                endY = 0f;
                break;
        }

        paintDrawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                // Start and end are stored as fractions, so the gradient is rebuilt for the
                // drawable's actual size on every resize.
                float x0 = width * startX, y0 = height * startY;
                float x1 = width * endX, y1 = height * endY;
                return new LinearGradient(x0, y0, x1, y1, stopColors, null, Shader.TileMode.CLAMP);
            }
        });

        return paintDrawable;
    }
}

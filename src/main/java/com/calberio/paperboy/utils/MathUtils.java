/*
 * Float versions of two math helpers; pow works in double and casts the result back.
 */
package com.calberio.paperboy.utils;

public class MathUtils {

    public static float pow(float base, float exponent) {
        return (float) Math.pow(base, exponent);
    }

    /**
     * The value held between min and max.
     */
    public static float constrain(float min, float max, float value) {
        // When min exceeds max, the result is always min, whatever the value.
        return Math.max(min, Math.min(max, value));
    }
}

/*
 * Linear interpolation for integers, floats and packed ARGB colors. Each returns start + fraction
 * × (end − start), so fraction 0 gives the start value and fraction 1 the end value.
 */
package com.talvidex.lenwave.core.util;

public class Interpolator {

    public static Integer lerpInteger(float fraction, Integer startValue, Integer endValue) {
        int startInt = (int) startValue;
        // The cast truncates toward zero, so fraction 0.5 from 0 to 3 gives 1.
        return (int) (startInt + fraction * ((int) endValue - startInt));
    }

    public static Float lerpFloat(float fraction, Number startValue, Number endValue) {
        float startFloat = startValue.floatValue();
        return startFloat + fraction * (endValue.floatValue() - startFloat);
    }

    public static Object lerpArgb(float fraction, Object startValue, Object endValue) {
        // Each of the four 8-bit channels is interpolated on its own. For example, halfway from
        // 0xFF000000 to 0xFFFFFFFF gives 0xFF7F7F7F.
        int startInt = (Integer) startValue;
        int startA = (startInt >> 24) & 0xff;
        int startR = (startInt >> 16) & 0xff;
        int startG = (startInt >> 8) & 0xff;
        int startB = startInt & 0xff;

        int endInt = (Integer) endValue;
        int endA = (endInt >> 24) & 0xff;
        int endR = (endInt >> 16) & 0xff;
        int endG = (endInt >> 8) & 0xff;
        int endB = endInt & 0xff;

        return (startA + (int) (fraction * (endA - startA))) << 24 |
                (startR + (int) (fraction * (endR - startR))) << 16 |
                (startG + (int) (fraction * (endG - startG))) << 8 |
                (startB + (int) (fraction * (endB - startB)));
    }
}

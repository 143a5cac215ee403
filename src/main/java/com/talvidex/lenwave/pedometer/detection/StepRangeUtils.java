/*
 * Range checks on magnitudes: near gravity, 9.5 to 10.5 inclusive, and a minimum and maximum
 * forming a step-like swing.
 */
package com.talvidex.lenwave.pedometer.detection;

public class StepRangeUtils {

    /**
     * 接近地心引力
     */
    public static boolean isNearGravity(float magnitude) {
        return 9.5f <= magnitude && magnitude <= 10.5;
    }

    public static boolean isPeakAmplitude(float min, float max) {
        return max > 11.0 && max < 13.5 && min > 7.0 && min < 9.0;
    }

}

/*
 * Holds the low, mid and high magnitude thresholds read by StepDetector, with the observed minimum
 * and maximum. recalculate runs in the constructor and after each update. It records whether the
 * range looks like a step swing and always sets the thresholds to 6, 9 and 14.
 */
package com.talvidex.lenwave.pedometer.detection;

public class Threshold {

    private float minValue;

    private float maxValue;

    private boolean rangeValid = false;

    private float lowThreshold;

    private float midThreshold;

    private float highThreshold;

    private float baseline = 9.8F;

    public Threshold() {
        // Float.MAX_VALUE and Float.MIN_VALUE form an empty range that the first update of either
        // end replaces.
        this(Float.MAX_VALUE, Float.MIN_VALUE);
    }

    public Threshold(float min, float max) {
        maxValue = max;
        minValue = min;
        recalculate();
    }

    public float getLowThreshold() {
        return lowThreshold;
    }

    public float getMidThreshold() {
        return midThreshold;
    }

    public float getHighThreshold() {
        return highThreshold;
    }

    public void updateMin(float min) {
        minValue = Math.min(min, minValue);
        recalculate();
    }

    public void updateMax(float max) {
        maxValue = Math.max(max, maxValue);
        recalculate();
    }

    /**
     * Field-by-field copy, so the thresholds handed to the detector are not affected by later
     * changes to this object.
     */
    public Threshold copy() {
        Threshold threshold = new Threshold();
        threshold.minValue = minValue;
        threshold.maxValue = maxValue;

        threshold.rangeValid = rangeValid;
        threshold.lowThreshold = lowThreshold;
        threshold.highThreshold = highThreshold;
        threshold.midThreshold = midThreshold;
        threshold.baseline = baseline;

        return threshold;
    }

    private void recalculate() {
        rangeValid = StepRangeUtils.isPeakAmplitude(minValue, maxValue);
        lowThreshold = 6;
        midThreshold = 9;
        highThreshold = 14;
    }

}

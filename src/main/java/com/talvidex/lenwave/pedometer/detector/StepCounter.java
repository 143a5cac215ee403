/*
 * Counts steps from samples fed one at a time, counting a rise that follows a dip below the
 * filter's low threshold. Samples that StepRangeUtils judges near gravity skip detection and
 * extend a streak, and ten in a row make isActive true. Subclasses can reject samples through
 * accepts, which counts them as noise.
 */
package com.talvidex.lenwave.pedometer.detector;

import com.talvidex.lenwave.pedometer.detection.StepRangeUtils;
import com.talvidex.lenwave.pedometer.detection.Threshold;

public class StepCounter {
    private int stepCount;

    private int streak;

    protected int noiseCount;

    private boolean stepDetected;

    private boolean stepPending;

    private boolean descending;

    private boolean rising;

    private float lastValue = 9.8F;

    protected Threshold filter = new Threshold();

    public StepCounter() {
        reset();
    }

    public void reset() {
        stepCount = 0;
        noiseCount = 0;
        streak = 0;
        stepDetected = false;
        stepPending = false;
        descending = false;
        rising = false;
        lastValue = 9.8F;
    }

    /**
     * Filter bounds are updated before any early return. Example: 12 then 8 marks descending; a
     * following 10 switches to rising and counts a step if 8 is below the low threshold. Equal
     * values change no flags.
     */
    public boolean feed(float value) {
        filter.updateMax(value);
        filter.updateMin(value);

        final boolean nearGravity = StepRangeUtils.isNearGravity(value);
        if (nearGravity) {
            streak++;
            lastValue = value;
            // Returns false once the streak has reached ten.
            return !isActive();
        } else {
            streak = 0;
        }

        if (!accepts(value)) {
            noiseCount++;
            lastValue = value;
            return false;
        }


        final boolean descendingValue = lastValue > value;
        if (descendingValue) {
            // A peak above the high threshold after a rise sets stepDetected.
            if (rising && lastValue > getFilter().getHighThreshold()) {
                stepDetected = true;
                stepPending = false;
            }
            descending = true;
            rising = false;
        } else {
            final boolean shouldDetectStep = descending && !rising && lastValue < value;
            if (shouldDetectStep) {
                rising = true;
                stepDetected = false;
                if (descending && lastValue < getFilter().getLowThreshold()) {
                    stepCount++;
                    stepPending = true;
                }
                descending = false;
            }
        }

        lastValue = value;
        return true;
    }

    public boolean isActive() {
        return streak >= 10;
    }

    public Threshold getFilter() {
        return filter;
    }

    public boolean getStepDetected() {
        return stepDetected;
    }

    public boolean accepts(float value) {
        return true;
    }
}

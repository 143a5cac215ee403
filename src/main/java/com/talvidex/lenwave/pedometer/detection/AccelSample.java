/*
 * Immutable pair of a wall-clock time in milliseconds and the length of the acceleration vector.
 */
package com.talvidex.lenwave.pedometer.detection;

public class AccelSample {
    private long timestamp;
    private float magnitude;

    public AccelSample(long timestamp, float magnitude) {
        this.timestamp = timestamp;
        this.magnitude = magnitude;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public float getMagnitude() {
        return magnitude;
    }
}

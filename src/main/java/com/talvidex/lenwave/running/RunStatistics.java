/*
 * Accumulates distance in metres and duration in seconds, and derives pace in minutes per km and
 * speed in km/h from those totals.
 */
package com.talvidex.lenwave.running;

import com.talvidex.lenwave.entities.LatLngEntity;

public class RunStatistics {
    private LatLngEntity location;
    private float distance;
    private long duration;
    private int lap;

    public float getDistance() {
        return distance;
    }

    public LatLngEntity getLocation() {
        return location;
    }

    public void setLocation(LatLngEntity location) {
        this.location = location;
    }

    public int getLap() {
        return lap;
    }

    public void setLap(int lap) {
        this.lap = lap;
    }

    /**
     * Example: 300 s over 1000 m gives 5.0 min/km; zero distance returns 0 instead of dividing.
     */
    public float getPace() {
        if (distance > 0) {
            // minutes per km
            return (duration/60.0f) / (distance/1000.0f);
        }

        return 0;
    }

    /**
     * Example: 1000 m in 300 s gives 12 km/h.
     */
    public float getSpeed() {
        if (duration > 0) {
            // km/h
            return distance/1000.0f / (duration/3600.0f);
        }

        return 0;
    }

    public long getDuration() {
        return duration;
    }

    public void addDistance(float amount) {
        distance += amount;
    }

    public void addDuration(long amount) {
        duration += amount;
    }

    /**
     * One-based kilometre number: 0 to 999.9 m gives 1, 1000 m gives 2.
     */
    public static int kmIndex(float totalDistance) {
        return (int)(totalDistance / 1000) + 1;
    }
}

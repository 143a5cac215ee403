/*
 * Wraps a list of samples and works out, once at construction, the largest value, the earliest
 * timestamp and the time span that the axes and line read.
 */
package com.talvidex.lenwave.views.chart.time;

import java.util.ArrayList;
import java.util.List;

public class TimeSeriesData {

    private List<TimePoint> points;

    private float maxValue = Float.MIN_VALUE;
    private float minValue = Float.MAX_VALUE;
    private long maxTime = Long.MIN_VALUE;
    private long minTime = Long.MAX_VALUE;

    private int durationSeconds;

    public TimeSeriesData(List<TimePoint> points) {
        this.points = points;
        computeStats();
    }

    private void computeStats() {
        for (int i = 0; i < points.size(); i++) {
            TimePoint point = points.get(i);
            // The first sample seeds the maximum directly, so a series of negative values still
            // gets a real maximum.
            maxValue = i == 0 ? point.getValue() : Math.max(maxValue, point.getValue());

            minValue = Math.min(minValue, point.getValue());

            maxTime = Math.max(maxTime, point.getTime().getTime());
            minTime = Math.min(minTime, point.getTime().getTime());
        }

        // The span is truncated to whole seconds: 45.9 s of data gives 45.
        durationSeconds = (int) ((maxTime - minTime) / 1000);
    }

    public float getMaxValue() {
        return maxValue;
    }

    public long getMinTime() {
        return minTime;
    }

    public int getDurationSeconds() {
        return durationSeconds;
    }

    public List<TimePoint> getPoints() {
        // Callers get a copy, so editing the returned list leaves the stored one alone.
        return new ArrayList<>(points);
    }

    public int getPointCount() {
        return points.size();
    }

}

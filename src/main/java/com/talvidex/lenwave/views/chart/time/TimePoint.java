/*
 * Pairs a timestamp with a float reading as one sample of the series, with no setters.
 */
package com.talvidex.lenwave.views.chart.time;

import java.util.Date;

public class TimePoint {

    private Date time;
    private float value;

    public TimePoint(Date time, float value) {
        this.time = time;
        this.value = value;
    }

    public Date getTime() {
        return time;
    }

    public float getValue() {
        return value;
    }
}

// Stand-in for MPAndroidChart (not served; the code targets a 2016 v3.0.0 development snapshot): holds the kinds of gesture a chart reports (the touch handling itself is in the chart).
package com.github.mikephil.charting.listener;

public abstract class ChartTouchListener {
    public enum ChartGesture {
        NONE, DRAG, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING
    }

    private ChartTouchListener() {
    }
}

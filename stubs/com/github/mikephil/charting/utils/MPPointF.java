// Stand-in for MPAndroidChart (not served; the code targets a 2016 v3.0.0 development snapshot): a point in pixels (marker offsets).
package com.github.mikephil.charting.utils;

public class MPPointF {
    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}

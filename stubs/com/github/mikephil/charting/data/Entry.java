// Stand-in for MPAndroidChart (not served; the code targets a 2016 v3.0.0 development snapshot): one data point (x, y).
package com.github.mikephil.charting.data;

public class Entry {
    private float x;
    private float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    /** Used by BarData.groupBars, which moves bars inside their group. */
    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }
}

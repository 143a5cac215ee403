// Stand-in for MPAndroidChart (not served; the code targets a 2016 v3.0.0 development snapshot): one bar (x, height).
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }
}

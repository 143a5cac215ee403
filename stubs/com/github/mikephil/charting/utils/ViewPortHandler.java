// Stand-in for MPAndroidChart (not served; the code targets a 2016 v3.0.0 development snapshot): the chart's content area (the rectangle the data is drawn in, in pixels).
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    private final RectF contentRect = new RectF();

    public RectF getContentRect() {
        return contentRect;
    }

    public float contentWidth() {
        return contentRect.width();
    }
}

/*
 * Holds the state every chart renderer shares: the series, the plot rectangle, its bottom-left
 * origin, and the context set by attach.
 */
package com.talvidex.lenwave.views.chart.time;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

public abstract class ChartRenderer {

    protected TimeSeriesData data;
    protected PointF origin;
    protected RectF bounds;

    protected Context context;

    void attach(Context context) {
        this.context = context;
    }

}

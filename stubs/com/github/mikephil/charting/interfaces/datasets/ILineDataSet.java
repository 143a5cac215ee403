// Stand-in for MPAndroidChart (not served; the code targets a 2016 v3.0.0 development snapshot): a line data set as the chart reads it.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

public interface ILineDataSet extends IDataSet<Entry> {
    LineDataSet.Mode getMode();

    /** In dp. */
    float getLineWidth();

    /** In dp. */
    float getCircleRadius();

    int getCircleColor();

    boolean isDrawFilledEnabled();

    Drawable getFillDrawable();

    boolean isDrawHighlightIndicatorsEnabled();
}

// Stand-in for MPAndroidChart (not served; the code targets a 2016 v3.0.0 development snapshot): what a chart reads from any data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

public interface IDataSet<T extends Entry> {
    int getEntryCount();

    T getEntryForIndex(int index);

    String getLabel();

    /** Colour of the entry at index (the colours repeat). */
    int getColor(int index);

    IValueFormatter getValueFormatter();

    void setValueFormatter(IValueFormatter formatter);

    int getValueTextColor();

    /** In dp. */
    float getValueTextSize();

    boolean isDrawValuesEnabled();

    YAxis.AxisDependency getAxisDependency();
}

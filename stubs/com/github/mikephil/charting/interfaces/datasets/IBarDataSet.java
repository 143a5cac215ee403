// Stand-in for MPAndroidChart (not served; the code targets a 2016 v3.0.0 development snapshot): a bar data set as the chart reads it.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet extends IDataSet<BarEntry> {
}

// Stand-in for MPAndroidChart (not served; the code targets a 2016 v3.0.0 development snapshot): turns an axis label value into its text.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);

    int getDecimalDigits();
}

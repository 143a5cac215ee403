// Stand-in for MPAndroidChart (not served; the code targets a 2016 v3.0.0 development snapshot): called when a tap or highlightValue selects an entry, or selects nothing.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}

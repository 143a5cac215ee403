/*
 * Chooses point spacing and line width in LineChartView.setStyle.
 */
package com.talvidex.lenwave.views.chart;

public enum LineStyle {
    LongLine,
    ShortLine
}

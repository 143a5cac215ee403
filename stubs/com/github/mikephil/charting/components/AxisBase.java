// Stand-in for MPAndroidChart (not served; the code targets a 2016 v3.0.0 development snapshot): what the X and Y axes share: range, labels, formatter, grid and axis line.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase extends ComponentBase {
    private IAxisValueFormatter valueFormatter;
    private int labelCount = 6;
    private boolean forceLabels = false;
    private float granularity = 0f;
    private boolean centerAxisLabels = false;
    private boolean drawGridLines = true;
    private int gridColor = Color.rgb(190, 190, 190);
    private float[] gridDash;
    private int axisLineColor = Color.GRAY;
    private float axisLineWidth = 1f;
    private Float customMin;
    private Float customMax;

    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    /** Label count; with force the labels are exactly count, evenly spread from minimum to maximum. */
    public void setLabelCount(int count, boolean force) {
        this.labelCount = count;
        this.forceLabels = force;
    }

    /** Smallest step between two labels. */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    /** Labels are placed in the middle between two steps instead of on them. */
    public void setCenterAxisLabels(boolean enabled) {
        this.centerAxisLabels = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setGridColor(int color) {
        this.gridColor = color;
    }

    public int getGridColor() {
        return gridColor;
    }

    /** Dashed grid lines: dash and gap lengths in dp, and the phase. */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        this.gridDash = new float[]{lineLength, spaceLength, phase};
    }

    /** {dash, gap, phase} or null for solid lines. */
    public float[] getGridDash() {
        return gridDash;
    }

    public void setAxisLineColor(int color) {
        this.axisLineColor = color;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    /** In dp. */
    public void setAxisLineWidth(float width) {
        this.axisLineWidth = width;
    }

    public float getAxisLineWidth() {
        return axisLineWidth;
    }

    public void setAxisMinimum(float min) {
        this.customMin = min;
    }

    public void setAxisMaximum(float max) {
        this.customMax = max;
    }

    /** The minimum set by setAxisMinimum, or null for one worked out from the data. */
    public Float getCustomMinimum() {
        return customMin;
    }

    public Float getCustomMaximum() {
        return customMax;
    }

    /** Limit lines cannot be added in this stand-in (the code adds none), so there is nothing to remove. */
    public void removeAllLimitLines() {
    }

    /** Limit lines cannot be added in this stand-in (the code adds none); nothing changes. */
    public void setDrawLimitLinesBehindData(boolean enabled) {
    }

    /** The label values for the range min..max shown, following the label count, granularity and centring. */
    public float[] computeLabels(float min, float max) {
        if (labelCount < 1 || !(max > min)) {
            return new float[0];
        }
        if (forceLabels) {
            float[] out = new float[labelCount];
            float step = labelCount == 1 ? 0 : (max - min) / (labelCount - 1);
            for (int i = 0; i < labelCount; i++) {
                out[i] = min + i * step;
            }
            return out;
        }
        double interval = niceStep((max - min) / labelCount);
        if (interval < granularity) {
            interval = granularity;
        }
        double first = Math.floor(min / interval) * interval;
        double eps = interval * 1e-4;
        List<Float> values = new ArrayList<>();
        int steps = (int) Math.ceil((max - first) / interval) + 1;
        for (int k = 0; k <= steps; k++) {
            double v = first + k * interval + (centerAxisLabels ? interval / 2 : 0);
            if (v >= min - eps && v <= max + eps) {
                values.add((float) v);
            }
        }
        float[] out = new float[values.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = values.get(i);
        }
        return out;
    }

    /** The smallest of 1, 2, 5 or 10 times a power of ten that is at least raw. */
    private static double niceStep(double raw) {
        if (!(raw > 0)) {
            return 1;
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double r = raw / magnitude;
        double step = r <= 1 ? 1 : r <= 2 ? 2 : r <= 5 ? 5 : 10;
        return step * magnitude;
    }

    /** Text of a label: through the formatter the code set, else the number with the decimals it needs. */
    public String getFormattedLabel(float value) {
        if (valueFormatter != null) {
            return valueFormatter.getFormattedValue(value, this);
        }
        int digits = 0;
        while (digits < 3 && Math.abs(value * Math.pow(10, digits) - Math.round(value * Math.pow(10, digits))) > 1e-3) {
            digits++;
        }
        return Utils.formatNumber(value, digits, false);
    }
}

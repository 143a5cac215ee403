// Stand-in for MPAndroidChart (not served; the code targets a 2016 v3.0.0 development snapshot): a bar chart.
// Draws each IBarDataSet's entries as bars of BarData's width centred on their x (grouped bars keep the x that
// BarData.groupBars gave them), from 0 to the value; the selected bar is darkened.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public class BarChart extends BarLineChartBase<BarData> {
    private boolean drawBarShadow = false;
    private boolean drawValueAboveBar = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BarData getBarData() {
        return getData();
    }

    /** A light grey bar over the full height behind each bar. */
    public void setDrawBarShadow(boolean enabled) {
        this.drawBarShadow = enabled;
        invalidate();
    }

    /** Value texts above the bars (true) or inside their top (false). */
    public void setDrawValueAboveBar(boolean enabled) {
        this.drawValueAboveBar = enabled;
        invalidate();
    }

    @Override
    protected float xPadding() {
        return mData == null ? 0 : mData.getBarWidth() / 2f;
    }

    @Override
    protected boolean rangeIncludesZero() {
        return true;
    }

    private RectF barRect(IBarDataSet set, Entry e) {
        float half = mData.getBarWidth() / 2f;
        float top = py(Math.max(e.getY(), 0), set.getAxisDependency());
        float bottom = py(Math.min(e.getY(), 0), set.getAxisDependency());
        return new RectF(px(e.getX() - half), top, px(e.getX() + half), bottom);
    }

    @Override
    protected void drawData(Canvas canvas) {
        RectF c = viewPortHandler.getContentRect();
        paint.setStyle(Paint.Style.FILL);
        for (IBarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                RectF bar = barRect(set, e);
                if (bar.right < c.left || bar.left > c.right) {
                    continue;
                }
                if (drawBarShadow) {
                    paint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(bar.left, c.top, bar.right, c.bottom, paint);
                }
                paint.setColor(set.getColor(i));
                canvas.drawRect(bar, paint);
            }
        }
    }

    @Override
    protected void drawHighlight(Canvas canvas, Entry e, int dataSetIndex) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(110, 0, 0, 0));
        canvas.drawRect(barRect(mData.getDataSets().get(dataSetIndex), e), paint);
    }

    @Override
    protected float valueTextY(IDataSet<? extends Entry> set, Entry e, float textHeight) {
        float top = py(Math.max(e.getY(), 0), set.getAxisDependency());
        return drawValueAboveBar ? top - dp(4) : top + textHeight;
    }
}

/*
 * Draws the time axis: a horizontal line at the origin, vertical grid lines and second labels
 * along it. updateLayout must run before draw. It sets the span in seconds, picks a tick step that
 * yields only a few ticks, and derives pixelsPerSecond and endTime, which the chart view passes on
 * to the line renderer.
 */
package com.talvidex.lenwave.views.chart.time;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.talvidex.lenwave.R;

public class XAxisRenderer extends ChartRenderer {

    private final int maxTicks = 10;
    private final int minTicks = 3;
    private final int labelSpacing = 30;

    /**
     * Span of the series in whole seconds, at least 1 after any layout with data.
     */
    private int durationSeconds = 30;
    private float pixelsPerSecond = 1;
    private long endTime;

    private int lineColor = Color.argb(0x32, 0xe0, 0xe0, 0xe0);

    private int gridColor = Color.argb(0x32, 0xe0, 0xe0, 0xe0);
    private int textColor = Color.argb(0x32, 0xe0, 0xe0, 0xe0);
    private int strokeWidth = 2;

    private int tickStep = 10;

    private Paint linePaint;
    private Paint textPaint;
    private Paint gridPaint;

    private float textSize = 18;

    public XAxisRenderer() {
        initPaints();
    }

    private void initPaints() {
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setAntiAlias(true);
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(gridColor);
        gridPaint.setStrokeWidth(strokeWidth);
        gridPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Adds the per-glyph widths to get the label's pixel width, used to center it under its tick.
     */
    private float measureText(String text) {
        float[] widths = new float[text.length()];
        textPaint.getTextWidths(text, widths);
        float textWidth = 0;
        for (int i = 0; i < widths.length; i++)
            textWidth += widths[i];

        return textWidth;
    }

    public void updateLayout(RectF bounds, PointF origin, TimeSeriesData data) {
        this.data = data;
        this.bounds = bounds;
        this.origin = origin;

        if (this.data != null) {

            // Clamping at 1 keeps a single-instant series from dividing by zero in the scale.
            durationSeconds = Math.max(1, this.data.getDurationSeconds());

            // recompute label gap
            tickStep = 10;

            computeEndTime();
            // Worked cases: 45 s starts at step 10 with 4 ticks, so the step grows to 15 for 3
            // ticks; 12 s has 1 tick, so the step drops to 5 for 2; 3 s goes 10, 5, 0 and settles
            // at 1 for 3 ticks.
            computeTickStep();
            computeEndTime();
        }

        // The whole plot width covers the span: 600 px over 45 s gives 13.33 px per second.
        if (bounds != null) {
            // recompute X factor
            pixelsPerSecond = bounds.width() / durationSeconds;
        }
    }

    private void computeEndTime() {
        // The end time is the first timestamp plus the whole-second span, so it can fall short of
        // the last sample by under a second.
        endTime = data.getMinTime() + durationSeconds * 1000;
    }

    /**
     * Too few ticks shrinks the step by 5 until there are at least two, with a floor of 1;
     * otherwise the step grows by 5 until at most three remain.
     */
    private void computeTickStep() {
        if (tickCount() < 2) {
            while (true) { // decrease tick step
                tickStep -= 5;
                if (tickStep <= 0) {
                    tickStep = 1;
                    break;
                }

                if (tickCount() >= 2)
                    break;
            }
        } else {
            while (tickCount() > 3) {
                tickStep += 5;
            }
        }
    }

    private int tickCount() {
        return durationSeconds / tickStep;
    }

    public void draw(Canvas canvas) {
        if (data == null)
            return;

        canvas.drawLine(origin.x,
                origin.y,
                bounds.left + bounds.width() + 15,
                origin.y,
                linePaint); // X Axis

        // Ticks run from 0 through tickCount inclusive, so a 45 s span at step 15 labels 0, 15, 30
        // and 45.
        for (int index = 0; index <= tickCount(); index++) {
            float lineX = tickX(index);
            float lineY1 = tickY(index);

            // The first tick sits on the y axis, so it gets a label but no grid line.
            if (index > 0) {
                canvas.drawLine(lineX, lineY1, lineX, lineY1 + bounds.height(), gridPaint);
            }

            String value = "" + tickValue(index) + context.getString(R.string.second);
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            int height = (int) Math.ceil(metrics.descent - metrics.top);
            int positionX = (int) (measureText(value));
            // Labels are centered on their tick and placed one text line below the axis.
            canvas.drawText(value,
                    lineX - positionX / (float) 2.0,
                    origin.y + height,
                    textPaint);
        }

    }

    private int tickValue(int tickIndex) {
        return tickIndex * tickStep;
    }

    private float tickX(int tickIndex) {
        float startX = this.bounds.left;
        return startX + tickIndex * tickStep * pixelsPerSecond;
    }

    private float tickY(int tickIndex) {
        return bounds.top;
    }


    public long getEndTime() {
        return endTime;
    }

    public float getPixelsPerSecond() {
        return pixelsPerSecond;
    }

    public void setAxisColor(int lineColor) {
        this.lineColor = lineColor;
        linePaint.setColor(this.lineColor);
    }

    public void setLabelColor(int textColor) {
        this.textColor = textColor;
        textPaint.setColor(this.textColor);
    }

    public void setGridColor(int gridColor) {
        this.gridColor = gridColor;
        gridPaint.setColor(this.gridColor);
    }
}

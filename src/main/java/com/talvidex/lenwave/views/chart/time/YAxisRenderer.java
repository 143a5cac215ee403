/*
 * Draws the value axis: a vertical line at the origin, an optional unit label above it, and short
 * tick marks with numeric labels. updateLayout must run before draw. It picks a top value of at
 * least 100, rounds it up to a multiple of a tick step chosen to leave at most two ticks, and
 * derives pixelsPerUnit from the plot height.
 */
package com.talvidex.lenwave.views.chart.time;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.talvidex.lenwave.utils.Validator;

public class YAxisRenderer extends ChartRenderer {

    private final int minTicks = 2;
    private final int baseStep = 50;
    /**
     * Floor for the top of the axis, so small readings still get a 0 to 100 scale.
     */
    private final int minRange = 100;

    private int lineColor = Color.argb(0x32, 0xe0, 0xe0, 0xe0);
    private int textColor = Color.argb(0x32, 0xe0, 0xe0, 0xe0);
    private int strokeWidth = 2;

    /**
     * Units between ticks; it starts at baseStep and only grows in multiples of it.
     */
    private int tickStep = baseStep;

    private Paint linePaint;
    private Paint textPaint;

    private String label;

    public YAxisRenderer() {
        super();
        initPaints();
    }

    private float textSize = 18;

    private void initPaints() {
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
    }

    private float maxValue = 100;

    private float pixelsPerUnit = 1;

    public void updateLayout(RectF bounds, PointF origin, TimeSeriesData data) {
        this.bounds = bounds;
        this.data = data;
        this.origin = origin;

        if (this.data != null) {

            maxValue = Math.max(minRange, this.data.getMaxValue());

            // recompute label gap
            tickStep = baseStep;

            // Worked case: a data maximum of 230 rounds up to 250 at step 50; that is 5 ticks, so
            // the step becomes 100, giving 2 ticks, and the second alignment raises the top to
            // 300, labelled 100, 200 and 300.
            alignMaxValue();
            computeTickStep();
            alignMaxValue();
        }

        // The full plot height covers 0 to the aligned top: 400 px for 300 gives about 1.33 px per
        // unit.
        if (bounds != null) {
            // recompute Y factor
            pixelsPerUnit = bounds.height() / maxValue;
        }
    }

    /**
     * Moves through 100, 150, 200 and so on until the top divides into at most two steps.
     */
    private void computeTickStep() {
        int round = 2;

        while (tickCount() > minTicks) {
            tickStep = baseStep * round++;
        }
    }

    private void alignMaxValue() {
        // An uneven top is raised to the next multiple of the step; an even one keeps the larger
        // of itself and the data maximum, so 100 stays 100 for a maximum of 60.
        if (maxValue % (tickStep) != 0) {
            maxValue += (tickStep - (maxValue % tickStep));
        } else {
            maxValue = Math.max(maxValue, this.data.getMaxValue());
        }
    }

    private int tickCount() {
        return (int) (maxValue / tickStep);
    }

    public void draw(Canvas canvas) {
        if (this.data == null) {
            return;
        }

        canvas.drawLine(origin.x,
                origin.y,
                origin.x,
                bounds.top - 15,
                linePaint); // Y Axis

        // The unit label sits above the axis top and just left of the plot edge, with both
        // coordinates clamped at 0 so it stays on the canvas.
        if (!Validator.isEmpty(label)) {
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            int height = (int) Math.ceil(metrics.descent - metrics.top);

            int textWidth = (int) measureText(label);
            canvas.drawText(label,
                    Math.max(0, bounds.left - textWidth + 5),
                    Math.max(0, bounds.top - 15 - height),
                    textPaint);
        }

        // Ticks start at 1, since 0 would sit on the x axis.
        for (int index = 1; index <= tickCount(); index++) {
            float lineX1 = tickX(index);
            float lineY1 = tickY(index);

            // Each tick is a 5 px mark pointing left from the axis; its label ends 8 px further
            // left and is lowered a quarter of a text line so it sits level with the mark.
            canvas.drawLine(lineX1, lineY1, lineX1 - 5, lineY1, linePaint);

            String value = "" + tickValue(index);
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            int height = (int) Math.ceil(metrics.descent - metrics.top);
            int positionX = (int) (measureText(value));
            canvas.drawText(value,
                    labelX(index, positionX),
                    labelY(index, height),
                    textPaint);
        }
    }

    private float tickX(int tickIndex) {
        float startX = this.origin.x;
        return startX;
    }

    private float tickY(int tickIndex) {
        float startY = this.origin.y;
        return startY - tickIndex * tickStep * pixelsPerUnit;
    }

    private float labelX(int tickIndex, float width) {
        return tickX(tickIndex) - width - 8;
    }

    private int tickValue(int tickIndex) {
        return tickIndex * tickStep;
    }

    private float labelY(int tickIndex, float height) {
        return tickY(tickIndex) + height / 4;
    }

    private float measureText(String text) {
        float[] widths = new float[text.length()];
        textPaint.getTextWidths(text, widths);
        float textWidth = 0;
        for (int i = 0; i < widths.length; i++)
            textWidth += widths[i];

        return textWidth;
    }

    public float getPixelsPerUnit() {
        return pixelsPerUnit;
    }

    public void setAxisColor(int lineColor) {
        this.lineColor = lineColor;
        linePaint.setColor(this.lineColor);
    }

    public void setLabelColor(int textColor) {
        this.textColor = textColor;
        textPaint.setColor(this.textColor);
    }

    public void setUnit(String label) {
        this.label = label;
    }
}

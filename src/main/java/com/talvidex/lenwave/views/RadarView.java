/*
 * Draws a radar chart from two arrays, each replaced by its setter, which then redraws. onDraw
 * lays out one axis per entry of the longer array and draws five nested polygon rings and the
 * spokes. It then builds a polygon whose distance along each axis is that value over the largest
 * value. Under each axis label a second line shows the value rounded, or in percent mode its
 * rounded share of the sum of all values.
 */
package com.talvidex.lenwave.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Radar chart: one axis per title, a five-ring web, and the values drawn as a filled polygon
 * scaled to the largest value. Each title shows its value as a count or, in the percent mode, as
 * its share of the total.
 */
public class RadarView extends View {
    /** Display modes, the values HistoryDataFragment toggles between. */
    public static final int MODE_PERCENT = 1605141632;
    public static final int MODE_COUNT = 1605141633;

    private static final int RINGS = 5;

    private final Paint webPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    private String[] titles = new String[0];
    private double[] data = new double[0];
    private int displayMode = MODE_COUNT;

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        webPaint.setStyle(Paint.Style.STROKE);
        webPaint.setColor(Color.LTGRAY);
        webPaint.setStrokeWidth(density);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(11 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setColor(0xFF54BCF9);
        valuePaint.setStrokeWidth(2 * density);
    }

    public void setTitles(String[] titles) {
        this.titles = titles != null ? titles : new String[0];
        invalidate();
    }

    public void setData(double[] data) {
        this.data = data != null ? data : new double[0];
        invalidate();
    }

    public void setValuePaintColor(int color) {
        valuePaint.setColor(color);
        invalidate();
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = Math.max(titles.length, data.length);
        // A polygon needs at least three axes, so with fewer nothing is drawn, not even the web.
        if (count < 3) return;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Leaves 2.5 text heights at each edge for the labels, which sit one text height beyond
        // the web; a view too small for that draws nothing.
        float radius = Math.min(getWidth(), getHeight()) / 2f - textPaint.getTextSize() * 2.5f;
        if (radius <= 0) return;
        // Example: five axes give 72 degrees between them; sin and -cos put axis 0 straight up and
        // step clockwise, since y grows downward.
        double angle = 2 * Math.PI / count;

        // Web: rings and spokes, the first axis pointing up.
        for (int ring = 1; ring <= RINGS; ring++) {
            path.reset();
            float r = radius * ring / RINGS;
            for (int i = 0; i < count; i++) {
                float x = (float) (cx + r * Math.sin(i * angle));
                float y = (float) (cy - r * Math.cos(i * angle));
                if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
            }
            path.close();
            canvas.drawPath(path, webPaint);
        }
        // max starts at 0, so when no value is above 0 every vertex is drawn at the centre.
        double max = 0;
        double total = 0;
        for (double v : data) {
            max = Math.max(max, v);
            total += v;
        }
        path.reset();
        for (int i = 0; i < count; i++) {
            float sx = (float) Math.sin(i * angle);
            float sy = (float) -Math.cos(i * angle);
            canvas.drawLine(cx, cy, cx + radius * sx, cy + radius * sy, webPaint);
            // Axes beyond the data get 0, and axes beyond the titles get an empty label.
            double value = i < data.length ? data[i] : 0;
            float r = max > 0 ? (float) (radius * value / max) : 0;
            if (i == 0) path.moveTo(cx + r * sx, cy + r * sy); else path.lineTo(cx + r * sx, cy + r * sy);

            String label = i < titles.length && titles[i] != null ? titles[i] : "";
            // Example: values 2, 3 and 5 total 10, so the labels read 20%, 30% and 50%; with other
            // values rounding can make the shares miss 100.
            String number = displayMode == MODE_PERCENT
                    ? (total > 0 ? Math.round(value * 100 / total) : 0) + "%"
                    : String.valueOf(Math.round(value));
            float lx = cx + (radius + textPaint.getTextSize()) * sx;
            float ly = cy + (radius + textPaint.getTextSize()) * sy;
            canvas.drawText(label, lx, ly, textPaint);
            canvas.drawText(number, lx, ly + textPaint.getTextSize(), textPaint);
        }
        path.close();
        // Fill with alpha 0x66, then set the saved colour back, which also restores its alpha,
        // before stroking the outline on the same path.
        int color = valuePaint.getColor();
        valuePaint.setStyle(Paint.Style.FILL);
        valuePaint.setAlpha(0x66);
        canvas.drawPath(path, valuePaint);
        valuePaint.setColor(color);
        valuePaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, valuePaint);
    }
}

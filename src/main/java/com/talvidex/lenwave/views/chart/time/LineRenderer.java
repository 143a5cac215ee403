/*
 * Draws the series as a smoothed line over the plot area and fills the region between that line
 * and the x axis. setLayout must run before draw, because the screen mapping reads the bounds,
 * origin and two scale factors it supplies. draw then builds the line path, strokes it, derives a
 * closed area path from it, and fills that area with either the drawable or a plain paint.
 */
package com.talvidex.lenwave.views.chart.time;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.List;

@SuppressWarnings("NumericCastThatLosesPrecision")
public class LineRenderer extends ChartRenderer {

    private Paint linePaint;
    private Paint fillPaint;

    private Path linePath;
    private Path areaPath;

    private float xScale = 1;
    private float yScale = 1;

    private int lineColor = Color.WHITE;
    private float lineWidth = 1.5f;

    private int shadeColor = Color.argb(0x32, 0xe0, 0xe0, 0xe0);
    private long dataEndTime;

    /**
     * When set, this drawable is painted clipped to the area path instead of using areaPaint.
     */
    private Drawable fillDrawable;

    private int areaColor;
    private int fillColor = Color.YELLOW;
    private Paint areaPaint;

    public LineRenderer() {
        super();
        initPaints();
    }

    private void initPaints() {
        linePath = new Path();

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setAntiAlias(true);
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);

        areaPath = new Path();

        areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        areaPaint.setAntiAlias(true);
        areaPaint.setColor(areaColor);
    }

    public void draw(Canvas canvas) {
        if (this.data == null || this.data.getPointCount() == 0) {
            return;
        }

        drawSeries(canvas);
    }

    public void setLayout(RectF bounds, PointF origin, TimeSeriesData data,
                          float xScale, float yScale, long endTime) {
        this.bounds = bounds;
        this.origin = origin;
        this.data = data;
        this.xScale = xScale;
        this.yScale = yScale;
        dataEndTime = endTime;
    }

    private void drawSeries(Canvas canvas) {
        List<TimePoint> points = data.getPoints();
        long endTime = 0;
        if (points.size() > 0)
            endTime = points.get(points.size() - 1).getTime().getTime();

        endTime = dataEndTime;

        int pointsCount = points.size();

        // x of the last point, where the filled area is closed down to the axis
        float endX = 0;

        for (int index1 = 0; index1 < pointsCount - 1; index1++) {
            int index2 = index1 + 1;

            float screenX1 = toScreenX(points, index1);
            float screenY1 = toScreenY(points, index1);

            float screenX2 = toScreenX(points, index2);
            float screenY2 = toScreenY(points, index2);

            endX = screenX2;

            // The path starts at the first point only once; each later segment continues from the
            // previous end.
            if (index1 == 0) {
                linePath.moveTo(screenX1, screenY1);
            }

            {
                // Both control points sit at the horizontal midpoint, one at the start height and
                // one at the end height, so each segment leaves and enters its points flat: from
                // (0,100) to (40,60) the controls are (20,100) and (20,60).
                float cx = screenX1 + (screenX2 - screenX1) / (float) 2.0;
                float cy = screenY1;
                float cx2 = cx;
                float cy2 = screenY2;
               linePath.cubicTo(cx, cy, cx2, cy2, screenX2, screenY2);
            }
        }

        canvas.drawPath(linePath, linePaint);

        // With fewer than two points the loop never ran, so there is no area to close.
        if (pointsCount < 2) {
            return;
        }

        areaPath.reset();
        areaPath.addPath(linePath);

        // Drops from the last point to the axis and runs back to the origin; close then joins the
        // first point, sealing the region under the curve.
        areaPath.lineTo(endX, this.origin.y);
        areaPath.lineTo(this.origin.x, this.origin.y);

        areaPath.close();

        if (fillDrawable != null) {
            // Saving and restoring the canvas keeps the clip from limiting whatever is drawn after
            // the fill.
            int saved = canvas.save();
            canvas.clipPath(areaPath);
            fillDrawable.setBounds((int) bounds.left,
                    (int) bounds.top,
                    (int) bounds.right,
                    (int) bounds.bottom);
            fillDrawable.draw(canvas);
            canvas.restoreToCount(saved);

        } else {
            canvas.drawPath(areaPath, areaPaint);
        }

        // Clearing the path lets the next draw rebuild it rather than append to the old curve.
        linePath.reset();

    }

    /**
     * Seconds since the series start, times xScale, offset from the left edge: 15 s after the
     * first timestamp at 13.33 px/s lands 200 px right of bounds.left.
     */
    private float toScreenX(List<TimePoint> points, int index) {
        TimePoint entry = points.get(index);
        return bounds.left + (entry.getTime().getTime() - data.getMinTime()) / 1000.0f * xScale;
    }

    /**
     * Values grow upward from the axis: value 50 at 2 px per unit sits 100 px above origin.y.
     */
    private float toScreenY(List<TimePoint> points, int index) {
        TimePoint entry = points.get(index);
        return origin.y - entry.getValue() * yScale;
    }


    public void setColor(int lineColor) {
        this.lineColor = lineColor;
        linePaint.setColor(this.lineColor);
    }

    public void setFillDrawable(Drawable fillDrawable) {
        this.fillDrawable = fillDrawable;
    }
}

// Stand-in for MPAndroidChart (not served; the code targets a 2016 v3.0.0 development snapshot): a line chart.
// Draws each ILineDataSet as a line (straight, or a horizontal cubic for HORIZONTAL_BEZIER) with circles at the
// points and an optional fill below it; the selected point gets crossing indicator lines.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Draws each data set as a path with an optional fill and point circles, and marks the highlighted
 * entry with crossing lines.
 */
public class LineChart extends BarLineChartBase<LineData> {
    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected float xPadding() {
        return 0;
    }

    @Override
    protected boolean rangeIncludesZero() {
        return false;
    }

    @Override
    protected void drawData(Canvas canvas) {
        RectF c = viewPortHandler.getContentRect();
        for (ILineDataSet set : mData.getDataSets()) {
            int n = set.getEntryCount();
            if (n == 0) {
                continue;
            }
            Path line = new Path();
            float prevX = 0;
            float prevY = 0;
            for (int i = 0; i < n; i++) {
                Entry e = set.getEntryForIndex(i);
                float x = px(e.getX());
                float y = py(e.getY(), set.getAxisDependency());
                if (i == 0) {
                    line.moveTo(x, y);
                } else if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                    float midX = (prevX + x) / 2f;
                    line.cubicTo(midX, prevY, midX, y, x, y);
                } else {
                    line.lineTo(x, y);
                }
                prevX = x;
                prevY = y;
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(prevX, c.bottom);
                fill.lineTo(px(set.getEntryForIndex(0).getX()), c.bottom);
                fill.close();
                Drawable drawable = set.getFillDrawable();
                if (drawable != null) {
                    int save = canvas.save();
                    canvas.clipPath(fill);
                    drawable.setBounds((int) c.left, (int) c.top, (int) c.right, (int) c.bottom);
                    drawable.draw(canvas);
                    canvas.restoreToCount(save);
                } else {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(set.getColor(0));
                    // This stub fills with the set's first line color at a fixed alpha of 85,
                    // whereas MPAndroidChart uses the set's fill color and fill alpha.
                    paint.setAlpha(85);
                    canvas.drawPath(fill, paint);
                    paint.setAlpha(255);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setPathEffect(null);
            paint.setColor(set.getColor(0));
            paint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(line, paint);

            float radius = dp(set.getCircleRadius());
            if (radius > 0) {
                paint.setStyle(Paint.Style.FILL);
                for (int i = 0; i < n; i++) {
                    Entry e = set.getEntryForIndex(i);
                    float x = px(e.getX());
                    float y = py(e.getY(), set.getAxisDependency());
                    paint.setColor(set.getCircleColor());
                    canvas.drawCircle(x, y, radius, paint);
                    // The hole is always white and is drawn whenever the radius is positive,
                    // whereas MPAndroidChart uses the set's hole color and circle flags.
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(x, y, radius / 2f, paint);
                }
            }
        }
    }

    @Override
    protected void drawHighlight(Canvas canvas, Entry e, int dataSetIndex) {
        ILineDataSet set = mData.getDataSets().get(dataSetIndex);
        if (!set.isDrawHighlightIndicatorsEnabled()) {
            return;
        }
        RectF c = viewPortHandler.getContentRect();
        float x = px(e.getX());
        float y = py(e.getY(), set.getAxisDependency());
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(null);
        paint.setStrokeWidth(dp(1));
        // The color and width are fixed in this stub, whereas MPAndroidChart takes the set's
        // highlight color and highlight line width.
        paint.setColor(Color.rgb(255, 150, 60));
        canvas.drawLine(x, c.top, x, c.bottom, paint);
        canvas.drawLine(c.left, y, c.right, y, paint);
    }

    @Override
    protected float valueTextY(IDataSet<? extends Entry> set, Entry e, float textHeight) {
        float radius = set instanceof ILineDataSet ? dp(((ILineDataSet) set).getCircleRadius()) : 0;
        return py(e.getY(), set.getAxisDependency()) - radius - dp(3);
    }
}

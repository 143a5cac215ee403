/*
 * Hosts a time chart: it builds the two axis renderers and the line renderer, lays them out inside
 * the padded view, and draws them in turn. Layout runs through refresh, which both setData and
 * size changes call. The axes compute their scale factors first, and those factors go to the line
 * renderer, so the line lands on the axis grid.
 */
package com.talvidex.lenwave.views.chart.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class TimeChartView extends View {

    private LineRenderer lineRenderer;

    private XAxisRenderer xAxisRenderer;
    private YAxisRenderer yAxisRenderer;

    private RectF plotBounds;
    private PointF origin;

    private TimeSeriesData data;

    public TimeChartView(Context context) {
        super(context);

        initRenderers(context);
    }

    public TimeChartView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initRenderers(context);
    }

    public TimeChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initRenderers(context);
    }

    /**
     * Each renderer needs the context; the x axis reads its unit string from resources while
     * drawing.
     */
    private void initRenderers(Context context) {
        lineRenderer = new LineRenderer();

        xAxisRenderer = new XAxisRenderer();
        yAxisRenderer = new YAxisRenderer();

        lineRenderer.attach(context);
        xAxisRenderer.attach(context);
        yAxisRenderer.attach(context);
    }

    public void setData(TimeSeriesData data) {
        this.data = data;
        refresh();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until data is set and a layout has produced bounds.
        if (data == null) {
            return;
        }

        if (plotBounds == null) {
            return;
        }

        // Axes go first so the line and its fill paint over the grid.
        xAxisRenderer.draw(canvas);
        yAxisRenderer.draw(canvas);
        lineRenderer.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Recomputing on each size change keeps the plot rectangle in step with the new width and
        // height.
        refresh();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void computeBounds() {
        // The plot sits 50 px in from each side and 80 px from top and bottom, beyond the padding,
        // leaving room for the axis labels drawn outside it.
        plotBounds = new RectF(
                getPaddingLeft() + 50,
                getPaddingTop() + 80,
                getWidth() - getPaddingRight() - 50,
                getHeight() - getPaddingBottom() - 80);

        origin = new PointF(plotBounds.left, plotBounds.top + plotBounds.height());

        // The axes must update before setLayout below, because the scales and end time passed to
        // the line come from them.
        xAxisRenderer.updateLayout(plotBounds, origin, data);
        yAxisRenderer.updateLayout(plotBounds, origin, data);

        lineRenderer.setLayout(plotBounds, origin, data, xAxisRenderer.getPixelsPerSecond(),
                yAxisRenderer.getPixelsPerUnit(), xAxisRenderer.getEndTime());
    }

    public void refresh() {
        computeBounds();
        postInvalidate();
    }

    public XAxisRenderer getXAxis() {
        return xAxisRenderer;
    }

    public YAxisRenderer getYAxis() {
        return yAxisRenderer;
    }

    public LineRenderer getLine() {
        return lineRenderer;
    }
}

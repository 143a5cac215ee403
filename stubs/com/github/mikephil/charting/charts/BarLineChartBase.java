// Stand-in for MPAndroidChart (not served; the code targets a 2016 v3.0.0 development snapshot): the part
// LineChart and BarChart share. A View that draws its data in a content area with X and Y axes, grid lines,
// value texts, legend and description; shows a horizontal window of the data (visible X range, moveViewTo..)
// that can be dragged; and selects the entry nearest a tap (listener + MarkerView). No zooming, no animation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {
    protected T mData;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Legend legend = new Legend();
    protected final ViewPortHandler viewPortHandler = new ViewPortHandler();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;

    private String description = "";
    private String noDataText = "No chart data available.";
    private String noDataTextDescription = "";
    /**
     * Grey by default in this stub; the library draws its no-data text in yellow-orange by
     * default.
     */
    private int noDataTextColor = Color.GRAY;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean drawMarkers = true;
    private boolean drawGridBackground = false;
    private boolean autoScaleMinMax = false;
    /** left, top, right, bottom in pixels, or null for offsets worked out from the labels. */
    private float[] viewPortOffsets;
    private float visibleXRangeMax = Float.NaN;
    private float visibleXRangeMin = Float.NaN;

    private MarkerView marker;
    private OnChartValueSelectedListener selectionListener;
    private OnChartGestureListener gestureListener;
    private ChartGesture lastGesture = ChartGesture.NONE;
    private Highlight highlight;
    private Entry highlightEntry;

    // Worked out from the data and settings by computeRanges().
    protected float xMin;
    protected float xMax;
    /** Width in x units of the window shown. */
    protected float visibleWidth;
    /** x value at the left edge of the content area. */
    protected float viewLeft = Float.NEGATIVE_INFINITY;
    private final float[] leftRange = new float[2];
    private final float[] rightRange = new float[2];

    public BarLineChartBase(Context context) {
        this(context, null);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(context, new Gestures());
    }

    // ---- settings called by the code ----

    public void setData(T data) {
        mData = data;
        highlight = null;
        highlightEntry = null;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    /** Removes all data sets from the data; the chart then shows its no-data text. */
    public void clearValues() {
        if (mData != null) {
            mData.clearValues();
        }
        highlight = null;
        highlightEntry = null;
        invalidate();
    }

    /** Redraws from the current data (ranges are worked out at each draw). */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    /** Text drawn at the bottom right of the content area; empty draws nothing. */
    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
        invalidate();
    }

    public void setNoDataTextColor(int color) {
        this.noDataTextColor = color;
        invalidate();
    }

    /** Second line under the no-data text. */
    public void setNoDataTextDescription(String text) {
        this.noDataTextDescription = text;
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    /** The stand-in does not fling the view after a drag; the code turns it off anyway. */
    public void setDragDecelerationEnabled(boolean enabled) {
    }

    /** The stand-in cannot zoom; the code turns zooming off anyway. */
    public void setScaleEnabled(boolean enabled) {
    }

    /** The stand-in cannot zoom; the code turns zooming off anyway. */
    public void setScaleXEnabled(boolean enabled) {
    }

    /** The stand-in cannot zoom; the code turns zooming off anyway. */
    public void setScaleYEnabled(boolean enabled) {
    }

    /** The stand-in cannot zoom; the code turns zooming off anyway. */
    public void setPinchZoom(boolean enabled) {
    }

    /** A light grey fill behind the content area. */
    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
        invalidate();
    }

    /** Y axes without a set minimum/maximum follow only the entries in the visible window. */
    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        this.autoScaleMinMax = enabled;
        invalidate();
    }

    /** Fixed offsets (pixels) of the content area from the view's edges. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        this.viewPortOffsets = new float[]{left, top, right, bottom};
        invalidate();
    }

    /** At most this many x units are shown; the rest is reached by dragging. */
    public void setVisibleXRangeMaximum(float maxXRange) {
        this.visibleXRangeMax = maxXRange;
        invalidate();
    }

    /** At least this many x units are shown (when the data spans that much). */
    public void setVisibleXRangeMinimum(float minXRange) {
        this.visibleXRangeMin = minXRange;
        invalidate();
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
        invalidate();
    }

    public void setDrawMarkers(boolean enabled) {
        this.drawMarkers = enabled;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.selectionListener = listener;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        this.gestureListener = listener;
    }

    /** Animations are not played: the chart is just redrawn. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    /** Animations are not played: the chart is just redrawn. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    /** Animations are not played: the chart is just redrawn. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    /** Puts the left edge of the window at xValue (as far as the data allows). */
    public void moveViewToX(float xValue) {
        viewLeft = xValue;
        invalidate();
    }

    /** Puts the left edge of the window at xValue; the whole Y range is always shown, so yValue changes nothing. */
    public void moveViewTo(float xValue, float yValue, YAxis.AxisDependency axis) {
        moveViewToX(xValue);
    }

    /** As moveViewTo, without the animation. */
    public void moveViewToAnimated(float xValue, float yValue, YAxis.AxisDependency axis, long duration) {
        moveViewTo(xValue, yValue, axis);
    }

    /** The x value at the right edge of the window. */
    public float getHighestVisibleX() {
        computeRanges();
        return Math.min(xMax, viewLeft + visibleWidth);
    }

    /** Selects the entry at x in the data set (the nearest within half a unit), or nothing, and tells the listener. */
    public void highlightValue(float x, int dataSetIndex) {
        Entry found = null;
        if (mData != null && dataSetIndex >= 0 && dataSetIndex < mData.getDataSets().size()) {
            IDataSet<? extends Entry> set = mData.getDataSets().get(dataSetIndex);
            float best = 0.5f;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float d = Math.abs(e.getX() - x);
                if (d <= best) {
                    best = d;
                    found = e;
                }
            }
        }
        select(found, dataSetIndex);
    }

    private void select(Entry e, int dataSetIndex) {
        if (e == null) {
            highlight = null;
            highlightEntry = null;
            if (selectionListener != null) {
                selectionListener.onNothingSelected();
            }
        } else {
            highlight = new Highlight(e.getX(), e.getY(), dataSetIndex);
            highlightEntry = e;
            if (selectionListener != null) {
                selectionListener.onValueSelected(e, highlight);
            }
        }
        invalidate();
    }

    // ---- what LineChart / BarChart add ----

    /** Extra x room on each side of the data (half a bar for bar charts). */
    protected abstract float xPadding();

    /** Whether a Y range worked out from the data always includes 0 (bars grow from 0). */
    protected abstract boolean rangeIncludesZero();

    /** Draws the data sets, clipped to the content area. */
    protected abstract void drawData(Canvas canvas);

    /** Marks the selected entry (clipped to the content area). */
    protected abstract void drawHighlight(Canvas canvas, Entry e, int dataSetIndex);

    /** Pixel y where the value text of e goes (its baseline). */
    protected abstract float valueTextY(IDataSet<? extends Entry> set, Entry e, float textHeight);

    // ---- ranges and pixel mapping ----

    protected boolean hasEntries() {
        return mData != null && mData.getEntryCount() > 0;
    }

    protected void computeRanges() {
        float dMin = Float.MAX_VALUE;
        float dMax = -Float.MAX_VALUE;
        if (mData != null) {
            for (IDataSet<? extends Entry> set : mData.getDataSets()) {
                for (int i = 0; i < set.getEntryCount(); i++) {
                    float x = set.getEntryForIndex(i).getX();
                    dMin = Math.min(dMin, x);
                    dMax = Math.max(dMax, x);
                }
            }
        }
        if (dMin > dMax) {
            dMin = 0;
            dMax = 0;
        }
        xMin = xAxis.getCustomMinimum() != null ? xAxis.getCustomMinimum() : dMin - xPadding();
        xMax = xAxis.getCustomMaximum() != null ? xAxis.getCustomMaximum() : dMax + xPadding();
        if (!(xMax > xMin)) {
            xMin -= 0.5f;
            xMax = xMin + 1f;
        }
        float total = xMax - xMin;
        visibleWidth = total;
        if (visibleWidth > visibleXRangeMax) {
            visibleWidth = visibleXRangeMax;
        }
        if (visibleWidth < visibleXRangeMin && visibleXRangeMin <= total) {
            visibleWidth = visibleXRangeMin;
        }
        viewLeft = Math.max(xMin, Math.min(viewLeft, xMax - visibleWidth));
        yRange(axisLeft, leftRange);
        yRange(axisRight, rightRange);
    }

    private void yRange(YAxis axis, float[] out) {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (int pass = 0; pass < 2 && min > max && mData != null; pass++) {
            // first the sets drawn against this axis; if there are none, all sets
            for (IDataSet<? extends Entry> set : mData.getDataSets()) {
                if (pass == 0 && set.getAxisDependency() != axis.getAxisDependency()) {
                    continue;
                }
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    if (autoScaleMinMax && (e.getX() < viewLeft || e.getX() > viewLeft + visibleWidth)) {
                        continue;
                    }
                    min = Math.min(min, e.getY());
                    max = Math.max(max, e.getY());
                }
            }
        }
        if (min > max) {
            min = 0;
            max = 1;
        }
        if (rangeIncludesZero()) {
            min = Math.min(min, 0);
            max = Math.max(max, 0);
        }
        float space = (max - min) > 0 ? (max - min) * 0.1f : Math.max(Math.abs(max), 1f) * 0.1f;
        out[0] = axis.getCustomMinimum() != null ? axis.getCustomMinimum()
                : (rangeIncludesZero() && min == 0 ? 0 : min - space);
        out[1] = axis.getCustomMaximum() != null ? axis.getCustomMaximum()
                : (rangeIncludesZero() && max == 0 ? 0 : max + space);
        if (!(out[1] > out[0])) {
            out[1] = out[0] + 1f;
        }
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    protected float px(float x) {
        RectF c = viewPortHandler.getContentRect();
        return c.left + (x - viewLeft) / visibleWidth * c.width();
    }

    protected float py(float y, YAxis.AxisDependency dependency) {
        float[] r = dependency == YAxis.AxisDependency.RIGHT ? rightRange : leftRange;
        RectF c = viewPortHandler.getContentRect();
        return c.bottom - (y - r[0]) / (r[1] - r[0]) * c.height();
    }

    protected boolean isVisibleX(float x) {
        return x >= viewLeft - visibleWidth * 0.01f && x <= viewLeft + visibleWidth * 1.01f;
    }

    private float maxLabelWidth(YAxis axis, float[] range) {
        paint.setTextSize(dp(axis.getTextSize()));
        float w = 0;
        for (float v : axis.computeLabels(range[0], range[1])) {
            w = Math.max(w, paint.measureText(axis.getFormattedLabel(v)));
        }
        return w;
    }

    private boolean legendShown() {
        if (!legend.isEnabled() || mData == null) {
            return false;
        }
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            if (set.getLabel() != null && set.getLabel().length() > 0) {
                return true;
            }
        }
        return false;
    }

    private void computeContentRect() {
        RectF c = viewPortHandler.getContentRect();
        if (viewPortOffsets != null) {
            c.set(viewPortOffsets[0], viewPortOffsets[1], getWidth() - viewPortOffsets[2],
                    getHeight() - viewPortOffsets[3]);
            return;
        }
        float left = axisLeft.isEnabled() ? maxLabelWidth(axisLeft, leftRange) + dp(8) : dp(10);
        float right = axisRight.isEnabled() ? maxLabelWidth(axisRight, rightRange) + dp(8) : dp(10);
        float bottom = dp(10);
        if (xAxis.isEnabled()) {
            paint.setTextSize(dp(xAxis.getTextSize()));
            bottom = paint.getFontSpacing() + dp(8);
        }
        if (legendShown()) {
            paint.setTextSize(dp(legend.getTextSize()));
            bottom += paint.getFontSpacing() + dp(6);
        }
        c.set(left, dp(10), getWidth() - right, getHeight() - bottom);
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasEntries()) {
            drawNoData(canvas);
            return;
        }
        computeRanges();
        computeContentRect();
        RectF c = viewPortHandler.getContentRect();
        if (c.width() <= 0 || c.height() <= 0) {
            return;
        }
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(c, paint);
        }
        float[] xLabels = xAxis.computeLabels(viewLeft, viewLeft + visibleWidth);
        drawGrid(canvas, xLabels);

        int save = canvas.save();
        canvas.clipRect(c);
        drawData(canvas);
        if (highlightEntry != null) {
            drawHighlight(canvas, highlightEntry, highlight.getDataSetIndex());
        }
        canvas.restoreToCount(save);

        drawAxes(canvas, xLabels);
        save = canvas.save();
        canvas.clipRect(c.left, 0, c.right, getHeight());
        drawValues(canvas);
        canvas.restoreToCount(save);
        drawLegendAndDescription(canvas);
        drawMarker(canvas);
    }

    private void drawNoData(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(noDataTextColor);
        paint.setTextSize(dp(12));
        paint.setTextAlign(Paint.Align.CENTER);
        float y = getHeight() / 2f;
        if (noDataText != null && noDataText.length() > 0) {
            canvas.drawText(noDataText, getWidth() / 2f, y, paint);
        }
        if (noDataTextDescription != null && noDataTextDescription.length() > 0) {
            canvas.drawText(noDataTextDescription, getWidth() / 2f, y + paint.getFontSpacing(), paint);
        }
    }

    private void linePaint(int color, float widthPx, float[] dash) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(widthPx);
        paint.setPathEffect(dash == null ? null
                : new DashPathEffect(new float[]{dp(dash[0]), dp(dash[1])}, dash[2]));
    }

    private void drawGrid(Canvas canvas, float[] xLabels) {
        RectF c = viewPortHandler.getContentRect();
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            linePaint(xAxis.getGridColor(), dp(1), xAxis.getGridDash());
            for (float v : xLabels) {
                canvas.drawLine(px(v), c.top, px(v), c.bottom, paint);
            }
        }
        YAxis[] axes = {axisLeft, axisRight};
        for (YAxis axis : axes) {
            if (!axis.isEnabled()) {
                continue;
            }
            float[] r = axis == axisLeft ? leftRange : rightRange;
            if (axis.isDrawGridLinesEnabled()) {
                linePaint(axis.getGridColor(), dp(1), axis.getGridDash());
                for (float v : axis.computeLabels(r[0], r[1])) {
                    float y = py(v, axis.getAxisDependency());
                    canvas.drawLine(c.left, y, c.right, y, paint);
                }
            }
            if (axis.isDrawZeroLineEnabled() && r[0] <= 0 && r[1] >= 0) {
                linePaint(axis.getZeroLineColor(), dp(1), null);
                float y = py(0, axis.getAxisDependency());
                canvas.drawLine(c.left, y, c.right, y, paint);
            }
        }
        paint.setPathEffect(null);
    }

    private void drawAxes(Canvas canvas, float[] xLabels) {
        RectF c = viewPortHandler.getContentRect();
        if (xAxis.isEnabled()) {
            linePaint(xAxis.getAxisLineColor(), dp(xAxis.getAxisLineWidth()), null);
            canvas.drawLine(c.left, c.bottom, c.right, c.bottom, paint);
            textPaint(xAxis.getTextColor(), xAxis.getTextSize(), Paint.Align.LEFT);
            // The X axis line and labels are always drawn along the bottom of the content area
            // here; the library puts the X labels at the top unless its position is changed.
            float baseline = c.bottom + dp(4) - paint.ascent();
            for (int i = 0; i < xLabels.length; i++) {
                String text = xAxis.getFormattedLabel(xLabels[i]);
                if (text == null || text.length() == 0) {
                    continue;
                }
                float w = paint.measureText(text);
                float left = px(xLabels[i]) - w / 2f;
                if (xAxis.isAvoidFirstLastClippingEnabled() && (i == 0 || i == xLabels.length - 1)) {
                    left = Math.max(c.left, Math.min(left, c.right - w));
                }
                canvas.drawText(text, left, baseline, paint);
            }
        }
        YAxis[] axes = {axisLeft, axisRight};
        for (YAxis axis : axes) {
            if (!axis.isEnabled()) {
                continue;
            }
            boolean left = axis == axisLeft;
            float[] r = left ? leftRange : rightRange;
            float x = left ? c.left : c.right;
            linePaint(axis.getAxisLineColor(), dp(axis.getAxisLineWidth()), null);
            canvas.drawLine(x, c.top, x, c.bottom, paint);
            textPaint(axis.getTextColor(), axis.getTextSize(), left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float textX = left ? x - dp(4) : x + dp(4);
            float centre = -(paint.ascent() + paint.descent()) / 2f;
            for (float v : axis.computeLabels(r[0], r[1])) {
                canvas.drawText(axis.getFormattedLabel(v), textX, py(v, axis.getAxisDependency()) + centre, paint);
            }
        }
    }

    private void textPaint(int color, float sizeDp, Paint.Align align) {
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);
        paint.setColor(color);
        paint.setTextSize(dp(sizeDp));
        paint.setTextAlign(align);
    }

    /**
     * Value texts are drawn for every visible entry here. The library skips them once the chart
     * holds more entries than its maximum visible count, which is 100 by default.
     */
    private void drawValues(Canvas canvas) {
        for (int s = 0; s < mData.getDataSets().size(); s++) {
            IDataSet<? extends Entry> set = mData.getDataSets().get(s);
            if (!set.isDrawValuesEnabled()) {
                continue;
            }
            textPaint(set.getValueTextColor(), set.getValueTextSize(), Paint.Align.CENTER);
            float textHeight = paint.descent() - paint.ascent();
            IValueFormatter formatter = set.getValueFormatter();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (!isVisibleX(e.getX())) {
                    continue;
                }
                String text = formatter != null
                        ? formatter.getFormattedValue(e.getY(), e, s, viewPortHandler)
                        : Utils.formatNumber(e.getY(), 1, true);
                if (text != null && text.length() > 0) {
                    canvas.drawText(text, px(e.getX()), valueTextY(set, e, textHeight), paint);
                }
            }
        }
    }

    private void drawLegendAndDescription(Canvas canvas) {
        RectF c = viewPortHandler.getContentRect();
        if (legendShown()) {
            textPaint(legend.getTextColor(), legend.getTextSize(), Paint.Align.LEFT);
            float baseline = getHeight() - dp(4) - paint.descent();
            float size = paint.getTextSize() * 0.8f;
            float x = c.left;
            for (IDataSet<? extends Entry> set : mData.getDataSets()) {
                String label = set.getLabel();
                if (label == null || label.length() == 0) {
                    continue;
                }
                // Any form other than NONE is drawn as a filled square here; the library draws
                // other forms, such as circles, in their own shapes.
                if (legend.getForm() != Legend.LegendForm.NONE) {
                    paint.setColor(set.getColor(0));
                    canvas.drawRect(x, baseline - size, x + size, baseline, paint);
                    x += size + dp(4);
                }
                paint.setColor(legend.getTextColor());
                canvas.drawText(label, x, baseline, paint);
                x += paint.measureText(label) + dp(12);
            }
        }
        if (description != null && description.length() > 0) {
            textPaint(Color.BLACK, 8f, Paint.Align.RIGHT);
            canvas.drawText(description, c.right - dp(4), c.bottom - dp(4), paint);
        }
    }

    private void drawMarker(Canvas canvas) {
        if (!drawMarkers || marker == null || highlightEntry == null || !isVisibleX(highlightEntry.getX())) {
            return;
        }
        IDataSet<? extends Entry> set = highlight.getDataSetIndex() < mData.getDataSets().size()
                ? mData.getDataSets().get(highlight.getDataSetIndex()) : null;
        YAxis.AxisDependency dependency = set == null ? YAxis.AxisDependency.LEFT : set.getAxisDependency();
        marker.refreshContent(highlightEntry, highlight);
        MPPointF offset = marker.getOffset();
        float x = px(highlightEntry.getX()) + offset.x;
        float y = py(highlightEntry.getY(), dependency) + offset.y;
        x = Math.max(0, Math.min(x, getWidth() - marker.getWidth()));
        y = Math.max(0, Math.min(y, getHeight() - marker.getHeight()));
        marker.draw(canvas, x, y);
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !hasEntries()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            lastGesture = ChartGesture.NONE;
            computeRanges();
            ViewParent parent = getParent();
            if (parent != null && dragEnabled && visibleWidth < xMax - xMin) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            if (gestureListener != null) {
                gestureListener.onChartGestureStart(event, lastGesture);
            }
        }
        gestureDetector.onTouchEvent(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (gestureListener != null) {
                gestureListener.onChartGestureEnd(event, lastGesture);
            }
        }
        return true;
    }

    /** Selects the visible entry whose x is nearest the touch (then the nearest in y), or nothing. */
    private void highlightTouch(float touchX, float touchY) {
        computeRanges();
        Entry best = null;
        int bestSet = -1;
        float bestDx = Float.MAX_VALUE;
        float bestDy = Float.MAX_VALUE;
        for (int s = 0; s < mData.getDataSets().size(); s++) {
            IDataSet<? extends Entry> set = mData.getDataSets().get(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (!isVisibleX(e.getX())) {
                    continue;
                }
                float dx = Math.abs(px(e.getX()) - touchX);
                float dy = Math.abs(py(e.getY(), set.getAxisDependency()) - touchY);
                if (dx < bestDx - 0.5f || (dx <= bestDx + 0.5f && dy < bestDy)) {
                    best = e;
                    bestSet = s;
                    bestDx = dx;
                    bestDy = dy;
                }
            }
        }
        select(best, bestSet);
    }

    private class Gestures extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            lastGesture = ChartGesture.SINGLE_TAP;
            if (gestureListener != null) {
                gestureListener.onChartSingleTapped(e);
            }
            // A tap selects the nearest entry however far away it is, and tapping the selected
            // entry selects it again. The library ignores entries beyond its maximum highlight
            // distance and clears the selection when the same entry is tapped a second time.
            highlightTouch(e.getX(), e.getY());
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            lastGesture = ChartGesture.DOUBLE_TAP;
            if (gestureListener != null) {
                gestureListener.onChartDoubleTapped(e);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            lastGesture = ChartGesture.LONG_PRESS;
            if (gestureListener != null) {
                gestureListener.onChartLongPressed(e);
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (lastGesture != ChartGesture.DRAG) {
                lastGesture = ChartGesture.FLING;
            }
            if (gestureListener != null) {
                gestureListener.onChartFling(e1, e2, velocityX, velocityY);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            float width = viewPortHandler.contentWidth();
            if (!dragEnabled || width <= 0) {
                return false;
            }
            lastGesture = ChartGesture.DRAG;
            viewLeft += distanceX / width * visibleWidth;
            computeRanges();
            if (gestureListener != null) {
                gestureListener.onChartTranslate(e2, -distanceX, -distanceY);
            }
            invalidate();
            return true;
        }
    }
}

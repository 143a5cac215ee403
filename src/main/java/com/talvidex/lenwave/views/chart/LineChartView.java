/*
 * Draws a horizontally scrollable smoothed line chart of a FloatSeries and keeps one point
 * selected under the horizontal centre of the view. Index 0 is the rightmost point and the last
 * index sits at the view centre when unscrolled. setData resets state, and the next onDraw lays
 * out the chart, because layout needs the view's size, then centres index 0. Drags call scrollBy
 * and select whichever point falls near the centre; on release the Scroller bounces back inside
 * the content, flings, or the scroll ends at once, and computeScroll applies each Scroller step
 * and re-selects the centred point. A listener hears of selection changes and of the end of
 * scrolling.
 */
package com.talvidex.lenwave.views.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

public class LineChartView extends View {

    /**
     * onSelectedChanged receives the new index only when it differs from the current one;
     * onScrollFinished fires when a drag ends without a fling, or when a Scroller animation
     * started while scrolling completes.
     */
    public static interface OnLineChartListener {
        public void onScrollFinished();

        public void onSelectedChanged(int index);
    }

    /**
     * These label and arrow sizes are raw pixels and, unlike the dimensions below, are not scaled
     * by screen density.
     */
    private static final int ARROW_HEIGHT = 8;
    /**
     * Milliseconds of smoothScrollTo animation per pixel of distance.
     */
    private static final float SCROLL_TIME_FACTOR = 3;
    private static final int MARGIN = 2;
    private static final float PADDING = 5.5f;
    private static final float MARKER_MARGIN_BOTTOM = 18.5f;

    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private int lineColor = 0xffffffff;
    private int pointColor = Color.parseColor("#54BDF9");
    private int markerColor = 0xffffffff;
    private int markerTextColor = Color.parseColor("#54BDF9");
    private int emptyTextColor = 0xffffffff;

    /**
     * Spacing, line width and point radius start in dp and are multiplied by density once in init;
     * their setters take pixels.
     */
    private float pointSpacing = 40f;
    private float lineWidth = 3;
    private float markerTextSize = 11.5f;

    private Paint linePaint;
    private Paint lineShadowPaint;
    private Paint outlinePaint;
    private Paint pointPaint;
    private Paint pointShadowPaint;
    private Paint pointFillPaint;
    private Paint markerPaint;
    private Paint textPaint;

    private Path linePath;
    private Path shadowPath;

    private RectF viewRect;
    private RectF contentRect;
    private FloatSeries data;
    /**
     * -1 means nothing is selected yet; otherwise it is an index into data.
     */
    private int selectedIndex = -1;
    private int pointRadius = 5;
    private LineStyle style = LineStyle.LongLine;
    /**
     * False until the first onDraw after setData has laid out the chart.
     */
    private boolean dataLoaded;
    private float lastTouchX;
    private float dragOffset = 0;
    /**
     * Screen x of the last data index; NaN until computeLayout runs.
     */
    private float centerX = Float.NaN;
    /**
     * Pixels per data unit on the y axis, set by computeLayout.
     */
    private float pixelsPerUnit = 0.0f;
    private Scroller scroller = null;
    private int pointerId;
    private OnLineChartListener listener;
    private boolean touching;
    private boolean scrolling;
    /**
     * 2 when the last drag moved the finger right, 1 otherwise.
     */
    private int scrollDirection;
    private String emptyText = "没有数据";
    private String tag = LineChartView.class.getSimpleName();

    public LineChartView(Context context) {
        super(context);
        init(context, null);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LineChartView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setAntiAlias(true);
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setStyle(Paint.Style.STROKE);

        lineShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lineShadowPaint.setAntiAlias(true);
        lineShadowPaint.setColor(Color.parseColor("#30909090"));
        lineShadowPaint.setStrokeWidth(lineWidth);
        lineShadowPaint.setStyle(Paint.Style.STROKE);
        lineShadowPaint.setShadowLayer(6.0f, 0.0f, 3.0f, Color.parseColor("#000000"));

        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setColor(0xffffffff);
        outlinePaint.setStrokeWidth(1);
        outlinePaint.setStyle(Paint.Style.STROKE);

        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointPaint.setAntiAlias(true);
        pointPaint.setColor(lineColor);
        pointPaint.setStyle(Paint.Style.FILL);

        pointShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointShadowPaint.setAntiAlias(true);
        pointShadowPaint.setColor(Color.parseColor("#20909090"));
        pointShadowPaint.setStyle(Paint.Style.FILL);
        pointShadowPaint.setShadowLayer(6.0f, 0.0f, 5.0f, Color.parseColor("#000000"));
        pointFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointFillPaint.setAntiAlias(true);
        pointFillPaint.setColor(pointColor);
        pointFillPaint.setStyle(Paint.Style.FILL);

        markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markerPaint.setAntiAlias(true);
        markerPaint.setColor(markerColor);
        markerPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setColor(markerTextColor);

        // pointRadius is an int, so the compound multiply truncates, e.g. 5 at density 1.5 becomes
        // 7.
        float density = context.getResources().getDisplayMetrics().density;
        lineWidth *= density;
        pointRadius *= density;
        pointSpacing *= density;
        markerTextSize *= density;

        linePath = new Path();
        shadowPath = new Path();

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        // The Scroller drives both animated selection and flings; computeScroll reads it on each
        // frame.
        scroller = new Scroller(context);

        // A software layer is used so the shadow layers on the line and point shadow paints are
        // rendered, since hardware-accelerated canvases skip them for non-text drawing on many API
        // levels.
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(LAYER_TYPE_SOFTWARE, linePaint);
        }
    }

    private boolean isEmpty() {
        return (data == null || data.size() == 0);
    }

    /**
     * Resets the selection and cached paths and clears dataLoaded, so the next onDraw recomputes
     * layout and re-selects index 0; an empty series also returns the scroll to the origin so the
     * empty message is drawn in view.
     */
    public void setData(FloatSeries data) {
        this.data = data;
        selectedIndex = -1;
        linePath.reset();
        shadowPath.reset();
        dataLoaded = false;
        if (isEmpty()) {
            scrollTo(0, 0);
        }

        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (data == null || data.size() == 0) {
            drawEmpty(canvas);
            return;
        }

        // Layout waits for the first draw because it needs getWidth and getHeight, and it must
        // precede setSelectedIndex, which positions by getXForIndex and therefore reads centerX.
        if (dataLoaded == false) {
            computeLayout();
            setSelectedIndex(0, false);
        }

        dataLoaded = true;

        drawLine(canvas);
        drawPoints(canvas);

        if (selectedIndex == -1) {
            setSelectedIndex(0, false);
        }
        drawSelectedPoint(canvas);
        drawSelectedLabel(canvas);
    }

    /**
     * Centres the empty text horizontally using its summed glyph widths; the vertical value is
     * used as the text baseline.
     */
    private void drawEmpty(Canvas canvas) {
        textPaint.setTextSize(markerTextSize);
        textPaint.setColor(emptyTextColor);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        int textHeight = (int) Math.ceil(metrics.descent - metrics.top);
        int textWidth = (int) measureText(emptyText);
        int left = (getWidth() - textWidth) / 2;
        int bottom = (getHeight() - textHeight) / 2;
        canvas.drawText(emptyText, left, bottom, textPaint);
    }
    /**
     * The content width is the view width plus one spacing per gap. For example, width 400 with 5
     * points and spacing 40 gives 560, so the maximum scroll is 160, which brings index 0 to the
     * centre.
     */
    private void computeLayout() {
        // centre of the view and vertical scale for the values
        float height = getHeight() - (getPaddingTop() + getPaddingBottom());
        float width = getWidth();
        float centerX = width / 2;
        float pixelsPerUnit = 0;

        // y Axis
        if (data.size() == 1 || data.getMax() == data.getMin()) {
            pixelsPerUnit = height / (height * 2);
        } else {
            // Otherwise the value range fills the padded height, with max at the top and min at
            // the bottom.
            pixelsPerUnit = height / (data.getMax() - data.getMin());
        }

        this.centerX = centerX;
        this.pixelsPerUnit = pixelsPerUnit;

        this.viewRect = new RectF(0, 0, width, height);
        this.contentRect = new RectF(0, 0, width + (this.data.size() - 1) * this.pointSpacing, height);
    }

    public float getLineWidth() {
        return lineWidth;
    }

    /**
     * Takes pixels and is read on the next draw; this setter does not invalidate the view.
     */
    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    /**
     * Applied to the label box and arrow on the next draw.
     */
    public void setMakerColor(int markerColor) {
        this.markerColor = markerColor;
    }

    /**
     * Size in pixels, applied the next time the label is drawn.
     */
    public void setMakerFontSize(float size) {
        this.markerTextSize = size;
    }

    public void setMakerFontColor(int makerFontColor) {
        this.markerTextColor = makerFontColor;
    }

    /**
     * Takes pixels, unlike the dp default that init scales.
     */
    public void setPointRadius(int radius) {
        this.pointRadius = radius;
    }

    /**
     * Joins consecutive points with cubic curves whose two control points sit at the horizontal
     * midpoint, at the first and second y. This gives each point a flat tangent while the line
     * still passes through every value; e.g. from (0,10) to (40,30) the controls are (20,10) and
     * (20,30). A copy 2 px lower is stroked first with a blurred shadow, so the line lies on top
     * of it.
     */
    private void drawLine(Canvas canvas) {
        int len = this.data.size();
        linePath.reset();
        shadowPath.reset();
        linePaint.setStrokeWidth(this.lineWidth);
        lineShadowPaint.setStrokeWidth(this.lineWidth);
        linePaint.setColor(lineColor);
        // With fewer than two points no segment is added and the paths stay empty.
        for (int i = 0; i < len - 1; i++) {
            float x1 = this.getXForIndex(i);
            float y1 = this.getYForValue(i);
            float x2 = this.getXForIndex(i + 1);
            float y2 = this.getYForValue(i + 1);
            if (i == 0) {
                linePath.moveTo(x1, y1);
                shadowPath.moveTo(x1, y1 + 2);
            }
            linePath.cubicTo(x1 + (x2 - x1) / 2, y1, x1 + (x2 - x1) / 2, y2, x2, y2);
            shadowPath.cubicTo(x1 + (x2 - x1) / 2, y1 + 2, x1 + (x2 - x1) / 2, y2 + 2, x2, y2 + 2);
        }
        canvas.drawPath(shadowPath, lineShadowPaint);
        canvas.drawPath(linePath, linePaint);
        linePath.reset();
        shadowPath.reset();
    }

    /**
     * Each point is three circles: a shadow 2 px lower, a disc in the line colour, and an inner
     * disc lineWidth smaller that hollows the disc into a ring.
     */
    private void drawPoints(Canvas canvas) {
        int len = this.data.size();
        float cx, cy;
        int radius = this.pointRadius;
        pointPaint.setColor(lineColor);

        // The inner disc takes the background colour when the background is a plain colour;
        // otherwise it keeps pointColor.
        if (this.getBackground() instanceof ColorDrawable) {
            ColorDrawable background = (ColorDrawable)this.getBackground();
            pointFillPaint.setColor(background.getColor());
        }

        for (int i = 0; i < len; i++) {
            cx = this.getXForIndex(i);
            cy = this.getYForValue(i);
            canvas.drawCircle(cx, cy + 2, radius, pointShadowPaint);
            canvas.drawCircle(cx, cy, radius, pointPaint);
            canvas.drawCircle(cx, cy, radius - this.lineWidth, pointFillPaint);
        }
    }

    /**
     * A solid disc 3 px larger than the ring covers it, so the selected point reads as filled.
     */
    private void drawSelectedPoint(Canvas canvas) {
        int radius = this.pointRadius + 3;
        float cx = this.getXForIndex(selectedIndex);
        float cy = this.getYForValue(selectedIndex);
        canvas.drawCircle(cx, cy, radius, pointPaint);
    }
    /**
     * Draws the selected value, truncated to an int, in a rounded box above the point, with an
     * arrow pointing down at it.
     */
    private void drawSelectedLabel(Canvas canvas) {
        float cx = this.getXForIndex(selectedIndex);
        float cy = this.getYForValue(selectedIndex);
        String text = "" + (int) data.get(selectedIndex);
        markerPaint.setColor(markerColor);

        // prepare background geometry
        textPaint.setTextSize(markerTextSize);
        textPaint.setColor(markerTextColor);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        int textHeight = (int) Math.ceil(metrics.descent - metrics.top);
        int textWidth = (int) measureText(text);
        float textWidthHalf = textWidth / 2f;
        float left = cx - textWidthHalf - PADDING;
        // The box bottom sits MARKER_MARGIN_BOTTOM, half the radius and MARGIN above the point
        // centre, e.g. cy 100 and radius 10 give 100 - 18.5 - 5 - 2 = 74.5, and the box is exactly
        // textHeight tall.
        float top = cy - textHeight - MARKER_MARGIN_BOTTOM - pointRadius / 2f - MARGIN;
        float right = cx + textWidthHalf + PADDING;
        float bottom = cy - MARKER_MARGIN_BOTTOM - pointRadius / 2f - MARGIN;

        // prepare the arrow below the label box
        Path markerPath = new Path();
        // The triangle starts 1 px inside the box, so its base overlaps the box edge, and its tip
        // lies ARROW_HEIGHT below the box.
        markerPath.moveTo(cx - 5, bottom - 1);
        markerPath.lineTo(cx + 5, bottom - 1);
        markerPath.lineTo(cx, bottom + ARROW_HEIGHT);
        markerPath.close();

        // draw background
        RectF rect = new RectF(left, top, right, bottom);
        canvas.drawRoundRect(rect, 8, 8, markerPaint);
        // Because the box height equals textHeight, the baseline works out to top + textHeight -
        // 8, and the text starts PADDING in from the left edge.
        canvas.drawText(text,
                left + (right - left - textWidth) / 2f,
                top + (bottom - top - textHeight) / 2f + textHeight - 8,
                textPaint);

        // draw marker arrow
        canvas.drawPath(markerPath, markerPaint);
    }

    /**
     * Sums the per-character advances from getTextWidths; both the label and the empty message are
     * measured this way.
     */
    private float measureText(String text) {
        float[] widths = new float[text.length()];
        textPaint.getTextWidths(text, widths);
        float tw = 0;
        for (int i = 0; i < widths.length; i++) {
            tw += widths[i];
        }
        return tw;
    }

    /**
     * Lower indices lie further right, one spacing each, e.g. with 5 points and centerX 200, index
     * 4 is at 200 and index 0 at 360 in content coordinates.
     */
    private float getXForIndex(int index) {
        return this.centerX + (this.data.size() - 1 - index) * this.pointSpacing;
    }

    /**
     * Y is measured down from the top padding, so max lands at paddingTop and min lands the
     * content height below it; a lone point sits at half height.
     */
    private float getYForValue(int index) {
        if (data.size() == 1) {
            return contentRect.height()/2 + getPaddingTop();
        }
        return this.contentRect.height() - this.pixelsPerUnit * (this.data.get(index) - data.getMin()) + getPaddingTop();
    }

    /**
     * Clamps the index to the series (e.g. -3 becomes 0, and 99 on 5 points becomes 4), then
     * scrolls so that point lies under the view's centre.
     */
    public void setSelectedIndex(int index, boolean animate) {
        if (isEmpty() == true) {
            return;
        }

        if (index < 0) {
            index = 0;
        } else if (index >= this.data.size()) {
            index = this.data.size() - 1;
        }

        float halfWidth = this.getWidth() / 2.0f;
        float x = this.getXForIndex(index);

        // The animated path only starts the Scroller; selectedIndex and the listener are updated
        // frame by frame in computeScroll through selectIndexAtOffset.
        if (animate) {
            this.smoothScrollTo((int)(x - halfWidth), 0);
        } else {
            // The immediate path applies the selection now and notifies only on a change.
            this.scrollTo((int)(x - halfWidth), 0);
            if (this.selectedIndex != index) {
                this.selectedIndex = index;

                if (this.listener != null) {
                    this.listener.onSelectedChanged(index);
                }
            }
        }

        this.postInvalidate();
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public boolean isScrolling() {
        return this.scrolling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before the first layout there is nothing to scroll, so touches fall through to default
        // handling.
        if (contentRect == null) {
            return super.onTouchEvent(event);
        }

        final int action = event.getAction();
        switch (action) {
            // DOWN is always consumed so that MOVE and UP keep arriving; the touching flag gates
            // those two.
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                trackVelocity(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touching) {
                    onTouchMove(event);
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (touching) {
                    onTouchUp(event);
                    releaseVelocityTracker();
                    return true;
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    private void onTouchDown(MotionEvent event) {
        // Stops any running fling or smooth scroll, so the finger takes over from the current
        // position.
        scroller.forceFinished(true);
        touching = true;
        scrolling = false;
        lastTouchX = event.getX();
        pointerId = event.getPointerId(0);
    }

    private void onTouchUp(MotionEvent event) {
        touching = false;

        // Velocity in pixels per second, capped at the system maximum.
        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
        int initialVelocity = (int) velocityTracker.getXVelocity(pointerId);

        // if started off beyond boundaries bounce back
        int scrollX = this.getScrollX();
        // scrollBy during a drag is not clamped, so on release the view may sit past either end;
        // it then animates back to the nearer bound, and computeScroll reports the finish.
        int maxScrollX = (int)this.contentRect.width() - this.getWidth();
        if (scrollX > maxScrollX) {
            scroller.startScroll(scrollX, 0, maxScrollX - scrollX, 0);
        } else if (scrollX < 0) {
            scroller.startScroll(scrollX, 0, -scrollX, 0);
        } else {
            // The velocity is negated because a finger moving right has positive velocity but must
            // decrease scrollX.
            if (!fling(-initialVelocity)) {
                scrolling = false;

                // notify finished moving
                if (listener != null) {
                    listener.onScrollFinished();
                }

                return;
            }
        }

        pointerId = -1;
        this.postInvalidate();
    }

    private void onTouchMove(MotionEvent event) {
        // Relies on the tracker obtained on DOWN; the touching guard in onTouchEvent keeps MOVE
        // from reaching here without one.
        velocityTracker.addMovement(event);

        scrolling = true;

        final float x = event.getX();
        // A finger moving left gives a positive dx, which raises scrollX and moves the view toward
        // index 0.
        final int dx = (int) (lastTouchX - x);

        this.scrollBy(dx, 0);

        scrollDirection = dx < 0 ? 2 : 1;
        // Runs before lastTouchX is updated, because updateSelectionFromDrag reads the previous x.
        updateSelectionFromDrag(event);

        lastTouchX = x;
        this.postInvalidate();
    }

    /**
     * Looks for a point within a third of a spacing either side of the centre, in content
     * coordinates. The window is narrower than one spacing, so at most one point matches, and
     * between points the selection stays unchanged. E.g. width 400, scrollX 160 and spacing 40
     * give a window of 346.7 to 373.3, which holds index 0 at 360.
     */
    private void updateSelectionFromDrag(MotionEvent event) {
        float x = getWidth() / 2.0f + this.getScrollX();
        RectF r = new RectF(x - this.pointSpacing / 3, 0, x + this.pointSpacing / 3, this.getHeight());

        float dx = event.getX() - lastTouchX;
        dragOffset += dx;

        if (dragOffset < 0) {
            dragOffset = 0;
        }

        int index = -1;
        for (int i = 0; !isEmpty() && i < this.data.size(); i++) {
            float px = getXForIndex(i);
            if (r.contains(px, 0)) {
                index = i;
            }
        }

        if (index >= 0 && this.selectedIndex != index) {
            this.selectedIndex = index;

            if (this.listener != null) {
                this.listener.onSelectedChanged(index);
            }
        }
    }

    /**
     * Uses the same centre-window lookup as drags, but for a Scroller offset; computeScroll calls
     * it on each frame.
     */
    private void selectIndexAtOffset(int offsetX) {
        float x = getWidth() / 2.0f + offsetX;
        RectF r = new RectF(x - this.pointSpacing / 3, 0, x + this.pointSpacing / 3, this.getHeight());

        int index = -1;
        for (int i = 0; i < this.data.size(); i++) {
            float px = getXForIndex(i);
            if (r.contains(px, 0)) {
                index = i;
            }
        }

        if (index >= 0 && this.selectedIndex != index) {
            this.selectedIndex = index;

            if (this.listener != null) {
                this.listener.onSelectedChanged(index);
            }
        }
    }

    /**
     * Starts a fresh sample set on each DOWN, reusing the tracker if one is still held.
     */
    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(event);
    }

    /**
     * The tracker is returned after each UP or CANCEL, and the next DOWN obtains a new one.
     */
    private void releaseVelocityTracker() {
        velocityTracker.recycle();
        velocityTracker = null;
    }

    /**
     * The duration grows with distance at 3 ms per pixel, e.g. 120 px takes 360 ms; setting
     * scrolling lets computeScroll fire onScrollFinished when the animation ends.
     */
    private void smoothScrollTo(int left, int top) {
        final int sx = this.getScrollX();
        final int dx = left - sx;
        final int sy = this.getScrollY();
        final int dy = top - sy;
        scrolling = true;
        scroller.startScroll(sx, sy, dx, dy, Math.abs((int)(SCROLL_TIME_FACTOR * dx)));
        this.postInvalidate();
    }

    @Override
    public void computeScroll() {
        // Each step applies the Scroller's position and re-selects the centred point, and
        // postInvalidate keeps frames coming until the Scroller finishes.
        if (scroller.computeScrollOffset()) {
            int scrollX = scroller.getCurrX();
            int scrollY = scroller.getCurrY();
            scrollTo(scrollX, scrollY);

            if (isEmpty() == false) {
                selectIndexAtOffset(scrollX);
            }else {
                scrollTo(0, 0);
            }

            postInvalidate();

            // Clearing scrolling makes onScrollFinished fire only once per animation.
            if (scroller.isFinished() && scrolling == true) {
                scrolling = false;

                // notify finished moving
                if (listener != null) {
                    listener.onScrollFinished();
                }
            }
        }

        super.computeScroll();
    }

    /**
     * Flings only when the speed reaches the system minimum and the content is wider than the
     * view, bounded to 0..maxScrollX; false tells onTouchUp to report the scroll finished at once.
     */
    private boolean fling(int velocityX) {
        int scrollX = this.getScrollX();
        int maxScrollX = (int)this.contentRect.width() - this.getWidth();
        if (Math.abs(velocityX) >= this.minFlingVelocity && maxScrollX > 0) {
            scroller.fling(scrollX, 0, velocityX, 0, 0, maxScrollX, 0, 0);
            return true;
        }
        return false;
    }

    /**
     * Reads contentRect and data, so a series must have been set and drawn once. The scroll is
     * shifted by the change in content width and floored at 0; e.g. 11 points going from 40 to 15
     * dp at density 1 shrink the content by 250 px. The final setSelectedIndex then recentres the
     * selected point, or index 0 if none is selected.
     */
    public void setStyle(LineStyle style) {
        float density = this.getContext().getResources().getDisplayMetrics().density;
        if (style == LineStyle.LongLine) {
            this.pointSpacing = 40f * density;
            this.lineWidth = 3 * density;
            this.pointRadius = (int)(5f * density);
        } else {
            this.pointSpacing = 15f * density;
            this.lineWidth = 1.5f * density;
            this.pointRadius = (int)(5f * density);
        }

        this.style = style;
        float oldWidth = this.contentRect.width();
        this.computeLayout();
        float newWidth = this.contentRect.width();
        float dx = newWidth - oldWidth;
        this.scroller.setFinalX(Math.max(0, (int)(this.scroller.getCurrX() + dx)));
        this.scrollTo(Math.max(0, (int)(this.scroller.getCurrX() + dx)), 0);
        this.setSelectedIndex(selectedIndex, false);
    }

    public LineStyle getStyle() {
        return style;
    }

    public void setOnLineChartListener(OnLineChartListener listener) {
        this.listener = listener;
    }
}

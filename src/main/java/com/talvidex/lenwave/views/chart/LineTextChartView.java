/*
 * Draws a horizontally scrollable row of rounded boxes, one per label of a StringSeries, with each
 * label centred in its box and the box nearest the view's centre filled as the selection. Geometry
 * is computed by updateLayout on the first onDraw that has data. setSelectedIndex, touch handling
 * and setStyle all read originX, contentRect and itemSpacing from that layout. On release, a drag
 * snaps back into range, flings through the Scroller or ends at once, and computeScroll moves the
 * selection while an animation runs. OnLineChartListener hears about selection changes and the end
 * of scrolling.
 */
package com.talvidex.lenwave.views.chart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.talvidex.lenwave.core.util.DensityUtils;

/**
 * Item 0 sits at the right end of the content and the last item at the left. The scroll range
 * 0..(n-1)*itemSpacing therefore runs from the last item centred to item 0 centred.
 */
public class LineTextChartView extends View {

    //线的颜色
    private int lineColor = Color.parseColor("#54BDF9");
    //选中左显示颜色
    private int selectedColor = Color.parseColor("#54BDF9");
    //点的颜色
    private int markerColor = Color.WHITE;
    //值
    private int valueTextColor = Color.parseColor("#54BDF9");

    //分割X轴的单位
    private float itemSpacing = 25;
    //线的宽度
    private float lineWidth = 1;
    //字体大小
    private float markerFontSize = 13;
    //选中的位置
    private int selectedIndex = -1;
    /**
     * Like itemSpacing, lineWidth and markerFontSize, this is given in dp and scaled by density
     * once in initPaints. The setters take pixels as given.
     */
    private int pointRadius = 5;

    private android.graphics.Paint borderPaint;

    private LineStyle style = LineStyle.LongLine;
    private float dragDistance = 0;
    private int scrollDirection;
    private Paint linePaint;
    private Paint guidePaint;
    private Paint selectedPaint;
    private Paint markerFillPaint;
    private Paint markerTextPaint;

    private StringSeries data;
    private Path linePath;

    /**
     * False until the first onDraw with data. Before then relayout does nothing, and setData never
     * clears this flag.
     */
    private boolean initialized;
    /**
     * Screen x of the last item: half the view width after updateLayout, NaN before it.
     */
    private float originX = Float.NaN;

    private VelocityTracker velocityTracker;

    private float valueScale = 0;
    private RectF viewRect;
    /**
     * Width minus the view width gives the maximum scrollX. It stays null until the first layout,
     * and onTouchEvent ignores touches while it is null.
     */
    private RectF contentRect;

    private boolean dragging;
    private int pointerId;
    private float lastTouchX;

    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;

    private Scroller scroller = null;

    /**
     * True during a drag or a started animation. It is cleared when onScrollFinished is reported,
     * so each scroll reports once.
     */
    private boolean scrolling;
    private OnLineChartListener listener;
    private String tag = LineTextChartView.class.getSimpleName();

    /**
     * Field initializers run after the View super constructor, so getContext() already returns the
     * constructor's context here.
     */
    private int boxHalfWidth = DensityUtils.dip2px(getContext(),20);
    private int boxInset = DensityUtils.dip2px(getContext(),10);
    private Paint valuePaint;

    private void initPaints(Context context,AttributeSet attrs) {
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setAntiAlias(true);
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setStyle(Paint.Style.STROKE);

        guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        guidePaint.setAntiAlias(true);
        guidePaint.setColor(Color.WHITE);
        guidePaint.setStrokeWidth(1);
        guidePaint.setStyle(Paint.Style.STROKE);

        borderPaint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(lineColor);
        borderPaint.setStyle(android.graphics.Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4);

        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setAntiAlias(true);
        selectedPaint.setColor(selectedColor);
        selectedPaint.setStyle(Paint.Style.FILL);

        markerFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markerFillPaint.setAntiAlias(true);
        markerFillPaint.setColor(markerColor);
        markerFillPaint.setStyle(Paint.Style.FILL);

        markerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markerTextPaint.setAntiAlias(true);
        markerTextPaint.setColor(markerColor);

        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setAntiAlias(true);
        valuePaint.setColor(valueTextColor);

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float density = metrics.density;

        // Example: at density 2, the 25dp spacing becomes 50 px and the 13dp font becomes 26 px.
        lineWidth = lineWidth * density;
        pointRadius = (int) (pointRadius * density);
        itemSpacing = itemSpacing * density;
        markerFontSize = markerFontSize * density;
        linePath = new Path();

        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        scroller = new Scroller(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, linePaint);
        }
    }

    public LineTextChartView(Context context) {
        super(context);
        initPaints(context, null);
    }


    public LineTextChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context, attrs);
    }


    public LineTextChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context, attrs);
    }

    /**
     * Set the linechart data
     */
    public void setData(StringSeries data) {
        // Sets selection to -1 so the next onDraw selects item 0 and centres it. initialized stays
        // true, so geometry for a series of a different length is recomputed only by relayout.
        this.data = data;
        this.selectedIndex = -1;
        this.linePath.reset();
        postInvalidate();
    }
    /**
     * Recomputes geometry from the current size and data, then re-centres on the selection without
     * animation. Before the first layout it does nothing.
     */
    public void relayout() {
        if (!this.initialized) {
            return;
        }
        updateLayout();
        setSelectedIndex(selectedIndex, false);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is laid out or drawn without data, so every later step may assume size() >= 1.
        if (this.data == null || this.data.size() == 0) {
            return;
        }
        if (!initialized) {
            // Geometry needs the measured getWidth and getHeight. Selecting 0 scrolls to the right
            // end and posts another frame.
            updateLayout();
            setSelectedIndex(0, false);
        }
        initialized = true;
        // Later passes paint over earlier ones, so the selected fill covers its box and the marker
        // text lands on top of that fill.
        drawLine(canvas);
        drawBoxes(canvas);
        if(selectedIndex==-1){
            setSelectedIndex(0,false);
        }
        drawSelectedBox(canvas);
        drawValues(canvas);
        drawMarker(canvas);
    }

    private void updateLayout() {
        final float maxH = (getHeight() - (getPaddingTop() + getPaddingBottom()));
        float width = getWidth();
        float centerX = width / 2.f;
        valueScale = maxH / (data.size() == 1 ? 2 * maxH : (data.getMax() - data.getMin()));
        originX = centerX;
        viewRect = new RectF(0, 0, width, maxH);
        // Example: width 1000, n 5 and spacing 50 give a content width of 1200, so scrollX ranges
        // over 0..200.
        contentRect = new RectF(0, 0, width + (this.data.size() - 1) * itemSpacing, maxH);
    }

    public float getLineWidth() {
        return this.lineWidth;
    }
    /**
     * Width and colour setters request no redraw; drawLine reads both fields on the next frame.
     */
    public void setLineWidth(float width) {
        lineWidth = width;
    }
    public void setLineColor(int color) {
        lineColor = color;
    }

    /**
     * This colour is copied into markerFillPaint only inside drawMarker, which runs after
     * drawBoxes, so box interiors change one frame later.
     */
    public void setMakerColor(int color) {
        markerColor = color;
    }

    public void setMakerFontSize(float size) {
        markerFontSize = size;
    }

    public void setMakerFontColor(int color) {
        valueTextColor = color;
    }
    public void setPointRadius(int radius) {
        pointRadius = radius;
    }
    /**
     * Joins the centres of consecutive items. Every item has the same y, so the result is one
     * horizontal line under the boxes; with a single item the path stays empty.
     */
    private void drawLine(Canvas canvas) {
        final int n = data.size();

        this.linePath.reset();
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setColor(lineColor);
        for (int i = 0; i < n - 1; i++) {
            float p1x = getPointX(i);
            float p1y = getPointY(i);
            float p2x = getPointX(i + 1);
            float p2y = getPointY(i + 1);
            if (i == 0) {
                linePath.moveTo(p1x, p1y);
            }
            this.linePath.lineTo(p2x, p2y);
        }
        canvas.drawPath(linePath, linePaint);
        linePath.reset();
    }

    private void drawBoxes(Canvas canvas) {
        float r = pointRadius;
        borderPaint.setColor(lineColor);
        for (int i = 0; i < data.size(); i++) {
            float px = getPointX(i);
            float py = getPointY(i);
            // The bottom is py*2 - boxInset, which centres the box vertically when there is no
            // padding. Example: height 200 and inset 20 give a box from 20 to 180.
            android.graphics.RectF rectF = new android.graphics.RectF(px-boxHalfWidth, boxInset, px+boxHalfWidth, py*2-boxInset);
            canvas.drawRoundRect(rectF, r, r, borderPaint);
            android.graphics.RectF rectFIn = new android.graphics.RectF(px-boxHalfWidth+3, boxInset+3, px+boxHalfWidth-3, py*2-boxInset-3);
            canvas.drawRoundRect(rectFIn, r, r, markerFillPaint);
        }
    }


    /**
     * Fills the selected item's whole outer rectangle, covering the border and interior that
     * drawBoxes drew.
     */
    private void drawSelectedBox(Canvas canvas) {
        float r = pointRadius+0;
        float px = getPointX(selectedIndex);
        float py = getPointY(selectedIndex);
        android.graphics.RectF rectF = new android.graphics.RectF(px-boxHalfWidth, boxInset, px+boxHalfWidth, py*2-boxInset);
        canvas.drawRoundRect(rectF, r, r, selectedPaint);
    }

    /**
     * Redraws the selected label in markerColor over the selected fill, centred the same way as in
     * drawValues.
     */
    private void drawMarker(Canvas canvas) {
        float px = getPointX(selectedIndex);
        float py = getPointY(selectedIndex);

        String value = data.get(selectedIndex);

        markerFillPaint.setColor(markerColor);
        markerTextPaint.setTextSize(markerFontSize);
        markerTextPaint.setColor(markerColor);


        Paint.FontMetrics fm = markerTextPaint.getFontMetrics();
        //值需要考虑top和bottom的距离
        int height =(int)Math.ceil(fm.descent- fm.top);
        int textWidth = (int)measureText(value);
        float boxLeft = px - boxHalfWidth;
        float boxTop = boxInset ;
        float boxRight = px + boxHalfWidth;
        float boxBottom = py*2 - boxInset;
        // Centres the text horizontally; y is the baseline that centres a block of height
        // descent-top, then raised 12 px. Example: a box from 20 to 180 with height 30 gives y
        // 115, drawn at 103.
        float x = boxLeft + (boxRight - boxLeft - textWidth)/2;
        float y = boxTop + (boxBottom - boxTop - height)/2 + height;
        canvas.drawText(value, x, y-12, markerTextPaint);
    }

    /**
     * Sums the per-character advances from markerTextPaint at its current text size. An empty
     * string gives 0.
     */
    private float measureText(String value){
        float[] widths = new float[value.length()];
        markerTextPaint.getTextWidths(value, widths);
        float width = 0f;
        for (int i = 0; i < widths.length; ++i) {
            width += widths[i];
        }
        return width;
    }

    // Items are laid out right to left; the last one sits at originX.
    private float getPointX(int index) {
        // Example: with n 5, originX 500 and spacing 50, item 0 is at 700 and item 4 at 500.
        return originX + (data.size() - 1 - index)*itemSpacing;
    }

    private float getPointY(int index) {
        // Same for every index: half the content height plus the top padding.
        return contentRect.height() / 2 + getPaddingTop();
    }


    /**
     * Clamps index into the series, then scrolls that item to the view centre; with width 1000 and
     * the item at 700, scrollX becomes 200. The smooth path only starts an animation, and
     * computeScroll updates the selection as it runs. The immediate path notifies the listener
     * only on a change.
     */
    public void setSelectedIndex(int index, boolean smooth) {
        if (index < 0) {
            index = 0;
        } else if (index >= data.size()) {
            index = data.size() - 1;
        }
        float vx = getWidth() / 2.f;
        float ex = getPointX(index);
        if (smooth) {
            smoothScrollTo((int) (ex - vx), 0);
        } else {
            scrollTo((int) (ex - vx), 0);
            if (this.selectedIndex != index) {
                selectedIndex = index;
                if (listener != null) {
                    listener.onIndexSelected(index);
                }
            }
        }
        postInvalidate();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches pass through until data is set and the first layout has created contentRect.
        if (data == null || contentRect == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleDown(event);
                trackVelocity(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    handleUp(event);
                    releaseVelocityTracker();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    handleMove(event);
                    return true;
                }
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Clears scrolling and keeps the first pointer's id, which handleUp uses to read the velocity.
     */
    private void handleDown(MotionEvent event) {
        dragging = true;
        scrolling = false;
        lastTouchX = event.getX();
        pointerId = event.getPointerId(0);
    }

    private void handleUp(MotionEvent event) {
        dragging = false;
        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
        int vx = (int) velocityTracker.getXVelocity(pointerId);
        int xOffset = getScrollX();
        // Overscroll is animated back to the nearest end of 0..maxScrollX. Inside the range a
        // fling is tried with the velocity negated, because a finger moving left raises scrollX.
        int maxScrollX = (int) contentRect.width() - getWidth();
        if (xOffset > maxScrollX) {
            scroller.startScroll(xOffset, 0, maxScrollX - xOffset, 0);
        } else if (xOffset < 0) {
            scroller.startScroll(xOffset, 0, -xOffset, 0);
        } else if (!startFling(-vx)) {
            scrolling = false;
            if(listener != null){
                listener.onScrollFinished();
            }
            return;
        }
        float x = event.getX();
        float y = event.getY();
        pointerId = -1;
        postInvalidate();
    }

    private void handleMove(MotionEvent event) {
        this.velocityTracker.addMovement(event);
        scrolling = true;
        // Moving the finger 30 px left gives xOffset 30 and raises scrollX by 30.
        int xOffset = (int) (lastTouchX - event.getX());
        scrollBy(xOffset, 0);

        scrollDirection = xOffset < 0?2:1;
        updateSelectionByMove(event);


        // Updated only after updateSelectionByMove, which still needs the previous position.
        lastTouchX = event.getX();
        postInvalidate();
    }

    /**
     * Selects the item whose x lies within itemSpacing/3 of the viewport centre in content
     * coordinates. The window is 2/3 of a spacing wide, so at most one item matches, and between
     * items the selection is kept. Example: scrollX 200, width 1000 and spacing 50 give the window
     * 683.3..716.7, which holds item 0 at 700.
     */
    private void updateSelectionByMove(MotionEvent event) {
        float scrollX = getScrollX();
        float centerX = getWidth()/2f + scrollX;
        RectF padding = new RectF(centerX - itemSpacing/3,0,centerX+itemSpacing/3,getHeight());
        float offset = event.getX() - lastTouchX;

        dragDistance += offset;

        if(dragDistance < 0){
            dragDistance = 0;
        }

        int newSelectedIndex = -1;
        for (int i = 0; i < this.data.size(); i++) {
            float px = getPointX(i);
            if(padding.contains(px, 0)){
                newSelectedIndex = i;
            }
        }
        if(newSelectedIndex < 0){
            return;
        }
        if(selectedIndex != newSelectedIndex) {
            selectedIndex = newSelectedIndex;
            if(listener!=null){
                listener.onIndexSelected(newSelectedIndex);
            }
        }
    }

    /**
     * Same test, using the Scroller's current x, so flings, snap-backs and smooth scrolls move the
     * selection.
     */
    private void updateSelectionAtScroll(int scrollX) {
        float centerX = getWidth()/2f + scrollX;
        RectF padding = new RectF(centerX - itemSpacing/3,0,centerX+itemSpacing/3,getHeight());

        int newSelectedIndex = -1;
        for (int i = 0; i < this.data.size(); i++) {
            float px = getPointX(i);
            if(padding.contains(px, 0)){
                newSelectedIndex = i;
            }
        }
        if(newSelectedIndex < 0){
            return;
        }
        if(selectedIndex != newSelectedIndex) {
            selectedIndex = newSelectedIndex;
            if(listener!=null){
                listener.onIndexSelected(newSelectedIndex);
            }
        }
    }




    /**
     * A tracker is obtained when none exists and cleared otherwise; it is recycled on up or
     * cancel.
     */
    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(event);
    }

    private void releaseVelocityTracker() {
        velocityTracker.recycle();
        velocityTracker = null;
    }

    private void smoothScrollTo(int x, int y) {
        int sx = getScrollX();
        int dx = x - sx;
        int sy = getScrollY();
        int dy = y - sy;
        scrolling = true;
        // Duration is 3 ms per pixel, so a 200-px move lasts 600 ms.
        scroller.startScroll(sx, sy, dx, dy, Math.abs(dx * 3));
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, this applies its position, updates the selection and requests
        // another frame. When the Scroller finishes, it reports onScrollFinished if scrolling was
        // set.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            updateSelectionAtScroll(scroller.getCurrX());
            postInvalidate();
            if (scroller.isFinished()) {
                if (scrolling) {
                    scrolling = false;
                    if (listener != null) {
                        listener.onScrollFinished();
                    }
                }
            }
        }
        super.computeScroll();
    }

    /**
     * Returns false, leaving the scroller idle, when the release is below the system minimum
     * velocity or the content fits the view.
     */
    private boolean startFling(int velocityX) {
        int oldScrollX = getScrollX();
        int minScrollX = 0;
        int maxScrollX = (int) contentRect.width() - getWidth();

        if (Math.abs(velocityX) < minFlingVelocity) {
            return false;
        }
        if (maxScrollX <= 0) {
            return false;
        }

        scroller.fling(oldScrollX, 0, velocityX, 0, minScrollX, maxScrollX, 0, 0);
        return true;
    }

    /**
     * Needs a prior layout, since it reads contentRect and data. After new dp spacing and width,
     * scrollX shifts by the change in content width, clamped at 0, and the selection is
     * re-centred. Example: n 5 and spacing going from 50 to 80 add 120, so scrollX 200 becomes 320
     * and item 0 stays centred.
     */
    public void setStyle(LineStyle style) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        if (style == LineStyle.LongLine) {
            this.itemSpacing = 40 * density;
            this.lineWidth = 3 * density;
            this.pointRadius = (int) (5 * density);
        } else {
            this.itemSpacing = 15 * density;
            this.lineWidth =  1.5f * density;
            this.pointRadius = (int) (5 * density);
        }

        this.style = style;
        float dw = contentRect.width();
        updateLayout();
        dw = contentRect.width() - dw;
        scroller.setFinalX(Math.max(0,(int) (scroller.getCurrX() + dw)));
        scrollTo(Math.max(0,(int) (scroller.getCurrX() + dw)), 0);
        this.setSelectedIndex(selectedIndex, false);
    }

    public LineStyle getStyle() {
        return this.style;
    }


    public void setOnLineChartListener(OnLineChartListener listener){
        this.listener = listener;
    }

    /**
     * Draws every label in valueTextColor; drawMarker then redraws the selected one.
     */
    private void drawValues(Canvas canvas) {
        valuePaint.setTextSize(markerFontSize);
        valuePaint.setColor(valueTextColor);

        for (int i = 0; i < data.size(); i++) {
            float px = getPointX(i);
            float py = getPointY(i);
            String value = ""+data.get(i);
            Paint.FontMetrics fm = valuePaint.getFontMetrics();
            //值需要考虑top和bottom的距离
            int height =(int)Math.ceil(fm.descent- fm.top);
            int textWidth = (int)measureText(value);
            float boxLeft = px - boxHalfWidth;
            float boxTop = boxInset ;
            float boxRight = px + boxHalfWidth;
            float boxBottom = py*2 - boxInset;
            float x = boxLeft + (boxRight - boxLeft - textWidth)/2;
            float y = boxTop + (boxBottom - boxTop - height)/2 + height;
            canvas.drawText(value, x, y-12, valuePaint);
        }

    }

    /**
     * onIndexSelected fires only on a change. onScrollFinished fires when a release starts no
     * animation, or when an animation that set scrolling ends.
     */
    public interface OnLineChartListener{
        void onScrollFinished();
        void onIndexSelected(int index);
    }


}

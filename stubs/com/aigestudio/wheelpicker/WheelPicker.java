// Stand-in for WheelPicker (com.aigestudio.wheelpicker, not served): a view that draws its data as a vertical
// wheel with the selected item in the middle, scrolls and flings on drag, snaps to an item and then reports it to
// OnItemSelectedListener.onItemSelected(picker, data, position).
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    /**
     * Fixed at five rows in this stub, while the real WheelPicker lets the number of visible items
     * be set.
     */
    private static final int VISIBLE_ITEMS = 5;

    private List data = new ArrayList();
    private boolean cyclic;
    private OnItemSelectedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int itemHeight;
    private final Scroller scroller;
    private final int minFlingVelocity;
    private VelocityTracker tracker;
    private float lastY;
    // Scroll position in pixels: item i is in the middle when scrollPx == i * itemHeight.
    private int scrollPx;
    private int reported = -1;

    public WheelPicker(Context context) {
        this(context, null);
    }

    /**
     * The AttributeSet is only passed on to View here, so the wheel's own XML attributes, such as
     * its data, cyclic flag and visible item count, have no effect. The real WheelPicker reads
     * these styled attributes.
     */
    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
        scroller = new Scroller(context);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public void setData(List data) {
        this.data = data == null ? new ArrayList() : data;
        int position = Math.max(0, Math.min(getCurrentItemPosition(), this.data.size() - 1));
        scroller.forceFinished(true);
        scrollPx = position * itemHeight;
        reported = position;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setSelectedItemPosition(int position) {
        scroller.forceFinished(true);
        scrollPx = Math.max(0, Math.min(position, data.size() - 1)) * itemHeight;
        reported = getCurrentItemPosition();
        invalidate();
    }

    public int getCurrentItemPosition() {
        if (data.isEmpty()) return 0;
        int index = Math.round((float) scrollPx / itemHeight);
        return ((index % data.size()) + data.size()) % data.size();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (Object item : data) textWidth = Math.max(textWidth, paint.measureText(String.valueOf(item)));
        int width = (int) textWidth + getPaddingLeft() + getPaddingRight() + itemHeight;
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data.isEmpty()) return;
        int n = data.size();
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        int current = Math.round((float) scrollPx / itemHeight);
        float textOffset = -(paint.descent() + paint.ascent()) / 2;
        for (int i = current - VISIBLE_ITEMS / 2 - 1; i <= current + VISIBLE_ITEMS / 2 + 1; i++) {
            if (!cyclic && (i < 0 || i >= n)) continue;
            float y = centerY + i * itemHeight - scrollPx;
            float distance = Math.min(1f, Math.abs(y - centerY) / (centerY == 0 ? 1 : centerY));
            paint.setColor(i == current ? 0xFF333333 : 0xFF999999);
            paint.setAlpha((int) (255 * (1 - 0.7f * distance)));
            canvas.drawText(String.valueOf(data.get(((i % n) + n) % n)), x, y + textOffset, paint);
        }
        paint.setColor(0xFFDDDDDD);
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) return false;
        if (tracker == null) tracker = VelocityTracker.obtain();
        tracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                scrollPx = clamp(scrollPx + (int) (lastY - event.getY()));
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracker.computeCurrentVelocity(1000);
                int velocity = (int) -tracker.getYVelocity();
                tracker.recycle();
                tracker = null;
                int min = cyclic ? Integer.MIN_VALUE / 2 : 0;
                int max = cyclic ? Integer.MAX_VALUE / 2 : (data.size() - 1) * itemHeight;
                if (Math.abs(velocity) > minFlingVelocity) {
                    scroller.fling(0, scrollPx, 0, velocity, 0, 0, min, max);
                    // Land the fling on an item.
                    scroller.setFinalY(clamp(Math.round((float) scroller.getFinalY() / itemHeight) * itemHeight));
                } else {
                    int end = clamp(Math.round((float) scrollPx / itemHeight) * itemHeight);
                    scroller.startScroll(0, scrollPx, 0, end - scrollPx, 200);
                }
                postInvalidateOnAnimation();
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollPx = scroller.getCurrY();
            postInvalidateOnAnimation();
            if (!scroller.isFinished()) return;
        }
        if (scroller.isFinished() && tracker == null && !data.isEmpty()) {
            int position = getCurrentItemPosition();
            if (position != reported) {
                reported = position;
                if (listener != null) listener.onItemSelected(this, data.get(position), position);
            }
        }
    }

    private int clamp(int px) {
        return cyclic ? px : Math.max(0, Math.min(px, (data.size() - 1) * itemHeight));
    }
}

// Stand-in for Scrollable (ru.noties.scrollable, not served): a vertical layout whose first child is a header.
// The layout is as high as its parent allows plus the header, so the children below the header fill the screen once
// the header is scrolled away. A drag up first scrolls the header away; a drag down scrolls it back only when the
// inner view (asked through the CanScrollVerticallyDelegate) is at its top. A fling that outlasts the header goes on
// to the OnFlingOverListener.
package ru.noties.scrollable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class ScrollableLayout extends LinearLayout {
    private CanScrollVerticallyDelegate canScrollVerticallyDelegate;
    private OnFlingOverListener onFlingOverListener;
    private OnScrollChangedListener onScrollChangedListener;
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker tracker;
    private int maxScrollY;
    private float downY, lastY;
    private boolean dragging;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        // Only LinearLayout reads attrs here. This stub ignores the library's own ScrollableLayout
        // XML attributes, such as its maximum scroll, which the library's constructor reads.
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setCanScrollVerticallyDelegate(CanScrollVerticallyDelegate delegate) {
        this.canScrollVerticallyDelegate = delegate;
    }

    public void setOnFlingOverListener(OnFlingOverListener listener) {
        this.onFlingOverListener = listener;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.onScrollChangedListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        maxScrollY = 0;
        if (getChildCount() > 0 && getChildAt(0).getVisibility() != GONE) {
            View header = getChildAt(0);
            measureChild(header, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            maxScrollY = header.getMeasuredHeight();
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + maxScrollY, MeasureSpec.EXACTLY));
        setMeasuredDimension(getMeasuredWidth(), height);
        if (getScrollY() > maxScrollY) scrollTo(0, maxScrollY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = downY - ev.getY();
                if (Math.abs(dy) > touchSlop && takesDrag(dy)) {
                    dragging = true;
                    lastY = ev.getY();
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return dragging;
    }

    /** dy > 0: content moves up. */
    private boolean takesDrag(float dy) {
        if (dy > 0) return getScrollY() < maxScrollY;
        boolean innerAtTop = canScrollVerticallyDelegate == null || !canScrollVerticallyDelegate.canScrollVertically(-1);
        return getScrollY() > 0 && innerAtTop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tracker == null) tracker = VelocityTracker.obtain();
        tracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                downY = lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(downY - event.getY()) > touchSlop) {
                    dragging = true;
                    lastY = event.getY();
                }
                if (dragging) {
                    scrollTo(0, clamp(getScrollY() + (int) (lastY - event.getY())));
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracker.computeCurrentVelocity(1000);
                int velocity = (int) -tracker.getYVelocity();
                tracker.recycle();
                tracker = null;
                if (dragging && Math.abs(velocity) > minFlingVelocity) {
                    scroller.fling(0, getScrollY(), 0, velocity, 0, 0, 0, Integer.MAX_VALUE / 2);
                    postInvalidateOnAnimation();
                }
                dragging = false;
                return true;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (!scroller.computeScrollOffset()) return;
        int y = scroller.getCurrY();
        if (y >= maxScrollY && scroller.getFinalY() > maxScrollY) {
            // The header is gone: the rest of the fling belongs to the inner view.
            scrollTo(0, maxScrollY);
            int velocity = (int) scroller.getCurrVelocity();
            long duration = scroller.getDuration() - scroller.timePassed();
            scroller.forceFinished(true);
            if (onFlingOverListener != null && duration > 0) onFlingOverListener.onFlingOver(velocity, duration);
            return;
        }
        scrollTo(0, clamp(y));
        postInvalidateOnAnimation();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedListener != null) onScrollChangedListener.onScrollChanged(t, oldt, maxScrollY);
    }

    private int clamp(int y) {
        return Math.max(0, Math.min(y, maxScrollY));
    }
}

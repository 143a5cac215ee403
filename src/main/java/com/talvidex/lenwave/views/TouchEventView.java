/*
 * A LinearLayout that turns a mostly vertical finger drag into scrolling of its own content before
 * its children can handle the move. This happens only once both minHeight and maxHeight are set
 * above zero. dispatchTouchEvent tracks each gesture from ACTION_DOWN and first waits for one move
 * step larger than the touch slop. It then waits for a vertical drift over 20px with horizontal
 * drift under 120px. From then on, moves are consumed and passed to moveContent until ACTION_UP or
 * ACTION_CANCEL. maxHeight limits upward scrolling, while minHeight only gates the behavior.
 */
package com.talvidex.lenwave.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.talvidex.lenwave.core.Logger;

public class TouchEventView extends LinearLayout {

    public TouchEventView(Context context) {
        this(context,null);
    }

    public TouchEventView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchEventView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        setWillNotDraw(false);
        mScroller = new OverScroller(getContext());
    }

    /**
     * Whether the user is currently dragging this view to scroll.
     */
    private boolean isDragging;
    private float downY,lastY,downX;
    private int touchSlop;
    /**
     * Whether the current move has passed the touch slop.
     */
    private boolean isScrolling;
    private OverScroller mScroller;
    private boolean mDrag;
    private int minHeight;
    private int maxHeight;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Logger.d("TouchEventView", (ev.getX() + "," + ev.getY()));

        // With either bound at zero or below, the drag logic is skipped and dispatch behaves as in
        // a plain LinearLayout.
        if(getMinHeight()<=0 || getMaxHeight()<=0){
            return super.dispatchTouchEvent(ev);
        }

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = ev.getY();
            downY = ev.getY();
            downX = ev.getX();
            return super.dispatchTouchEvent(ev);

        }

        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // 上下滑动时，解决事件冲突
            int dy = (int) (ev.getY() - lastY);
            // dy is the step since the previous event and drives scrolling. gapX and gapY are
            // totals since ACTION_DOWN and decide whether the gesture counts as a drag.
            int gapY = (int) (ev.getY() - downY);
            int gapX = (int) (ev.getX() - downX);
            if (Math.abs(dy) > touchSlop)
                isScrolling = true;
            Logger.d("TouchEventView", "getScrollY():" + getScrollY() + "," + gapX + "," + gapY);
            lastY = (int) ev.getY();
            // 用户滑动时的处理
            if (isScrolling) {
                if (!isDragging && Math.abs(gapY) > 20 && Math.abs(gapX) < 120) {
                    isDragging = true;
                    Logger.d("", "mDrag:" + isDragging);
                }
                if (isDragging) {
                    moveContent(dy);
                    // Consuming the move keeps children from scrolling or clicking on the same
                    // drag.
                    return true;
                }
            }
            return super.dispatchTouchEvent(ev);
        }

        // Drag state is cleared on ACTION_UP or ACTION_CANCEL.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Both flags must be cleared here, or the next gesture would start out already
            // dragging.
            isScrolling = false;
            isDragging = false;
            return super.dispatchTouchEvent(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

    private boolean isAtTop() {
        return getScrollY() <= 0;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    /**
     * 按手指移动的距离滚动内容
     */
    private void moveContent(int dy) {
        Logger.d("TouchEventView", "direction:" + dy);
        if (dy<0){//上滑
            // When the finger moves up, the content scrolls up by the same distance as long as
            // scrollY is below maxHeight when the step begins.
            if(getScrollY()<maxHeight){
                scrollBy(0, -dy);
            }
        }else if(dy>0){//下滑
            if (isAtTop()) {//view到顶部
                scrollBy(0,0);
            }
            // A downward step that would push scrollY below zero is skipped whole. At scrollY 30,
            // dy 40 leaves it at 30, while dy 20 brings it to 10.
            if(getScrollY() - dy < 0){
                scrollBy(0,0);
            }else{
                scrollBy(0,-dy);
            }
        }
    }
}

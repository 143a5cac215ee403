/*
 * A GridView that measures itself to the full height of its rows and ignores drag gestures, so it
 * never scrolls by touch. Touches that land between items are not handled.
 */
package com.talvidex.lenwave.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

public class CustomGridView extends GridView {

    public CustomGridView(Context context) {
        super(context);
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGridView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // AT_MOST with the largest size the spec's size field can carry lets the grid report the
        // height of every row rather than clipping to its parent.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    /*
     * 禁用GridView的滑动
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 禁用GridView的滑动
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Move events are reported as handled without being passed on, so neither the grid nor
            // its items see the drag.
            return true;
        }

        /*
         * 触摸点不在任何条目上时不处理事件
         */
        if (pointToPosition((int) ev.getX(), (int) ev.getY()) == -1) {
            // Returning false for a touch on no item leaves the event unhandled; a down event
            // refused this way means the grid gets none of the rest of that gesture.
            return false;
        }

        return super.dispatchTouchEvent(ev);
    }


}

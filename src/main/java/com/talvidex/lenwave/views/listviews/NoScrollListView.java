/*
 * ListView that asks for enough height to show every row and ignores drag moves, so it never
 * scrolls its own content.
 */
package com.talvidex.lenwave.views.listviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class NoScrollListView extends ListView {

    public NoScrollListView(Context context) {
        super(context);
    }

    public NoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Expand to show all items
        int heightMeasureSpec2 = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        // MeasureSpec keeps its mode in the top two bits, and Integer.MAX_VALUE >> 2 stays below
        // them, so this AT_MOST spec lets the list report the full height of all its rows.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec2);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Moves are swallowed so the list cannot scroll. A touch that starts outside any item
        // returns false.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN
                && pointToPosition((int) ev.getX(), (int) ev.getY()) == -1) {
            return false;
        }
        // Other events, including downs on a row, go to ListView so row clicks still work.
        return super.dispatchTouchEvent(ev);
    }
}

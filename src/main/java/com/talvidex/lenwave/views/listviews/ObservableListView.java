/*
 * ListView that passes each scroll change to one optional listener after the base class has
 * handled it.
 */
package com.talvidex.lenwave.views.listviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 可监视滚动位置的ListView
 */
public class ObservableListView extends ListView {

    /**
     * Only one listener is held; setting another replaces it, and null turns the callback off.
     */
    private ScrollViewListener scrollViewListener;

    public ObservableListView(Context context) {
        super(context);
    }

    public ObservableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The super call runs first, so the listener sees the view after the scroll.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged2(this, l, t, oldl, oldt);
        }
    }

    /**
     * 当前ListView滚动条整体的Offset
     */
    @Override
    public int computeVerticalScrollOffset() {
        // Makes the base method public without changing its value.
        return super.computeVerticalScrollOffset();
    }

    public ScrollViewListener getScrollViewListener() {
        return scrollViewListener;
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    public interface ScrollViewListener {
        /**
         * Receives the view, then the new and the old horizontal and vertical scroll positions.
         */
        void onScrollChanged2(View view, int l, int t, int oldX, int oldY);
    }
}

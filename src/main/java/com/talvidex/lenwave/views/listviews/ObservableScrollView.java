/*
 * ScrollView that reports each change of its scroll position to one optional listener.
 */
package com.talvidex.lenwave.views.listviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

    /**
     * Only one listener is held; setting another replaces it and null stops reporting.
     */
    private ScrollViewListener scrollViewListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base class updates first; the listener then gets x, y and the previous x, y.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged3(this, l, t, oldl, oldt);
        }
    }

    @Override
    public int computeVerticalScrollOffset() {
        // Made public so outside code can read the vertical scroll offset; the value is the base
        // class's.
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
         * Arguments are this view, the new x and y, then the previous x and y.
         */
        void onScrollChanged3(View scrollView, int x, int y, int oldX, int oldY);
    }
}

/*
 * Places every adapter item side by side and scrolls them with a pixel offset of its own, not with
 * View scrolling. A data change or a new adapter sets dataChanged, and the next measure or layout
 * pass drops all children and asks the adapter for fresh views. Layout packs the children left to
 * right from the left padding minus the offset. A drag moves the children by the clamped change of
 * the offset without a new layout. One GestureDetector, fed from both interception and the view's
 * own touch handling, turns drags into scrolling and taps into item clicks.
 */
package com.talvidex.lenwave.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * List that lays its items out in one row and scrolls sideways by dragging. Every item view is
 * made once per data change (the lists shown are short); a tap on an item goes to the item click
 * listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * How far the row is scrolled left, in pixels; clampOffset keeps it between 0 and the content
     * width minus the inner width.
     */
    private int scrollOffset;
    /**
     * Sum of the children's measured widths, recomputed on every layout.
     */
    private int contentWidth;
    /**
     * Starts true so the first measure builds the children; only fillChildren clears it.
     */
    private boolean dataChanged = true;
    private final GestureDetector gestureDetector;
    private final int touchSlop;
    /**
     * X of the last ACTION_DOWN seen by onInterceptTouchEvent.
     */
    private float downX;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Only marks the rebuild; the views are remade in the next measure or layout pass.
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            // An invalidated data set is handled like a change: all views are rebuilt.
            onChanged();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the detector, and this view, receiving the rest of
                // the gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current one, so a drag to the left gives a
                // positive value and scrolls towards later items.
                scrollBy((int) distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Child index equals adapter position because fillChildren adds one child per item
                // in order; only the tap's x is tested, against bounds that already include the
                // scroll offset.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The observer moves to the new adapter, so the old one no longer triggers rebuilds.
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        // A new adapter starts at the beginning of the row.
        scrollOffset = 0;
        dataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        // Acts only once the children have been built; since the offset is clamped, items near the
        // end may stop short of the left padding.
        if (position >= 0 && position < getChildCount()) {
            scrollBy(getChildAt(position).getLeft() - getPaddingLeft());
        }
    }

    /** Makes the item views again after a data change and measures them to the given height. */
    private void fillChildren(int heightMeasureSpec) {
        if (dataChanged) {
            removeAllViewsInLayout();
            if (adapter != null) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    // No view is passed for reuse, so the adapter makes every item anew.
                    View child = adapter.getView(i, null, this);
                    LayoutParams params = child.getLayoutParams();
                    if (params == null) params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    // addViewInLayout adds without requesting another layout, which matters
                    // because this runs inside measure or layout.
                    addViewInLayout(child, -1, params, true);
                }
            }
            dataChanged = false;
        }
        // With WRAP_CONTENT, an exact or at-most height becomes an at-most height less the
        // vertical padding, so children are as tall as they need up to the space left.
        int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            // A fixed positive width is kept exactly; wrap_content and match_parent both leave the
            // child free to choose its width.
            int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(widthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        fillChildren(heightMeasureSpec);
        int height = 0;
        // The row is as tall as its tallest child plus the vertical padding, e.g. children of 40
        // and 56 px with 8 px padding each side want 72 px.
        for (int i = 0; i < getChildCount(); i++) height = Math.max(height, getChildAt(i).getMeasuredHeight());
        height += getPaddingTop() + getPaddingBottom();
        // The width takes the parent's size unless the spec is unspecified; it never depends on
        // the children.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (dataChanged) {
            // A change that arrived after measuring is rebuilt here, with the view's own height as
            // the limit.
            fillChildren(MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.AT_MOST));
        }
        contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) contentWidth += getChildAt(i).getMeasuredWidth();
        // Clamping on every layout keeps the offset valid when the width or the items have
        // changed.
        clampOffset();
        // Children are packed with no gaps from here, e.g. left padding 0, offset 30 and widths
        // 100 and 80 place them at -30..70 and 70..150.
        int x = getPaddingLeft() - scrollOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    private void clampOffset() {
        // Example: 500 px of content in a view 320 px wide with 10 px padding each side leaves 300
        // px visible, so the offset runs from 0 to 200; content narrower than the view keeps it at
        // 0.
        int maxOffset = Math.max(0, contentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
        scrollOffset = Math.max(0, Math.min(maxOffset, scrollOffset));
    }

    private void scrollBy(int dx) {
        int before = scrollOffset;
        scrollOffset += dx;
        clampOffset();
        // moved is the change actually applied, e.g. offset 190 plus 30 is clamped to 200, so
        // children move only 10 px left.
        int moved = scrollOffset - before;
        if (moved != 0) {
            // Shifting the children directly avoids a full layout on every drag step.
            for (int i = 0; i < getChildCount(); i++) getChildAt(i).offsetLeftAndRight(-moved);
            invalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A sideways drag that starts on an item is taken over from it.
        gestureDetector.onTouchEvent(ev);
        // downX is the starting point of the slop test on the next line.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downX = ev.getX();
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Stops parents such as a vertical scroller or a pager from taking the drag while this
            // view handles it.
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        }
        // The detector returns true from onDown onwards, which keeps the gesture coming here.
        return gestureDetector.onTouchEvent(event);
    }
}

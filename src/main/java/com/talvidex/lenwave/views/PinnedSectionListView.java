package com.talvidex.lenwave.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the header row of the section being scrolled through pinned at its top.
 * Header rows are the rows whose view type the adapter reports as pinned; the next header pushes
 * the pinned one up as it arrives.
 */
public class PinnedSectionListView extends ListView {

    /** Adapter of a PinnedSectionListView: tells which view types are section headers. */
    public interface PinnedSectionAdapter extends ListAdapter {
        boolean isPinnedViewType(int viewType);
    }

    private OnScrollListener userScrollListener;
    private PinnedSectionAdapter pinnedAdapter;
    private View pinnedView;
    private int pinnedPosition = -1;
    private int pinnedOffset;
    private ListAdapter observedAdapter;
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            pinnedPosition = -1;
        }
    };

    public PinnedSectionListView(Context context) {
        super(context);
        init();
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (userScrollListener != null) userScrollListener.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (userScrollListener != null)
                    userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                updatePinnedView(firstVisibleItem, visibleItemCount);
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        userScrollListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        pinnedAdapter = adapter instanceof PinnedSectionAdapter ? (PinnedSectionAdapter) adapter : null;
        pinnedView = null;
        pinnedPosition = -1;
        if (observedAdapter != null) observedAdapter.unregisterDataSetObserver(dataObserver);
        observedAdapter = adapter;
        if (adapter != null) {
            // Changed data may change the header texts, so the pinned copy is built again.
            adapter.registerDataSetObserver(dataObserver);
        }
        super.setAdapter(adapter);
    }

    private boolean isPinned(int adapterPosition) {
        return adapterPosition >= 0 && adapterPosition < pinnedAdapter.getCount()
                && pinnedAdapter.isPinnedViewType(pinnedAdapter.getItemViewType(adapterPosition));
    }

    private void updatePinnedView(int firstVisibleItem, int visibleItemCount) {
        int first = firstVisibleItem - getHeaderViewsCount();
        if (pinnedAdapter == null || first < 0 || first >= pinnedAdapter.getCount()) {
            pinnedPosition = -1;
            return;
        }
        // The section of the first visible row starts at the nearest header at or above it.
        int section = first;
        while (section >= 0 && !isPinned(section)) section--;
        // No header above, or the header row itself still sits fully at the top: nothing to pin.
        View firstChild = getChildAt(0);
        if (section < 0 || (section == first && firstChild != null && firstChild.getTop() >= getPaddingTop())) {
            pinnedPosition = -1;
            return;
        }
        if (section != pinnedPosition || pinnedView == null) {
            pinnedView = pinnedAdapter.getView(section, pinnedView, this);
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
            pinnedPosition = section;
        }
        // The next visible header pushes the pinned one up.
        pinnedOffset = 0;
        for (int i = 1; i < visibleItemCount; i++) {
            if (isPinned(first + i)) {
                View next = getChildAt(i);
                if (next != null) {
                    int top = next.getTop() - getPaddingTop();
                    if (top < pinnedView.getHeight()) pinnedOffset = top - pinnedView.getHeight();
                }
                break;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedView != null && pinnedPosition >= 0) {
            int save = canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
            canvas.clipRect(0, 0, pinnedView.getWidth(), pinnedView.getHeight());
            pinnedView.draw(canvas);
            canvas.restoreToCount(save);
        }
    }
}

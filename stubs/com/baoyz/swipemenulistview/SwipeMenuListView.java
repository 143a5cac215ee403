// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview, not served): a ListView whose rows, swiped left,
// slide over to show the buttons the SwipeMenuCreator made for them; a button click calls
// OnMenuItemClickListener.onMenuItemClick(position, menu, index) and closes the row unless it returns true.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {
    public static final int DIRECTION_LEFT = 1;

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private int direction = DIRECTION_LEFT;
    private final int touchSlop;
    private float downX, downY;
    private int startOffset;
    private boolean swiping, blocked;
    private RowLayout touched, opened;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    /**
     * Only DIRECTION_LEFT swipes in this stub, and any other value turns swiping off; the library
     * also swipes rows rightwards with its DIRECTION_RIGHT.
     */
    public void setSwipeDirection(int direction) {
        this.direction = direction;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                touched = rowAt((int) downX, (int) downY);
                if (opened != null && opened != touched) {
                    // A touch outside the open row only closes it.
                    opened.setOffset(0);
                    opened = null;
                    blocked = true;
                    return true;
                }
                blocked = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (blocked) return true;
                if (!swiping && touched != null && direction == DIRECTION_LEFT && touched.menuWidth() > 0) {
                    float dx = downX - ev.getX();
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                        swiping = true;
                        startOffset = touched.getScrollX();
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (swiping) {
                    touched.setOffset((int) (startOffset + downX - ev.getX()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (blocked) {
                    blocked = false;
                    return true;
                }
                if (swiping) {
                    swiping = false;
                    // The row snaps at once to fully open when dragged past half its menu width,
                    // and otherwise to closed. Closing on an outside touch is also instant. The
                    // library animates the row into place with a scroller, and it also opens a row
                    // on a quick fling in the swipe direction.
                    boolean open = touched.getScrollX() > touched.menuWidth() / 2;
                    touched.setOffset(open ? touched.menuWidth() : 0);
                    opened = open ? touched : (opened == touched ? null : opened);
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private RowLayout rowAt(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) return null;
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof RowLayout ? (RowLayout) child : null;
    }

    /** Wraps each row of the caller's adapter in a RowLayout holding the row and its menu. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowLayout row;
            if (convertView instanceof RowLayout) {
                row = (RowLayout) convertView;
                if (opened == row) opened = null;
                row.setOffset(0);
                View content = adapter.getView(position, row.content, parent);
                if (content != row.content) row.setContent(content);
            } else {
                SwipeMenu menu = new SwipeMenu();
                if (menuCreator != null) menuCreator.create(menu);
                row = new RowLayout(getContext(), menu);
                row.setContent(adapter.getView(position, null, parent));
            }
            row.position = position;
            return row;
        }

        @Override public ListAdapter getWrappedAdapter() { return adapter; }
        @Override public boolean areAllItemsEnabled() { return adapter.areAllItemsEnabled(); }
        @Override public boolean isEnabled(int position) { return adapter.isEnabled(position); }
        @Override public void registerDataSetObserver(DataSetObserver observer) { adapter.registerDataSetObserver(observer); }
        @Override public void unregisterDataSetObserver(DataSetObserver observer) { adapter.unregisterDataSetObserver(observer); }
        @Override public int getCount() { return adapter.getCount(); }
        @Override public Object getItem(int position) { return adapter.getItem(position); }
        @Override public long getItemId(int position) { return adapter.getItemId(position); }
        @Override public boolean hasStableIds() { return adapter.hasStableIds(); }
        // One view type: rows keep the menu they were built with.
        @Override public int getItemViewType(int position) { return 0; }
        @Override public int getViewTypeCount() { return 1; }
        @Override public boolean isEmpty() { return adapter.isEmpty(); }
    }

    /** A row: the caller's view, with the menu laid out to its right; scrolling the row shows the menu. */
    private class RowLayout extends ViewGroup {
        final SwipeMenu menu;
        final LinearLayout menuView;
        View content;
        int position;

        RowLayout(Context context, final SwipeMenu menu) {
            super(context);
            this.menu = menu;
            menuView = new LinearLayout(context);
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                // Each button shows only the item's background and icon, while the library's menu
                // items can also show a title text.
                ImageView button = new ImageView(context);
                button.setBackgroundDrawable(copy(item.background));
                button.setImageDrawable(copy(item.icon));
                button.setScaleType(ImageView.ScaleType.CENTER);
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean keepOpen = menuItemClickListener != null
                                && menuItemClickListener.onMenuItemClick(position, menu, index);
                        if (!keepOpen) {
                            setOffset(0);
                            if (opened == RowLayout.this) opened = null;
                        }
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            }
            menuView.setGravity(Gravity.CENTER_VERTICAL);
            addView(menuView);
        }

        /** Each row gets its own drawables, as a drawable draws for one view. */
        private Drawable copy(Drawable drawable) {
            return drawable == null || drawable.getConstantState() == null
                    ? drawable : drawable.getConstantState().newDrawable();
        }

        void setContent(View view) {
            if (content != null) removeView(content);
            content = view;
            addView(view, 0);
        }

        int menuWidth() {
            int width = 0;
            for (SwipeMenuItem item : menu.getMenuItems()) width += item.width;
            return width;
        }

        void setOffset(int offset) {
            scrollTo(Math.max(0, Math.min(offset, menuWidth())), 0);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            LayoutParams lp = content.getLayoutParams();
            int heightSpec = lp != null && lp.height >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : heightMeasureSpec;
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
            int height = content.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            content.layout(0, 0, width, b - t);
            menuView.layout(width, 0, width + menuView.getMeasuredWidth(), b - t);
        }
    }
}

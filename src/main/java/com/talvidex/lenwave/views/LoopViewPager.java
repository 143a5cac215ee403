/*
 * Keeps two position systems: wrapped positions used by the base ViewPager and LoopAdapter, and
 * real ones used by callers; LoopAdapter.toReal maps wrapped to real, and setCurrentItem adds one
 * to go back. One internal listener registered with the base class translates every page event
 * before passing it to the listener stored by setOnPageChangeListener. When scrolling settles on
 * an end copy, the pager jumps without animation to the matching real page, so a swipe never
 * reaches an end. Paging the base class does by itself (keys, arrow scroll, accessibility) runs
 * with internalPaging set, so its wrapped positions are not shifted again.
 */
package com.talvidex.lenwave.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewPager whose pages wrap around: past the last page comes the first again and before the
 * first the last. The given adapter is wrapped with one extra item at each end (the last and the
 * first page); when scrolling stops on one of those, the pager jumps to the real page. Positions
 * seen by callers (getCurrentItem, setCurrentItem, the page-change listener) are real ones.
 */
public class LoopViewPager extends ViewPager {
    /**
     * Wrapper around the caller's adapter; null when no adapter is set.
     */
    private LoopAdapter loopAdapter;
    /**
     * Receives real positions only.
     */
    private OnPageChangeListener userListener;
    /**
     * Real index last reported as selected; -1 means none yet.
     */
    private int lastSelected = -1;
    // Set while the base pager pages by itself; it then passes its own (wrapped) positions.
    private boolean internalPaging;

    public LoopViewPager(Context context) {
        super(context);
        init();
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The only listener registered with the base pager; every event reaches the caller through
        // it.
        super.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Wrapped positions are mapped to real ones, e.g. with 3 pages, wrapped 0 reports
                // real 2 while the user drags before the first page.
                if (userListener != null && loopAdapter != null)
                    userListener.onPageScrolled(loopAdapter.toReal(position), positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                if (loopAdapter == null) return;
                int real = loopAdapter.toReal(position);
                // The jump from an end copy to its real page selects the same page again: not
                // reported twice.
                if (real != lastSelected) {
                    lastSelected = real;
                    if (userListener != null) userListener.onPageSelected(real);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The jump waits for idle, so it happens only after the swipe has settled.
                if (state == SCROLL_STATE_IDLE && loopAdapter != null && loopAdapter.loops()) {
                    int position = LoopViewPager.super.getCurrentItem();
                    // The end copies are wrapped 0 and count + 1, e.g. 0 and 4 for three pages.
                    if (position == 0 || position == loopAdapter.getCount() - 1) {
                        // toReal + 1 is the wrapped position of the real page: wrapped 0 (real 2
                        // of 3) jumps to 3, wrapped 4 (real 0) jumps to 1; the base setCurrentItem
                        // is called so the +1 is not added twice.
                        LoopViewPager.super.setCurrentItem(loopAdapter.toReal(position) + 1, false);
                    }
                }
                // The caller hears the state after the jump has been made.
                if (userListener != null) userListener.onPageScrollStateChanged(state);
            }
        });
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        loopAdapter = adapter != null ? new LoopAdapter(adapter) : null;
        // With -1, any selection the base pager reports while the adapter is attached counts as
        // new.
        lastSelected = -1;
        super.setAdapter(loopAdapter);
        if (loopAdapter != null && loopAdapter.loops()) {
            // Starts on the first real page, wrapped 1, not on the copy at 0.
            super.setCurrentItem(1, false);
        }
        // Records the page now shown, so selecting it again is not reported.
        lastSelected = getCurrentItem();
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // Not passed to the base class; the internal listener already translates and forwards the
        // events.
        userListener = listener;
    }

    @Override
    public int getCurrentItem() {
        return loopAdapter != null ? loopAdapter.toReal(super.getCurrentItem()) : super.getCurrentItem();
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Caller positions are real, so looping adds one: real 0 becomes wrapped 1. Base-class
        // paging already passes wrapped positions, e.g. arrow right from wrapped 3 asks for 4, the
        // end copy, which the idle jump then turns into wrapped 1.
        super.setCurrentItem(!internalPaging && loopAdapter != null && loopAdapter.loops() ? item + 1 : item, smoothScroll);
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        // The previous value is restored rather than cleared, because these calls can nest, e.g. a
        // key event handled through arrowScroll; finally restores it even when the call throws.
        boolean was = internalPaging;
        internalPaging = true;
        try {
            return super.executeKeyEvent(event);
        } finally {
            internalPaging = was;
        }
    }

    @Override
    public boolean arrowScroll(int direction) {
        boolean was = internalPaging;
        internalPaging = true;
        try {
            return super.arrowScroll(direction);
        } finally {
            internalPaging = was;
        }
    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        boolean was = internalPaging;
        internalPaging = true;
        try {
            return super.performAccessibilityAction(action, arguments);
        } finally {
            internalPaging = was;
        }
    }

    /** The real adapter with a copy of its last page before the first and of its first after the last. */
    private static class LoopAdapter extends PagerAdapter {
        /**
         * The caller's adapter; every call is passed on with its position made real.
         */
        final PagerAdapter real;

        LoopAdapter(PagerAdapter real) {
            this.real = real;
            // Forwards the real adapter's data changes so the base pager reads the count again,
            // which is two more than the real count once there are two or more pages.
            real.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        boolean loops() {
            // With 0 or 1 page, no copies are added and positions pass through unchanged.
            return real.getCount() > 1;
        }

        int toReal(int position) {
            int count = real.getCount();
            if (!loops()) return position;
            // Example with 3 pages: wrapped 0 gives (0 - 1) % 3 = -1, lifted to 2; wrapped 4 gives
            // 3 % 3 = 0; wrapped 2 gives 1.
            int r = (position - 1) % count;
            return r < 0 ? r + count : r;
        }

        @Override
        public int getCount() {
            return loops() ? real.getCount() + 2 : real.getCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The real adapter builds an end copy as its real page, e.g. wrapped 4 asks for real
            // 0.
            return real.instantiateItem(container, toReal(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            real.destroyItem(container, toReal(position), object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return real.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(Object object) {
            return real.getItemPosition(object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            real.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            real.finishUpdate(container);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            real.setPrimaryItem(container, toReal(position), object);
        }

        @Override
        public Parcelable saveState() {
            return real.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            real.restoreState(state, loader);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the real page, so an end copy shows the title of the page it copies.
            return real.getPageTitle(toReal(position));
        }
    }
}

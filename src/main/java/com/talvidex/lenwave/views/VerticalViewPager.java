/*
 * Turns ViewPager's horizontal paging into vertical paging. It swaps touch axes before ViewPager
 * sees the events and repositions each page with a transformer.
 */
package com.talvidex.lenwave.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager that lets the user flip up and down
 * through pages of data.  You supply an implementation of a
 * {@link android.support.v4.view.PagerAdapter} to generate the pages that the view shows.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        super(context);

        setupTransformer();
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupTransformer();
    }

    private void setupTransformer() {
        setPageTransformer(true, new VerticalPageTransformer());

        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    private class VerticalPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float v) {
            if (v < -1) {
                view.setAlpha(0);
            } else if (v <= 1) {
                // [-1,1]
                view.setAlpha(1);
                // translationX cancels ViewPager's horizontal placement and translationY stacks
                // the page vertically. At v = 0.5, the page shifts left by half its width and down
                // by half its height, so it sits half a page below.
                view.setTranslationX(view.getWidth() * -v);
                view.setTranslationY(v * view.getHeight());
            } else {
                view.setAlpha(0);
            }
        }
    }

    private MotionEvent swapAxes(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // Each coordinate is scaled onto the other axis. In a 1080x1920 view, a touch at (0, 1920)
        // becomes (1080, 0), so the bottom edge reads as the right edge.
        float l = ev.getY() / height * width;
        float t = ev.getX() / width * height;
        ev.setLocation(l, t);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapAxes(ev));
        // Swapping a second time restores the original coordinates, since the same event still
        // goes on to the children after interception is checked.
        swapAxes(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapAxes(ev));
    }
}

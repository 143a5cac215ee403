/*
 * A CoordinatorLayout scrolling behavior that keeps the default placement below an AppBarLayout
 * and also tells an AutoHeightLayout child how much height remains once the dependency's height is
 * subtracted. It then notifies an optional listener. Other child types get only the default
 * behavior. The super result is returned unchanged, so CoordinatorLayout's relayout decision is
 * unaffected.
 */
package com.talvidex.lenwave.core.emoji.widget;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import sj.keyboard.widget.AutoHeightLayout;

public class AutoHeightBehavior extends AppBarLayout.ScrollingViewBehavior {

    private OnDependentViewChangedListener onDependentViewChangedListener;

    public AutoHeightBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        boolean result =  super.onDependentViewChanged(parent, child, dependency);
        // For example, an 1800-pixel child beside a 200-pixel app bar gets a max parent height of
        // 1600.
        if (child instanceof AutoHeightLayout) {
            ((AutoHeightLayout) child).updateMaxParentHeight(child.getHeight() - dependency.getHeight());
            // The listener fires only for AutoHeightLayout children, after their height has been
            // updated.
            if (onDependentViewChangedListener!=null)onDependentViewChangedListener.onDependentViewChangedListener(parent, child, dependency);
        }
        return result;
    }

    public void setOnDependentViewChangedListener(OnDependentViewChangedListener onDependentViewChangedListener) {
        this.onDependentViewChangedListener = onDependentViewChangedListener;
    }

    public static interface OnDependentViewChangedListener {
        public void onDependentViewChangedListener(CoordinatorLayout parent, View child, View dependency);
    }

}

package com.talvidex.lenwave.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that can count its number up (or down) from one value to another over a set time.
 */
public class NumberAnimationTextView extends TextView {
    private long duration = 1000L;
    private ValueAnimator animator;

    public NumberAnimationTextView(Context context) {
        super(context);
    }

    public NumberAnimationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Length of the next animateNumber run, in milliseconds. */
    public NumberAnimationTextView setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    /** Shows from at once and counts to to; the text ends on to. */
    public void animateNumber(int from, int to) {
        cancelAnimation();
        setText(String.valueOf(from));
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setText(String.valueOf(animation.getAnimatedValue()));
            }
        });
        animator.start();
    }

    /** Stops a running count where it is, so a text set next stays. */
    public void cancelAnimation() {
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelAnimation();
        super.onDetachedFromWindow();
    }
}

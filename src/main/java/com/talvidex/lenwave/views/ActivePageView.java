package com.talvidex.lenwave.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.device.session.DeviceSession;

import java.util.Locale;

/**
 * One page of a sport's today pager: a value with its unit, the target and an info line, plus a
 * progress bar towards the target when the page's layout has one. inflateLayout must come first.
 */
public class ActivePageView extends FrameLayout {
    private TextView valueText;
    private TextView unitText;
    private TextView targetText;
    private TextView infoText;
    private ProgressBar progressBar;
    private ValueAnimator animator;

    public ActivePageView(Context context) {
        super(context);
    }

    public ActivePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The page shows what it is given; it reads nothing from the session.
     */
    public ActivePageView(Context context, DeviceSession session) {
        super(context);
    }

    public void inflateLayout(int layoutId) {
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, this);
        valueText = (TextView) findViewById(R.id.tv_page_value);
        unitText = (TextView) findViewById(R.id.tv_page_unit);
        targetText = (TextView) findViewById(R.id.tv_page_target);
        infoText = (TextView) findViewById(R.id.tv_page_info);
        progressBar = (ProgressBar) findViewById(R.id.pb_page_progress);
    }

    /** The unit under the value. */
    public void setUnit(int resId) {
        unitText.setText(resId);
    }

    public void setInfo(String info) {
        infoText.setText(info);
    }

    public void setTarget(int target) {
        setTarget(String.valueOf(target), target);
    }

    public void setTarget(double target) {
        setTarget(formatDecimal(target), (int) Math.round(target));
    }

    public void setTarget(String target) {
        targetText.setText(getContext().getString(R.string.format_page_target, target));
    }

    /** target is shown as text; max is what the progress bar counts to. */
    public void setTarget(String target, int max) {
        setTarget(target);
        if (progressBar != null) {
            progressBar.setMax(max);
        }
    }

    public void setValue(int value) {
        setValue(value, false);
    }

    /** animate counts the value up from 0. */
    public void setValue(final int value, boolean animate) {
        cancelAnimation();
        showProgress(value);
        if (!animate || value <= 0) {
            valueText.setText(String.valueOf(value));
            return;
        }
        animator = ValueAnimator.ofInt(0, value);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                valueText.setText(String.valueOf(animation.getAnimatedValue()));
            }
        });
        animator.start();
    }

    public void setValue(double value) {
        setValue(value, false);
    }

    /** animate counts the value up from 0. */
    public void setValue(double value, boolean animate) {
        cancelAnimation();
        showProgress((int) Math.round(value));
        if (!animate || value <= 0) {
            valueText.setText(formatDecimal(value));
            return;
        }
        animator = ValueAnimator.ofFloat(0f, (float) value);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                valueText.setText(formatDecimal((Float) animation.getAnimatedValue()));
            }
        });
        animator.start();
    }

    public void setValue(String value) {
        cancelAnimation();
        valueText.setText(value);
    }

    /** value is shown as text; progress is its count towards the target. */
    public void setValue(String value, int progress) {
        setValue(value);
        showProgress(progress);
    }

    public void hideProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void showProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private static String formatDecimal(double value) {
        return String.format(Locale.US, "%.1f", value);
    }
}

package com.talvidex.lenwave.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.util.DateUtils;

import java.util.Locale;

/**
 * One page of the pedometer pager: the step page (pedometer_item: steps, then duration, calories
 * and distance) or a run/walk/cycle page (cycling_item: kilometres, then duration, average speed
 * and rounds). The identify position given to inflateView tells the pages apart (0 is steps).
 */
public class ActiveViewPagerPedometer extends FrameLayout {
    private int identifyPos;
    private TextView curValueText;
    private TextView value1Text;
    private TextView value2Text;
    private TextView value3Text;

    public ActiveViewPagerPedometer(Context context) {
        super(context);
    }

    public ActiveViewPagerPedometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void inflateView(int layoutId, int identifyPos) {
        this.identifyPos = identifyPos;
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, this);
        curValueText = (TextView) findViewById(R.id.tv_cur_value);
        value1Text = (TextView) findViewById(R.id.tv_value1);
        value2Text = (TextView) findViewById(R.id.tv_value2);
        value3Text = (TextView) findViewById(R.id.tv_value3);
    }

    public int getIdentifyPos() {
        return identifyPos;
    }

    public void setCurStepVal(int steps) {
        curValueText.setText(String.valueOf(steps));
    }

    /** duration in seconds, calories in kilocalories, distance in metres. */
    public void setStepValues(int duration, float calories, float distance) {
        value1Text.setText(DateUtils.formatClockSeconds(duration));
        value2Text.setText(String.format(Locale.US, "%.1f", calories));
        value3Text.setText(String.valueOf(Math.round(distance)));
    }

    /** Kilometres, e.g. 2.5 shows "2.50". */
    public void setCurMileVal(float km) {
        curValueText.setText(String.format(Locale.US, "%.2f", km));
    }

    /**
     * Follows the header as the list below scrolls: the page content moves up at half the scroll,
     * as the header shrinks around it.
     */
    public void scrollViews(int scrollY) {
        if (getChildCount() > 0) {
            getChildAt(0).setTranslationY(-scrollY / 2f);
        }
    }

    /** duration in seconds, average speed in km/h. */
    public void setTotalValues(int duration, float aveSpeed, int round) {
        value1Text.setText(DateUtils.formatClockSeconds(duration));
        value2Text.setText(String.format(Locale.US, "%.1f", aveSpeed));
        value3Text.setText(String.valueOf(round));
    }
}

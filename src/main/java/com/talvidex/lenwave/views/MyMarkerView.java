package com.talvidex.lenwave.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.talvidex.lenwave.R;

import java.text.DecimalFormat;

/**
 * Chart marker: a bubble above the selected point showing its value. valueType "Integer" shows
 * whole numbers; any other type (e.g. "Float") shows up to two decimals.
 */
public class MyMarkerView extends MarkerView {
    private final TextView content;
    private final String valueType;
    private final DecimalFormat decimalFormat = new DecimalFormat("#0.##");

    public MyMarkerView(Context context, int layoutResource, String valueType, Drawable background) {
        super(context, layoutResource);
        this.valueType = valueType;
        content = (TextView) findViewById(R.id.tvContent);
        content.setBackgroundDrawable(background);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        content.setText("Integer".equals(valueType) ? String.valueOf(Math.round(e.getY())) : decimalFormat.format(e.getY()));
        super.refreshContent(e, highlight);
    }

    /** Centred above the point. */
    @Override
    public MPPointF getOffset() {
        return new MPPointF(-getWidth() / 2f, -getHeight());
    }
}

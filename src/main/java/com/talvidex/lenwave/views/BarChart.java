/*
 * Draws a vertical bar chart of integer values, each bar with a slanted month-day label beneath it
 * and its value above it. Callers pass values through setData, dates through setDates and a
 * display mode through setMode. onMeasure sizes the plot and builds the paints in initLayout, and
 * onDraw reads those fields together with maxValue. The scale tops out at the maximum value plus
 * 15 percent, with gridlines at 20 and 60 percent of the plot height labelled by the values they
 * stand for. In mode 4633, values and labels go through DateUtils and zero bars are skipped; bar x
 * ranges are rebuilt in barRanges on each draw.
 */
package com.talvidex.lenwave.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.core.util.DensityUtils;
import com.talvidex.lenwave.device.DeviceInfoHolder;
import com.talvidex.lenwave.entities.Date;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BarChart extends View {
    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaced whole by setData; while it is empty onDraw draws nothing at all.
     */
    private List<Integer> values = new ArrayList<>();

    //柱状宽度
    private int barWidth = DensityUtils.dip2px(getContext(), 25);
    //坐标轴左边 距离左边的宽度
    private int leftMargin = DensityUtils.dip2px(getContext(), 15);
    //坐标轴距离数字的宽
    private int axisPadding = DensityUtils.dip2px(getContext(), 40);
    //柱状和坐标轴的距离
    private int barPadding;
    /**
     * Largest entry of values, kept in step by updateMaxValue; onDraw derives the top of the scale
     * from it.
     */
    private int maxValue = 0;
    /**
     * Holds 7 until data arrives, then the size of the latest list given to setData.
     */
    private int valueCount = 7;
    //坐标轴距离底部距离
    private int bottomMargin = DensityUtils.dip2px(getContext(), 125);
    //坐标轴绘制长度
    private int chartWidth;
    //坐标轴绘制高度
    private int chartHeight;

    private int measuredWidth;
    private int measuredHeight;

    private float barSpacing;

    private Paint axisPaint;
    private Paint labelPaint;
    private Paint barPaint;
    private Paint dashPaint;
    private Paint valuePaint;


    private void initLayout() {

        // chartWidth leaves leftMargin and axisPadding on each side. chartHeight is both the
        // baseline y and the plot height, since the plot starts at y 0; the band below it holds
        // the date labels.
        chartWidth = measuredWidth - leftMargin * 2 - axisPadding * 2;
        chartHeight = measuredHeight - bottomMargin - DensityUtils.dip2px(getContext(), 15);

        barPadding = DensityUtils.dip2px(getContext(), 10);
        // Spacing is worked out for at least 7 slots, which also keeps the divisor below at 6 or
        // more. Example: chartWidth 700, barPadding 20, barWidth 50 gives (700 - 40 - 350) / 6,
        // about 51.7 px, so with fewer bars the right side stays empty.
        int vc = Math.max(valueCount, 7);

        // When the bars are wider than the plot this goes negative and falls back to a fixed 10
        // px, so bars still advance rightwards but may run past the axis end.
        barSpacing = 1f * (chartWidth - barPadding * 2 - barWidth * vc) / (vc - 1);
        if (barSpacing < 0)
            barSpacing = 10;
        //绘制坐标轴
        axisPaint = new Paint();
        //指定画笔颜色
        axisPaint.setColor(Color.GRAY);
        //使用抗锯齿功能
        axisPaint.setAntiAlias(true);
        //设置画笔的透明度
        axisPaint.setAlpha(255);
        axisPaint.setStyle(Paint.Style.FILL);

        labelPaint = new Paint();
        //指定画笔颜色
        labelPaint.setColor(Color.GRAY);
        //使用抗锯齿功能
        labelPaint.setAntiAlias(true);
        //设置画笔的透明度
        labelPaint.setAlpha(255);
        labelPaint.setStyle(Paint.Style.FILL);
        //设置文字大小
        int textSize = getContext().getResources().getDimensionPixelSize(R.dimen.text_16);
        labelPaint.setTextSize(textSize);


        barPaint = new Paint();
        //使用抗锯齿功能
        barPaint.setAntiAlias(true);
        //设置画笔的透明度
        barPaint.setAlpha(250);
        barPaint.setStyle(Paint.Style.FILL);

        dashPaint = new Paint();
        //指定画笔颜色
        dashPaint.setColor(Color.GRAY);
        //使用抗锯齿功能
        dashPaint.setAntiAlias(true);
        //设置画笔的透明度
        dashPaint.setAlpha(255);

        dashPaint.setStyle(Paint.Style.STROKE);

        valuePaint = new Paint();
        //指定画笔颜色
        valuePaint.setColor(Color.parseColor("#54bcf9"));
        //使用抗锯齿功能
        valuePaint.setAntiAlias(true);
        //设置画笔的透明度
        valuePaint.setAlpha(255);
        valuePaint.setStyle(Paint.Style.FILL);
        //设置文字大小
        valuePaint.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.text_16));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Headroom above the tallest bar leaves room for its value text. Example: maxValue 200
        // gives 200 + 30 = 230.
        int maxE = maxValue + (int)(maxValue*0.15);
        //绘制坐标轴
        if (values.size() > 0) {
            // Gridlines sit at 0.6 and 0.2 of the height from the top, that is 40 and 80 percent
            // of maxE up from the baseline.
            canvas.drawLine(leftMargin + axisPadding, chartHeight * 0.6f, leftMargin + axisPadding + chartWidth, chartHeight * 0.6f, axisPaint);
            canvas.drawLine(leftMargin + axisPadding, chartHeight * 0.2f, leftMargin + axisPadding + chartWidth, chartHeight * 0.2f, axisPaint);

            // The baseline is a 5 px filled strip ending at chartHeight; bars stop at chartHeight
            // - 5 so they sit on top of it.
            canvas.drawRect(new RectF(leftMargin + axisPadding, chartHeight - 5, leftMargin + axisPadding + chartWidth, chartHeight), axisPaint);

            Path dash = new Path();
            dash.moveTo(leftMargin + axisPadding, DensityUtils.dip2px(getContext(), 10));
            dash.lineTo(leftMargin + axisPadding + chartWidth, DensityUtils.dip2px(getContext(), 10));

            // 5 px on, 5 px off, with a phase of 1.
            float intervals[] = new float[]{5, 5, 5, 5};
            DashPathEffect dashPathEffect = new DashPathEffect(intervals, 1);
            dashPaint.setPathEffect(dashPathEffect);
            canvas.drawPath(dash, dashPaint);

            // Each label is the value at its gridline's height. Example: maxE 230 gives 230 - 138
            // = 92 at the 0.6 line and 230 - 46 = 184 at the 0.2 line.
            int m60 = (int) (maxE - maxE * 0.6f);
            String l60 = m60 + "";
            int m20 = (int) (maxE - maxE * 0.2f);
            String l20 = m20+"";
            String le = maxE + "";
            // In mode 4633, device type 2 uses DateUtils.formatTime and any other type uses
            // formatDuration; any other mode shows plain integers.
            if (mode == 4633) {
                if (DeviceInfoHolder.getInstance().getCurrentDevice().getDeviceType() == 2) {
                    l60 = DateUtils.formatTime(m60);
                    l20 = DateUtils.formatTime(m20);
                    le = DateUtils.formatTime(maxE);
                }else{
                    l60 = DateUtils.formatDuration(m60);
                    l20 = DateUtils.formatDuration(m20);
                    le = DateUtils.formatDuration(maxE);
                }

            }
            // Labels start at leftMargin, inside the axisPadding gap, with the baseline 5 dp below
            // the line so the text sits roughly level with it.
            canvas.drawText(l60, leftMargin, chartHeight * 0.6f +DensityUtils.dip2px(getContext(), 5), labelPaint);
            canvas.drawText(l20, leftMargin, chartHeight * 0.2f + DensityUtils.dip2px(getContext(), 5), labelPaint);
            canvas.drawText(le, leftMargin, DensityUtils.dip2px(getContext(), 15), labelPaint);

            // Start and end share one x, so the gradient is purely vertical and fixed to the
            // canvas rather than to each bar: a short bar shows only the lower colours.
            LinearGradient lg = new LinearGradient((leftMargin + axisPadding + barPadding) / 2, 0,
                    (leftMargin + axisPadding + barPadding) / 2, chartHeight - 5, new int[]{Color.parseColor("#ffaf4c"), Color.GRAY, Color.parseColor("#54bcf9")}, null, Shader.TileMode.REPEAT);   // 创建线性渐变LinearGradient对象
            barPaint.setShader(lg);


            // Cleared on every draw because each bar's left edge is read back from the previous
            // entry.
            barRanges.clear();
            int firstBarX = leftMargin + axisPadding + barPadding;

            // Bars are drawn only for indices present in both values and dates.
            for (int i = 0; i < valueCount && i < dates.size(); i++) {
                int v = values.get(i);
                // In mode 4633 a zero value draws no bar, no text and no date, but still records
                // its range.
                // Bar height is v / maxE of chartHeight. Example: v 200, maxE 230, height 400
                // gives a top at about 52.2.
                float barTop = chartHeight - 1f * v / (maxE) * chartHeight;
                float barLeft;
                if (i == 0) {
                    barLeft = firstBarX;
                } else {
                    // Example: previous end 120 and barSpacing 51.7 put this bar's left edge at
                    // 171.7.
                    barLeft = barRanges.get(i - 1).get("end") + barSpacing;
                }
                float barRight = barLeft + barWidth;
                // Recorded before the zero-value skip so that the next bar can still find entry i
                // - 1.
                recordBarRange(barLeft, barRight);
                if(mode == 4633 && v==0)
                    continue;
                //绘制柱状
                canvas.drawRect(new RectF(barLeft, barTop, barRight, chartHeight - 5), barPaint);


                Paint.FontMetrics fontMetrics = labelPaint.getFontMetrics();
                float height = (fontMetrics.descent - fontMetrics.ascent);
                String vt = v + "";
                if (mode == 4633) {
                    if (DeviceInfoHolder.getInstance().getCurrentDevice().getDeviceType() == 2) {
                        vt = DateUtils.formatTime(v);
                    } else {
                        vt = DateUtils.formatDuration(v);
                    }

                }
                // Centres the value over the bar: barWidth 50 and text width 30 give an offset of
                // 10 from barLeft, with the baseline 5 dp above the bar top.
                float tw = valuePaint.measureText(vt);



                canvas.drawText(vt, barLeft + (barWidth - tw) / 2, barTop - DensityUtils.dip2px(getContext(), 5), valuePaint);
                // The date runs along a path rising from 10 dp left of the bar and 40 dp below the
                // baseline to 25 dp right of it and 10 dp below, so it reads at an upward slant.
                Path dataLabel = new Path();
                dataLabel.moveTo(barLeft - DensityUtils.dip2px(getContext(), 10), chartHeight + DensityUtils.dip2px(getContext(), 40));
                dataLabel.lineTo(barLeft + DensityUtils.dip2px(getContext(), 25), chartHeight + DensityUtils.dip2px(getContext(), 10));
                canvas.drawTextOnPath(formatDate(dates.get(i)), dataLabel, 0, 0, labelPaint);

            }

        }


    }


    /**
     * A null or empty list is ignored and the previous data stays. invalidate only redraws, so
     * barSpacing keeps what initLayout computed at the last measure.
     */
    public void setData(List<Integer> vs) {

        if (vs != null && vs.size() > 0) {
            values.clear();
            values.addAll(vs);
            valueCount = values.size();
            updateMaxValue();
            invalidate();
        }
    }

    private void updateMaxValue() {
        // The list is non-empty here, because setData only calls this after its size check.
        maxValue = Collections.max(values);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Takes the spec sizes whatever their mode, then recomputes layout and paints from them.
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        initLayout();

    }

    /**
     * One map per drawn index with "start" and "end" x coordinates, in left-to-right order.
     */
    private List<Map<String, Float>> barRanges = new ArrayList<>();

    private void recordBarRange(float start, float end) {
        Map<String, Float> barRangeMap = new HashMap<>();
        barRangeMap.put("start", start);
        barRangeMap.put("end", end);
        barRanges.add(barRangeMap);
    }

    /**
     * Matched to values by index; a null or empty setDates call leaves the old dates in place.
     */
    private List<Date> dates = new ArrayList<>();


    public void setDates(List<Date> dts) {
        if (dts != null && dts.size() > 0) {
            dates.clear();
            dates.addAll(dts);
        }
    }

    /**
     * Pads month and day to two digits: month 3, day 7 gives "03-07".
     */
    private String formatDate(Date date) {
        DecimalFormat df = new DecimalFormat("00");

        return df.format(date.getMonth()) + "-" + df.format(date.getDay());
    }

    /**
     * 4633 switches values and labels to DateUtils formatting; any other value shows plain
     * integers.
     */
    private int mode;

    public void setMode(int mode) {
        this.mode = mode;

    }
}

package com.talvidex.lenwave.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal ruler picker: ticks from min to max, one per step, a long labelled tick every ten
 * steps, and a fixed centre line. Dragging moves the ruler; the value under the centre line is
 * reported while dragging and the ruler settles on the nearest tick when let go.
 */
public class RulerView extends View {

    public interface OnValueChangeListener {
        void onValueChange(float value);
    }

    private final float tickSpacing;
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centrePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float minValue = 0;
    private float maxValue = 100;
    private float step = 1;
    /** Distance in pixels from the min tick to the centre line. */
    private float offset;
    private float lastX;
    private float lastReported = Float.NaN;
    private OnValueChangeListener listener;

    public RulerView(Context context) {
        this(context, null);
    }

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        tickSpacing = 8 * density;
        tickPaint.setColor(Color.GRAY);
        tickPaint.setStrokeWidth(density);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        centrePaint.setColor(0xFF54BCF9);
        centrePaint.setStrokeWidth(2 * density);
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    /** Sets the range and step and moves the ruler to value (kept inside the range). */
    public void setValue(float value, float minValue, float maxValue, float step) {
        this.minValue = minValue;
        this.maxValue = Math.max(minValue, maxValue);
        this.step = step > 0 ? step : 1;
        value = Math.max(this.minValue, Math.min(this.maxValue, value));
        offset = (value - this.minValue) / this.step * tickSpacing;
        lastReported = getValue();
        invalidate();
    }

    /** The value under the centre line, rounded to the nearest step. */
    public float getValue() {
        return minValue + Math.round(offset / tickSpacing) * step;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float maxOffset = (maxValue - minValue) / step * tickSpacing;
                offset = Math.max(0, Math.min(maxOffset, offset + lastX - event.getX()));
                lastX = event.getX();
                report();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = Math.round(offset / tickSpacing) * tickSpacing;
                report();
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void report() {
        float value = getValue();
        if (value != lastReported) {
            lastReported = value;
            if (listener != null) listener.onValueChange(value);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centreX = getWidth() / 2f;
        float height = getHeight();
        int ticks = Math.round((maxValue - minValue) / step);
        // Only the ticks that fall inside the view are drawn.
        int first = Math.max(0, (int) Math.floor((offset - centreX) / tickSpacing));
        int last = Math.min(ticks, (int) Math.ceil((offset + centreX) / tickSpacing));
        for (int i = first; i <= last; i++) {
            float x = centreX + i * tickSpacing - offset;
            boolean major = i % 10 == 0;
            canvas.drawLine(x, 0, x, height * (major ? 0.45f : i % 5 == 0 ? 0.3f : 0.2f), tickPaint);
            if (major) {
                float value = minValue + i * step;
                String label = value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
                canvas.drawText(label, x, height * 0.45f + textPaint.getTextSize() * 1.2f, textPaint);
            }
        }
        canvas.drawLine(centreX, 0, centreX, height * 0.6f, centrePaint);
    }
}

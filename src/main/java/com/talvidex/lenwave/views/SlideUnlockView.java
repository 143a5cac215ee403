/*
 * Slide-to-unlock bar drawn as a rounded track with a white circle. position, from 0 to 1, is
 * turned into pixels through the thumb radius, which is half the padded height, and the travel
 * left after the thumb's diameter. A touch near the thumb starts a drag that moves position
 * relative to where the touch began. Lifting at 95% or more locks the bar in the unlocked state
 * until reset().
 */
package com.talvidex.lenwave.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slide-to-unlock bar: a round thumb in a track. Dragging the thumb to the far end unlocks
 * (onUnLock(true)); letting go before the end sends it back (onUnLock(false)). reset() puts it back
 * at the start, locked.
 */
public class SlideUnlockView extends View {

    public interface OnUnLockListener {
        void onUnLock(boolean state);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private final int defaultHeight;
    private OnUnLockListener listener;
    /** Thumb position from 0 (start) to 1 (end). */
    private float position;
    private boolean dragging;
    private boolean unlocked;
    private float touchStartX;
    private float positionAtTouch;

    public SlideUnlockView(Context context) {
        this(context, null);
    }

    public SlideUnlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultHeight = (int) (56 * getResources().getDisplayMetrics().density);
        trackPaint.setColor(0x33000000);
        thumbPaint.setColor(Color.WHITE);
    }

    public void setOnUnLockListener(OnUnLockListener listener) {
        this.listener = listener;
    }

    public void reset() {
        position = 0;
        unlocked = false;
        dragging = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the default size rule; height is 56 dp unless the parent fixes or caps it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(defaultHeight, heightMeasureSpec));
    }

    private float thumbRadius() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    private float travel() {
        // Travel is kept at 1 px or more, so the division in ACTION_MOVE never divides by zero
        // when the track is no wider than the thumb.
        return Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius());
    }

    private float thumbCentreX() {
        return getPaddingLeft() + thumbRadius() + position * travel();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Once unlocked, touches are refused until reset() is called.
        if (unlocked) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the thumb starts a slide.
                dragging = Math.abs(event.getX() - thumbCentreX()) <= thumbRadius() * 1.5f;
                // The start X and position are kept so each move is measured from the touch start
                // instead of adding up small steps.
                touchStartX = event.getX();
                positionAtTouch = position;
                if (dragging && getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) return false;
                // Example: with 200 px of travel, a 50 px drag from position 0 gives 0.25; the
                // result is clamped to 0..1.
                position = Math.max(0, Math.min(1, positionAtTouch + (event.getX() - touchStartX) / travel()));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) return false;
                dragging = false;
                // A cancel never unlocks; a lift unlocks only at 95% of the travel or beyond, and
                // the thumb jumps to the end or back to the start with no animation.
                unlocked = event.getActionMasked() == MotionEvent.ACTION_UP && position >= 0.95f;
                position = unlocked ? 1 : 0;
                invalidate();
                // The listener hears every finished slide, failed ones included as false.
                if (listener != null) listener.onUnLock(unlocked);
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = thumbRadius();
        track.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        canvas.drawRoundRect(track, radius, radius, trackPaint);
        // The thumb is drawn at 85% of the radius, leaving a rim of track around it.
        canvas.drawCircle(thumbCentreX(), getPaddingTop() + radius, radius * 0.85f, thumbPaint);
    }
}

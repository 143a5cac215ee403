/*
 * Draws a filled circle and, clipped to it, a body of water topped by a sine wave, whose height is
 * currentProgress / maxProgress. Each change of either value cancels any running animation and
 * starts a 1.5 s one from the level now shown to the new level. The same animated fraction drives
 * the wave's phase, so the surface rolls only while the level moves. reset empties the circle at
 * once.
 */
package com.talvidex.lenwave.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress shown as water in a circle: the water level is progress / max, and its surface is
 * a sine wave that rolls while the level rises to a new value.
 */
public class WaveProgressBar extends View {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wave = new Path();
    private final Path clip = new Path();

    private int maxProgress = 100;
    private int currentProgress;
    /** Level drawn now, from 0 to 1; moves towards currentProgress / maxProgress. */
    private float level;
    private float phase;
    private ValueAnimator animator;

    public WaveProgressBar(Context context) {
        this(context, null);
    }

    public WaveProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(Color.WHITE);
        wavePaint.setColor(0xFF54BCF9);
    }

    public void setCircleColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    public void setWaveColor(int color) {
        wavePaint.setColor(color);
        invalidate();
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        animateLevel();
    }

    public void setCurrentProgress(int currentProgress) {
        this.currentProgress = currentProgress;
        animateLevel();
    }

    /** Empties the circle at once (progress 0). */
    public void reset() {
        if (animator != null) animator.cancel();
        currentProgress = 0;
        level = 0;
        invalidate();
    }

    private void animateLevel() {
        // A max of 0 or less gives an empty circle; the fraction is clamped to 0..1, so progress
        // above max shows a full circle.
        float target = maxProgress > 0 ? Math.max(0f, Math.min(1f, currentProgress / (float) maxProgress)) : 0f;
        if (animator != null) animator.cancel();
        // Starting from the level now drawn lets a new value carry on smoothly from a cancelled
        // animation.
        final float from = level;
        final float to = target;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                level = from + (to - from) * f;
                // The phase runs from 0 to 4π, two full wave cycles over one animation, and stays
                // where it ended between animations.
                phase = (float) (f * 4 * Math.PI);
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // end jumps the animation to its final level instead of leaving it half-way.
        if (animator != null) animator.end();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle fits the smaller side of the padded area and is centred in it.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) return;
        float radius = size / 2;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawCircle(cx, cy, radius, circlePaint);
        if (level <= 0) return;

        float left = cx - radius;
        // Example: a radius of 100 and a level of 0.25 put the surface 50 px above the circle's
        // bottom.
        float surface = cy + radius - 2 * radius * level;
        // The wave is flat when full so the circle fills completely.
        float amplitude = level >= 1 ? 0 : radius * 0.06f;
        wave.reset();
        wave.moveTo(left, cy + radius);
        // The wave gets a point every 4 px, and the sine spans 1.5 wavelengths across the
        // diameter.
        for (int x = 0; x <= (int) size; x += 4) {
            wave.lineTo(left + x, surface + amplitude * (float) Math.sin(2 * Math.PI * x / size * 1.5 + phase));
        }
        // The path closes along the bottom of the circle's bounding square, and the circular clip
        // trims it to a round shape.
        wave.lineTo(left + size, cy + radius);
        wave.close();
        clip.reset();
        clip.addCircle(cx, cy, radius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clip);
        canvas.drawPath(wave, wavePaint);
        canvas.restoreToCount(save);
    }
}

/*
 * Draws a horizontal progress bar as a line, a percentage label and a second line along the
 * vertical middle of the view. onMeasure sizes the height to the thicker of the two lines or the
 * label. onDraw puts the label where the reached line ends and pulls it back so it never runs past
 * the right edge.
 */
package com.talvidex.lenwave.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar that draws itself: the reached part (progressColor, reachedHeight high), the
 * percentage right after it, then the rest of the track (ringColor, progressBarHeight high).
 */
public class HorizontalProgressBarWithNumber extends ProgressBar {

    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Height of the reached part. */
    protected int reachedHeight = dpToPx(2);
    /** Height of the unreached part. */
    protected int progressBarHeight = dpToPx(2);
    protected int progressColor = 0xFF54BCF9;
    protected int ringColor = 0xFFD3D6DA;
    protected int textColor = 0xFF54BCF9;
    protected int textSize = spToPx(10);
    protected int textOffset = dpToPx(4);

    public HorizontalProgressBarWithNumber(Context context) {
        this(context, null);
    }

    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        paint.setTextSize(textSize);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int textHeight = (int) (paint.descent() - paint.ascent());
        int wanted = getPaddingTop() + getPaddingBottom() + Math.max(Math.max(reachedHeight, progressBarHeight), textHeight);
        setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.save();
        // Origin moves to the left padding at half the height, so both lines are drawn at y 0.
        canvas.translate(getPaddingLeft(), getHeight() / 2);
        int trackWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Integer percent: progress 37 of max 200 gives 3700 / 200 = 18, shown as "18%"; a max of
        // 0 shows "0%".
        String text = (getMax() > 0 ? getProgress() * 100 / getMax() : 0) + "%";
        float textWidth = paint.measureText(text);
        // Reached length in pixels, e.g. 37 of 200 on a 300 px track is 55.5 px.
        float reached = getMax() > 0 ? trackWidth * getProgress() * 1.0f / getMax() : 0;
        // When the label would run past the track end it is pinned to the right edge and no
        // unreached line is drawn.
        boolean noRoom = reached + textWidth > trackWidth;
        if (noRoom) {
            reached = trackWidth - textWidth;
        }
        // Half the text offset is left as a gap before the label; a reached part shorter than that
        // draws no line.
        float reachedEnd = reached - textOffset / 2f;
        if (reachedEnd > 0) {
            paint.setColor(progressColor);
            paint.setStrokeWidth(reachedHeight);
            canvas.drawLine(0, 0, reachedEnd, 0, paint);
        }
        paint.setColor(textColor);
        // This baseline offset centres the text on the line.
        canvas.drawText(text, reached, -(paint.descent() + paint.ascent()) / 2, paint);
        if (!noRoom) {
            paint.setColor(ringColor);
            paint.setStrokeWidth(progressBarHeight);
            // The unreached line starts half the text offset after the label.
            canvas.drawLine(reached + textOffset / 2f + textWidth, 0, trackWidth, 0, paint);
        }
        canvas.restore();
    }

    protected int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    protected int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }
}

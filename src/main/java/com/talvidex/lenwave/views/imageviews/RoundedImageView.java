/*
 * Each onDraw clips the canvas to a centred circle of the view's shorter side, lets ImageView draw
 * the image inside it, restores the canvas, then strokes the ring. clip and bounds are reused
 * fields, recomputed on every draw.
 */
package com.talvidex.lenwave.views.imageviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image cut to a circle (avatars), with an optional coloured ring drawn
 * once a border colour is set.
 */
public class RoundedImageView extends ImageView {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private final RectF bounds = new RectF();
    private int borderColor = Color.TRANSPARENT;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // CENTER_CROP makes the image fill the square before it is cut round.
        setScaleType(ScaleType.CENTER_CROP);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // A 200x100 view gives size 100 and bounds (50, 0, 150, 100).
        bounds.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        clip.reset();
        clip.addOval(bounds, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        if (Color.alpha(borderColor) != 0) {
            float half = borderPaint.getStrokeWidth() / 2;
            // Insetting by half the stroke puts the whole ring inside the circle that holds the
            // image.
            bounds.inset(half, half);
            borderPaint.setColor(borderColor);
            canvas.drawOval(bounds, borderPaint);
        }
    }
}

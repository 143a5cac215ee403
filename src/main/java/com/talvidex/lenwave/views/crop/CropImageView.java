/*
 * Draws a drawable through a transform matrix behind a centred crop frame and shades everything
 * outside the frame. placeImage recomputes the frame from the view size and, while the placed flag
 * is clear, fits the image to cover the frame; setDrawable and size changes clear the flag. Drags
 * and pinches change the matrix directly, then keepFrameCovered scales and shifts it back so the
 * image's mapped bounds contain the frame. getCropImage renders the same matrix into a bitmap of
 * the frame's size.
 */
package com.talvidex.lenwave.views.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows an image under a fixed crop frame in the middle of the view. The image can be dragged and
 * pinched to zoom, and always covers the frame; getCropImage returns what lies inside the frame.
 */
public class CropImageView extends View {
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final RectF frame = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private Drawable drawable;
    private int cropWidth;
    private int cropHeight;
    private boolean placed;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadePaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling about the pinch focus keeps the spot under the fingers in place; zooming
                // out past full coverage is undone right after.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                keepFrameCovered();
                invalidate();
                return true;
            }
        });
    }

    /** Sets the image and the crop frame size in dp. */
    public void setDrawable(Drawable drawable, int cropWidth, int cropHeight) {
        this.drawable = drawable;
        float density = getResources().getDisplayMetrics().density;
        // The frame size is kept in pixels from here on.
        this.cropWidth = Math.round(cropWidth * density);
        this.cropHeight = Math.round(cropHeight * density);
        // Bounds are set to the intrinsic size, so the matrix maps image pixels; a drawable
        // reporting no positive size is never fitted by placeImage.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        placed = false;
        requestLayout();
        invalidate();
    }

    /** The part of the image inside the frame, at the size the frame has on screen. */
    public Bitmap getCropImage() {
        // The frame is updated first, so a call made before the first draw still uses the current
        // view size.
        placeImage();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(frame.width())), Math.max(1, Math.round(frame.height())),
                Bitmap.Config.ARGB_8888);
        if (drawable != null) {
            Canvas canvas = new Canvas(bitmap);
            // Shifting by the frame's corner puts that corner at the bitmap's origin, so the
            // matrix draws the image just as on screen.
            canvas.translate(-frame.left, -frame.top);
            canvas.concat(matrix);
            drawable.draw(canvas);
        }
        return bitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content takes at least the frame, with room around it.
        int margin = (int) (20 * getResources().getDisplayMetrics().density);
        // resolveSize lets an exact or smaller parent size win; the frame itself is later capped
        // to the view size.
        setMeasuredDimension(resolveSize(cropWidth + 2 * margin, widthMeasureSpec),
                resolveSize(cropHeight + 2 * margin, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The image is fitted again on the next draw, which also discards any zoom or drag.
        placed = false;
    }

    /** Centres the frame and, the first time, scales the image to just cover it. */
    private void placeImage() {
        // A frame larger than the view is shrunk to fit inside it.
        int fw = Math.min(cropWidth, getWidth());
        int fh = Math.min(cropHeight, getHeight());
        frame.set((getWidth() - fw) / 2f, (getHeight() - fh) / 2f, (getWidth() + fw) / 2f, (getHeight() + fh) / 2f);
        if (placed || drawable == null) return;
        Rect bounds = drawable.getBounds();
        if (bounds.width() <= 0 || bounds.height() <= 0) return;
        // Example: a 400x200 image and a 200x200 frame give scale max(0.5, 1) = 1, so the height
        // fills the frame and the sides overflow equally.
        float scale = Math.max(frame.width() / bounds.width(), frame.height() / bounds.height());
        matrix.setScale(scale, scale);
        matrix.postTranslate(frame.centerX() - bounds.width() * scale / 2, frame.centerY() - bounds.height() * scale / 2);
        placed = true;
    }

    /** Moves (and if needed scales) the image back so that it covers the whole frame. */
    private void keepFrameCovered() {
        if (drawable == null) return;
        RectF image = new RectF(drawable.getBounds());
        matrix.mapRect(image);
        // Example: a mapped image 150 px wide against a 200 px frame is scaled by 200/150 about
        // the frame centre, then mapped again for the shift below.
        if (image.width() < frame.width() || image.height() < frame.height()) {
            float scale = Math.max(frame.width() / image.width(), frame.height() / image.height());
            matrix.postScale(scale, scale, frame.centerX(), frame.centerY());
            image.set(drawable.getBounds());
            matrix.mapRect(image);
        }
        // Each axis shifts only when an edge has moved inside the frame; with the image at least
        // as large as the frame, only one side per axis can fall short.
        float dx = image.left > frame.left ? frame.left - image.left : image.right < frame.right ? frame.right - image.right : 0;
        float dy = image.top > frame.top ? frame.top - image.top : image.bottom < frame.bottom ? frame.bottom - image.bottom : 0;
        matrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the scale detector first so it can follow the pinch.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Only a one-finger move outside a pinch pans; otherwise just the last position is
                // updated, so panning later resumes without a jump.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepFrameCovered();
                    invalidate();
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left keeps the drag going from where it is.
                int other = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(other);
                lastY = event.getY(other);
                return true;
        }
        // Every touch is consumed here, including ones this switch does not handle.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        placeImage();
        if (drawable != null) {
            int save = canvas.save();
            canvas.concat(matrix);
            drawable.draw(canvas);
            canvas.restoreToCount(save);
        }
        // Shade outside the frame, then the frame's border.
        int save = canvas.save();
        // DIFFERENCE clipping leaves only the area outside the frame, so one full-view rectangle
        // shades just the surroundings.
        canvas.clipRect(frame, Region.Op.DIFFERENCE);
        canvas.drawRect(0, 0, getWidth(), getHeight(), shadePaint);
        canvas.restoreToCount(save);
        canvas.drawRect(frame, framePaint);
    }
}

/*
 * Setters only record options; each toBitmap call does the work. It makes a new ARGB_8888 bitmap,
 * paints the shape with a shader of the source positioned by placement, and then strokes the
 * border over the same bounds.
 */
package com.talvidex.lenwave.views.imageviews;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

/**
 * Builds a copy of a bitmap with rounded corners (or an oval) and an optional border. The result
 * has the source's size, or a square of its shorter side when oval; the scale type places the
 * source in it.
 */
public class RoundedBitmapBuilder {
    private final Bitmap source;
    /**
     * This default falls into placement's default branch, which uses ScaleToFit.CENTER.
     */
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    /**
     * Used only when not oval.
     */
    private float cornerRadius;
    private float borderWidth;
    private int borderColor;
    private boolean oval;

    private RoundedBitmapBuilder(Bitmap source) {
        this.source = source;
    }

    public static RoundedBitmapBuilder fromBitmap(Bitmap source) {
        return new RoundedBitmapBuilder(source);
    }

    public RoundedBitmapBuilder setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public RoundedBitmapBuilder setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    public RoundedBitmapBuilder setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        return this;
    }

    public RoundedBitmapBuilder setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        return this;
    }

    public RoundedBitmapBuilder setOval(boolean oval) {
        this.oval = oval;
        return this;
    }

    public Bitmap toBitmap() {
        int width = source.getWidth();
        int height = source.getHeight();
        if (oval) {
            // A square output makes the oval a circle: a 300x200 source gives 200x200.
            width = height = Math.min(width, height);
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // CLAMP repeats the source's edge pixels wherever the placed image leaves the frame
        // uncovered, as CENTER or CENTER_INSIDE can.
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(placement(width, height));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);

        // Insetting by half the border keeps the centred stroke inside the bitmap: a width of 4 on
        // a 200 px side spans 2 to 198. The image fill shares these bounds.
        RectF bounds = new RectF(borderWidth / 2, borderWidth / 2, width - borderWidth / 2, height - borderWidth / 2);
        drawShape(canvas, bounds, paint);
        // Drawn after the fill, so the border covers the edge of the image.
        if (borderWidth > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(borderWidth);
            border.setColor(borderColor);
            drawShape(canvas, bounds, border);
        }
        return output;
    }

    private void drawShape(Canvas canvas, RectF bounds, Paint paint) {
        if (oval) {
            canvas.drawOval(bounds, paint);
        } else {
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
        }
    }

    /** Maps the source into a width x height frame the way an ImageView with the scale type would. */
    private Matrix placement(int width, int height) {
        Matrix matrix = new Matrix();
        RectF src = new RectF(0, 0, source.getWidth(), source.getHeight());
        RectF dst = new RectF(0, 0, width, height);
        switch (scaleType) {
            case FIT_XY:
                matrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
                break;
            case FIT_START:
                matrix.setRectToRect(src, dst, Matrix.ScaleToFit.START);
                break;
            case FIT_END:
                matrix.setRectToRect(src, dst, Matrix.ScaleToFit.END);
                break;
            case CENTER:
                // No scaling: a source 100 px wide in a 60 px frame is shifted by -20.
                matrix.setTranslate((width - src.width()) / 2, (height - src.height()) / 2);
                break;
            case CENTER_CROP: {
                // An int divided by a float, so nothing is truncated. The larger ratio covers the
                // frame: 400x200 into 200x200 gives max(0.5, 1) = 1 and a shift of -100 in x.
                float scale = Math.max(width / src.width(), height / src.height());
                matrix.setScale(scale, scale);
                matrix.postTranslate((width - src.width() * scale) / 2, (height - src.height() * scale) / 2);
                break;
            }
            case CENTER_INSIDE: {
                // Never enlarges: 100x50 into 200x200 stays at scale 1, shifted by (50, 75).
                float scale = Math.min(1f, Math.min(width / src.width(), height / src.height()));
                matrix.setScale(scale, scale);
                matrix.postTranslate((width - src.width() * scale) / 2, (height - src.height() * scale) / 2);
                break;
            }
            // Any other scale type, FIT_CENTER and MATRIX included.
            default:
                matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
                break;
        }
        return matrix;
    }
}

/*
 * Thin wrappers over Picasso that load a URL into an ImageView, either plain, with rounded corners
 * or with a callback. Any exception thrown while building the request is caught and printed, so
 * callers never see it.
 */
package com.talvidex.lenwave.core;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.talvidex.lenwave.views.imageviews.RoundedBitmapBuilder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class PicassoLoader {
    public static void loadRounded(String url, ImageView imageView) {
        try {
            Picasso.with(imageView.getContext()).load(url)
                    .transform(new RoundedTransformation()).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does the same as loadRounded.
     */
    public static void loadRoundedAlt(final String url, final ImageView imageView) {
        try {
            Picasso.with(imageView.getContext()).load(url)
                    .transform(new RoundedTransformation()).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadPlain(String url, ImageView imageView) {

        try {
            Picasso.with(imageView.getContext()).load(url).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as loadPlain.
     */
    public static void displayImage(String url, ImageView imageView) {
        loadPlain(url, imageView);
    }

    public static interface ImageCallback {

        public void onSuccess();

        public void onError();

    }

    /**
     * A null callback is allowed; both results are then ignored, but the image is still loaded
     * into the view.
     */
    public static void loadWithCallback(String url, ImageView imageView, final ImageCallback callback) {

        try {
            Picasso.with(imageView.getContext()).load(url).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    if (callback != null) {
                        callback.onSuccess();
                    }

                }

                @Override
                public void onError() {
                    if (callback != null) {
                        callback.onError();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rounds a bitmap's corners at radius 15, with no border and the source fitted centered.
     */
    public static class RoundedTransformation implements Transformation {
        // corner radius of the rounded image
        float radius = 15;

        @Override
        public Bitmap transform(final Bitmap source) {
          final Bitmap output = RoundedBitmapBuilder.fromBitmap(source).setScaleType(ImageView.ScaleType.FIT_CENTER)
                  .setCornerRadius(radius).setBorderWidth(0).setBorderColor(-1).setOval(false).toBitmap();

            // Picasso expects a transformation that returns a new bitmap to recycle its source;
            // when the builder hands back the same object, that object must stay alive.
            if (!source.equals(output))
            {
                source.recycle();
            }

            return output;
        }

        /**
         * Picasso caches transformed results under this key, so it changes with radius, e.g.
         * "rounded: radius=15.0".
         */
        @Override
        public String key() {
            return "rounded: radius=" + radius;
        }
    }
}

/*
 * Shows a feed of product posters, one rounded image per row, and sizes each row so the poster
 * keeps its aspect ratio at a width derived from the screen. The width is fixed once in the
 * constructor, and each row's height is set when its image finishes loading. append and replace
 * both change the backing list and then notify, so the list view redraws after either call.
 */
package com.talvidex.lenwave.shopping.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.ImageLoaderHelper;
import com.talvidex.lenwave.core.util.DensityUtils;
import com.talvidex.lenwave.shopping.entity.GoodsEntity;
import com.talvidex.lenwave.views.imageviews.RoundedImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Collection;

public class GoodsAdapter extends in.srain.cube.views.list.ListViewDataAdapter<GoodsEntity> {
    public java.util.ArrayList<GoodsEntity> getItems() { return getDataList(); }

    private int itemWidth;

    public GoodsAdapter(Context context, int screenWidth) {
        setViewHolderClass(this, GoodsViewHolder.class);
        // Screen width minus 20dp, converted to pixels; for a 1080px screen at density 3 that
        // gives 1080 - 60 = 1020.
        itemWidth = screenWidth - DensityUtils.dip2px(context, 20.0F);
    }

    public void append(Collection<? extends GoodsEntity> data) {
        getDataList().addAll(data);
        notifyDataSetChanged();
    }

    public void replace(Collection<? extends GoodsEntity> data) {
        // Clears the list and then reuses append, so the single notify inside append covers both
        // steps.
        getDataList().clear();
        append(data);
    }

    class GoodsViewHolder extends in.srain.cube.views.list.ViewHolderBase<GoodsEntity> {

        private RoundedImageView posterImage;

        @Override
        public View createView(LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.item_shop_mall, null);

            posterImage = (RoundedImageView) view.findViewById(R.id.riv_good_poster);

            return view;
        }

        @Override
        public void showData(int position, GoodsEntity goodsEntity) {
            // A null entry returns early, leaving the row showing whatever the recycled view last
            // showed.
            if (goodsEntity == null) {
                return;
            }

            ImageLoaderHelper.displayAppLogo(goodsEntity.Article_Poster_Url, posterImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    int targetHeight = loadedImage.getHeight();
                    int targetWidth = loadedImage.getWidth();
                    // scale the poster height to keep the image's aspect ratio at item width
                    float itemHeight = targetHeight * (itemWidth * 1.0F / targetWidth);
                    // Example: a 600x300 bitmap with itemWidth 1020 gives 300 * 1.7 = 510px; only
                    // the height is changed.
                    view.getLayoutParams().height = (int) itemHeight;
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }

    }

}

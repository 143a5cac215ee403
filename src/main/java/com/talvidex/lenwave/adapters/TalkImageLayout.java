/*
 * Lays out a talk's images inside a FrameLayout by positioning its existing child ImageViews at
 * absolute x and y offsets. bind chooses a single large image or a grid of square cells. It stores
 * each image's drawn size on its ImageEntity and sizes the container to fit. Tapping an image
 * records every image's window position, then opens the picture viewer at that index with no
 * transition. The tap also records a view of the talk, so bind must run before any click.
 */
package com.talvidex.lenwave.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talvidex.lenwave.activities.PictureViewerActivity;
import com.talvidex.lenwave.core.ImageDisplayHelper;
import com.talvidex.lenwave.core.util.DensityUtils;
import com.talvidex.lenwave.entities.ImageEntity;
import com.talvidex.lenwave.entities.TalkEntity;
import com.talvidex.lenwave.presenter.TalkClickViewPresenter;
import com.talvidex.lenwave.views.callback.TalkDeleteCallback;

import java.io.Serializable;
import java.util.List;

public class TalkImageLayout {
    private FrameLayout imageContainer;

    private Activity activity;

    private TalkEntity talkEntity;

    private int spacing;

    private int availableWidth;

    public TalkImageLayout(Activity activity, FrameLayout imageContainer) {
        this.imageContainer = imageContainer;
        this.activity = activity;
        this.spacing = DensityUtils.dpToPx(this.activity, 3.0F);
        // Usable width is the screen width minus one spacing, because images start one spacing in
        // from the left edge.
        this.availableWidth = DensityUtils.getScreenWidth(this.activity) - this.spacing;
    }

    public void bind(int position, TalkEntity entity) {
        this.talkEntity = entity;
        // The container is hidden first, so a talk with null or empty images leaves nothing
        // visible.
        imageContainer.setVisibility(View.GONE);
        if (entity.Talk_Images == null || entity.Talk_Images.size() == 0)
            return;

        if (entity.Talk_Images.size() == 1) {
            showSingleImage(entity.Talk_Images);
        } else {
            showImageGrid(entity.Talk_Images, position);
        }
    }

    private void openTalk() {
        TalkClickViewPresenter presenter = new TalkClickViewPresenter(this.activity, new TalkDeleteCallback() {
            @Override
            public void onViewRecorded(TalkEntity entity) {

            }
        });
        presenter.recordView(talkEntity);
    }

    private void showSingleImage(final List<ImageEntity> images) {
        // Every child except the first is hidden and all bitmaps are cleared, so nothing from an
        // earlier grid shows around the single image.
        for (int pos = 0; pos < imageContainer.getChildCount(); pos++) {
            ImageView imageView = (ImageView) imageContainer.getChildAt(pos);
            imageView.setVisibility(pos < images.size() ? View.VISIBLE : View.GONE);
            imageView.setImageBitmap(null);
        }

        final ImageEntity imageEntity = images.get(0);
        final ImageView imageView = (ImageView) imageContainer.getChildAt(0);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPictureViewer(images, 0);
                openTalk();
            }
        });

        int width = this.availableWidth;
        int height = width;
        // Keep the thumbnail's aspect ratio, but never taller than it is wide
        if (imageEntity.Image_ThumbnailHeight > 0) {
            // Example: a 400×300 thumbnail at width 1000 gives 300/400×1000 = 750, while a 300×600
            // one gives 2000 and is capped at 1000. A zero thumbnail width makes the ratio
            // infinite, and the cap also turns that into width.
            height = (int) Math.min(imageEntity.Image_ThumbnailHeight * 1.0 / imageEntity.Image_ThumbnailWidth * width, width);
        }
        layoutImage(imageView, spacing, 0, width, height);
        imageEntity.width = width;
        imageEntity.height = height;
        imageContainer.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        imageContainer.setLayoutParams(layoutParams);
        ImageDisplayHelper.displayImage(imageEntity.Image_SmallUrl, imageView);
    }

    private void showImageGrid(final List<ImageEntity> images, int pos) {
        // Two or four images use two columns, otherwise three
        int grid = 3;
        if (images.size() == 2 || images.size() == 4) {
            grid = 2;
        } else if (images.size() == 1) {
            grid = 1;
        }
        // Example: 5 images give 3 columns; with availableWidth 1000 and spacing 3, each cell is
        // (1000 − 2×3) / 3 = 331 px.
        int width = (availableWidth - (grid - 1) * spacing) / grid;
        imageContainer.setVisibility(View.VISIBLE);
        int row = 0;
        for (int i = 0; i < imageContainer.getChildCount(); i++) {
            ImageView imageView = (ImageView) imageContainer.getChildAt(i);
            imageView.setVisibility(i < images.size() ? View.VISIBLE : View.GONE);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked index comes from the view's position in the container, which
                    // matches the image index because child i shows image i.
                    openPictureViewer(images, (imageContainer.indexOfChild(v)));
                    openTalk();
                }
            });
            if (i < images.size()) {
                row = i / grid;
                int col = i % grid;
                ImageDisplayHelper.displayImage(images.get(i).Image_SmallUrl, imageView);
                // Cell i sits at column i % grid and row i / grid. For i = 4 in the example above,
                // x = 3 + 3 + 331 = 337 and y = 3 + 331 = 334.
                int x = spacing + col * spacing + col * width;
                int y = row * spacing + row * width;
                images.get(i).width = width;
                images.get(i).height = width;
                layoutImage(imageView, x, y, width, width);
            } else {
                imageView.setImageBitmap(null);
            }
        }
        // row holds the row of the last visible image, so 5 images give (1 + 1) × 331 + 1 × 3 =
        // 665 px of height.
        int height = (row + 1) * width + row * spacing;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        imageContainer.setLayoutParams(layoutParams);
    }

    private void openPictureViewer(final List<ImageEntity> images, int pos) {
        int[] location = new int[2];
        // Reads one child per image, so the container needs at least as many children as there are
        // images. The status bar height is subtracted so y is measured from below it.
        for (int i = 0; i < images.size(); i++) {
            ImageView imageView = ((ImageView) imageContainer.getChildAt(i));
            imageView.getLocationInWindow(location);
            ImageEntity imageEntity = images.get(i);
            imageEntity.x = location[0];
            imageEntity.y = location[1] - DensityUtils.getStatusBarHeight(imageView);
        }
        Intent intent = new Intent(activity, PictureViewerActivity.class);
        Bundle bundle = new Bundle();
        // The cast needs the list to implement Serializable; the viewer gets the list under
        // "PICDATALIST" and the start index under "CURRENTITEM".
        bundle.putSerializable("PICDATALIST", (Serializable) images);
        intent.putExtras(bundle);
        intent.putExtra("CURRENTITEM", pos);
        activity.startActivity(intent);
        // Called right after startActivity, where overridePendingTransition takes effect, so the
        // viewer opens without the default animation.
        disableActivityTransition();
    }

    private void layoutImage(ImageView imageView, int x, int y, float width, float height) {
        imageView.setX(x);
        imageView.setY(y);
        imageView.setLayoutParams(new FrameLayout.LayoutParams((int) width, (int) height));
    }

    private void disableActivityTransition() {
        this.activity.overridePendingTransition(0, 0);
    }
}

/*
 * Full-screen picture viewer. It copies the serialized "PICDATALIST" images from the intent and
 * builds one page per image on demand in a ViewPager. A page change listener keeps the "n/total"
 * label in step as pages change. Tapping any image calls finish, which is overridden to drop the
 * exit animation.
 */
package com.talvidex.lenwave.activities;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.ImageDisplayHelper;
import com.talvidex.lenwave.entities.ImageEntity;
import com.talvidex.lenwave.utils.Validator;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen viewer of a talk's pictures: the "PICDATALIST" images in a pager, opened at
 * "CURRENTITEM", with the place shown as "n/total". A tap closes it without animation, as it was
 * opened.
 */
public class PictureViewerActivity extends BaseActivity {

    private ViewPager viewPager;
    private TextView indexText;
    /**
     * Starts empty, so a missing extra gives no pages and the label "1/0".
     */
    private List<ImageEntity> images = new ArrayList<>();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_viewer);

        List<ImageEntity> list = (List<ImageEntity>) getIntent().getSerializableExtra("PICDATALIST");
        if (list != null) {
            images.addAll(list);
        }
        int current = getIntent().getIntExtra("CURRENTITEM", 0);

        initViews();
        viewPager.setAdapter(new PicturePagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // The label is also set directly, because selecting page 0, which is already current, does
        // not fire onPageSelected.
        viewPager.setCurrentItem(current);
        showIndex(current);
    }

    @Override
    protected void initViews() {
        super.initViews();
        viewPager = (ViewPager) findView(R.id.viewPager);
        indexText = (TextView) findView(R.id.tv_index);
    }

    private void showIndex(int position) {
        // Positions are zero-based, so position 2 of 5 images shows "3/5".
        indexText.setText((position + 1) + "/" + images.size());
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 and 0 removes both transition animations after every finish, including the one
        // from a tapped image.
        overridePendingTransition(0, 0);
    }

    private class PicturePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is keyed by its own ImageView, which instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Every page gets a new ImageView, and destroyItem removes it again.
            ImageView imageView = new ImageView(PictureViewerActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageEntity image = images.get(position);
            // The original is shown; an image without one falls back to its small picture.
            ImageDisplayHelper.displayImage(Validator.isEmpty(image.Image_OriginalUrl)
                    ? image.Image_SmallUrl : image.Image_OriginalUrl, imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}

package com.talvidex.lenwave.activities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.ImageDisplayHelper;
import com.talvidex.lenwave.core.baidu.Place;
import com.talvidex.lenwave.core.drawing.ImageCache;
import com.talvidex.lenwave.core.util.ImageUtils;
import com.talvidex.lenwave.core.util.DensityUtils;
import com.talvidex.lenwave.upload.TalkPost;
import com.talvidex.lenwave.utils.Validator;

import org.simple.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

/**
 * 发表动态: the user writes the text of a new talk for the picked pictures ("image_list", local
 * paths). A share opens it with the shared "title", "type" (2 for a share card), "text" and "url".
 * The pictures are copied into the temp image folder (ImageCache holds them for PhotoActivity, which
 * views and removes them; TalkPost deletes the copies once published); the place row picks where
 * the talk was written (LocationActivity). Release hands the post to the service ("publish_talk"),
 * which uploads the pictures and publishes it, and closes the page.
 */
public class PublishedActivity extends BaseActivity {

    private EditText contentEdit;
    private LinearLayout imagesLayout;
    private TextView linkText;
    private TextView locationText;
    private Place place;

    private ArrayList<String> imagePaths;
    private String shareTitle;
    private String shareText;
    private String shareUrl;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_published);

        initToolbar(R.id.bar);
        getToolbarHelper().setTitle(R.string.dynamic);
        getToolbarHelper().setRightText(R.string.release);

        initViews();
        loadData();
    }

    @Override
    protected void initViews() {
        super.initViews();
        contentEdit = (EditText) findView(R.id.et_content);
        imagesLayout = (LinearLayout) findView(R.id.ll_images);
        linkText = (TextView) findView(R.id.tv_link);
        locationText = (TextView) findView(R.id.tv_location);
        locationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(PublishedActivity.this, LocationActivity.class).putExtra("address", place), 1);
            }
        });
    }

    @Override
    protected void loadData() {
        super.loadData();
        imagePaths = getIntent().getStringArrayListExtra("image_list");
        if (imagePaths == null) {
            imagePaths = new ArrayList<>();
        }
        shareTitle = getIntent().getStringExtra("title");
        shareText = getIntent().getStringExtra("text");
        shareUrl = getIntent().getStringExtra("url");
        // A plain post is type 1; a share with a title is the share card, type 2.
        type = getIntent().getIntExtra("type", 1);

        ArrayList<String> copies = new ArrayList<>();
        for (String path : imagePaths) {
            copies.add(ImageUtils.compressAndRotate(this, new File(path)).getPath());
        }
        imagePaths = copies;

        if (!Validator.isEmpty(shareTitle)) {
            linkText.setVisibility(View.VISIBLE);
            linkText.setText(shareTitle);
        } else {
            linkText.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the pictures still in the temp folder (PhotoActivity deletes those the user removed) and
     * holds them in ImageCache for PhotoActivity, which a tap on one opens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ImageCache cache = ImageCache.getInstance(this);
        cache.clear();
        imagesLayout.removeAllViews();
        int size = DensityUtils.dip2px(this, 72.0F);
        for (int i = imagePaths.size() - 1; i >= 0; i--) {
            if (!new File(imagePaths.get(i)).isFile()) imagePaths.remove(i);
        }
        for (int i = 0; i < imagePaths.size(); i++) {
            cache.addImage(imagePaths.get(i), BitmapFactory.decodeFile(imagePaths.get(i)));
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = DensityUtils.dip2px(this, 4.0F);
            imagesLayout.addView(imageView, params);
            ImageDisplayHelper.displayImage("file://" + imagePaths.get(i), imageView);
            final int index = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(PublishedActivity.this, PhotoActivity.class).putExtra("ID", index));
                }
            });
        }
        cache.setCurrentIndex(imagePaths.size());
    }

    /**
     * The place picked in LocationActivity ("address"; null for "no place").
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            place = (Place) data.getSerializableExtra("address");
            locationText.setText(place == null ? getString(R.string.location) : place.city + "•" + place.name);
        }
    }

    /**
     * 发布
     */
    @Override
    public void onRightClick() {
        String content = contentEdit.getText().toString().trim();
        // A post needs some text or at least one picture.
        if (Validator.isEmpty(content) && imagePaths.size() == 0) {
            showToastRes(R.string.published_empty);
            return;
        }

        TalkPost post = new TalkPost();
        post.content = content;
        post.imagePaths = imagePaths;
        post.priority = type;
        post.talkId = shareTitle;
        post.topic = shareText;
        post.text = shareUrl;
        post.sent = place != null;
        post.tag = place == null ? null : place.name;
        post.draftId = place == null ? null : place.city;
        EventBus.getDefault().post(post, "publish_talk");
        finish();
    }
}

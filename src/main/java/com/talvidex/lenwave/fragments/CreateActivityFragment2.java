/*
 * Second page of the create/edit activity flow. It requires an image, offers a choice between two
 * scope buttons, and takes an optional description. Choosing an image takes two activity results:
 * pickImage opens the gallery, and onActivityResult turns the returned Uri into a file and starts
 * CropActivity. The cropped path from the second result becomes imagePath, and its bitmap is
 * shown. The two scope buttons keep their selection in view tags (1 selected, 0 not), and
 * onRightClick reads these tags back. onRightClick writes the image, scope and description into
 * the shared entity and moves to the next step.
 */
package com.talvidex.lenwave.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.CreateActivityActivity;
import com.talvidex.lenwave.activities.CropActivity;
import com.talvidex.lenwave.core.PicassoLoader;
import com.talvidex.lenwave.core.util.ImageUtils;
import com.talvidex.lenwave.entities.ActivityEntity;
import com.talvidex.lenwave.utils.FileFromUri;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.ToastUtil;

import java.io.File;

public class CreateActivityFragment2 extends BaseFragment {

    private EditText descInput;
    private TextView sameCityView;
    private TextView notLimitedView;
    private ImageView imageView;

    /**
     * Decoded bitmap currently shown; it is recycled before it is replaced and when the fragment
     * is destroyed.
     */
    private Bitmap bitmap;
    /**
     * The empty string means no image has been chosen yet; onRightClick refuses to continue in
     * that case.
     */
    private String imagePath = "";
    private ActivityEntity activity;

    /**
     * Set to true only after a crop result has been accepted; this class never resets it.
     */
    public boolean imageChanged = false;

    @Override
    protected void initViews(View view) {
        // 绑定视图
        bindViews(view);
        // 设置标题
        setTitle(R.string.fragment_create_activity_title2);
        // 下一步按钮
        getTitleBar().setRightText(R.string.next);
        // 返回按钮
        getTitleBar().setLeftIcon(R.mipmap.ico_back);
        // 初始化填充数据
        initData();
        // 设置监听
        setListeners();
    }

    private void bindViews(View view){
        descInput = (EditText) view.findViewById(R.id.et_activity_des);
        sameCityView = (TextView) view.findViewById(R.id.tx_same_city);
        notLimitedView = (TextView) view.findViewById(R.id.tx_not_limited);
        imageView = (ImageView) view.findViewById(R.id.activity_img);
    }

    @Override
    public void onRightClick() {
        if(imagePath.equals("")){
            showNoImageError();
            return;
        }

        activity.setActivity_ImageUrl(imagePath);
        // Scope starts as local and switches to country only when the not-limited button's tag is
        // 1. initData always calls updateScope, so the tag is set before this cast runs.
        activity.setActivity_Scope(ActivityEntity.SCOPE_LOCAL); //scope 一开始默认设置为同城
        if((int)notLimitedView.getTag() == 1){
            activity.setActivity_Scope(ActivityEntity.SCOPE_COUNTRY);
        }

        String desc = descInput.getText().toString().trim();
        // An untouched placeholder or a blank text stores an empty description instead of failing.
        if(!Validator.isEmpty(desc) && !desc.equals(getString(R.string.input_init_activity_detail))){
            activity.setActivity_Content(descInput.getText().toString().trim());
        } else {
            activity.setActivity_Content("");
        }
        ((CreateActivityActivity)getActivity()).nextStep();
    }

    @Override
    public void onLeftClick() {
        ((CreateActivityActivity)getActivity()).previousStep();
    }

    /**
     * New entities start with the same-city scope selected; in edit mode the scope, description
     * and stored image url come from the entity.
     */
    private void initData() {
        String mode = ((CreateActivityActivity)getActivity()).getMode();
        activity = ((CreateActivityActivity)getActivity()).getEntity();
        if(mode.equals("edit")) {
            descInput.setText(activity.getActivity_Content());
            String scope = getString(R.string.activity_same_city);
            if(activity.getActivity_Scope() == ActivityEntity.SCOPE_COUNTRY){
                scope = getString(R.string.activity_not_limited);
            }
            updateScope(scope);
            PicassoLoader.loadPlain(activity.getActivity_ImageUrl(), imageView);
            imagePath = activity.getActivity_ImageUrl();
        } else {
            updateScope(getString(R.string.activity_same_city));
        }
    }

    private void setListeners() {
        sameCityView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Each button passes its own label. updateScope compares that label with
                // activity_same_city, so any other label selects not-limited.
                updateScope(sameCityView.getText().toString().trim());
            }
        });

        notLimitedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateScope(notLimitedView.getText().toString().trim());
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImage();
            }
        });
    }

    /**
     * Turns both buttons off (grey background, tag 0, grey text) so updateScope can then turn
     * exactly one on.
     */
    private void resetScopeButtons() {
        sameCityView.setBackgroundResource(R.drawable.grey_btn_off);
        notLimitedView.setBackgroundResource(R.drawable.grey_btn_off);
        sameCityView.setTag(0);
        notLimitedView.setTag(0);
        sameCityView.setTextColor(getResources().getColor(R.color.grey_6));
        notLimitedView.setTextColor(getResources().getColor(R.color.grey_6));
    }

    /**
     * With a non-null scope exactly one button ends up selected. A null scope leaves both buttons
     * off, so the tag test in onRightClick then gives local.
     */
    private void updateScope(String scope) {
        resetScopeButtons();
        if(scope != null){
            if(scope.equals(getString(R.string.activity_same_city))){
                sameCityView.setBackgroundResource(R.drawable.green_btn_on);
                sameCityView.setTag(1);
                sameCityView.setTextColor(getResources().getColor(R.color.white));
            } else {
                notLimitedView.setBackgroundResource(R.drawable.green_btn_on);
                notLimitedView.setTag(1);
                notLimitedView.setTextColor(getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Request code for the gallery pick, checked in onActivityResult.
     */
    private static final int SELECT_PICTURE = 2337;
    /**
     * pick image from gallery, and use crop to edit it
     */
    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, SELECT_PICTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        Activity activity = getActivity();
        // Any result other than RESULT_OK, such as a cancelled pick or crop, is ignored.
        if(resultCode == activity.RESULT_OK) {
            if(requestCode == SELECT_PICTURE) {
                if(data != null) {
                    Uri uri = data.getData();
                    File img = FileFromUri.getFileFromUri(getContext(), uri);
                    // If the Uri cannot be resolved to a file, the crop step is skipped silently.
                    if (img == null) return;
                    startCrop(img.toString());
                }
            } else if(requestCode == 2361) {
                if(data != null) {
                    String cropImagePath = data.getStringExtra("imagePath");
                    // A null or empty crop path leaves the previous image and imagePath unchanged.
                    if(cropImagePath != null && !cropImagePath.equals("")) {
                        imagePath = cropImagePath;
                        imageChanged = true;
                        loadImage(imagePath);
                    }
                }
            }
        }
    }

    /**
     * load edited image from the given path into view
     */
    private void loadImage(String imagePath) {
        // The old bitmap is recycled before the new path is decoded, so only one bitmap is held at
        // a time.
        if(!imagePath.equals("")) {
            if(bitmap != null) {
                bitmap.recycle();
            }
            Bitmap newImage = ImageUtils.decodeSafely(getContext(), imagePath);
            bitmap = newImage;
            imageView.setImageBitmap(newImage);
        }
    }

    /**
     * if user press next without image supplied, then show error message
     */
    private void showNoImageError() {
        ToastUtil.showToast(getString(R.string.activity_error_no_imgpath));
    }

    /**
     * start image crop editor
     */
    private void startCrop(String path) {
        // CropActivity gets the source path in the "imagePath" extra, and onActivityResult reads
        // the result under that same key.
        Intent it = new Intent(getContext(), CropActivity.class);
        it.putExtra("imagePath", path);
        startActivityForResult(it, 2361);
    }

    @Override
    public void onDestroy() {
        // Frees the last decoded bitmap before the normal teardown.
        if(bitmap != null) {
            bitmap.recycle();
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_create_activity2;
    }

    /**
     * Nothing to reload; the page reads the entity only in initData.
     */
    @Override
    protected void refreshData() {

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }


}

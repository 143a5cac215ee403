/*
 * Crops the image whose path arrives in the "imagePath" extra. The crop box is square, sized from
 * the screen width minus 40. A left toolbar click saves the crop and returns its path under the
 * same extra with RESULT_OK.
 */
package com.talvidex.lenwave.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.WindowManager;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.TempImageManager;
import com.talvidex.lenwave.core.util.DensityUtils;
import com.talvidex.lenwave.core.util.FileUtils;
import com.talvidex.lenwave.core.util.ImageUtils;
import com.talvidex.lenwave.views.crop.CropImageView;

public class CropActivity extends BaseActivity {
    private String imagePath;
    private CropImageView cropView;
    private TempImageManager imageSaver = new TempImageManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        initToolbar(R.id.bar);
        getToolbarHelper().setRightText(R.string.button_use);
        imagePath = getIntent().getStringExtra("imagePath");
        initViews();
        loadData();
    }

    @Override
    protected void initViews() {
        cropView = (CropImageView) findViewById(R.id.cropImg);
    }

    @Override
    protected void loadData() {
        // A null or empty path leaves the crop view without an image.
        if (imagePath != null && !imagePath.equals("")) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // For example, a 1080 px screen at density 3 is 360, so the crop box is 320 by 320.
            int width = DensityUtils.toDp(this, wm.getDefaultDisplay().getWidth()) - 40;
            BitmapDrawable image = new BitmapDrawable(ImageUtils.decodeSafely(this, imagePath));
            cropView.setDrawable(image, width, width);
        }
    }

    @Override
    public void onLeftClick() {
        Intent returnIntent = new Intent();
        Bitmap bitmap = cropView.getCropImage();
        // The crop is saved under the source file's name, without its extension.
        returnIntent.putExtra("imagePath", imageSaver.saveBitmapAs(bitmap, FileUtils.fileNameWithoutExtension(imagePath)));
        setResult(RESULT_OK, returnIntent);
        // The bitmap is recycled only after saveBitmapAs has written it.
        bitmap.recycle();
        System.gc();
        finish();
    }
}

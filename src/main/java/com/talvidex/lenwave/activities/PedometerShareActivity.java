/*
 * Builds a shareable image of a workout summary: the values from a ShareParamEntity are drawn over
 * a chosen background template, one view is captured to a bitmap, and the saved file goes to
 * ShareHelper. loadData runs only for a logged-in user with an entity in the Intent. It fills the
 * user info and values and asks ShareTemplatePresenter for templates, whose callback fills a
 * horizontal list led by a placeholder entry that opens a camera-or-album picker. Picked photos go
 * through compress, crop and save steps in onActivityResult and become a custom template with id
 * 0. The screen has two steps: the title bar action and the back key move between them.
 * SharePresenter reports template choices and completed shares, and may return a URL and a reward
 * count.
 */
package com.talvidex.lenwave.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.adapters.TemplateAdapter;
import com.talvidex.lenwave.core.PicassoLoader;
import com.talvidex.lenwave.core.ShareHelper;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.storage.StoragePaths;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.core.util.DensityUtils;
import com.talvidex.lenwave.core.util.FontLoader;
import com.talvidex.lenwave.core.util.ImageUtils;
import com.talvidex.lenwave.entities.ShareParamEntity;
import com.talvidex.lenwave.entities.ShareTemplateEntity;
import com.talvidex.lenwave.presenter.ShareTemplatePresenter;
import com.talvidex.lenwave.presenter.SharePresenter;
import com.talvidex.lenwave.utils.FileFromUri;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.FrozenToast;
import com.talvidex.lenwave.views.HorizontalListView;
import com.talvidex.lenwave.views.ToastUtil;
import com.talvidex.lenwave.views.callback.RunningInningErrorCallback;
import com.talvidex.lenwave.views.callback.ShareTemplateCallback;
import com.talvidex.lenwave.views.imageviews.RoundedImageView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;

public class PedometerShareActivity extends BaseActivity {

    private TextView shareButton;
    private TextView cancelButton;
    private HorizontalListView templateList;
    private TemplateAdapter templateAdapter;
    private RelativeLayout templateLayout;
    /**
     * The template whose image is shown in bgImage and templateImage. Id 0 marks a custom photo
     * built by setCustomImage.
     */
    private ShareTemplateEntity selectedTemplate;
    private ShareTemplatePresenter templatePresenter;
    private SharePresenter sharePresenter;
    private LinearLayout step1Layout;
    private LinearLayout step2Layout;
    private ImageView templateImage;
    private TextView leftValueView,leftDesView, midValueView, midDesView, rightValueView,rightDesView,
            bigLeftValueView,bigLeftDesView, bigMidValueView, bigMidDesView, bigRightValueView,bigRightDesView;
    /**
     * Stays null until loadData reads it from the Intent. onRightClick checks it before acting.
     */
    private ShareParamEntity shareParam;
    /**
     * Keeps up to two decimals and drops trailing zeros, so 3.456 shows as "3.46" and 2.0 shows as
     * "2".
     */
    private DecimalFormat formatter = new DecimalFormat("#0.##");
    private RoundedImageView avatar;
    private TextView shareUser;
    private RelativeLayout bigLayout;
    private ImageView bgImage;
    private TextView dateBig, date;
    private ImageView typeIcon;
    /**
     * Set only by SharePresenter's onSuccess callback with a non-empty URL. shareTemplate passes
     * it as the comment argument, and it stays null until that callback fires.
     */
    private String shareUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must come before setShareListener and adjustLayoutHeight, which use the found
        // views, and initPresenters before loadData, which calls templatePresenter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedometer_share);
        initViews();
        setupToolbar();
        initTemplateList();
        setShareListener();
        adjustLayoutHeight();
        initPresenters();
        loadData();
    }

    @Override
    protected void initViews() {
        super.initViews();
        bgImage = (ImageView) findView(R.id.iv_bg);
        templateList = (HorizontalListView) findView(R.id.hlv_templates);
        shareButton = (TextView) findView(R.id.tv_share);
        cancelButton = (TextView) findView(R.id.tv_share_cancel);
        templateLayout = (RelativeLayout) findView(R.id.rl_temp);
        step1Layout = (LinearLayout) findView(R.id.step_1);
        step2Layout = (LinearLayout) findView(R.id.step_2);
        templateImage = (ImageView) findView(R.id.iv_temp_image);
        leftValueView = (TextView)findView(R.id.share_data_left_value);
        leftDesView = (TextView)findView(R.id.share_data_left_des);
        midValueView = (TextView)findView(R.id.share_data_mid_value);
        midDesView = (TextView)findView(R.id.share_data_mid_des);
        rightValueView = (TextView)findView(R.id.share_data_right_value);
        rightDesView = (TextView)findView(R.id.share_data_right_des);
        bigLeftValueView = (TextView)findView(R.id.share_data_left_value_big);
        bigLeftDesView = (TextView)findView(R.id.share_data_left_des_big);
        bigMidValueView = (TextView)findView(R.id.share_data_mid_value_big);
        bigMidDesView = (TextView)findView(R.id.share_data_mid_des_big);
        bigRightValueView = (TextView)findView(R.id.share_data_right_value_big);
        bigRightDesView = (TextView)findView(R.id.share_data_right_des_big);
        avatar = (RoundedImageView)findView(R.id.riv_avatar);
        shareUser = (TextView)findView(R.id.share_user);
        bigLayout = (RelativeLayout)findView(R.id.rl_temp_big);
        dateBig = (TextView)findView(R.id.tv_date_big);
        date = (TextView)findView(R.id.tv_date);
        typeIcon = (ImageView)findView(R.id.iv_type_icon);

        // Only the six value views get the FontLoader typeface; the description views keep the
        // layout's font.
        leftValueView.setTypeface(FontLoader.getTypeface());
        midValueView.setTypeface(FontLoader.getTypeface());
        rightValueView.setTypeface(FontLoader.getTypeface());
        bigLeftValueView.setTypeface(FontLoader.getTypeface());
        bigMidValueView.setTypeface(FontLoader.getTypeface());
        bigRightValueView.setTypeface(FontLoader.getTypeface());
    }

    @Override
    protected void loadData() {
        super.loadData();
        if (!AuthSession.isLoggedIn())
            return;
        shareParam = (ShareParamEntity) getIntent().getSerializableExtra("shareParam");
        if (null == shareParam)
            return;

        // AuthSession.getUser is safe to read here because of the isLoggedIn check above.
        PicassoLoader.loadRoundedAlt(AuthSession.getUser().getUser_Head(), avatar);
        shareUser.setText(AuthSession.getUser().getUser_NickName());
        showShareStep(true);
        // Results come back through the ShareTemplateCallback built in initPresenters, which
        // forwards them to onTemplatesLoaded.
        templatePresenter.loadTemplates(shareParam.templateType);

        bindShareData();
        bindTemplateIcon();
    }

    private void setShareListener() {
        // The share button captures the share_view layout and passes no text, url or comment.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareView(null, null, null, R.id.share_view);
            }
        });
    }

    private void setupToolbar() {
        initToolbar(R.id.bar);
        getToolbarHelper().setActionText(R.string.next);
    }

    private void initTemplateList() {
        // The null check keeps the adapter and click listener from being set up twice.
        if (templateAdapter == null) {
            templateAdapter = new TemplateAdapter(this);
            templateList.setAdapter(templateAdapter);
            templateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the placeholder that onTemplatesLoaded inserts, so tapping it
                    // opens the photo picker instead of selecting a template.
                    if (position == 0) {
                        showPickDialog();
                    } else {
                        ShareTemplateEntity template = templateAdapter.getList().get(position);
                        // Tapping the template that is already selected does nothing, so it is not
                        // reported again.
                        if (selectedTemplate.getId() != template.getId()) {
                            uploadShare(template.getId() + "", null);
                            selectTemplate(template);
                        }

                    }
                }
            });
        }
    }

    /**
     * 分享指定视图的截图
     */
    private void shareView(String text, String url, String comment, final int id) {
        // captureEncoded runs before the share options open and may pass a null path. Only a
        // completed share is reported to SharePresenter under "share_pedometer"; cancel and error
        // are ignored.
        ShareHelper.shareWithOptions(this, text, url, comment, new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int their, HashMap<String, Object> hashMap) {
                sharePresenter.shareNow("share_pedometer", "", "", "");
            }

            @Override
            public void onCancel(Platform platform, int their) {

            }

            @Override
            public void onError(Platform platform, int their, Throwable throwable) {

            }
        }, false, captureEncoded(id));
    }

    private void adjustLayoutHeight() {
        // Makes the template area a square as wide as the display. The big layout is that width
        // minus two 10dp margins: if dip2px turns 10dp into 30px, a 1080px display gives 1080 - 60
        // = 1020.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams layoutParams = templateLayout.getLayoutParams();
        layoutParams.height = width;

        ViewGroup.LayoutParams bigLayoutParams = bigLayout.getLayoutParams();
        bigLayoutParams.height = width - DensityUtils.dip2px(this, 10.0f) * 2;


    }

    /**
     * 截取视图并保存，返回图片路径
     */
    private String captureEncoded(int id) {

        // Returns the path of the saved share image, or null when no bitmap could be captured from
        // the view.
        Bitmap bitmap = ImageUtils.captureView(this, findViewById(id), true);
        if (bitmap != null) {
            return ImageUtils.saveBitmapToShare(bitmap);
        } else {
            return null;
        }
    }

    private void initPresenters() {
        templatePresenter = new ShareTemplatePresenter(this, new ShareTemplateCallback() {
            @Override
            public void onTemplatesLoaded(List<ShareTemplateEntity> templates) {
                PedometerShareActivity.this.onTemplatesLoaded(templates);
            }

            @Override
            public void onError(String msg) {
                // Errors with an empty message are not shown.
                if (Validator.isEmpty(msg)) {
                    return;
                }
                ToastUtil.showToast(msg);

            }
        });

        sharePresenter = new SharePresenter(this, new RunningInningErrorCallback() {
            @Override
            public void onSuccess(String url) {
                // An empty URL leaves any earlier shareUrl in place.
                if (Validator.isEmpty(url)) {
                    return;
                }
                shareUrl = url;
            }

            @Override
            public void onRewards(int count) {
                // A reward toast appears only when the count is positive; the count is filled into
                // the R.string.rewards format.
                if (count > 0) {
                    FrozenToast.makeText(PedometerShareActivity.this,
                            String.format(getString(R.string.rewards), count)).show();
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    private void onTemplatesLoaded(List<ShareTemplateEntity> templates) {
        // A null or empty result leaves the current list unchanged.
        if (templates == null || templates.size() <= 0) {
            return;
        }
        // Inserts the placeholder at index 0 of the list it is given, so the server's first
        // template moves to index 1. For example, [A, B] becomes [placeholder, A, B], and A is
        // reported and selected.
        ShareTemplateEntity t = new ShareTemplateEntity();
        t.setId(0);
        t.setOrderIndex(0);
        templates.add(0, t);
        uploadShare(templates.get(1).getId() + "", null);
        templateAdapter.getList().clear();
        templateAdapter.getList().addAll(templates);
        templateAdapter.notifyDataSetChanged();

        selectTemplate(templates.get(1));
    }

    private void selectTemplate(ShareTemplateEntity template) {
        if (template == null) {
            return;
        }

        // Every flag is cleared before the new one is set, so at most one list item shows as
        // selected. A custom template is not in the adapter list, so selecting it leaves no item
        // highlighted.
        clearSelection();

        template.isSelected = true;
        templateAdapter.notifyDataSetChanged();

        selectedTemplate = template;
        // The same image is loaded into the preview background and the template image.
        PicassoLoader.loadPlain(template.getImageUrl(), bgImage);
        PicassoLoader.loadPlain(template.getImageUrl(), templateImage);
    }

    private void openCamera() {

        takePhoto();


    }

    private void takePhoto() {
        // The camera writes its photo to temp/my.png under the app directory. If that directory
        // can't be created, no camera is launched. The request code 2344 is matched in
        // onActivityResult.
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File appDir = new File(StoragePaths.getAppDir(), "/temp");
        if (!appDir.exists()) {
            if (!appDir.mkdirs()) {
                return;
            }
        }

        File file = new File(appDir, "my.png");
        Uri uri = Uri.fromFile(file);
       String path = uri.toString();
        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(intentFromCapture, 2344);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored. Camera and album photos both go through
        // compressAndRotate and then cropImage, so only a cropped bitmap reaches onCropped through
        // request code 2345.
        if (resultCode == RESULT_OK) {
            if (requestCode == 2344) {
                // Reads the same fixed temp/my.png path that takePhoto gave the camera.
                File picture = ImageUtils.compressAndRotate(this, new File(StoragePaths.getAppDir(), "/temp/my.png"));

                cropImage(Uri.fromFile(picture));

            } else if (requestCode == 2345) {
                if (data != null) {
                    if (data != null) {
                        onCropped(data);
                    }
                }
            } else if (requestCode == 2352) {
                Uri uri = data.getData();
                File pickedFile = FileFromUri.getFileFromUri(this, uri);
                // Stops here if the picked content can't be resolved to a file.
                if (pickedFile == null) return;
                File file = ImageUtils.compressAndRotate(this,
                        pickedFile);
                cropImage(Uri.fromFile(file));
            }
        }
    }

    /**
     * 保存裁剪之后的图片数据
     */
    private void onCropped(Intent picdata) {
        // The crop result carries the bitmap in the "data" extra because cropImage requests
        // return-data.
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");

            if (photo != null) {
                // Saves the cropped bitmap as temp/newMy.png, so each new crop replaces the one
                // before.
                File picture = ImageUtils.saveTempPng("newMy.png", new File(StoragePaths.getAppDir(),
                        "temp").toString(), photo);

                // The crop is reported by image path only while a template with a non-zero id is
                // selected. The photo then becomes the selected template either way.
                if (selectedTemplate.getId() != 0) {
                    uploadShare(null, picture.getAbsolutePath());
                }

                 setCustomImage(picture.getAbsolutePath());
            }
        }
    }

    private void setCustomImage(String path) {
        if (Validator.isEmpty(path)) {
            return;
        }

        ShareTemplateEntity template = new ShareTemplateEntity();
        template.setId(0);
        template.setImageUrl("file://" + path);
        template.setOrderIndex(0);

        selectTemplate(template);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        // Does nothing until loadData has read a share parameter.
        if (null == shareParam)
            return;
        // Other entries share right away from the template area through shareTemplate, without
        // showing step 2.
        if (shareParam.isTodayValue) {
            showShareStep(false);
        } else {
            shareTemplate();
        }
    }

    private void showShareStep(boolean isFirst) {

        if (isFirst) {
            step1Layout.setVisibility(View.VISIBLE);
            step2Layout.setVisibility(View.GONE);
            getToolbarHelper().setTitle(R.string.share);


        } else {
            // Step 2 has an empty title, while step 1 is titled with the share string.
            getToolbarHelper().setTitle((CharSequence) "");
            step1Layout.setVisibility(View.GONE);
            step2Layout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onBackPressed() {
        // While step 2 is showing, back returns to step 1 instead of closing the screen.
        if (step1Layout.getVisibility() == View.GONE) {
            showShareStep(true);
        } else {
            super.onBackPressed();
        }
    }


    private void bindShareData() {
        date.setText(DateUtils.formatDotMonthDayTime(shareParam.date));
        dateBig.setText(DateUtils.formatDotMonthDayTime(shareParam.date));
        // Type 0 labels the values as steps, distance and calories. Any other type uses counts,
        // duration and calories, and its middle value is cast to int before being formatted as
        // minutes and seconds, so 125.7 becomes 125. The small and big views always get the same
        // values.
        if(shareParam.type == 0){
            leftValueView.setText(formatter.format(shareParam.leftValue));
            leftDesView.setText(getString(R.string.step_des));
            midValueView.setText(formatter.format(shareParam.midValue));
            midDesView.setText(getString(R.string.distance));
            rightValueView.setText(formatter.format(shareParam.rightValue));
            rightDesView.setText(getString(R.string.calories));

            bigLeftValueView.setText(formatter.format(shareParam.leftValue));
            bigLeftDesView.setText(getString(R.string.step_des));
            bigMidValueView.setText(formatter.format(shareParam.midValue));
            bigMidDesView.setText(getString(R.string.distance));
            bigRightValueView.setText(formatter.format(shareParam.rightValue));
            bigRightDesView.setText(getString(R.string.calories));

        }
        else{
            leftValueView.setText(formatter.format(shareParam.leftValue));
            leftDesView.setText(getString(R.string.counts));
            midValueView.setText(DateUtils.formatMinutesSeconds((int)shareParam.midValue));
            midDesView.setText(getString(R.string.duration));
            rightValueView.setText(formatter.format(shareParam.rightValue));
            rightDesView.setText(getString(R.string.calories));

            bigLeftValueView.setText(formatter.format(shareParam.leftValue));
            bigLeftDesView.setText(getString(R.string.counts));
            bigMidValueView.setText(DateUtils.formatMinutesSeconds((int)shareParam.midValue));
            bigMidDesView.setText(getString(R.string.duration));
            bigRightValueView.setText(formatter.format(shareParam.rightValue));
            bigRightDesView.setText(getString(R.string.calories));

        }

    }

    private void shareTemplate() {

        // In shareView's argument order, the share title is the text, buildShareText is the url
        // and shareUrl is the comment. The capture is taken from the rl_temp template area.
        String text = getString(R.string.share_title);
        String content = buildShareText();

        shareView(text, content, shareUrl, R.id.rl_temp);

    }

    private void bindTemplateIcon() {
        // The icon is set only when isTodayValue is true. Types 1, 3 and 4 all use the badminton
        // icon, and any other value leaves the icon unchanged.
        if (shareParam.isTodayValue) {
            switch (shareParam.templateType) {
                case 0://计步
                    typeIcon.setImageResource(R.mipmap.icon_right_pedometer);
                    break;
                case 1://羽毛球
                    typeIcon.setImageResource(R.mipmap.icon_right_badminton);
                    break;
                case 2://跳绳
                    typeIcon.setImageResource(R.mipmap.icon_right_rope_jump);
                    break;
                case 3:
                    typeIcon.setImageResource(R.mipmap.icon_right_badminton);
                    break;
                case 4:
                    typeIcon.setImageResource(R.mipmap.icon_right_badminton);
                    break;
                case 5:
                    typeIcon.setImageResource(R.mipmap.icon_right_speedball);
                    break;

            }
        }

    }

    private String buildShareText() {

        // The tail fills notification_play_content with the right value and the middle value cast
        // to long and formatted as duration units.
        String append = " " + String.format(getString(R.string.notification_play_content), formatter.format(shareParam.rightValue),
                DateUtils.formatDurationUnits((long)shareParam.midValue));
        // Types 1, 2 and 5 return a sentence built from the left value, followed by a comma and
        // the tail. For example, type 2 with leftValue 150 fills format_rope with "150". Types 0,
        // 3 and 4, and any unlisted type, return an empty string.
        switch (shareParam.templateType) {
            case 0://计步
                break;
            case 1://羽毛球
                return String.format(getString(R.string.format_swing), formatter.format(shareParam.leftValue)) + "," + append;

            case 2://跳绳
                return String.format(getString(R.string.format_rope), formatter.format(shareParam.leftValue)) + "," + append;
            case 3:
                break;
            case 4:
                break;
            case 5:
                return String.format(getString(R.string.format_hit), formatter.format(shareParam.leftValue)) + "," + append;

        }

        return "";
    }



    private void uploadShare(String templateId, String imgPath) {
        // Nothing is reported when isTodayValue is set. Template clicks pass an id with a null
        // path, while onCropped passes a null id with an image path.
        if (!shareParam.isTodayValue) {

            sharePresenter.shareArticle(shareParam.sno, templateId, imgPath, shareParam.type);

        }
    }





    public void cropImage(Uri uri) {
        // 裁剪
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1); // 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);// 输出图片大小
        intent.putExtra("outputY", 300);
        // return-data makes the crop activity put the bitmap in the result's "data" extra, which
        // onCropped reads under request code 2345.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2345);
    }

    private void showPickDialog() {
        List<String> itemList = new ArrayList<>();
        itemList.add(getString(R.string.take_picture));
        itemList.add(getString(R.string.album));
        com.afollestad.materialdialogs.AlertDialogWrapper.Builder builder = new com.afollestad.materialdialogs.AlertDialogWrapper.Builder(this);
        // Recolors the title, content and both action buttons in the theme color; the cast relies
        // on the wrapper building a MaterialDialog.
        builder.setOnShowListener(shown -> {
            MaterialDialog md = (MaterialDialog) shown;
            md.getTitleView().setTextColor(md.getContext().getResources().getColor(R.color.themeColor));
            md.getContentView().setTextColor(md.getContext().getResources().getColor(R.color.themeColor));
            md.getActionButton(DialogAction.POSITIVE).setTextColor(md.getContext().getResources().getColor(R.color.themeColor));
            md.getActionButton(DialogAction.NEGATIVE).setTextColor(md.getContext().getResources().getColor(R.color.themeColor));
        });
        builder.setSingleChoiceItems(itemList.toArray(new String[0]), -1, new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choice 0 matches the take-picture item added first; any other choice opens the
                // album.
                if (which == 0) {
                    openCamera();
                } else {
                    pickImage();
                }
            }
        });
        builder.show();
    }

    private void pickImage() {
        // Picks from external image storage; the result returns under request code 2352 and is
        // turned into a file in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 2352);
    }

    private void clearSelection() {
        // Before the adapter exists this does nothing; after that it resets the flag on every
        // entry in the adapter's list.
        if (null != templateAdapter) {
            List<ShareTemplateEntity> items = templateAdapter.getList();
            for (int i = 0; i < items.size(); i++) {
                items.get(i).isSelected = false;
            }
        }
    }
}

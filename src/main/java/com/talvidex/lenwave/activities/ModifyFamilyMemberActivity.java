/*
 * Edits one family member passed under the "familyMember" extra, or creates a new one when that
 * extra is absent. Each field is a TextView filled by its own dialog, and the birthday string and
 * the cropped avatar bitmap are kept in fields that the save handler reads later. Choosing a photo
 * runs the camera or the gallery, then the system crop, through onActivityResult keyed by request
 * code. Saving validates the fields and calls FamilyMemberPresenter to create or update. The
 * presenter's success callbacks show a toast, post "updateMemberList" and finish, while an error
 * re-enables the save button.
 */
package com.talvidex.lenwave.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.storage.StoragePaths;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.core.util.ImageUtils;
import com.talvidex.lenwave.core.util.SportPrefs;
import com.talvidex.lenwave.core.PicassoLoader;
import com.talvidex.lenwave.entities.FamilyMember;
import com.talvidex.lenwave.presenter.FamilyMemberPresenter;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.callback.FamilyManageCallback;
import com.talvidex.lenwave.views.imageviews.RoundedImageView;
import com.talvidex.lenwave.views.ToastUtil;

import org.simple.eventbus.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ModifyFamilyMemberActivity extends BaseActivity{

    /**
     * Request codes telling onActivityResult which step finished: camera and gallery results both
     * go on to the crop, and the crop result sets the avatar.
     */
    private static int REQUEST_CAMERA = 5425;
    private static int REQUEST_PICK = 5426;
    private static int REQUEST_CROP = 5427;
    /**
     * Null until a crop returns a bitmap. A new member cannot be saved without it, while an update
     * passes whatever it holds, null included, to the presenter.
     */
    private Bitmap avatarBitmap;
    /**
     * Birth date as yyyy-MM-dd text, set from the stored member or from the date picker. Save
     * never checks it directly; ageText is filled alongside it, so the age check stands in for it.
     */
    private String birthday;
    private FamilyMemberPresenter presenter;
    private FamilyMember familyMember;

    private RoundedImageView avatarView;
    private TextView nickNameText;
    private TextView sexText;
    private TextView ageText;
    private TextView heightText;
    private TextView weightText;
    private TextView deleteButton;
    private RelativeLayout avatarLayout;
    private RelativeLayout nickNameLayout;
    private RelativeLayout sexLayout;
    private RelativeLayout ageLayout;
    private RelativeLayout heightLayout;
    private RelativeLayout weightLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_family_member);
        // initViews runs first because loadData sets the delete button's visibility and
        // bindClickListeners attaches listeners to the found rows.
        initViews();
        setupToolbar();
        loadData();
        bindClickListeners();
    }

    @Override
    protected void initViews() {
        super.initViews();
        avatarView = (RoundedImageView) findView(R.id.iv_photo);
        nickNameText = (TextView) findView(R.id.tv_nick_name);
        sexText = (TextView) findView(R.id.tv_sex);
        ageText = (TextView) findView(R.id.tv_age);
        heightText = (TextView) findView(R.id.tv_height);
        weightText = (TextView) findView(R.id.tv_weight);
        deleteButton = (TextView) findView(R.id.tv_delete_btn);

        avatarLayout = (RelativeLayout) findView(R.id.rl_avatar);
        nickNameLayout = (RelativeLayout) findView(R.id.rl_nick_name);
        sexLayout = (RelativeLayout) findView(R.id.rl_sex);
        ageLayout = (RelativeLayout) findView(R.id.rl_age);
        heightLayout = (RelativeLayout) findView(R.id.rl_height);
        weightLayout = (RelativeLayout) findView(R.id.rl_weight);
    }

    @Override
    protected void loadData() {
        super.loadData();
        familyMember = (FamilyMember) getIntent().getSerializableExtra("familyMember");
        // Adding shows no delete button. When editing, the button is also hidden for the entry
        // whose name equals the signed-in username, so that entry cannot be deleted from this
        // screen.
        deleteButton.setVisibility(familyMember == null ? View.GONE : View.VISIBLE);
        if(familyMember != null) {
            deleteButton.setVisibility(familyMember.getName().equals(AuthSession.getUsername()) ? View.GONE : View.VISIBLE);
            showMember();
        }

        // Built after showMember, so the form is filled before any presenter call; every success
        // callback finishes the activity.
        presenter = new FamilyMemberPresenter(this, new FamilyManageCallback() {
            @Override
            public void onMemberDeleted() {
                ToastUtil.showToast(getString(R.string.delete_family_member_success));
                EventBus.getDefault().post(new Object(), "updateMemberList");
                // If the deleted member is the one stored as the current family name, compared
                // ignoring case, that stored key is removed as well.
                if(familyMember != null && familyMember.getName().equalsIgnoreCase(SportPrefs.getFamilyName())) {
                    SportPrefs.removeKey("player_family_name");
                }
                finish();
            }

            @Override
            public void onMemberUpdated(FamilyMember familyMember) {
                ToastUtil.showToast(getString(R.string.update_family_member_success));
                EventBus.getDefault().post(new Object(), "updateMemberList");
                finish();
            }

            @Override
            public void onMemberAdded(FamilyMember familyMember) {
                ToastUtil.showToast(getString(R.string.add_family_member_success));
                EventBus.getDefault().post(new Object(), "updateMemberList");
                finish();
            }

            @Override
            public void onMembersLoaded(List<FamilyMember> members) {

            }

            @Override
            public void onError(String error_string) {
                // Re-enables the save button that onLeftClick disabled, so the user can retry
                // after reading the error.
                getToolbarHelper().getActionView().setEnabled(true);
                ToastUtil.showToast(error_string);
            }
        });
    }

    private void setupToolbar() {
        initToolbar(R.id.bar);
        getToolbarHelper().setTitleText(R.string.family_member);
        getToolbarHelper().setActionText(R.string.save);
    }

    @Override
    public void onLeftClick() {
        // Fields are checked in this order: nickname, sex, age, height, weight. The first empty
        // one shows its toast and returns, so nothing reaches the presenter.
        super.onLeftClick();
        String nick_name = nickNameText.getText().toString().trim();
        if(Validator.isEmpty(nick_name)) {
            ToastUtil.showToast(getString(R.string.nickname_is_not_null));
            return ;
        }

        String sex = sexText.getText().toString().trim();
        if(Validator.isEmpty(sex)) {
            ToastUtil.showToast(getString(R.string.gender_is_not_null));
            return ;
        }

        if(Validator.isEmpty(ageText.getText().toString().trim())) {
            ToastUtil.showToast(getString(R.string.age_is_not_null));
            return ;
        }

        String height = heightText.getText().toString().trim();
        if(Validator.isEmpty(height)) {
            ToastUtil.showToast(getString(R.string.height_is_not_null));
            return ;
        }

        String weight = weightText.getText().toString().trim();
        if(Validator.isEmpty(weight)) {
            ToastUtil.showToast(getString(R.string.weight_is_not_null));
            return ;
        }

        if(familyMember == null) {
            // Only a new member needs an avatar; an update goes ahead with a null bitmap when no
            // new photo was cropped.
            if(this.avatarBitmap == null) {
                ToastUtil.showToast(getString(R.string.avatar_not_null));
                return ;
            }
            // The substring drops the last two characters, the "kg" or "cm" suffix added by the
            // dialogs and showMember. For example, "70kg" becomes "70". Sex is sent as 0 for the
            // man label and 1 otherwise.
            presenter.createMember(nick_name, weight.substring(0, weightText.getText().toString().length()-2), height.substring(0, heightText.getText().toString().length()-2),
                    birthday, sex.equals(getString(R.string.man)) ? 0 : 1, 3, this.avatarBitmap);
        } else {
            // An update identifies the member by its stored name and sends the same derived
            // weight, height, birthday and sex values as create.
            presenter.updateMember(familyMember.getName(), nick_name, weight.substring(0, weightText.getText().toString().length()-2), height.substring(0, heightText.getText().toString().length()-2),
                    birthday, sex.equals(getString(R.string.man)) ? 0 : 1, 3, this.avatarBitmap);
        }
        // Disabled after the request is handed to the presenter, so a second tap cannot send
        // another one; only onError turns it back on, since every success callback finishes the
        // screen.
        getToolbarHelper().getActionView().setEnabled(false);
    }

    private void showMember() {
        // Fills the form from the stored member. Height and weight are cast to int before the unit
        // is added, so 170.6 shows as "170cm", and onLeftClick strips that suffix again. Sex 0
        // shows the man label and any other value shows the female label.
        PicassoLoader.loadRoundedAlt(this.familyMember.getHead(), avatarView);
        nickNameText.setText(familyMember.getNickName());
        sexText.setText(getString(familyMember.getSex() == 0 ?
                R.string.man : R.string.female));
        birthday = familyMember.getBirth();
        // Age is the whole number of years from the stored birth date to now, as
        // DateUtils.yearsSince computes it.
        ageText.setText("" + DateUtils.yearsSince(Validator.parseDate(familyMember.getBirth())));
        heightText.setText(((int)familyMember.getHeight()) + "cm");
        weightText.setText(((int) familyMember.getWeight()) + "kg");
    }

    private void bindClickListeners() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is visible only when a member was passed in, so familyMember is set
                // whenever this runs.
                presenter.deleteMember(familyMember.getName());
            }
        });
        avatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAvatarDialog();
            }
        });
        nickNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNickNameDialog();
            }
        });
        sexLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGenderDialog();
            }
        });
        ageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBirthdayDialog();
            }
        });
        heightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHeightDialog();
            }
        });
        weightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWeightDialog();
            }
        });
    }

    private void showAvatarDialog() {
        final List<String> list = new ArrayList<>();
        list.add(getString(R.string.take_picture));
        list.add(getString(R.string.album));
        // The show listener casts the shown dialog to MaterialDialog and paints its title, content
        // and both action buttons in the theme color.
        com.afollestad.materialdialogs.AlertDialogWrapper.Builder builder = new com.afollestad.materialdialogs.AlertDialogWrapper.Builder(this).setTitle(R.string.set_avatar);
        builder.setOnShowListener(shown -> {
            MaterialDialog md = (MaterialDialog) shown;
            md.getTitleView().setTextColor(md.getContext().getResources().getColor(R.color.themeColor));
            md.getContentView().setTextColor(md.getContext().getResources().getColor(R.color.themeColor));
            md.getActionButton(DialogAction.POSITIVE).setTextColor(md.getContext().getResources().getColor(R.color.themeColor));
            md.getActionButton(DialogAction.NEGATIVE).setTextColor(md.getContext().getResources().getColor(R.color.themeColor));
        });
        // No option is preselected (-1). Position 0 opens the camera, and any other position opens
        // the gallery.
        builder.setSingleChoiceItems(list.toArray(new String[0]), -1, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int position) {
                if(position == 0) {
                    openCamera();
                } else {
                    openGallery();
                }
            }
        });
        builder.show();
    }

    private void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to avatar/my.png under the app directory. When that
        // directory neither exists nor can be created, the camera is not started and nothing is
        // shown.
        File myDir = new File(StoragePaths.getAppDir(), "/avatar");
        if(myDir.exists()
                || myDir.mkdirs()) {
            File file = new File(myDir, "my.png");
            String url= Uri.fromFile(file).toString();
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startActivityForResult(cameraIntent, REQUEST_CAMERA);
        }
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
            if(requestCode == REQUEST_CAMERA) {
                // Reads back the same fixed path the camera wrote to, then crops the compressed
                // and rotated copy that ImageUtils returns.
                File originalFile = new File(StoragePaths.getAppDir(), "/avatar/my.png");
                File compressedFile = ImageUtils.compressAndRotate(this, originalFile);
                cropImage(Uri.fromFile(compressedFile));
            } else if(requestCode == REQUEST_PICK) {
                // The gallery reply carries the picked image as its data Uri, which goes straight
                // to the crop.
                Uri uri = data.getData();
                cropImage(uri);
            } else if(requestCode == REQUEST_CROP) {
                // A crop reply without an intent leaves the avatar unchanged.
                if(data == null)
                    return;
                if(data != null) {
                    handleCropResult(data);
                }
            }
        }
    }

    public void cropImage(Uri originalUri) {
        // Asks the system crop action for a square 1:1 image scaled to 300 by 300 and returned
        // inline in the "data" extra rather than as a file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(originalUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CROP);
    }

    private void handleCropResult(Intent intent) {
        if(intent == null)
            return ;
        // The cropped bitmap is read from the "data" extra; when the extras or the bitmap are
        // missing, the current avatar stays.
        Bundle bundle = intent.getExtras();
        if(bundle != null) {
            //get bitmap
            Bitmap bitmap = bundle.getParcelable("data");
            if(bitmap != null) {
                showAvatar(bitmap);
            }
        }

    }

    private void showAvatar(Bitmap bitmap){
        this.avatarBitmap = bitmap;
        avatarView.setImageBitmap(bitmap);
    }

    private void showNickNameDialog() {
        // Nickname input is capped at 6 characters and starts with the current text. Input that
        // Validator.isEmpty judges empty shows a toast and leaves the old nickname.
        new MaterialDialog.Builder(this).title(R.string.nickname).inputMaxLength(6).input(getString(R.string.nickname),
                nickNameText.getText(), new MaterialDialog.InputCallback() {
            @Override
            public void onInput(MaterialDialog dialog, CharSequence input) {
                if(!Validator.isEmpty(input.toString()))
                    nickNameText.setText(input);
                else
                    ToastUtil.showToast(R.string.nickname_required);
            }
        }).show();
    }

    private void showWeightDialog() {
        new MaterialDialog.Builder(this).title(R.string.weight)
                .inputType(InputType.TYPE_CLASS_NUMBER).input(
                        getString(R.string.weight),
                        weightText.getText(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // Weight inside 15 to 255, as Validator.isIntInRange judges it, gets "kg"
                        // appended, so 70 becomes "70kg". Any other input shows the range toast
                        // with those bounds, and the old text stays.
                        if(Validator.isIntInRange(input.toString(), 15, 255))
                            weightText.setText(input + "kg");
                        else
                            ToastUtil.showToast(String.format(getString(R.string.weight_range_info), 15, 255));
                    }
                }).show();
    }

    private void showHeightDialog() {
        new MaterialDialog.Builder(this).title(R.string.height)
                .inputType(InputType.TYPE_CLASS_NUMBER).input(
                        getString(R.string.height),
                        heightText.getText(),
                        new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                // Height follows the same scheme with bounds 55 and 256 and a "cm"
                                // suffix, so 172 becomes "172cm".
                                if(Validator.isIntInRange(input.toString(), 55, 256))
                                    heightText.setText(input + "cm");
                                else
                                    ToastUtil.showToast(String.format(getString(R.string.height_range_info), 55, 256));
                            }
                        }).show();
    }

    private void showGenderDialog() {
        final List<String> genders = new ArrayList<>();
        genders.add(getString(R.string.man));
        genders.add(getString(R.string.female));

        com.afollestad.materialdialogs.AlertDialogWrapper.Builder builder = new com.afollestad.materialdialogs.AlertDialogWrapper.Builder(this).setTitle(R.string.gender);
        builder.setOnShowListener(shown -> {
            MaterialDialog md = (MaterialDialog) shown;
            md.getTitleView().setTextColor(md.getContext().getResources().getColor(R.color.themeColor));
            md.getContentView().setTextColor(md.getContext().getResources().getColor(R.color.themeColor));
            md.getActionButton(DialogAction.POSITIVE).setTextColor(md.getContext().getResources().getColor(R.color.themeColor));
            md.getActionButton(DialogAction.NEGATIVE).setTextColor(md.getContext().getResources().getColor(R.color.themeColor));
        });

        // The female option is preselected unless the current text equals the man label, so an
        // empty field preselects index 1. Picking a row writes that label into sexText.
        builder.setSingleChoiceItems(genders.toArray(new String[0]), !sexText.getText().toString().equals(genders.get(0)) ? 1 : 0, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int position) {
                sexText.setText(genders.get(position));
            }
        });
        builder.show();
    }

    private void showBirthdayDialog() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        // Selectable years run from 99 years before the current year to 4 years before it. With
        // current year Y the picker offers Y-99 to Y-4 and opens on Y-4 unless a birthday is
        // already known.
        int maxYear = year - 4;
        int minYear = year - 99;
        int yearSelected = maxYear;

        if(!Validator.isEmpty(this.birthday)) {
            try {
                // A known birthday moves cal to that date, so the picker opens on its year, month
                // and day. If parsing throws, cal keeps today and the year stays maxYear.
                cal.setTime(Validator.parseDate(this.birthday));
                yearSelected = cal.get(Calendar.YEAR);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                // cal is reused: the chosen date overwrites it, is stored as yyyy-MM-dd in
                // birthday, and is then turned into whole years for ageText.
                cal.set(year, month, day);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                birthday = format.format(cal.getTime());
                try {
                    ageText.setText("" + DateUtils.yearsSince(cal.getTime()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, yearSelected, cal.get(Calendar.MONTH), cal.get(Calendar.DATE), true);
        datePickerDialog.setVibrate(true);
        datePickerDialog.setYearRange(minYear, maxYear);
        datePickerDialog.setCloseOnSingleTapDay(true);
        datePickerDialog.show(getSupportFragmentManager(), "datepicker");
    }
}

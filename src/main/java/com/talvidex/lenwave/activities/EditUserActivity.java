/*
 * Profile editor that shows a user's fields as text labels, lets each one be changed through
 * dialogs or child activities, and sends them back through ModifyUserPresenter. loadData fills the
 * labels from the intent's "user" extra or the session user. Each edit then changes only its
 * label, and for the birth date also birthDate, and sets dirty. The avatar is uploaded on its own
 * through ModifyAvatarPresenter. save reads the labels back, strips the unit suffixes, encodes sex
 * and hand as "0" or "1" and posts the update. Back navigation saves instead of leaving while
 * dirty is set. Avatar, address and signature edits return through onActivityResult, keyed by
 * request code.
 */
package com.talvidex.lenwave.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;
import com.baidu.location.BDLocation;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.ImageLoaderHelper;
import com.talvidex.lenwave.core.PicassoLoader;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.location.LocationService2;
import com.talvidex.lenwave.core.storage.StoragePaths;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.core.util.ImageUtils;
import com.talvidex.lenwave.entities.CityEntity;
import com.talvidex.lenwave.entities.HandEntity;
import com.talvidex.lenwave.entities.SexEntity;
import com.talvidex.lenwave.entities.UserEntity;
import com.talvidex.lenwave.presenter.ModifyAvatarPresenter;
import com.talvidex.lenwave.presenter.ModifyUserPresenter;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.callback.UserCallback;
import com.talvidex.lenwave.views.imageviews.RoundedImageView;
import com.talvidex.lenwave.views.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 编辑资料
 */
public class EditUserActivity
        extends BaseActivity {

    private TextView nicknameText;
    private TextView heightText;
    private TextView weightText;
    private TextView addressText;
    private TextView birthText;
    private TextView sexText;
    private TextView handText;
    private RoundedImageView photoView;
    /**
     * Birth date string that save sends; kept apart from birthText, which shows an age rather than
     * the date.
     */
    private String birthDate;

    private TextView signatureText;

    private UserEntity user;
    /**
     * Request codes that onActivityResult uses to tell returning results apart; the signature
     * editor uses the literal 5923 instead.
     */
    private static int requestCamera = 2344;
    private static int requestAlbum = 2337;
    private static int requestCrop = 2361;
    private static int requestAddress = 2355;
    private ImageLoaderHelper locator = null;
    /**
     * True once any field has been edited since the last load or save; decides whether back saves
     * or leaves.
     */
    private boolean dirty = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user);

        initToolbar(R.id.bar);
        // Views must be bound before loadData, which writes into every label.
        initViews();
        loadData();
    }

    @Override
    protected void initViews() {
        setTitle(R.string.personal_info);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        heightText = (TextView) findViewById(R.id.tv_height);
        weightText = (TextView) findViewById(R.id.tv_weight);
        addressText = (TextView) findViewById(R.id.tv_address);
        birthText = (TextView) findViewById(R.id.tv_birth);
        sexText = (TextView) findViewById(R.id.tv_sex);
        photoView = (RoundedImageView) findViewById(R.id.iv_photo);
        handText = (TextView) findViewById(R.id.tv_user_hand);

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAvatarPicker();
            }
        });


        signatureText = (TextView) findViewById(R.id.tv_signature);
        findViewById(R.id.ly_sex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSexPicker();
            }
        });

        findViewById(R.id.ly_birth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBirthPicker();
            }
        });

        findViewById(R.id.ly_user_hand).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHandPicker();
            }
        });

        findViewById(R.id.ly_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAddressPicker();
            }
        });

        findViewById(R.id.ly_height).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editHeight();
            }
        });
        findViewById(R.id.ly_weight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editWeight();
            }
        });
        findViewById(R.id.ly_nickname).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editNickname();
            }
        });
        findViewById(R.id.ly_signature).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editSignature();
            }
        });
    }

    @Override
    public void onLeftClick() {
        // This toolbar callback saves rather than navigating; save itself never finishes the
        // activity.
        save();
    }

    @Override
    protected void loadData() {
        // An explicitly passed user takes priority; the session user is the fallback.
        user = (UserEntity) getIntent().getSerializableExtra("user");
        if (user == null) {
            user = AuthSession.getUser();
        }
        if (user == null) {
            // With no user at all, every label stays empty.
            return;
        }

        birthDate = user.User_Birth;
        nicknameText.setText(user.User_NickName);
        // Numbers are shown truncated with a two-letter unit suffix, e.g. 175.5 becomes "175cm";
        // save and the edit dialogs strip exactly the last two characters to get the number back.
        heightText.setText((int) user.User_Height + "cm");
        weightText.setText((int) user.User_Weight + "kg");
        addressText.setText(user.User_Address);
        if (!Validator.isEmpty(user.User_Birth)) {
            try {
                // The label shows an age in years, not the date; a parse failure is printed and
                // leaves the label empty, which validateInput later rejects.
                birthText.setText(DateUtils.yearsSince(Validator.parseDate(user.User_Birth)) + getString(R.string.old_age));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        sexText.setText(new SexEntity(this).toSimpleString(user.User_Sex));
        handText.setText(new HandEntity(this).toSimpleString(user.User_Hand));

        // Only a launch flagged "registered" prefills the address with the current city.
        if (getIntent().getBooleanExtra("registered", false)) {
            fillCurrentCity();
        }

        loadAvatar();
        if (Validator.isEmpty(user.User_Signature)) {
            signatureText.setText(R.string.default_signature);
        } else {
            signatureText.setText(user.User_Signature);
        }
        // Filling labels is not an edit, so the screen starts clean; the city that fillCurrentCity
        // may fill in later never sets dirty either.
        dirty = false;
    }

    // Fills the address with the current city, locating first if needed
    private void fillCurrentCity() {
        final LocationService2 locationService = LocationService2.getInstance(this);
        // A cached location is used at once; otherwise the city arrives later through the listener
        // after start().
        if (locationService.getLocation() != null) {
            addressText.setText(locationService.getLocation().getCity());
        } else {
            locationService.setListener(new LocationService2.LocationListener() {
                @Override
                public void onLocation(BDLocation location) {
                    addressText.setText(location.getCity());
                }
            });
            locationService.start();
        }
    }

    // Menu:
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }


    // Loads the avatar into the photo view
    private void loadAvatar() {
        PicassoLoader.loadRoundedAlt(user.User_Head, photoView);
    }

    private void showAvatarPicker() {
        final List<String> arrHand = new ArrayList<>();
        arrHand.add(getString(R.string.take_picture));
        arrHand.add(getString(R.string.album));
        com.afollestad.materialdialogs.AlertDialogWrapper.Builder dialogPopup = new com.afollestad.materialdialogs.AlertDialogWrapper.Builder(this)
                .setTitle(R.string.set_avatar);
        // Once shown, the dialog is cast to MaterialDialog so its title, content and both buttons
        // can be tinted with themeColor; the hand and sex pickers repeat this.
        dialogPopup.setOnShowListener(shown -> {
            MaterialDialog md = (MaterialDialog) shown;
            md.getTitleView().setTextColor(md.getContext().getResources().getColor(R.color.themeColor));
            md.getContentView().setTextColor(md.getContext().getResources().getColor(R.color.themeColor));
            md.getActionButton(DialogAction.POSITIVE).setTextColor(md.getContext().getResources().getColor(R.color.themeColor));
            md.getActionButton(DialogAction.NEGATIVE).setTextColor(md.getContext().getResources().getColor(R.color.themeColor));
        });
        // -1 leaves no row checked; tapping row 0 opens the camera and any other row the album.
        dialogPopup.setSingleChoiceItems(arrHand.toArray(new String[0]), -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    captureAvatar();
                } else {
                    pickAvatar();
                }
            }
        });
        dialogPopup.show();
    }

    private void captureAvatar() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File dir = new File(StoragePaths.getAppDir(), "/avatar");
        // If the folder cannot be created, the camera is never launched and nothing is reported.
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return;
            }
        }

        // The camera writes the photo to this fixed file, which onActivityResult reads back by the
        // same path; each capture overwrites the previous one.
        File file = new File(dir, "my.png");
        String path = Uri.fromFile(file).toString();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));// set the
        // image
        // file name
        startActivityForResult(intent, requestCamera);
    }

    private void pickAvatar() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        startActivityForResult(intent, requestAlbum);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == requestCamera) {
            File file = new File(StoragePaths.getAppDir(), "/avatar/my.png");
            // The photo goes through ImageUtils.compressAndRotate, and the file it returns is what
            // gets cropped.
            file = ImageUtils.compressAndRotate(this, file);
            Uri uri = Uri.fromFile(file);
            cropAvatar(uri);
        } else if (requestCode == requestAlbum) {
            // The album returns the chosen image's content URI, which is cropped directly.
            Uri uri = data.getData();
            cropAvatar(uri);
        } else if (requestCode == requestCrop && data != null) {

            if (null != data) {
                handleCropResult(data);
            }
        } else if (requestCode == requestAddress) {
            // AddressActivity returns the picked city as a serializable "city" extra; only its
            // name is kept, in the label.
            CityEntity cityEntity = (CityEntity) data.getSerializableExtra("city");
            addressText.setText(cityEntity.name);
            dirty = true;
        } else if (requestCode == 5923) {
            String text = data.getStringExtra("signature");
            signatureText.setText(text);
            dirty = true;
        }
    }

    /**
     * Asks for a square crop scaled to 300 by 300 pixels; with return-data set, the cropped bitmap
     * comes back inside the result Intent's "data" extra rather than as a file.
     */
    public void cropAvatar(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, requestCrop);
    }

    private void handleCropResult(Intent data) {
        if (data == null) {
            return;
        }

        Bundle extras = data.getExtras();
        if (extras != null) {
            // A missing bundle or bitmap ends the flow silently, with no upload.
            Bitmap bmp = extras.getParcelable("data");
            if (bmp != null) {
                uploadAvatar(bmp);
            }
        }
    }


    /**
     * 上传头像
     */
    private void uploadAvatar(Bitmap bitmap) {
        // Only when the presenter reports the updated user is the new head value copied into this
        // screen's user, the photo reloaded, and dirty set so that leaving also saves.
        new ModifyAvatarPresenter(this, new UserCallback() {
            @Override
            public void onUserUpdated(UserEntity user) {
                EditUserActivity.this.user.User_Head = user.User_Head;
                dirty = true;
                loadAvatar();
            }
        }).uploadAvatar(bitmap);
    }

    private void showHandPicker() {
        final List<String> arrHand = new ArrayList<>();
        arrHand.add(getString(R.string.hand_right));
        arrHand.add(getString(R.string.hand_left));
        com.afollestad.materialdialogs.AlertDialogWrapper.Builder dialogPopup = new com.afollestad.materialdialogs.AlertDialogWrapper.Builder(this)
                .setTitle(R.string.user_hand);

        dialogPopup.setOnShowListener(shown -> {
            MaterialDialog md = (MaterialDialog) shown;
            md.getTitleView().setTextColor(md.getContext().getResources().getColor(R.color.themeColor));
            md.getContentView().setTextColor(md.getContext().getResources().getColor(R.color.themeColor));
            md.getActionButton(DialogAction.POSITIVE).setTextColor(md.getContext().getResources().getColor(R.color.themeColor));
            md.getActionButton(DialogAction.NEGATIVE).setTextColor(md.getContext().getResources().getColor(R.color.themeColor));
        });

        // The current choice is inferred from the label: text equal to hand_right checks row 0,
        // anything else row 1.
        int checked = handText.getText().toString().equals(arrHand.get(0)) ? 0 : 1;
        dialogPopup.setSingleChoiceItems(arrHand.toArray(new String[0]), checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The label is rebuilt through HandEntity from the tapped index, so it uses the
                // same wording loadData showed.
                handText.setText(new HandEntity(EditUserActivity.this).toSimpleString(which));
                dirty = true;
            }
        });
        dialogPopup.show();
    }

    private void showBirthPicker() {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        final Calendar calendar = Calendar.getInstance();

        // Read before the calendar is moved to the stored birth date, so year is the current year,
        // which later bounds the picker's range.
        int year = calendar.get(Calendar.YEAR);
        if (!Validator.isEmpty(birthDate)) {
            try {
                // A parse failure leaves the calendar at today, which then seeds the dialog.
                calendar.setTime(Validator.parseDate(birthDate));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        DatePickerDialog dialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear,
                          int dayOfMonth) {
                birthDate = year + "-" + monthOfYear + "-" + dayOfMonth;
                // The picker is seeded with Calendar's own month field, and its result goes
                // straight back into Calendar.set, so both sides use the same month numbering.
                calendar.set(year, monthOfYear, dayOfMonth);

                // Stored as zero-padded yyyy-MM-dd, e.g. year 1990, zero-based month 2, day 5
                // gives "1990-03-05".
                birthDate = format.format(calendar.getTime());
                try {
                    birthText.setText(DateUtils.yearsSince(calendar.getTime()) + getString(R.string.old_age));
                    dirty = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), true);

        dialog.setVibrate(true);

        int minYear = 1920;
        // Birth years range from 1920 to four years before the current year, one year stricter
        // than the ruler in the simple editor.
        int maxYear = year - 4;

        dialog.setYearRange(minYear, maxYear);

        dialog.setCloseOnSingleTapDay(true);
        dialog.show(getSupportFragmentManager(), "datepicker");
    }

    private void showSexPicker() {
        final List<String> items = new ArrayList<>();
        items.add(getString(R.string.man));
        items.add(getString(R.string.female));
        com.afollestad.materialdialogs.AlertDialogWrapper.Builder dialogPopup = new com.afollestad.materialdialogs.AlertDialogWrapper.Builder(this).setTitle(R.string.gender);

        dialogPopup.setOnShowListener(shown -> {
            MaterialDialog md = (MaterialDialog) shown;
            md.getTitleView().setTextColor(md.getContext().getResources().getColor(R.color.themeColor));
            md.getContentView().setTextColor(md.getContext().getResources().getColor(R.color.themeColor));
            md.getActionButton(DialogAction.POSITIVE).setTextColor(md.getContext().getResources().getColor(R.color.themeColor));
            md.getActionButton(DialogAction.NEGATIVE).setTextColor(md.getContext().getResources().getColor(R.color.themeColor));
        });

        // As with hand, the checked row comes from the label: text equal to the man string checks
        // row 0, otherwise row 1.
        int checked = sexText.getText().toString().equals(items.get(0)) ? 0 : 1;
        dialogPopup.setSingleChoiceItems(items.toArray(new String[0]), checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The label takes the item text directly; save later maps the man string to "0"
                // and anything else to "1".
                sexText.setText(items.get(which));
                dirty = true;
            }
        });
        dialogPopup.show();
    }

    private void openAddressPicker() {
        Intent intent = new Intent(this, AddressActivity.class);
        startActivityForResult(intent, requestAddress);
    }

    private void editWeight() {
        // The prefill drops the last two characters of the label, e.g. "70kg" becomes "70";
        // accepted input must be an integer from 20 to 300 and is written back with the suffix,
        // otherwise a toast shows the range and nothing changes.
        new MaterialDialog.Builder(this).title(R.string.weight)
                .inputType(InputType.TYPE_CLASS_NUMBER).input(getString(R.string.weight),
                        weightText.getText().subSequence(0, weightText.getText().length() - 2), new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                if (Validator.isIntInRange(input.toString(), 20, 300)) {
                                    weightText.setText(input + "kg");
                                    dirty = true;
                                } else {
                                    ToastUtil.showToast(String.format(getString(R.string.weight_range_info), 20, 300));
                                }
                            }
                        }).show();

    }

    private void editHeight() {
        // Same pattern as weight, with the "cm" suffix and a range of 100 to 300.
        new MaterialDialog.Builder(this)
                .title(R.string.height)
                .inputType(InputType.TYPE_CLASS_NUMBER).input(getString(R.string.height),
                        heightText.getText().subSequence(0, heightText.getText().length() - 2), new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                if (Validator.isIntInRange(input.toString(), 100, 300)) {
                                    heightText.setText(input + "cm");
                                    dirty = true;
                                } else {
                                    ToastUtil.showToast(String.format(getString(R.string.height_range_info), 100, 300));
                                }
                            }
                        }).show();
    }

    private void editNickname() {
        // Input is capped at 12 characters; an empty entry is refused with a toast and the old
        // nickname stays.
        new MaterialDialog.Builder(this).title(R.string.nickname).inputMaxLength(12)
                .input(getString(R.string.nickname), nicknameText.getText(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if (!Validator.isEmpty(input.toString())) {
                            nicknameText.setText(input);
                            dirty = true;
                        } else {
                            ToastUtil.showToast(R.string.nickname_required);
                        }
                    }
                }).show();
    }

    private void save() {
        // The update is posted with no delay to this thread's looper queue, so it runs after the
        // current click or back event has been handled, and only then is dirty cleared.
        Handler handler = new Handler();
        if (validateInput()) {
            final ModifyUserPresenter.ModifyItem item = new ModifyUserPresenter.ModifyItem();
            item.User_Name = user.User_UserName;
            item.User_NickName = nicknameText.getText().toString().trim();
            item.User_Address = addressText.getText().toString().trim();
            // Hand and sex are encoded from the label text: matching hand_right or man gives "0",
            // anything else "1".
            item.User_Hand = handText.getText().toString().trim().equals(getString(R.string.hand_right)) ? "0" : "1";
            item.User_Sex = sexText.getText().toString().trim().equals(getString(R.string.man)) ? "0" : "1";
            // Height and weight drop their two-character unit suffixes, e.g. "175cm" becomes
            // "175".
            item.User_Height = heightText.getText().toString().substring(0, heightText.getText().toString().length() - 2);
            item.User_Weight = weightText.getText().toString().substring(0, weightText.getText().toString().length() - 2);
            // The raw birth string is sent, not the age shown in birthText.
            item.User_Birth = birthDate;
            item.User_Signature = signatureText.getText().toString().trim();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new ModifyUserPresenter(EditUserActivity.this).modifyUser(item);
                    dirty = false;
                }
            }, 0);
        }

    }

    /**
     * Checks the labels in a fixed order and toasts only the first empty one; an empty birthText
     * means no parseable birth date has been set.
     */
    private boolean validateInput() {
        if (nicknameText.getText().toString().trim().equals("")) {
            ToastUtil.showToast(R.string.nickname_is_not_null);
            return false;
        }
        if (sexText.getText().toString().trim().equals("")) {
            ToastUtil.showToast(R.string.gender_is_not_null);
            return false;
        }

        if (birthText.getText().toString().trim().equals("")) {
            ToastUtil.showToast(R.string.age_is_not_null);
            return false;
        }

        if (heightText.getText().toString().trim().equals("")) {
            ToastUtil.showToast(R.string.height_is_not_null);
            return false;
        }

        if (weightText.getText().toString().trim().equals("")) {
            ToastUtil.showToast(R.string.weight_is_not_null);
            return false;
        }

        if (addressText.getText().toString().trim().equals("")) {
            ToastUtil.showToast(R.string.please_input_address);
            return false;
        }
        return true;
    }

    private void editSignature() {
        Intent intent = new Intent(this, EditorActivity.class);
        intent.putExtra("tag", 5923);
        intent.putExtra("content", signatureText.getText().toString().trim());
        // The editor is started with the current signature as "content", and its result comes back
        // under 5923.
        startActivityForResult(intent, 5923);
    }


    @Override
    public void onRightClick() {
        // This toolbar callback routes through onBackPressed, so it saves when dirty and leaves
        // otherwise.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // A dirty screen saves and stays open; it closes only on a later back press after save has
        // cleared dirty, and while validation fails each back press just shows the toast again.
        if (dirty) {
            save();
        } else {
            super.onBackPressed();
        }
    }
}

/*
 * Collects the enrollment form for the concours passed in the "concours" intent extra, then
 * verifies the phone by SMS and registers. Submitting validates the form and sends the code to
 * SMSSDK. The SMS event handler relays the result to the UI handler as MSG_WAIT_PAY or
 * MSG_SUBMIT_ERROR, and payOrRegister then either reuses a pending pay response or calls
 * registerConcours on the presenter. A register response either starts payment or goes straight to
 * the success screen, and payment outcomes come back over EventBus on the "onPaySuccess" and
 * "onPayCancelled" tags. regResponse, sexIndex, birthday and countdown are the state shared across
 * these steps.
 */
package com.talvidex.lenwave.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.adapters.SelectOptionAdapter;
import com.talvidex.lenwave.entities.ConcoursEntity;
import com.talvidex.lenwave.entities.ConcoursItemEntity;
import com.talvidex.lenwave.entities.ConcoursRegResponse;
import com.talvidex.lenwave.presenter.ConcoursPresenter;
import com.talvidex.lenwave.presenter.ResultCallback;
import com.talvidex.lenwave.upload.TalkPost;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.listviews.NoScrollListView;
import com.talvidex.lenwave.wallet.BaseResponse;
import com.talvidex.lenwave.wallet.PayInfo;
import com.talvidex.lenwave.wallet.WalletManager;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;

public class ConcoursEnrollActivity extends BaseActivity {

    private NoScrollListView itemListView;
    private ConcoursEntity concours;
    private View sexLayout;
    private View birthdayLayout;
    private TextView sexText;
    private TextView birthdayText;
    private TextView verifyCodeButton;
    private EditText phoneEdit;
    private EditText verifyCodeEdit;
    private EditText nameEdit;
    private TextView agreementCheck;
    private TextView agreementLink;
    private TextView publishTalkCheck;
    private SelectOptionAdapter itemAdapter;
    private ConcoursPresenter enrollPresenter;
    private ConcoursRegResponse regResponse;
    private TextView submitButton;
    /**
     * -1 means no sex has been chosen yet, and validateForm rejects it. Otherwise it is 0 or 1,
     * the index into the two options built in showSexDialog, and it is sent unchanged to
     * registerConcours.
     */
    private int sexIndex = -1;
    /**
     * Null until a date is picked, then held as yyyy-MM-dd text; showBirthdayPicker reads it back
     * to preset the picker, and validateForm requires it.
     */
    private String birthday;
    /**
     * Seconds left before the verify-code button re-enables; sendVerifyCode resets it to 60 and
     * each MSG_COUNTDOWN takes one off.
     */
    private int countdown = 60;
    /**
     * Message codes understood by handler.handleMessage; they are separate values so one branch
     * can tell each case apart.
     */
    private final int MSG_COUNTDOWN = 1;
    private final int MSG_WAIT_PAY = 2;
    private final int MSG_SUBMIT_ERROR = 3;
    private final int MSG_FINISH = 4;
    private ProgressDialog progressDialog;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, the main
     * thread, so every branch below may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (MSG_COUNTDOWN == msg.what) {
                ConcoursEnrollActivity.this.tickCountdown();
            } else if (MSG_WAIT_PAY == msg.what) {
                ConcoursEnrollActivity.this.payOrRegister();
            } else if (MSG_SUBMIT_ERROR == msg.what) {
                // Undoes what submitEnroll set up (disabled button, progress dialog) so the user
                // can correct the code and tap submit again.
                submitButton.setEnabled(true);
                dismissProgress();
                showToastRes(R.string.verification_code_format_error);
            } else if (MSG_FINISH == msg.what) {
                finish();
            }
        }
    };

    /**
     * A new non-cancelable dialog is made on each call, which blocks input while the SMS check and
     * register request run; dismissProgress only closes the most recent one.
     */
    private void showProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.submiting));
        progressDialog.show();
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * SMSSDK callbacks may arrive off the UI thread, so results go through runOnUiThread and then
     * a handler message before any view is touched.
     */
    private EventHandler smsEventHandler = new EventHandler() {
        @Override
        public void afterEvent(final int event, final int result, final Object data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                        if (result == SMSSDK.RESULT_COMPLETE) {
                            // A confirmed code continues to payOrRegister; any other result is
                            // treated as a bad code.
                            handler.sendEmptyMessage(MSG_WAIT_PAY);
                        } else {
                            handler.sendEmptyMessage(MSG_SUBMIT_ERROR);
                        }
                    } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {

                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concours_reg_info);
        initViews();
        loadData();
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Registration is needed for the @Subscriber methods below to get payment results.
        EventBus.getDefault().register(this);
        enrollPresenter = new ConcoursPresenter(this);
        // The extra must be present: getTitle is called on it at once, so a missing extra throws a
        // NullPointerException here.
        concours = (ConcoursEntity) getIntent().getSerializableExtra("concours");
        setTitle(concours.getTitle());
        itemAdapter = new SelectOptionAdapter(this);
        // Every item starts selected; doRegister and publishTalk read these selected flags later.
        for (ConcoursItemEntity item : concours.getItems()) {
            itemAdapter.getOptions().add(new SelectOptionAdapter.SelectOption(item, true));
        }
        itemListView.setAdapter(itemAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The SMS handler is only registered while the screen is in the foreground; results that
        // arrive while paused are not delivered to it.
        SMSSDK.registerEventHandler(smsEventHandler);
    }

    @Override
    public void onPause() {
        super.onPause();
        SMSSDK.unregisterEventHandler(smsEventHandler);
    }

    @Override
    protected void initViews() {
        initToolbar(R.id.bar);
        itemListView = (NoScrollListView) findView(R.id.list_view);
        sexLayout = findView(R.id.ll_sex);
        birthdayLayout = findView(R.id.ll_birthday);
        sexText = (TextView) findView(R.id.tv_sex);
        birthdayText = (TextView) findView(R.id.tv_birthday);
        verifyCodeButton = (TextView) findView(R.id.tv_get_verify_code);
        verifyCodeEdit = (EditText) findView(R.id.et_verify_code);
        phoneEdit = (EditText) findView(R.id.et_reg_phone);
        submitButton = (TextView) findView(R.id.bt_reg_submit);
        nameEdit = (EditText) findView(R.id.et_name);
        agreementCheck = (TextView) findView(R.id.tv_agree_ment);
        agreementLink = (TextView) findView(R.id.tv_agree_ment_link);
        publishTalkCheck = (TextView) findView(R.id.tv_publish_talk);
        // The publish option starts on, so publishTalk posts unless the user turns it off.
        publishTalkCheck.setSelected(true);
        sexLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSexDialog();
            }
        });
        birthdayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBirthdayPicker();
            }
        });
        agreementCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreementCheck.setSelected(!agreementCheck.isSelected());
                // setCompoundDrawables draws using the drawable's own bounds, so setBounds must
                // come first or the icon would not show at its intended size.
                Drawable drawable = getResources().getDrawable(agreementCheck.isSelected() ? R.drawable.ic_selected : R.drawable.ic_not_selected);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                agreementCheck.setCompoundDrawables(drawable, null, null, null);
                // Submit is enabled only while the agreement is ticked.
                submitButton.setEnabled(agreementCheck.isSelected());
            }
        });
        agreementLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage("http://static.app.example/Agreement/Concours/disclaimer.html");
            }
        });
        publishTalkCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishTalkCheck.setSelected(!publishTalkCheck.isSelected());
                Drawable drawable = getResources().getDrawable(publishTalkCheck.isSelected() ? R.drawable.ic_selected : R.drawable.ic_not_selected);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                publishTalkCheck.setCompoundDrawables(drawable, null, null, null);
            }
        });
        verifyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerifyCode();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitEnroll();
            }
        });
    }

    private void showSexDialog() {
        final ArrayList<String> sexOptions = new ArrayList<>();
        sexOptions.add(getString(R.string.man));
        sexOptions.add(getString(R.string.female));
        com.afollestad.materialdialogs.AlertDialogWrapper.Builder dialog = new com.afollestad.materialdialogs.AlertDialogWrapper.Builder(this).setTitle(R.string.gender);
        dialog.setOnShowListener(shown -> {
            MaterialDialog md = (MaterialDialog) shown;
            md.getTitleView().setTextColor(md.getContext().getResources().getColor(R.color.themeColor));
            md.getContentView().setTextColor(md.getContext().getResources().getColor(R.color.themeColor));
            md.getActionButton(DialogAction.POSITIVE).setTextColor(md.getContext().getResources().getColor(R.color.themeColor));
            md.getActionButton(DialogAction.NEGATIVE).setTextColor(md.getContext().getResources().getColor(R.color.themeColor));
        });
        // Passing sexIndex as the checked item preselects the previous choice; -1 leaves nothing
        // checked. The chosen position, 0 or 1, becomes sexIndex.
        dialog.setSingleChoiceItems(sexOptions.toArray(new String[0]), sexIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                sexText.setText(sexOptions.get(which));
                sexIndex = which;
            }
        });
        dialog.show();
    }

    private void showBirthdayPicker() {
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // The picker offers years from 99 years ago up to 4 years ago; for example, if the current
        // year is Y, the range is Y-99 through Y-4.
        int maxYear = year - 4;
        int minYear = year - 99;
        int currentYear;
        // A previously picked birthday presets the picker; otherwise a fixed default date does.
        if (!Validator.isEmpty(birthday)) {
            calendar.setTime(Validator.parseDate(birthday));
            currentYear = calendar.get(Calendar.YEAR);
        } else {
            calendar.setTime(Validator.parseDate("1999-06-01"));
            currentYear = calendar.get(Calendar.YEAR);
        }

        DatePickerDialog dialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
                // The month from the picker is 0-based, the same as Calendar, so month 0 is
                // formatted as "01" below.
                calendar.set(year, month, day);
                birthday = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
                try {
                    birthdayText.setText(birthday);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, currentYear, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), true);
        dialog.setVibrate(true);
        dialog.setYearRange(minYear, maxYear);
        dialog.setCloseOnSingleTapDay(true);
        dialog.show(getSupportFragmentManager(), "datepicker");
    }

    /**
     * The code is only requested for numbers that pass the country-86 pattern. The button is
     * disabled and a 60-second countdown starts before the SMS request, so repeated taps cannot
     * send codes back to back.
     */
    private void sendVerifyCode() {
        String phone = phoneEdit.getText().toString().trim();
        if (Validator.matchesCountryPattern("86", phone)) {
            verifyCodeButton.setEnabled(false);
            countdown = 60;
            verifyCodeButton.setText("到计" + countdown + "秒");
            handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
            SMSSDK.getVerificationCode("86", phone);
        } else {
            showToastRes(R.string.phone_format_error);
        }
    }

    /**
     * validateForm runs first. The phone is then checked again in trimmed form, since validateForm
     * checks the raw text, and the code must be numeric. Submit stays disabled until
     * MSG_SUBMIT_ERROR, a register failure or finish.
     */
    private void submitEnroll() {
        if (validateForm()) {
            String phone = phoneEdit.getText().toString().trim();
            String code = verifyCodeEdit.getText().toString().trim();
            if (Validator.matchesCountryPattern("86", phone)) {
                if (Validator.isNumericCode(code)) {
                    submitButton.setEnabled(false);
                    showProgress();
                    SMSSDK.submitVerificationCode("86", phone, code);
                } else {
                    showToastRes(R.string.verification_code_format_error);
                }
            } else {
                showToastRes(R.string.phone_format_error);
            }
        }
    }

    /**
     * Checks run in the order name, sex, phone, birthday. The first failure shows its toast and
     * returns false, so each tap shows at most one message.
     */
    private boolean validateForm() {
        String name = nameEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        if (Validator.isEmpty(name)) {
            showToastRes(R.string.name_required);
            return false;
        }
        if (sexIndex == -1) {
            showToastRes(R.string.sex_required);
            return false;
        }
        if (!Validator.matchesCountryPattern("86", phone)) {
            showToastRes(R.string.phone_format_error);
            return false;
        }
        if (Validator.isEmpty(birthday)) {
            showToastRes(R.string.birthday_required);
            return false;
        }
        return true;
    }

    /**
     * Once a register call has answered "wait pay", a later successful verification goes straight
     * to payment with the saved pay info instead of registering again.
     */
    private void payOrRegister() {
        if (null != regResponse && regResponse.isWaitPay()) {
            dismissProgress();
            startPay(regResponse.getPay_info());
        } else {
            doRegister();
        }
    }

    private void doRegister() {
        String name = nameEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        // The array is sized by countSelected and filled with the ids of selected options in list
        // order; with nothing selected it is empty.
        int[] items = new int[itemAdapter.countSelected()];
        int i = 0;
        for (SelectOptionAdapter.SelectOption option : itemAdapter.getOptions()) {
            if (option.selected) {
                items[i] = option.item.getId();
                i++;
            }
        }
        // A free concours always sends a fee of 0; otherwise pay_fee is sent.
        int payFee = concours.isIs_free() ? 0 : concours.getPay_fee();
        enrollPresenter.registerConcours(concours.getId(), name, sexIndex, birthday, phone, payFee, items, new ResultCallback() {
            @Override
            protected void onSuccess(Object data) {
                this.handleResponse((ConcoursRegResponse) data);
            }

            protected void handleResponse(ConcoursRegResponse response) {
                dismissProgress();
                // Kept for payOrRegister on a resubmit and for onPlaySuccess, which shows the
                // result after payment.
                regResponse = response;
                if (response.isWaitPay()) {
                    startPay(response.getPay_info());
                } else {
                    showRegResult(response);
                }
            }

            @Override
            protected void onFailure(int code, String message) {
                // On failure the button comes back and the server's message is shown; regResponse
                // is left unchanged.
                submitButton.setEnabled(true);
                dismissProgress();
                showToast(message);
            }
        });
    }

    /**
     * Posts REGISTERED so listeners such as the intro screen update their button, optionally
     * publishes a post, opens the success screen with the response, and finishes this screen 500
     * ms later through MSG_FINISH.
     */
    private void showRegResult(ConcoursRegResponse response) {
        broadcastState("REGISTERED");
        showToastRes(R.string.concours_reg_success);
        publishTalk();
        Intent intent = new Intent(this, ConcoursRegSuccessActivity.class);
        intent.putExtra("result", response);
        intent.putExtra("concours", concours);
        startActivity(intent);
        handler.sendEmptyMessageDelayed(MSG_FINISH, 500);
    }

    /**
     * Joins the titles of the selected items with "、"; for items A and B the result is "A、B". The
     * post carries the poster URL as its only image and is sent on the "publish_talk" EventBus
     * tag.
     */
    private void publishTalk() {
        if (!publishTalkCheck.isSelected()) {
            return;
        }
        TalkPost post = new TalkPost();
        String result = "";
        for (SelectOptionAdapter.SelectOption option : itemAdapter.getOptions()) {
            if (option.selected) {
                if (!Validator.isEmpty(result)) {
                    result += "、";
                }
                result += option.item.getTitle();
            }
        }
        post.imagePaths = new ArrayList<>();
        post.imagePaths.add(concours.getPoster_url());
        post.tag = null;
        post.draftId = null;
        post.sent = false;
        post.topic = "我已报名了：" + result;
        post.talkId = "报名成功！";
        post.content = "我已报名#" + concours.getTitle() + "#";
        post.priority = 2;
        post.text = "iptapp://sport/concours/detail?id=" + concours.getId();
        EventBus.getDefault().post(post, "publish_talk");
    }

    /**
     * Runs once a second. From 60 it shows 59 down to 1 and re-enables the button on the 60th
     * tick, when countdown reaches 0; until then each tick schedules the next.
     */
    private void tickCountdown() {
        countdown--;
        if (countdown <= 0) {
            verifyCodeButton.setEnabled(true);
            verifyCodeButton.setText("获取验证码");
        } else {
            verifyCodeButton.setText("到计" + countdown + "秒");
            handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
        }
    }

    /**
     * The pay info comes from either a fresh register response or the saved regResponse.
     */
    private void startPay(PayInfo payInfo) {
        WalletManager.startPayActivity(payInfo, false);
    }

    /**
     * Posts an Intent carrying the concours and a state string on "onConcoursStateUpdate";
     * ConcoursIntroActivity copies that state into its concours.
     */
    private void broadcastState(String regState) {
        Intent intent = new Intent();
        intent.putExtra("concours", concours);
        intent.putExtra("state", regState);
        EventBus.getDefault().post(intent, "onConcoursStateUpdate");
    }

    /**
     * Cancelling leaves the registration pending payment, so listeners are told WAIT_PAY and this
     * screen stays open for another try.
     */
    @Subscriber(
            tag = "onPayCancelled"
    )
    public void onPlayCancelled(BaseResponse response) {
        broadcastState("WAIT_PAY");
    }

    /**
     * Completes the flow with the regResponse stored by the register callback, the same as a free
     * registration would.
     */
    @Subscriber(
            tag = "onPaySuccess"
    )
    public void onPlaySuccess(BaseResponse response) {
        showRegResult(regResponse);
    }
}

/*
 * Registers a new account by phone number in two stages: the SMS SDK first sends and checks a
 * verification code, then UserRegPresenter creates the account. Button clicks call
 * requestVerificationCode or verifyCodeAndSubmit. SDK results arrive in eventHandler, which moves
 * to the UI thread and drives the shared handler with three message codes: -9 is a countdown tick,
 * -8 resets the code button, and 0 means the code was accepted and registration can start. The
 * codeSent flag, the countdown counter and the countryCode string are shared across these paths.
 * eventHandler is registered in onCreate and unregistered in onDestroy.
 */
package com.talvidex.lenwave.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.entities.UserEntity;
import com.talvidex.lenwave.presenter.UserRegPresenter;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.ToastUtil;
import com.talvidex.lenwave.views.callback.UserInfoCallback;

public class RegisterActivity extends BaseActivity {

    /**
     * Starts with preset height and weight from loadData. Its name and phone are filled in only
     * after the SMS code is accepted, and onRegistered replaces it with the entity that
     * registration returns.
     */
    private UserEntity user;
    private TextView registerButton, loginLink, getCodeButton, phoneInput, inviteCodeInput, countryCodeView;
    private EditText passwordInput, confirmPasswordInput, codeInput;

    /**
     * True from a code request until a -8 reset. While it is true, edits to the phone field do not
     * re-enable the get-code button.
     */
    private boolean codeSent = false;
    /**
     * Number shown on the get-code button. Each display decrements it, so it is reset to 60 before
     * every new request.
     */
    private int countdown = 60;

    /**
     * Kept with its leading plus sign. Every SDK and register call strips it with substring(1), so
     * "+86" is sent as "86". The country picker result replaces it.
     */
    private String countryCode = "+86";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // eventHandler is already set at this point because field initializers run when the
        // activity is constructed, before onCreate.
        SMSSDK.registerEventHandler(eventHandler); // 注册短信回调
        initViews();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering means SDK results no longer reach this activity's views after it is
        // destroyed.
        SMSSDK.unregisterEventHandler(eventHandler);
    }

    @Override
    protected void initViews() {
        phoneInput = (TextView) findViewById(R.id.et_username);
        registerButton = (TextView) findViewById(R.id.bt_register);
        loginLink = (TextView) findViewById(R.id.tv_login);
        codeInput = (EditText) findViewById(R.id.et_code);
        passwordInput = (EditText) findViewById(R.id.et_reg_password);
        confirmPasswordInput = (EditText) findViewById(R.id.et_reg_password_confirm);
        getCodeButton = (TextView) findViewById(R.id.bt_get_code);
        inviteCodeInput = (TextView) findViewById(R.id.et_reg_invite_code);
        countryCodeView = (TextView) findViewById(R.id.country_code);
        countryCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(RegisterActivity.this, CountryActivity.class);
                // 198 is the request code that onActivityResult checks to recognize the country
                // picker's reply.
                startActivityForResult(i, 198);
            }
        });
    }

    @Override
    protected void loadData() {
        user = new UserEntity();
        user.User_Height = 170;
        user.User_Weight = 60;

        // Stays disabled until the phone field has text (see the watcher below).
        getCodeButton.setEnabled(false);

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 发送短信验证码后按钮置灰
                if (!codeSent) {
                    // An empty phone disables the button and any text enables it. The number
                    // format is checked only on click.
                    getCodeButton.setEnabled(s.length() > 0);
                }
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCodeAndSubmit();
            }
        });
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerificationCode();
            }
        });
        loginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        confirmPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only edits to the confirmation field run this check, and it requires the first
                // password field to have at least 4 characters after trimming and to match it.
                registerButton.setEnabled(passwordInput.getText().toString().trim().length() >= 4
                        && passwordInput.getText().toString().equals(s.toString()));
            }
        });
    }

    // 请求验证码
    private void requestVerificationCode() {
        // 国家代码、手机号码
        String phone = this.phoneInput.getText().toString().trim().replaceAll("\\s*", "");
        // The phone read above was trimmed and then stripped of all whitespace, so "138 0013"
        // becomes "1380013".
        String code = this.countryCode;
        // Validation uses the dialing code without its plus sign. An invalid number only shows a
        // toast and leaves the button state unchanged.
        if (Validator.matchesCountryPattern(code.substring(1), phone)) {
            countdown = 60;
            // The button is disabled and codeSent is set before the SDK call, so the phone watcher
            // cannot re-enable it while the request is pending. A failed request is undone by the
            // -8 reset from eventHandler.
            getCodeButton.setEnabled(false);
            codeSent = true;
            SMSSDK.getVerificationCode(code.substring(1), phone);
        } else {
            ToastUtil.showToast(R.string.phone_format_error);
        }
    }

    // 提交验证码
    private void verifyCodeAndSubmit() {
        // Same normalization as in requestVerificationCode, so the number checked here matches the
        // one the code was sent to.
        String phone = this.phoneInput.getText().toString().trim().replaceAll("\\s*", "");
        String code = this.countryCode;
        String validCode = this.codeInput.getText().toString().trim();

        if (!Validator.matchesCountryPattern(code.substring(1), phone)) {
            ToastUtil.showToast(R.string.phone_format_error);
            return;
        }
        // Only a numeric code is submitted. The SDK's answer arrives later in eventHandler, and
        // registration goes ahead only if that answer is a success.
        if (Validator.isNumericCode(validCode)) {
            SMSSDK.submitVerificationCode(code.substring(1), phone, validCode);
            return;
        }

        ToastUtil.showToast(R.string.verification_code_format_error);
    }

    /**
     * Posts every SDK callback through runOnUiThread before touching views or showing toasts.
     */
    private EventHandler eventHandler = new EventHandler() {
        @Override
        public void afterEvent(final int event, final int result, final Object data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A successful submit sends message 0 to start registration. A successful code
                    // request starts the countdown.
                    if (result == SMSSDK.RESULT_COMPLETE) {
                        if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                            handler.obtainMessage(0).sendToTarget();
                        } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                            startCountdown();
                        } else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
                        }
                    } else {
                        ((Throwable) data).printStackTrace();
                        // On failure, data is cast to Throwable, and its message is shown only
                        // when it is non-empty.
                        String errorMsg = ((Throwable) data).getMessage();
                        if (!Validator.isEmpty(errorMsg)) {
                            ToastUtil.showToast(errorMsg);
                        }
                        if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                            // A failed code request resets the button so the user can ask again. A
                            // failed submit leaves the button as it is.
                            handler.sendEmptyMessage(-8);
                        }
                    }
                }
            });
        }
    };

    /**
     * Message codes: -9 shows the current countdown and then decrements it; -8 restores the
     * get-code button and clears codeSent; 0 copies the normalized phone into user as both name
     * and phone, then calls submitRegistration.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -9) {
                getCodeButton.setText(String.format(getString(R.string.resend_verification_code), countdown--));
            } else if (msg.what == -8) {
                getCodeButton.setText(R.string.get_verification_code);
                getCodeButton.setClickable(true);
                getCodeButton.setEnabled(true);
                codeSent = false;
            } else if (msg.what == 0) {
                user.User_UserName = phoneInput.getText().toString().trim().replaceAll("\\s*", "");
                user.User_Phone = phoneInput.getText().toString().trim().replaceAll("\\s*", "");
                submitRegistration();
            }
        }
    };

    // 倒计时HANDLER
    private void startCountdown() {
        getCodeButton.setClickable(false);
        // Shows 60 and leaves countdown at 59. The worker thread then sends 30 ticks one second
        // apart, showing 59 down to 30, followed by a -8 reset about 30 seconds after the request.
        getCodeButton.setText(String.format(getString(R.string.resend_verification_code), countdown--));

        ToastUtil.showToast(R.string.send_success);

        new Thread(new Runnable() {

            @Override
            public void run() {
                for (int i = 30; i > 0; i--) {
                    // Ticks go through handler because the button text must be changed on the UI
                    // thread, not on this worker thread.
                    handler.sendEmptyMessage(-9);
                    if (i <= 0) {
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                handler.sendEmptyMessage(-8);
            }
        }).start();
    }

    // 发起注册
    public void submitRegistration() {
        // The username sent is the dialing-code digits followed by the phone, so "+86" and
        // "1380013" give "861380013". The password is sent untrimmed, unlike in the length check.
        new UserRegPresenter(this, new UserInfoCallback() {

            @Override
            public void onUserRegistered(UserEntity userEntity) {
                onRegistered(userEntity);
            }

            @Override
            public void onError(String errorMsg) {
                if (!Validator.isEmpty(errorMsg)) {
                    ToastUtil.showToast(errorMsg);
                }
            }
        }).register(countryCode.substring(1) + user.User_UserName, passwordInput.getText().toString(),
                inviteCodeInput.getText().toString(), countryCode.substring(1));
    }

    public void onRegistered(UserEntity userEntity) {
        // Stores the returned entity, then closes this screen.
        this.user = userEntity;
        RegisterActivity.this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 198) {
                // The picked id is resolved with SMSSDK.getCountry, and element 1 is used as the
                // dialing code. An unknown id leaves countryCode unchanged.
                String id = data.getStringExtra("id");
                String[] country = SMSSDK.getCountry(id);
                if (country != null) {
                    String code = country[1];
                    countryCodeView.setText("+" + code);
                    countryCode = "+" + code;
                }
            }
        }
    }
}

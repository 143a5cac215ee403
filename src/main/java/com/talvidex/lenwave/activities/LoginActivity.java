package com.talvidex.lenwave.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.util.LoginPrefs;
import com.talvidex.lenwave.presenter.LoginPresenter;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.FrozenToast;
import com.talvidex.lenwave.views.ToastUtil;
import com.talvidex.lenwave.views.callback.PageActionCallback;

import java.util.HashMap;

/**
 * 登录页：用户名密码、手机验证码、QQ、微信、微博和Facebook快捷登录。
 * Every route ends in LoginPresenter. Its callback reports success with the reward count, or a
 * reset after the presenter has shown the server message.
 */
public class LoginActivity extends BaseActivity implements PageActionCallback {

    private EditText usernameInput, passwordInput, phoneInput, codeInput;
    private TextView getCodeButton;

    private LoginPresenter presenter;

    /**
     * Route of the request in flight. It is saved with the user name on success, so logout can
     * tell a Facebook login apart.
     */
    private String loginType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        presenter = new LoginPresenter(this, this);

        initViews();
    }

    /**
     * SMS results reach this screen only while it is on top, so the registration or reset screen
     * above it keeps its own.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SMSSDK.registerEventHandler(smsEventHandler);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SMSSDK.unregisterEventHandler(smsEventHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        countDownTimer.cancel();
    }

    @Override
    protected void initViews() {
        usernameInput = (EditText) findViewById(R.id.et_login_username);
        passwordInput = (EditText) findViewById(R.id.et_login_password);
        phoneInput = (EditText) findViewById(R.id.et_login_phone);
        codeInput = (EditText) findViewById(R.id.et_login_code);
        getCodeButton = (TextView) findViewById(R.id.bt_login_get_code);

        findViewById(R.id.bt_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginByPassword();
            }
        });
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerificationCode();
            }
        });
        findViewById(R.id.bt_login_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitVerificationCode();
            }
        });
        findViewById(R.id.iv_login_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authorize("QQ");
            }
        });
        findViewById(R.id.iv_login_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authorize("Wechat");
            }
        });
        findViewById(R.id.iv_login_weibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authorize("SinaWeibo");
            }
        });
        findViewById(R.id.tv_login_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authorize("Facebook");
            }
        });
        findViewById(R.id.tv_login_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, UserRegisterActivity.class));
            }
        });
        findViewById(R.id.tv_login_forget_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, UserRegisterActivity.class);
                intent.putExtra("forget_password", true);
                startActivity(intent);
            }
        });
    }

    private void loginByPassword() {
        String username = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        if (Validator.isEmpty(username) || Validator.isEmpty(password)) {
            ToastUtil.showToast(R.string.login_input_empty);
            return;
        }
        loginType = "Password";
        presenter.login(username, password);
    }

    /**
     * Whitespace is stripped anywhere in the number, as on the register screens.
     */
    private String getPhone() {
        return phoneInput.getText().toString().trim().replaceAll("\\s*", "");
    }

    // 请求验证码
    private void requestVerificationCode() {
        String phone = getPhone();
        if (Validator.matchesCountryPattern("86", phone)) {
            // The button stays disabled until the countdown ends or sending fails.
            getCodeButton.setEnabled(false);
            SMSSDK.getVerificationCode("86", phone);
        } else {
            ToastUtil.showToast(R.string.phone_format_error);
        }
    }

    // 提交验证码，通过后再用手机号登录
    private void submitVerificationCode() {
        String phone = getPhone();
        String code = codeInput.getText().toString().trim();
        if (!Validator.matchesCountryPattern("86", phone)) {
            ToastUtil.showToast(R.string.phone_format_error);
            return;
        }
        if (Validator.isNumericCode(code)) {
            SMSSDK.submitVerificationCode("86", phone, code);
        } else {
            ToastUtil.showToast(R.string.verification_code_format_error);
        }
    }

    /**
     * SMSSDK results are moved to the UI thread. A checked code signs in with the phone and that
     * code.
     */
    private EventHandler smsEventHandler = new EventHandler() {
        @Override
        public void afterEvent(final int event, final int result, final Object data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (result == SMSSDK.RESULT_COMPLETE) {
                        if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                            ToastUtil.showToast(R.string.send_success);
                            countDownTimer.start();
                        } else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                            loginType = "Phone";
                            presenter.loginByPhone(getPhone(), codeInput.getText().toString().trim());
                        }
                    } else {
                        if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                            getCodeButton.setEnabled(true);
                        }
                        ToastUtil.showToast(((Throwable) data).getMessage());
                    }
                }
            });
        }
    };

    /**
     * Shows the seconds left on the code button and enables it again after 60 seconds.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setText(String.format(getString(R.string.resend_verification_code), millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            getCodeButton.setText(R.string.get_verification_code);
            getCodeButton.setEnabled(true);
        }
    };

    /**
     * Asks ShareSDK for the user of the platform; its account then signs in here.
     */
    private void authorize(String platformName) {
        Platform platform = ShareSDK.getPlatform(platformName);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(final Platform platform, int action, final HashMap<String, Object> res) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginByPlatform(platform, res);
                    }
                });
            }

            @Override
            public void onError(Platform platform, int action, Throwable t) {
                t.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(R.string.login_auth_failed);
                    }
                });
            }

            @Override
            public void onCancel(Platform platform, int action) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(R.string.login_auth_cancel);
                    }
                });
            }
        });
        platform.showUser(null);
    }

    /**
     * QQ, WeChat and Weibo have their own login; any other platform (Facebook) uses quick login, with
     * its name as the source. WeChat sends the account id as its code. Weibo also sends the number
     * typed in the phone field, if any.
     */
    private void loginByPlatform(Platform platform, HashMap<String, Object> res) {
        PlatformDb db = platform.getDb();
        loginType = platform.getName();
        if ("QQ".equals(loginType)) {
            presenter.loginByQQ(db.getUserId(), db.getToken());
        } else if ("Wechat".equals(loginType)) {
            presenter.loginByWeChat(db.getUserId());
        } else if ("SinaWeibo".equals(loginType)) {
            presenter.loginByWeibo(db.getUserId(), db.getToken(), getPhone());
        } else {
            Object email = res != null ? res.get("email") : null;
            presenter.quickLogin(db.getUserId(), db.getUserName(), db.getUserIcon(),
                    email != null ? email.toString() : null, "f".equals(db.getUserGender()) ? 1 : 0, loginType);
        }
    }

    /**
     * Login succeeded: the value is the reward count. A redirect given by gotoLogin is followed
     * instead of opening the main screen.
     */
    @Override
    public void onLoginSuccess(int rewards) {
        String username = AuthSession.getUsername();
        LoginPrefs.saveUsername(username);
        LoginPrefs.saveLoginType(username, loginType);
        trackLoginEvent(loginType, true, "success");
        if (rewards > 0) {
            FrozenToast.makeText(this, String.format(getString(R.string.rewards), rewards)).show();
        }

        if (hasRedirect()) {
            redirect();
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    /**
     * Login failed; the presenter has already shown the server message.
     */
    @Override
    public void onLoginFailure() {
        trackLoginEvent(loginType, false, "failed");
    }
}

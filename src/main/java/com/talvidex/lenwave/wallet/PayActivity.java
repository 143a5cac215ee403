/*
 * Runs one payment or withdrawal screen. loadData reads the cached wallet plus the PayInfo and
 * password flag from the intent; two chained handler messages then show a progress dialog before
 * checkPayReady decides whether the pay view may appear. Confirming either calls pay directly or,
 * when a password is required, opens a PasswordDialog whose entry the server verifies before pay
 * picks withdraw or payOnline by pay type. A wallet without a pay password first goes through a
 * set-and-confirm flow that ends by showing the pay view. Success posts an onPaySuccess event and
 * finishes, while leaving by back before success posts onPayCancelled.
 */
package com.talvidex.lenwave.wallet;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.ProgressDialogs;
import com.talvidex.lenwave.presenter.ResultCallback;
import com.talvidex.lenwave.presenter.WalletPresenter;

import org.simple.eventbus.EventBus;

/**
 * 支付
 */
public class PayActivity extends AppCompatActivity {
    /**
     * Handler message codes: loadWhat starts the progress phase, startPayWhat ends it, and
     * showPromptWhat opens the password pad.
     */
    private final int startPayWhat = 1;
    private final int showPromptWhat = 2;
    private final int loadWhat = 9;
    private RelativeLayout rootLayout;
    /**
     * Wallet cache snapshot taken once in loadData; null makes checkPayReady treat the wallet as
     * not opened.
     */
    private WalletEntity wallet;
    private PayInfo payInfo;
    private PayInfoView payInfoView;
    //是否需要输入密码
    private boolean requirePassword = true;
    /**
     * First entry of the set-password flow, kept so confirmPassword can compare the second entry
     * with it.
     */
    private String password;
    private Dialog progressDialog;

    /**
     * Set only after a successful withdraw or payment; onBackPressed reads it to decide whether to
     * report a cancellation.
     */
    private boolean paid;

    /**
     * Timeline from loadData: at 500 ms loadWhat shows progress and queues startPayWhat 1500 ms
     * later, so the pay view appears about 2 s after onCreate when the wallet is ready.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == startPayWhat) {
                hideProgress();
                rootLayout.setBackgroundResource(R.color.colorDialogBackground);
                if (checkPayReady()) {
                    showPayView();
                }
            } else if (msg.what == showPromptWhat) {
                showPrompt();
            } else if (msg.what == loadWhat) {
                showProgress();
                handler.sendEmptyMessageDelayed(startPayWhat, 1500);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        bindViews();
        loadData();
    }

    private void bindViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.main);
    }

    private void loadData() {
        wallet = WalletManager.getWallet();
        payInfo = (PayInfo) getIntent().getSerializableExtra("data");
        // A missing extra defaults to requiring a password.
        requirePassword = getIntent().getBooleanExtra("required_password", true);
        handler.sendEmptyMessageDelayed(loadWhat, 500);
    }


    private void showPayView() {
        payInfoView = new PayInfoView(this);
        payInfoView.show((RelativeLayout) findViewById(R.id.main), payInfo, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays disabled against repeat taps until dismissPayView re-enables it
                // after a failed request.
                view.setEnabled(false);
                if (requirePassword) {
                    handler.sendEmptyMessageDelayed(showPromptWhat, 100);
                } else {//免密支付
                    // Password-free path: pay gets a null dialog, so the success and failure
                    // handlers skip every dialog call.
                    showProgress();
                    pay(null);
                }
            }
        });
    }

    /**
     * Only re-enables the confirm button, and only while the pay view is still shown; after
     * showPrompt has hidden it, this does nothing.
     */
    private void dismissPayView() {
        if (payInfoView != null) {
            payInfoView.enableConfirm();
        }
    }

    /**
     * First step of setting a pay password: the pad closes after entry and the digits are held in
     * the password field for confirmPassword.
     */
    private void promptSetPassword() {
        new PasswordDialog(this)
                .setPrompt("设置支付密码，请输入密码")
                .setCallback(new PasswordDialog.PasswordCallback() {
                    @Override
                    public void onPasswordEntered(PasswordDialog dialog, String password) {
                        dialog.dismiss();
                        PayActivity.this.password = password;
                        confirmPassword();
                    }
                })
                .show(rootLayout);
    }

    private void confirmPassword() {
        new PasswordDialog(this)
                .setPrompt("再次输入支付密码")
                .setCallback(new PasswordDialog.PasswordCallback() {
                    @Override
                    public void onPasswordEntered(final PasswordDialog dialog, final String password) {
                        // The pad emits digits only, so ignoring case changes nothing; on a
                        // mismatch the pad stays open with a red prompt and is emptied for another
                        // try.
                        if (!password.equalsIgnoreCase(PayActivity.this.password)) { //两次密码不一致
                            showPasswordMismatch();
                            dialog.markError();
                            dialog.clearInput();
                        } else { //密码一致，请求服务器设置密码
                            payWithPassword(dialog, password);
                        }
                    }
                })
                .show(rootLayout);
    }

    private void showPasswordMismatch() {
        showToast("两次输入密码不一致");
        vibrate2();
    }

    private void vibrate2() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(1000);
    }

    private void showToast(String msg) {
        Toast.makeText(PayActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the new password to the server. On SUCCESS the password pad is removed, the wallet
     * cache is reloaded and the pay view is shown again; any other answer marks the pad.
     */
    private void payWithPassword(final PasswordDialog dialog, String password) {
        showProgress();
        new WalletPresenter(this).setPayPassword(password, new ResultCallback() {
            @Override
            protected void onSuccess(Object object) {
                onSetPasswordResult((String) object);
            }

            protected void onSetPasswordResult(String result) {
                if ("SUCCESS".equalsIgnoreCase(result)) {//密码设置成功，删除密码框，显示支付信息
                    hideProgress();
                    dialog.dismiss();
                    WalletManager.refreshWallet();
                    showPayView();
                } else {
                    // Any result other than SUCCESS leaves the pad open with a red prompt and no
                    // message.
                    dialog.markError();
                    hideProgress();
                }
            }

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                dialog.markError();
                showToast(errorMsg);
                hideProgress();
            }
        });
    }

    /**
     * Only a SUCCESS verification goes on to pay, reusing the same pad, which stays open so a
     * later failure can show its message there. The progress dialog shown here stays up through
     * pay until one of its handlers hides it. A wrong or failed check shows a red message and
     * vibrates, and the pad's own delayed clear empties the digits.
     */
    private void withdrawWithPassword(final PasswordDialog dialog, String password) {
        showProgress();
        new WalletPresenter(this).verifyPayPassword(password, new ResultCallback() {
            @Override
            protected void onSuccess(Object object) {
                onVerifyResult((String) object);
            }

            protected void onVerifyResult(String result) {
                if ("SUCCESS".equalsIgnoreCase(result)) {
                    pay(dialog);
                } else {
                    dialog.showError("支付密码错误");
                    hideProgress();
                    vibrate2();
                }
            }

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                dialog.showError(errorMsg);
                hideProgress();
                vibrate2();
            }
        });
    }

    /**
     * Pay type 2 withdraws payInfo's money, and types 3 and 4 send the online payment request; any
     * other type starts no request and leaves the progress dialog showing.
     */
    private void pay(PasswordDialog dialog) {
        if (payInfo.getPay_type() == 2) {//余额提现
            withdraw(dialog);
        } else if (payInfo.getPay_type() == 3 || payInfo.getPay_type() == 4) {
            payOnline(dialog);
        }
    }

    /**
     * On success the balance is reloaded, the WalletWithdrawalsResponse is posted under the
     * onPaySuccess tag, and the screen finishes. On failure the error appears as a toast and, when
     * a pad is open, in its prompt.
     */
    private void withdraw(final PasswordDialog dialog) {
        new WalletPresenter(this).withdraw(payInfo.getMoney(), new ResultCallback() {
            @Override
            protected void onSuccess(Object object) {
                onWithdrawSuccess((WalletWithdrawalsResponse) object);
            }

            /**
             * 提现成功
             * @param withdrawalsResponse
             */
            protected void onWithdrawSuccess(WalletWithdrawalsResponse withdrawalsResponse) {
                showToast("提现成功");
                paid = true;
                WalletManager.refreshWallet();//刷新用户余额
                hideProgress();
                EventBus.getDefault().post(withdrawalsResponse, "onPaySuccess");
                if (dialog != null) {
                    dialog.dismiss();
                }
                finish();
            }

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                showToast(errorMsg);
                dismissPayView();
                if (dialog != null) {
                    dialog.showError(errorMsg);
                }
                hideProgress();
                vibrate2();
            }
        });
    }

    /**
     * Handles success and failure the same way as withdraw, but the posted event carries the
     * WalletPayResponse from the payment request.
     */
    private void payOnline(final PasswordDialog dialog) {
        new WalletPresenter(this).pay(payInfo, new ResultCallback() {
            @Override
            protected void onSuccess(Object object) {
                onPaySuccess((WalletPayResponse<PayObject>) object);
            }

            protected void onPaySuccess(WalletPayResponse<PayObject> payObjectWalletPayResponse) {
                hideProgress();
                showToast("付款成功");
                paid = true;
                WalletManager.refreshWallet();//刷新用户余额
                EventBus.getDefault().post(payObjectWalletPayResponse, "onPaySuccess");
                if (dialog != null) {
                    dialog.dismiss();
                }
                finish();
            }

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                showToast(errorMsg);
                dismissPayView();
                if (dialog != null) {
                    dialog.showError(errorMsg);
                }
                hideProgress();
                vibrate2();
            }
        });
    }

    /**
     * Removes the pay view first so only the pad is on screen; the prompt text comes from PayInfo.
     */
    private void showPrompt() {
        payInfoView.hide();
        new PasswordDialog(this)
                .setPrompt(payInfo.getPrompt())
                .setCallback(new PasswordDialog.PasswordCallback() {
                    @Override
                    public void onPasswordEntered(PasswordDialog dialog, String password) {
                        withdrawWithPassword(dialog, password);
                    }
                })
                .show(rootLayout);
    }

    /**
     * One progress dialog is created lazily and reused. It is not cancelable, so back cannot
     * dismiss it while a request runs, and show is skipped when it is already visible.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialogs.ProgressDialogBuilder(this).createWithTheme(R.style.AppTheme_ProgressBarDialogDark);
        }
        progressDialog.setCancelable(false);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 检查支付之前的准备情况
     */
    private boolean checkPayReady() {
        // No wallet shows an error whose only button finishes the screen. A wallet without a pay
        // password offers to set one or to cancel and finish. Only the remaining case returns
        // true, and both alerts are not cancelable, so a button must be chosen.
        boolean ready;
        if (wallet == null) {//没有开通钱包的
            ready = false;
            AlertDialogWrapper.Builder C = new AlertDialogWrapper.Builder(this).setTitle("错误");
            C.setMessage("没开通钱包功能！");
            C.setCancelable(false);
            C.setPositiveButton("确定", new
                    DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            C.show();
        } else if (wallet.isEmpty_paypass()) {//没设置密码的
            ready = false;
            AlertDialogWrapper.Builder C = new AlertDialogWrapper.Builder(this).setTitle("支付密码");
            C.setMessage("当前还没有设置支付密码！");
            C.setCancelable(false);
            C.setPositiveButton("设置密码", new
                    DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            promptSetPassword();
                        }
                    });
            C.setNegativeButton("取消", new
                    DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            C.show();
        } else {
            ready = true;
        }
        return ready;
    }

    @Override
    public void onBackPressed() {
        // super runs first and finishes the activity; the cancel event follows only if no success
        // has set paid.
        super.onBackPressed();
        if (!paid) {//在未支付成功前就被取消了，post一个已取消的事件
            EventBus.getDefault().post(new BaseResponse(), "onPayCancelled");
        }
    }

    @Override
    protected void onDestroy() {
        // The delayed loading and pay-view messages are dropped with the screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}

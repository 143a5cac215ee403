/*
 * Lets the user top up a wallet by picking one of four fixed amounts and paying through WeChat Pay
 * or Alipay. A tap on the pay button disables it, shows a loading dialog and asks WalletPresenter
 * for an order. The response's trade number is kept in tradeNo, and its payment data goes to the
 * chosen client. The Alipay result comes back from a worker thread through payHandler, while
 * check, error and cancel outcomes can also arrive as EventBus calls tagged check_pay_data,
 * pay_error and pay_cancel. A payment is confirmed by polling the order status by tradeNo until it
 * reads paid or failed, and then the activity closes.
 */
package com.talvidex.lenwave.activities;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.util.SettingsPrefs;
import com.talvidex.lenwave.presenter.ResultCallback;
import com.talvidex.lenwave.presenter.WalletPresenter;
import com.talvidex.lenwave.shopping.entity.AlipayResult;
import com.talvidex.lenwave.shopping.entity.WXPayEntity;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.wallet.WalletRechargeResponse;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WalletRechargeActivity extends BaseActivity {
    /**
     * Holds the four amount views in the same order as moneyAmounts, so a view's list index picks
     * its amount.
     */
    private List<View> moneyViews = new ArrayList<>();
    private View selectedMoneyView;

    private RelativeLayout wechatButton;
    private RelativeLayout aliPayButton;

    private ImageView wechatBox;
    private ImageView aliPayBox;
    private View payButton;

    // 2: WeChat Pay, 1: Alipay
    private int payType = 2;
    /**
     * Index into moneyViews and moneyAmounts of the selected amount; it starts at 0, the first
     * view.
     */
    private int selectedIndex = 0;

    /**
     * Amounts shown by tvMoney1 to tvMoney4; submitRecharge multiplies the selected one by 100
     * before sending it.
     */
    private int[] moneyAmounts = {200, 100, 50, 20};

    private WalletPresenter walletPresenter;
    /**
     * Order number from the last recharge response, used by queryPayStatus to look up the payment.
     */
    private String tradeNo;

    private IWXAPI wxApi;
    private ProgressDialog loadingDialog;

    /**
     * Code that tags the Alipay result posted to payHandler, so handleMessage ignores any other
     * message.
     */
    private final int payResultWhat = 2938;

    private TextView agreementText;

    private void setupToolbar() {
        initToolbar(R.id.bar);
        getToolbarHelper().setTitleText(R.string.recharge);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_recharge);
        // Registering lets the Subscriber methods below receive check_pay_data, pay_error and
        // pay_cancel events; onDestroy undoes it.
        EventBus.getDefault().register(this);
        // initViews must run before loadData, because loadData calls selectPayType, which sets
        // images on the check boxes found in initViews.
        initViews();
        setupToolbar();
        loadData();
    }

    @Override
    protected void initViews() {
        moneyViews.add(findViewById(R.id.tvMoney1));
        moneyViews.add(findViewById(R.id.tvMoney2));
        moneyViews.add(findViewById(R.id.tvMoney3));
        moneyViews.add(findViewById(R.id.tvMoney4));

        for (int i = 0; i < moneyViews.size(); i++) {
            moneyViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectMoneyView(v);
                }
            });
        }
        // The list and its listeners exist by now, so selecting tvMoney1 sets selectedIndex to 0
        // and marks only that view selected.
        selectMoneyView(findViewById(R.id.tvMoney1));

        payButton = (View) findView(R.id.tv_pay);

        agreementText = (TextView) findView(R.id.tvAgreement);
        agreementText.setText(buildAgreementText());
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());

        wechatBox = (ImageView) findView(R.id.box_wechat);
        aliPayBox = (ImageView) findView(R.id.box_aliPay);

        wechatButton = (RelativeLayout) findView(R.id.wechat_btn);
        wechatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPayType(2);
                // The choice is saved too, so loadData restores it as the default the next time
                // this screen opens.
                SettingsPrefs.setDefaultPay(2);
            }
        });
        aliPayButton = (RelativeLayout) findView(R.id.aliPay_btn);
        aliPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPayType(1);
                SettingsPrefs.setDefaultPay(1);
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRecharge();
            }
        });

    }

    /**
     * Stores the method and swaps the two check box images so one looks selected; a value other
     * than 1 or 2 leaves both unselected.
     */
    private void selectPayType(int payType) {
        this.payType = payType;
        wechatBox.setImageResource(payType == 2 ?
                R.mipmap.icon_box_selected : R.mipmap.icon_box_unselected);

        aliPayBox.setImageResource(payType == 1 ?
                R.mipmap.icon_box_selected : R.mipmap.icon_box_unselected);
    }

    /**
     * Styles characters 15 to 23, the bracketed agreement title that ends the 23-character text: a
     * click opens the agreement page, the text takes the primary color, and NoUnderlineSpan turns
     * underlining off when it draws.
     */
    private SpannableString buildAgreementText() {
        String text = "点击立即充值，即表示您已经同意《充值活动协议》";
        SpannableString spannable = new SpannableString(text);

        spannable.setSpan(new UnderlineSpan(),15,23,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openWebPage("http://static.fitband.example/Agreement/Wallet/recharge.html");
            }
        },15,23,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)),
                15,23,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable.setSpan(new NoUnderlineSpan(),15,23,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannable;
    }

    /**
     * Marks only the given view selected and records its list index; a view not in moneyViews
     * clears every selection and leaves selectedIndex unchanged.
     */
    private void selectMoneyView(View view) {
        selectedMoneyView = view;
        for (int i = 0; i < moneyViews.size(); i++) {
            View iView = moneyViews.get(i);
            iView.setSelected(iView.equals(view));
            if (iView.equals(view))
                selectedIndex = i;
        }
    }

    @Override
    protected void loadData() {
        walletPresenter = new WalletPresenter(this);
        // Creates and registers the WeChat API object that requestWechatRecharge and
        // launchWechatPay use later.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.registerApp("YOUR_WX_APP_ID");

        // The saved default replaces the initial value of 2 and updates the check boxes to match.
        payType = SettingsPrefs.getDefaultPay();
        selectPayType(payType);
    }

    /**
     * Disables the pay button and shows the loading dialog before the request, so a second tap
     * cannot start a second order; each callback path below ends in setPaying, which hides the
     * dialog.
     */
    private void submitRecharge() {
        payButton.setEnabled(false);
        // Example: with the second view selected, selectedIndex is 1 and 100 * 100 = 10000 is
        // sent.
        final int payAmount = 100 * moneyAmounts[selectedIndex];
        showLoading();
        if (payType == 2) {
            requestWechatRecharge(payAmount);
        } else {
            requestAlipayRecharge(payAmount);
        }
    }

    /**
     * Hides the loading dialog either way; true keeps the button disabled while the payment client
     * is open, and false lets the user try again.
     */
    private void setPaying(boolean paying) {
        payButton.setEnabled(!paying);
        hideLoading();
    }

    private void requestWechatRecharge(final int payAmount) {
        walletPresenter.rechargeWeChat(payAmount, new ResultCallback() {
            @Override
            protected void onSuccess(Object response) {
                handleWxResponse((WalletRechargeResponse) response);
            }

            protected void handleWxResponse(WalletRechargeResponse<WXPayEntity> response) {
                // Stored before the install check, so queryPayStatus can later look up this order.
                tradeNo = response.getTrade_no();
                // Without the WeChat client the order is left unpaid: the button is enabled again
                // and a toast names the missing client.
                if (!wxApi.isWXAppInstalled()) {
                    setPaying(false);
                    showToast(String.format(getString(R.string.format_pay_no_client),
                            getString(R.string.wechat)));
                } else {
                    setPaying(true);
                    launchWechatPay(response.getData());
                }
            }

            @Override
            protected void onFailure(int code, String message) {
                // Shows the server's message when there is one, otherwise a generic payment
                // failure text.
                if (!Validator.isEmpty(message))
                    showToast(message);
                else
                    showToastRes(R.string.order_pay_failed);
                setPaying(false);
            }
        });
    }

    private void requestAlipayRecharge(final int payAmount) {
        walletPresenter.rechargeAlipay(payAmount, new ResultCallback() {
            @Override
            protected void onSuccess(Object response) {
                handleAlipayResponse((WalletRechargeResponse) response);
            }

            protected void handleAlipayResponse(WalletRechargeResponse<String> response) {
                tradeNo = response.getTrade_no();
                // Alipay's presence is checked by resolving its URI scheme, see isAlipayInstalled.
                if (!isAlipayInstalled()) {
                    setPaying(false);
                    showToast(String.format(getString(R.string.format_pay_no_client),
                            getString(R.string.aliPay)));
                } else {
                    setPaying(true);
                    launchAlipay(response.getData());
                }
            }

            @Override
            protected void onFailure(int code, String message) {
                if (!Validator.isEmpty(message))
                    showToast(message);
                else
                    showToastRes(R.string.order_pay_failed);
                setPaying(false);
            }
        });
    }

    /**
     * Copies the signed order fields from the server response into a PayReq and hands it to the
     * WeChat client; sendReq returns without the payment result, so the button stays disabled
     * until an event or a status check reports back.
     */
    private void launchWechatPay(WXPayEntity entity) {
        PayReq req = new PayReq();
        req.appId = entity.appid;
        req.partnerId = entity.partnerid;
        req.prepayId = entity.prepayid;
        req.nonceStr = entity.noncestr;
        req.timeStamp = entity.timestamp;
        req.packageValue = entity.packageValue;
        req.sign = entity.sign;
        req.extData = "Android";
        wxApi.sendReq(req);
    }

    /**
     * PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread, and its result
     * map is posted back to payHandler under the payResultWhat code.
     */
    private void launchAlipay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(WalletRechargeActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = payResultWhat;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Created while the activity is built on the main thread, so handleMessage runs there and may
     * touch views.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == payResultWhat) {
                @SuppressWarnings("unchecked")
                AlipayResult payResult = new AlipayResult((Map<String, String>) msg.obj);
                payResult.getResult();
                // Only the status "9000" leads to a server check of the order; any other status
                // enables the button again and shows the failure toast.
                if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                    onCheckPayData(new Object());
                } else {
                    payButton.setEnabled(true);
                    showToastRes(R.string.order_pay_failed);
                }
            }
        }
    };

    /**
     * Asks the server for the status of tradeNo. "Paied" shows success, posts an onPaySuccess
     * event and closes, and "Failed" just closes. "Waiting" or a request failure sends the same
     * query again with no delay between requests, while any other status stops polling with the
     * button still disabled.
     */
    private void queryPayStatus() {
        walletPresenter.loadRecords(tradeNo, new ResultCallback() {
            @Override
            protected void onSuccess(Object response) {
                handleStatus((String) response);
            }

            protected void handleStatus(String status) {
                if ("Paied".equalsIgnoreCase(status)) {
                    showToastRes(R.string.recharge_success);
                    EventBus.getDefault().post(new WalletRechargeResponse(), "onPaySuccess");
                    finish();
                } else if ("Failed".equalsIgnoreCase(status)) {
                    finish();
                } else if ("Waiting".equalsIgnoreCase(status)) {
                    queryPayStatus();
                }
            }

            @Override
            protected void onFailure(int code, String message) {
                queryPayStatus();
            }
        });
    }

    /**
     * Reached either from the check_pay_data EventBus tag or directly from payHandler after an
     * Alipay status of "9000"; the argument is not used.
     */
    @Subscriber(tag = "check_pay_data")
    public void onCheckPayData(Object result) {
        queryPayStatus();
    }

    /**
     * This and onPayCancel only enable the button and show a toast; setPaying(true) had already
     * hidden the loading dialog.
     */
    @Subscriber(tag = "pay_error")
    public void onPayError(Object result) {
        payButton.setEnabled(true);
        showToastRes(R.string.order_pay_failed);
    }

    @Subscriber(tag = "pay_cancel")
    public void onPayCancel(Object result) {
        payButton.setEnabled(true);
        showToastRes(R.string.order_pay_cancel);
    }

    /**
     * Builds a new non-cancelable dialog on each call, replacing the reference to any earlier one.
     */
    private void showLoading() {
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage(getString(R.string.loading_payment));
        loadingDialog.show();
    }

    /**
     * Does nothing when no dialog was created yet or it is no longer showing.
     */
    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    /**
     * Treats Alipay as installed when some activity can handle a VIEW intent for the alipays
     * scheme URI.
     */
    private boolean isAlipayInstalled() {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(getPackageManager());
        return componentName != null;
    }

    /**
     * Turns underlining off on the paint when the span draws, so the agreement link keeps its
     * color without a line.
     */
    class NoUnderlineSpan extends UnderlineSpan{
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

}

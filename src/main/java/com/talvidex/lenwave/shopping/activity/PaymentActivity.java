/*
 * Lets the user pay an existing order with WeChat Pay or Alipay, then confirms the result against
 * the server. The order arrives as a serialized intent extra and is shown as amounts plus a goods
 * title. The chosen pay type is saved in SettingsPrefs. Tapping pay asks OrderPayPresenter for
 * payment data: WeChat data goes to the WeChat API, while an Alipay order string is paid on a
 * background thread and the result is posted back to handler. A 9000 Alipay status or a
 * check_pay_data event starts polling the order status through OrderPresenter. Polling repeats
 * every 3 s until status 2 appears or the retries run out.
 */
package com.talvidex.lenwave.shopping.activity;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.BaseActivity;
import com.talvidex.lenwave.core.util.SettingsPrefs;
import com.talvidex.lenwave.shopping.entity.AlipayResult;
import com.talvidex.lenwave.shopping.entity.OrderEntity;
import com.talvidex.lenwave.shopping.entity.OrderItemEntity;
import com.talvidex.lenwave.shopping.entity.WXPayEntity;
import com.talvidex.lenwave.shopping.presenter.OrderPayPresenter;
import com.talvidex.lenwave.shopping.presenter.OrderPresenter;
import com.talvidex.lenwave.shopping.view.OrderCallback;
import com.talvidex.lenwave.shopping.view.WXPayView;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class PaymentActivity extends BaseActivity {
    private TextView titleText;
    private TextView goodsAmountText;
    private TextView freightText;
    private TextView couponText;
    private TextView payAmountText;
    private RelativeLayout wechatButton;
    private RelativeLayout aliPayButton;
    private ImageView wechatBox;
    private ImageView aliPayBox;
    private TextView payButton;

    private OrderEntity order;
    private OrderPresenter orderPresenter;
    private OrderPayPresenter orderPayPresenter;
    private ProgressDialog progressDialog;
    private IWXAPI wxApi;

    /**
     * Prints at most two decimals and drops trailing zeros, e.g. 12.5 shows as 12.5 and 12.0 as
     * 12.
     */
    private DecimalFormat priceFormat = new DecimalFormat("0.##");
    private int maxRetryCount = 3;
    /**
     * Starts at 1 and is compared with <= maxRetryCount, so one status load plus up to three
     * delayed re-checks run before failure is shown.
     */
    private int retryCount = 1;
    /**
     * Set only by selectPayType and passed unchanged to payOrder.
     */
    private int payType;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        EventBus.getDefault().register(this);
        initViews();
        setupToolbar();
        setClickListeners();
        loadData();
    }

    @Override protected void loadData() {
        super.loadData();
        // The WeChat API is created before the order check, so wxApi exists even when no order was
        // passed.
        initWechatApi();
        order = (OrderEntity) getIntent().getSerializableExtra("orderEntity");
        // Without an order, loadData stops here: no amounts are shown, no pay type is selected and
        // the presenters are not created.
        if (order == null) {
            return;
        }

        showOrder(order);
        // Restores the pay type the user last picked, which decides which checkbox starts ticked.
        selectPayType(SettingsPrefs.getDefaultPay());
        initPresenters();
    }

    @Override protected void initViews() {
        super.initViews();
        titleText = (TextView) findView(R.id.tv_goods_title);
        goodsAmountText = (TextView) findView(R.id.tv_goods_amount);
        freightText = (TextView) findView(R.id.tv_freight_amount);
        couponText = (TextView) findView(R.id.tv_coupon_amount);
        payAmountText = (TextView) findView(R.id.tv_pay_amount);
        wechatButton = (RelativeLayout) findView(R.id.wechat_btn);
        aliPayButton = (RelativeLayout) findView(R.id.aliPay_btn);
        wechatBox = (ImageView) findView(R.id.box_wechat);
        aliPayBox = (ImageView) findView(R.id.box_aliPay);
        payButton = (TextView) findView(R.id.tv_pay);
    }

    private void setupToolbar() {
        initToolbar(R.id.bar);
        getToolbarHelper().setTitle(R.string.pay_order);
    }

    private void setClickListeners() {
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                progressDialog = new ProgressDialog(PaymentActivity.this);
                // Not cancelable, so the dialog stays up until a presenter callback calls
                // dismissProgress.
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.loading_payment));
                progressDialog.show();
                // The reply comes back through the WXPayView callbacks built in initPresenters,
                // each of which first closes this dialog.
                orderPayPresenter.payOrder(order.Order_ID, payType);
            }
        });

        // 2 = WeChat Pay, 1 = Alipay
        wechatButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Re-tapping the current choice does nothing; a change is both shown and saved as
                // the default for the next payment.
                if (payType != 2) {
                    selectPayType(2);
                    SettingsPrefs.setDefaultPay(2);
                }
            }
        });
        aliPayButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (payType != 1) {
                    selectPayType(1);
                    SettingsPrefs.setDefaultPay(1);
                }
            }
        });
    }

    private void showOrder(OrderEntity data) {
        goodsAmountText.setText("￥" + priceFormat.format(data.Order_CashAmount));
        freightText.setText("+￥" + priceFormat.format(data.Order_PostageAmount));
        // The discount line sums the voucher and points amounts, e.g. 5 + 2.5 shows as -￥7.5.
        couponText.setText("-￥" + priceFormat.format(data.Order_VoucherAmount + data.Order_PointsAmount));
        payAmountText.setText("￥" + priceFormat.format(data.Order_TotalAmount));
        showGoodsTitle(data.Items);
    }

    private void selectPayType(int type) {
        payType = type;
        wechatBox.setImageResource(
                type == 2 ? R.mipmap.icon_box_selected : R.mipmap.icon_box_unselected);
        aliPayBox.setImageResource(
                type == 1 ? R.mipmap.icon_box_selected : R.mipmap.icon_box_unselected);
    }

    private void showGoodsTitle(List<OrderItemEntity> orderItems) {
        // An empty list leaves the title as laid out; with several items only the first title is
        // shown, followed by "...".
        if (orderItems.size() <= 0) return;

        titleText.setText(orderItems.size() > 1 ? orderItems.get(0).OrderItem_ArticleTitle + "..."
                : orderItems.get(0).OrderItem_ArticleTitle);
    }

    /**
     * Copies the payment fields one to one into the SDK's PayReq; sendReq hands it to the WeChat
     * client and no result returns to this method.
     */
    private void sendWechatPay(WXPayEntity payEntity) {
        PayReq req = new PayReq();
        req.appId = payEntity.appid;
        req.partnerId = payEntity.partnerid;
        req.prepayId = payEntity.prepayid;
        req.nonceStr = payEntity.noncestr;
        req.timeStamp = payEntity.timestamp;
        req.packageValue = payEntity.packageValue;
        req.sign = payEntity.sign;
        req.extData = "Android";

        wxApi.sendReq(req);
    }

    private void payWithAliPay(final String orderInfo) {
        // payV2 blocks until the Alipay flow ends, so it runs on a new thread and posts the result
        // map as message 1 to handler on the main thread.
        Runnable payRunnable = new Runnable() {

            @Override public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(PaymentActivity.this);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void initPresenters() {
        orderPayPresenter = new OrderPayPresenter(this, new WXPayView() {
            @Override public void showPayInfo(WXPayEntity entity) {
                dismissProgress();
                // dismissProgress runs before the client check, so the dialog closes even when
                // WeChat is not installed.
                if (!wxApi.isWXAppInstalled()) {
                    Toast.makeText(PaymentActivity.this,
                            String.format(getString(R.string.format_pay_no_client), getString(R.string.wechat)),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                if (entity != null) {
                    sendWechatPay(entity);
                } else {
                    Toast.makeText(PaymentActivity.this, getString(R.string.order_pay_failed),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override public void showError(String message) {
                dismissProgress();
                Toast.makeText(PaymentActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override public void showInfo(String message) {
                dismissProgress();
                if (!isAliPayInstalled()) {
                    Toast.makeText(PaymentActivity.this,
                            String.format(getString(R.string.format_pay_no_client), getString(R.string.aliPay)),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // An empty order string means there is nothing to pay, so it is reported as a
                // failed payment.
                if (!Validator.isEmpty(message)) {
                    payWithAliPay(message);
                } else {
                    Toast.makeText(PaymentActivity.this, getString(R.string.order_pay_failed),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override public void showFailure(String message) {
                dismissProgress();
                Toast.makeText(PaymentActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });

        orderPresenter = new OrderPresenter(this, new OrderCallback() {
            @Override public void onOrderError(String error) {
                Toast.makeText(PaymentActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override public void onOrderStatusLoaded(int status) {
                if (status == 2) {//支付成功后的状态为Ship待发货
                    Toast.makeText(PaymentActivity.this, R.string.pay_success, Toast.LENGTH_SHORT).show();
                    // pay_success tells other subscribers that this order was paid before this
                    // screen closes.
                    EventBus.getDefault().post(new Object(), "pay_success");
                    PaymentActivity.this.finish();
                } else {
                    // Worked trace from retryCount 1: loads 1, 2 and 3 each schedule a re-check 3
                    // s later and raise the count to 2, 3 and 4; load 4 finds 4 > 3 and shows the
                    // failure toast.
                    if (retryCount <= maxRetryCount) {
                        handler.sendEmptyMessageDelayed(0, 3000);
                        retryCount++;
                    } else {
                        Toast.makeText(PaymentActivity.this, getString(R.string.order_pay_failed),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void initWechatApi() {
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override protected void onDestroy() {
        // Dropping pending messages stops a queued status re-check or Alipay result from running
        // after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        dismissProgress();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscriber(tag = "check_pay_data")
    public void onCheckPayData(Object data) {
        // Resets the retry budget so each check starts a fresh series of up to four status loads.
        retryCount = 1;
        orderPresenter.loadOrderStatus(order.Order_ID);
    }

    @Subscriber(tag = "pay_error")
    public void onPayError(Object data) {
        Toast.makeText(this, getString(R.string.order_pay_failed), Toast.LENGTH_SHORT).show();
    }

    @Subscriber(tag = "pay_cancel")
    public void onPayCancel(Object data) {
        Toast.makeText(this, getString(R.string.order_pay_cancel), Toast.LENGTH_SHORT).show();
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private boolean isAliPayInstalled() {
        // Looks for an installed app that handles the alipays scheme; resolveActivity returns null
        // when none exists.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(getPackageManager());
        return componentName != null;
    }

    /**
     * Created on the main thread; message 1 carries an Alipay result map and message 0 is a
     * delayed status re-check scheduled by onOrderStatusLoaded.
     */
    Handler handler = new Handler() {
        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    AlipayResult payResult = new AlipayResult((Map<String, String>) msg.obj);
                    payResult.parse();

                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        PaymentActivity.this.onCheckPayData(new Object());
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        ToastUtil.showToast(getString(R.string.order_pay_failed));
                    }
                    break;
                }
                case 0: {
                    // delayed re-check of the order status
                    orderPresenter.loadOrderStatus(order.Order_ID);
                    break;
                }
            }
        }
    };
}

/*
 * Shows one order passed as the "orderEntity" extra: receiver, items, amounts, order info and
 * status-dependent panels. loadData renders everything from the order field and is run again
 * through messageHandler after the presenter reloads the order, which happens when a "pay_success"
 * event arrives. While the status is 1 the pay and cancel bar is shown; paying opens
 * PaymentActivity with the current order, and cancelling goes through a confirmation dialog, then
 * posts "cancel_order_success" and closes the screen on success.
 */
package com.talvidex.lenwave.shopping.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.BaseActivity;
import com.talvidex.lenwave.shopping.adapter.OrderItemAdapter;
import com.talvidex.lenwave.shopping.entity.OrderEntity;
import com.talvidex.lenwave.shopping.entity.OrderItemEntity;
import com.talvidex.lenwave.shopping.presenter.OrderPresenter;
import com.talvidex.lenwave.shopping.address.AddressFormatter;
import com.talvidex.lenwave.shopping.view.OrderCallback;
import com.talvidex.lenwave.views.listviews.NoScrollListView;
import com.talvidex.lenwave.views.ToastUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class OrderDetailActivity extends BaseActivity {
    private RelativeLayout padPayLayout;
    private TextView receiverNameText;
    private TextView receiverPhoneText;
    private TextView receiverAddressText;
    private TextView couponValueText;
    private TextView pointsValueText;
    private TextView freightValueText;
    private TextView goodsPriceText;
    private TextView actualPayText;
    private TextView payButton;
    private TextView messageText;
    private TextView orderNoText;
    private TextView createTimeText;
    private TextView paymentTimeText;
    private TextView centerStateText;
    private TextView shipmentNoText;
    private TextView cancelButton;
    private RelativeLayout pointsLayout;
    private NoScrollListView goodsListView;
    private LinearLayout paymentTimeLayout;
    private LinearLayout shippedTimeLayout;
    private LinearLayout shipmentLayout;
    private TextView shippedTimeText;
    private TextView shipmentProviderText;
    private OrderItemAdapter orderItemAdapter;
    private DecimalFormat priceFormat = new DecimalFormat("0.##");
    /**
     * Uses a 24-hour clock pattern.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private OrderEntity order;
    private OrderPresenter orderPresenter;

    /**
     * Message 0 re-renders all views after onOrderDetailLoaded has replaced the order field.
     */
    Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    loadData();
                    break;
            }
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        // Read before loadData so the first render has data.
        order = (OrderEntity) getIntent().getSerializableExtra("orderEntity");
        // Registration lets paySuccess receive "pay_success" posts; onDestroy unregisters.
        EventBus.getDefault().register(this);
        initViews();
        setupToolbar();
        initAdapter();
        setClickListeners();
        initPresenter();
        loadData();
    }

    @Override protected void loadData() {
        super.loadData();
        // Without an order every view keeps its layout default.
        if (order == null) {
            return;
        }
        showReceiver(order);
        showOrderItems(order.Items);
        showAmounts(order);
        showOrderInfo(order);
        showStatus(order);
    }

    @Override protected void initViews() {
        super.initViews();
        receiverNameText = (TextView) findView(R.id.tv_receiver_name);
        receiverPhoneText = (TextView) findView(R.id.tv_receiver_phone);
        receiverAddressText = (TextView) findView(R.id.tv_receiver_address);
        couponValueText = (TextView) findView(R.id.tv_coupon_value);
        freightValueText = (TextView) findView(R.id.tv_freight_value);
        goodsPriceText = (TextView) findView(R.id.tv_goods_price);
        actualPayText = (TextView) findView(R.id.tv_actually_pay_value);
        goodsListView = (NoScrollListView) findView(R.id.goods_list);
        messageText = (TextView) findView(R.id.et_message);
        paymentTimeText = (TextView) findView(R.id.tv_order_payment_time);
        orderNoText = (TextView) findView(R.id.tv_order_no);
        createTimeText = (TextView) findView(R.id.tv_order_create_time);
        payButton = (TextView) findView(R.id.tv_pay);
        centerStateText = (TextView) findView(R.id.tv_center_state);
        paymentTimeLayout = (LinearLayout) findView(R.id.ll_payment_time);
        padPayLayout = (RelativeLayout) findView(R.id.rl_padding_pay);
        shipmentLayout = (LinearLayout) findView(R.id.ll_shipment);
        shipmentNoText = (TextView) findView(R.id.tv_shipment_no);
        shippedTimeText = (TextView) findView(R.id.tv_order_shipped_time);
        shippedTimeLayout = (LinearLayout) findView(R.id.ll_shipped_time);
        cancelButton = (TextView) findView(R.id.tv_order_cancel);
        shipmentProviderText = (TextView) findView(R.id.tv_shipment_provider);
        pointsLayout = (RelativeLayout) findView(R.id.rl_points);
        pointsValueText = (TextView) findView(R.id.tv_points_value);
    }

    private void setupToolbar() {
        initTitleBar(R.id.bar);
        getTitleBar().setTitle(R.string.order_detail);
    }

    private void setClickListeners() {
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(OrderDetailActivity.this, PaymentActivity.class);
                intent.putExtra("orderEntity", order);
                startActivity(intent);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showCancelDialog();
            }
        });
    }

    private void showOrderItems(List<OrderItemEntity> orderItems) {
        if (orderItems == null || orderItems.size() <= 0) {
            return;
        }
        // Replaces the adapter's contents wholesale, so a reload does not duplicate rows.
        orderItemAdapter.getDataList().clear();
        orderItemAdapter.getDataList().addAll(orderItems);
        orderItemAdapter.notifyDataSetChanged();
    }

    private void initAdapter() {
        orderItemAdapter = new OrderItemAdapter(this);
        goodsListView.setAdapter(orderItemAdapter);
        goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter list; the goods detail screen gets the item's URL
                // and article ID.
                OrderItemEntity item = orderItemAdapter.getDataList().get(position);
                Intent intent = new Intent(OrderDetailActivity.this, MallGoodsDetailActivity.class);
                intent.putExtra("url", item.OrderItem_Url);
                intent.putExtra("id", item.OrderItem_ArticleID);
                startActivity(intent);
            }
        });
    }

    private void showReceiver(OrderEntity order) {
        receiverNameText.setText(order.Order_Recipient);
        receiverPhoneText.setText(order.Order_Phone);
        receiverAddressText.setText(order.Order_Address);
        // Overwrites the raw address set above with the province, city, area and street combined.
        receiverAddressText.setText(AddressFormatter.formatAddress(order.Order_Province,
                order.Order_City, order.Order_Area, order.Order_Address));
    }

    private void showAmounts(OrderEntity order) {
        // Cash amount shows as goods price, postage with a plus sign, voucher and points with a
        // minus sign, and the total as the amount actually paid.
        goodsPriceText.setText("\uffe5" + priceFormat.format(order.Order_CashAmount));
        freightValueText.setText("+\uffe5" + priceFormat.format(order.Order_PostageAmount));
        couponValueText.setText("-\uffe5" + priceFormat.format(order.Order_VoucherAmount));
        actualPayText.setText("\uffe5" + priceFormat.format(order.Order_TotalAmount));

        pointsValueText.setText("-\uffe5" + priceFormat.format(order.Order_PointsAmount));
    }

    private void showOrderInfo(OrderEntity order) {
        messageText.setText(order.Order_Demo);
        orderNoText.setText(order.Order_TransactionCode);
        // Create time is formatted unconditionally, while payment time shows blank when null.
        createTimeText.setText(dateFormat.format(order.Order_CreateTime));
        // Any status above 1 shows the payment time row.
        if (order.Order_Status > 1) {
            paymentTimeLayout.setVisibility(View.VISIBLE);
            paymentTimeText.setText(order.Order_PaymentTime != null ? dateFormat.format(order.Order_PaymentTime):"");
        } else {
            paymentTimeLayout.setVisibility(View.GONE);
        }
    }

    private void showStatus(OrderEntity order) {
        // Status 1 shows the pay and cancel bar; status 2 shows the paid text and every other
        // status shows the shipped text.
        if (order.Order_Status == 1) {
            padPayLayout.setVisibility(View.VISIBLE);
            centerStateText.setVisibility(View.GONE);
        } else {
            centerStateText.setVisibility(View.VISIBLE);
            padPayLayout.setVisibility(View.GONE);
            centerStateText.setText(order.Order_Status == 2 ? R.string.buyer_payed : R.string.shipped);
        }
        // Statuses 16 and 32 show the express number, carrier and delivery time.
        if (order.Order_Status == 16 || order.Order_Status == 32) {
            shipmentLayout.setVisibility(View.VISIBLE);
            shipmentNoText.setText(order.Order_ExpressBillNumber);
            shipmentProviderText.setText(order.Order_ExpressName);
            shippedTimeLayout.setVisibility(View.VISIBLE);
            shippedTimeText.setText(dateFormat.format(order.Order_DeliveryTime));
        } else {
            shipmentLayout.setVisibility(View.GONE);
            shippedTimeLayout.setVisibility(View.GONE);
        }
    }

    @Subscriber(tag = "pay_success")
    public void paySuccess(Object object) {
        // Reloads by Order_ID; the result arrives in onOrderDetailLoaded.
        orderPresenter.loadOrderDetail(order.Order_ID);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initPresenter() {
        orderPresenter = new OrderPresenter(this, new OrderCallback() {
            @Override public void onOrderDetailLoaded(OrderEntity order) {
                super.onOrderDetailLoaded(order);
                OrderDetailActivity.this.order = order;
                // Re-rendering goes through the handler rather than calling loadData here.
                messageHandler.obtainMessage(0).sendToTarget();
            }

            @Override public void onOrderDetailFailed(String error) {
                ToastUtil.showToast(error);
            }

            @Override public void onCancelResult(boolean success) {
                if (success) {
                    ToastUtil.showToast(getString(R.string.cancel_order_success));
                    // Posts an empty object under "cancel_order_success", then closes this screen.
                    EventBus.getDefault().post(new Object(), "cancel_order_success");
                    finish();
                } else {
                    ToastUtil.showToast(getString(R.string.cancel_order_failed));
                }
            }

            @Override public void onCancelFailed(String error) {
                ToastUtil.showToast(error);
            }
        });
    }

    private void showCancelDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        super.onPositive(materialDialog);
                        // Cancelling only starts from the positive button; the result returns in
                        // onCancelResult or onCancelFailed.
                        orderPresenter.cancelOrder(order.Order_ID);
                    }

                })
                .build();

        dialog.setContent(getString(R.string.cancel_order_warring));
        dialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
        dialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
        dialog.show();
    }
}

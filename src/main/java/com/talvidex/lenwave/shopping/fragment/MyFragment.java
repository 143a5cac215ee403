/*
 * Builds the "my" tab, with order-status entries that carry count badges and links to coupons,
 * addresses and a help page. initViews binds the views, sets up the toolbar and click listeners,
 * and builds the OrderCountPresenter before loadOrderCounts uses it. Counts from the presenter are
 * posted through uiHandler to showOrderCounts, which stores them in orderCounts and redraws the
 * badges. The shipped badge shows the current delivered count minus the one saved in SettingsPrefs
 * when the shipped entry was last tapped. Payment, order submission and cancellation events each
 * trigger a new count request.
 */
package com.talvidex.lenwave.shopping.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.WebNavigator;
import com.talvidex.lenwave.core.util.SettingsPrefs;
import com.talvidex.lenwave.fragments.BaseFragment;
import com.talvidex.lenwave.shopping.activity.AddressManagerActivity;
import com.talvidex.lenwave.shopping.activity.CouponActivity;
import com.talvidex.lenwave.shopping.activity.OrderListActivity;
import com.talvidex.lenwave.shopping.entity.OrderCountsEntity;
import com.talvidex.lenwave.shopping.presenter.OrderCountPresenter;
import com.talvidex.lenwave.shopping.view.OrderCountsView;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.ToastUtil;

import org.simple.eventbus.Subscriber;

public class MyFragment extends BaseFragment{


    /**
     * Sent as the "from" extra when the address manager is opened.
     */
    public static final String TAG = "MyFragment";

    private RelativeLayout pendingPayBtn;

    private RelativeLayout shippedBtn;

    private RelativeLayout pendingShipBtn;

    private RelativeLayout customerServiceLayout;

    private RelativeLayout couponLayout;

    private RelativeLayout addressLayout;

    private TextView pendingPayCount;

    private TextView pendingShipCount;

    private TextView shippedCount;

    private OrderCountPresenter orderCountsPresenter;

    /**
     * Holds the last counts received; it is null until the first one arrives, and the shipped
     * click and badge refresh skip their work while it is null.
     */
    private OrderCountsEntity orderCounts;

    @Override
    protected void initViews(View contentView) {
        registerEventBus();
        bindViews(contentView);
        setupToolbar(contentView);
        setClickListeners();
        // The presenter has to be built before loadOrderCounts, which calls it without a null
        // check.
        initPresenter();
        loadOrderCounts();
    }

    @Override
    protected void refreshData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mall_my;
    }

    private void bindViews(View contentView) {
        pendingPayBtn = (RelativeLayout)contentView.findViewById(R.id.pending_pay_btn);
        shippedBtn = (RelativeLayout)contentView.findViewById(R.id.shipped_btn);
        pendingShipBtn = (RelativeLayout)contentView.findViewById(R.id.pending_ship);

        customerServiceLayout = (RelativeLayout)contentView.findViewById(R.id.rl_customer_service);
        couponLayout = (RelativeLayout)contentView.findViewById(R.id.rl_coupon);
        addressLayout = (RelativeLayout)contentView.findViewById(R.id.rl_address);
        pendingPayCount = (TextView)contentView.findViewById(R.id.tv_padding_pay_counts);
        pendingShipCount = (TextView)contentView.findViewById(R.id.tv_padding_ship_counts);
        shippedCount = (TextView)contentView.findViewById(R.id.tv_shipped_counts);

    }

    private void setupToolbar(View contentView){
        initTitleBar(contentView.findViewById(R.id.bar));
        getTitleBar().setTitle(getString(R.string.my));
        getTitleBar().hideBackButton();
    }

    private void loadOrderCounts(){
        orderCountsPresenter.loadCounts();
    }

    private void setClickListeners(){
        shippedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status numbers 1, 2 and 16 go unchanged into the "orderStatus" extra of the
                // order list.
                openOrderList(16);
                if(orderCounts != null) {
                    // Saves the current delivered total as seen: with Deliveried at 5, saving 5
                    // makes the difference 0, so the badge hides at once.
                    SettingsPrefs.setLastShippedCounts(orderCounts.Deliveried);
                    refreshShippedBadge();
                }
            }
        });

        pendingPayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrderList(1);
            }
        });

        pendingShipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrderList(2);
            }
        });

        couponLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), CouponActivity.class);
                startActivity(intent);
            }
        });

        addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(),AddressManagerActivity.class);
                intent.putExtra("from", MyFragment.TAG);
                startActivity(intent);
            }
        });

        customerServiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help page opens in the app's own web screen through WebNavigator.
                new WebNavigator.WebLauncher(getContext()).open("http://static.vendor.example/customer-service/help.html");
            }
        });
    }


    private void openOrderList(int state){
        Intent intent = new Intent(getContext(),OrderListActivity.class);
        // The value is read by OrderListActivity under the "orderStatus" key.
        intent.putExtra("orderStatus", state);
        startActivity(intent);
    }

    /**
     * The event payload is ignored; each of these three tags only requests fresh counts.
     */
    @Subscriber(tag = "pay_success")
    public void onPaySuccess(Object event){
        loadOrderCounts();
    }

    @Subscriber(tag = "submit_order_success")
    public void onSubmitOrderSuccess(Object event){
        loadOrderCounts();
    }

    @Subscriber(tag = "cancel_order_success")
    public void cancelOrderSuccess(Object event){
        loadOrderCounts();
    }

    private void initPresenter(){
        orderCountsPresenter = new OrderCountPresenter(getContext(), new OrderCountsView() {
            @Override
            public void showCounts(OrderCountsEntity counts) {
                // A null result is dropped, so the badges keep whatever they last showed.
                if(counts != null) {
                    // The message is tagged with what 0, the only value handleMessage acts on.
                    uiHandler.obtainMessage(0, counts).sendToTarget();
                }
            }

            @Override
            public void showError(String error) {
                if(!Validator.isEmpty(error)){
                    ToastUtil.showToast(error);
                }
            }
        });
    }

    /**
     * ui 线程处理
     */
    Handler uiHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0){
                OrderCountsEntity counts = (OrderCountsEntity)msg.obj;
                showOrderCounts(counts);
            }
        }
    };

    /**
     * 显示订单数目
     */
    private void showOrderCounts(OrderCountsEntity counts){
        // Stored first so refreshShippedBadge and the shipped click see the new totals.
        orderCounts = counts;

        // A badge shows only for a positive count, and values above 99 are cut to "99": for
        // example 120 shows "99" and 7 shows "7".
        if(counts.Unpaid > 0) {
            pendingPayCount.setVisibility(View.VISIBLE);
            pendingPayCount.setText(counts.Unpaid > 99?"99":""+counts.Unpaid);
        } else {
            pendingPayCount.setVisibility(View.GONE);
        }

        if(counts.Paid > 0) {
            pendingShipCount.setVisibility(View.VISIBLE);
            pendingShipCount.setText(counts.Paid > 99?"99":""+counts.Paid);
        } else {
            pendingShipCount.setVisibility(View.GONE);
        }


        // The shipped badge is recomputed from the new delivered total against the saved value.
        refreshShippedBadge();

    }

    private void refreshShippedBadge() {
        if(orderCounts == null)
            return;

        // A saved value at or above the current delivered total gives a difference of zero or
        // less, which hides the badge.
        int shippedUnread = SettingsPrefs.getLastShippedCounts();
        if(orderCounts.Deliveried - shippedUnread > 0) {
            shippedCount.setVisibility(View.VISIBLE);
            // Example: with Deliveried at 8 and 5 saved, the badge reads "3"; a difference of 150
            // reads "99".
            shippedCount.setText(orderCounts.Deliveried - shippedUnread > 99?"99":""+(orderCounts.Deliveried - shippedUnread));
        } else {
            shippedCount.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }
}

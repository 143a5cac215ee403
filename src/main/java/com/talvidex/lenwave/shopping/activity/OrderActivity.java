/*
 * Builds the order confirmation screen from the cart items passed in the launching intent, then
 * lets the user pick a shipping address, a voucher and a points deduction before submitting. Two
 * presenters do the remote work: the address presenter returns the address list and a freight
 * quote, and the order presenter returns the available discount and the submit result. Their
 * callbacks forward list, freight and discount results to messageHandler as messages 0, 1 and 2,
 * and the views are updated from there. updateTotals recomputes the payable total from the
 * CartSummary subtotal plus freight minus voucher and points, and runs whenever one of those three
 * changes. Address and voucher choices come back through onActivityResult with request codes 109
 * and 108.
 */
package com.talvidex.lenwave.shopping.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.BaseActivity;
import com.talvidex.lenwave.shopping.adapter.CartSummaryAdapter;
import com.talvidex.lenwave.shopping.cart.CartSummary;
import com.talvidex.lenwave.shopping.entity.AddressEntity;
import com.talvidex.lenwave.shopping.entity.CartItemEntity;
import com.talvidex.lenwave.shopping.entity.DiscountEntity;
import com.talvidex.lenwave.shopping.entity.FreightEntity;
import com.talvidex.lenwave.shopping.entity.OrderEntity;
import com.talvidex.lenwave.shopping.entity.OrderItemEntity;
import com.talvidex.lenwave.shopping.entity.PointsEntity;
import com.talvidex.lenwave.shopping.entity.VoucherEntity;
import com.talvidex.lenwave.shopping.presenter.AddressPresenter;
import com.talvidex.lenwave.shopping.presenter.OrderPresenter;
import com.talvidex.lenwave.shopping.address.AddressFormatter;
import com.talvidex.lenwave.shopping.view.AddressView;
import com.talvidex.lenwave.shopping.view.OrderCallback;
import com.talvidex.lenwave.views.listviews.NoScrollListView;
import com.talvidex.lenwave.views.ToastUtil;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 订单确认页面
 */
public class OrderActivity extends BaseActivity {
    /**
     * Passed as the "from" extra when this screen opens the address manager.
     */
    public static final String TAG = "OrderActivity";
    private RelativeLayout addressLayout;
    private RelativeLayout couponLayout;
    private RelativeLayout integrationLayout;
    private TextView receiverNameText;
    private TextView receiverPhoneText;
    private TextView receiverAddressText;
    private TextView couponValueText;
    private TextView freightValueText;
    private TextView goodsPriceText;
    private TextView totalPriceText;
    private TextView submitButton;
    private TextView noAddressText;
    private TextView integrationText;
    private ImageView integrationCheck;
    private EditText messageInput;
    private NoScrollListView goodsListView;
    private ProgressDialog progressDialog;
    private CartSummaryAdapter goodsAdapter;
    /**
     * Prints at most two decimals and drops trailing zeros, so 12.50 shows as 12.5 and 12.0 as 12.
     */
    private DecimalFormat priceFormat = new DecimalFormat("0.##");
    private OrderPresenter orderPresenter;
    private AddressPresenter addressPresenter;
    /**
     * Holds the latest address list received; submit needs it non-empty, and an address picked in
     * the address manager is appended when its Shipping_ID is not already here.
     */
    private List<AddressEntity> addressList = new ArrayList<>();
    private AddressEntity selectedAddress;
    /**
     * Last quote from showFreight, kept even when its Code is non-zero; submit is allowed only
     * when it is non-null with Code 0.
     */
    private FreightEntity freight;
    private List<CartItemEntity> cartItems;
    /**
     * Built in loadData from cartItems; its getSelectedPrice is the goods subtotal read by every
     * price view and sent to CouponActivity.
     */
    private CartSummary priceCalculator;
    private VoucherEntity selectedVoucher;
    private DiscountEntity discount;

    //运费
    private float goodsAmount = 0;
    //优惠券减免金额
    private float couponAmount = 0;
    //优惠劵使用的商品金额起点（需要满一定金额方可使用优惠劵）
    private float couponMinPurchase = 0;
    //使用积分抵扣的钱数
    private float pointsDeduction = 0;
    //是否选择使用积分抵扣
    private boolean useIntegration = false;
    //积分抵扣
    private PointsEntity points;

    /**
     * Message codes: 0 carries an address list, 1 a boxed float freight amount, 2 a
     * DiscountEntity; presenter callbacks post here rather than touching views directly.
     */
    Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    handleAddressList((List<AddressEntity>) msg.obj);
                    break;
                case 1:
                    // The freight amount is kept in goodsAmount, which is also the amount passed
                    // to submitOrder.
                    goodsAmount = (float) msg.obj;
                    updateTotals(goodsAmount, couponAmount,pointsDeduction);
                    break;
                case 2:
                    DiscountEntity discountEntity = (DiscountEntity) msg.obj;

                    showDiscount(discountEntity);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        initViews();
        setupToolbar();
        // Registration lets onGetAddressList receive "new_address_list" posts; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        initAdapter();
        setClickListeners();
        loadData();
    }

    @Override protected void loadData() {
        super.loadData();
        initPresenters();
        // The list comes back through AddressView.showAddressList and then message 0.
        addressPresenter.loadAddresses();

        // showCartGoods ignores a missing or empty "goods_list" extra, leaving the list view
        // empty.
        cartItems = (List<CartItemEntity>) getIntent().getSerializableExtra("goods_list");
        showCartGoods(cartItems);
        // Must exist before updatePriceViews and before any updateTotals call, since both read
        // getSelectedPrice.
        priceCalculator = new CartSummary(cartItems);
        //设置价格
        updatePriceViews();
        //获取可使用的优惠劵
        orderPresenter.loadDiscount(cartItems);
    }
    @Override protected void initViews() {
        super.initViews();
        addressLayout = (RelativeLayout) findView(R.id.rl_receiver_address);
        couponLayout = (RelativeLayout) findView(R.id.rl_coupon);
        receiverNameText = (TextView) findView(R.id.tv_receiver_name);
        receiverPhoneText = (TextView) findView(R.id.tv_receiver_phone);
        receiverAddressText = (TextView) findView(R.id.tv_receiver_address);
        couponValueText = (TextView) findView(R.id.tv_coupon_value);
        freightValueText = (TextView) findView(R.id.tv_freight_value);
        goodsPriceText = (TextView) findView(R.id.tv_goods_price);
        submitButton = (TextView) findView(R.id.tv_submit_order);
        totalPriceText = (TextView) findView(R.id.tv_total_price);
        goodsListView =(NoScrollListView) findView(R.id.goods_list);
        messageInput = (EditText) findView(R.id.et_message);
        noAddressText = (TextView) findView(R.id.tv_no_address);
        integrationLayout = (RelativeLayout) findView(R.id.rl_integration);
        integrationText = (TextView) findView(R.id.tv_integration);
        integrationCheck = (ImageView) findView(R.id.iv_use_integration);

        integrationCheck.setTag(0);
    }

    private void setupToolbar() {
        initTitleBar(R.id.bar);
        getTitleBar().setTitle(R.string.confirm_order);
    }

    private void setClickListeners() {
        addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddressList();
            }
        });

        couponLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderActivity.this,CouponActivity.class);
                // CouponActivity receives the subtotal and cart; its choice returns under request
                // code 108.
                intent.putExtra("price",priceCalculator.getSelectedPrice());
                intent.putExtra("cartList",(Serializable) cartItems);
                startActivityForResult(intent,108);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Address is checked before freight, so with neither set only the missing-address
                // message appears.
                if (addressList.size() <= 0 || (selectedAddress == null)) {
                    ToastUtil.showToast(getString(R.string.no_address));
                } else if (freight == null || freight.Code != 0) {
                    ToastUtil.showToast(getString(R.string.not_support_delivery));
                } else {
                    progressDialog = new ProgressDialog(OrderActivity.this);
                    progressDialog.setMessage(getString(R.string.submitting_order));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // Sends the shipping ID, cart, buyer message, freight amount, voucher ID (0
                    // when none chosen) and the points flag; the non-cancelable dialog is
                    // dismissed in onSubmitSuccess or onSubmitFailed.
                    orderPresenter.submitOrder(selectedAddress.Shipping_ID, cartItems, messageInput.getText().toString(),
                            goodsAmount,selectedVoucher == null? 0 : selectedVoucher.ID,useIntegration);
                }
            }
        });

        noAddressText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                openAddressList();
            }
        });

        integrationLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // 更新选择状态
                useIntegration = !useIntegration;
                // 设置样式
                if(useIntegration){
                    // Deduction equals the points amount from the last discount load; e.g.
                    // subtotal 100, freight 10, voucher 20 and points 15 give a total of 75.
                    pointsDeduction = points.Amount;
                    integrationCheck.setImageResource(R.mipmap.icon_box_selected);
                }else{
                    pointsDeduction = 0;
                    integrationCheck.setImageResource(R.mipmap.icon_box_unselected);
                }
                //更新价格
                updateTotals(goodsAmount, couponAmount, pointsDeduction);
            }
        });
    }

    @Override
    public void onRightClick() {
        onBackPressed();
    }

    private void initAdapter() {
        goodsAdapter = new CartSummaryAdapter(this);
        goodsListView.setAdapter(goodsAdapter);
    }

    private void showCartGoods(List<CartItemEntity> cartGoods) {
        if (cartGoods == null || cartGoods.size() <= 0) {
            return;
        }
        // Replaces the adapter's contents wholesale rather than merging.
        goodsAdapter.getDataList().clear();
        goodsAdapter.getDataList().addAll(cartGoods);
        goodsAdapter.notifyDataSetChanged();
    }

    private void initPresenters() {
        addressPresenter = new AddressPresenter(this, new AddressView() {
            @Override public void showAddressList(List<AddressEntity> orderList) {
                messageHandler.obtainMessage(0, orderList).sendToTarget();
            }

            @Override
            public void showAddress(AddressEntity address) {

            }

            @Override
            public void showAddressChecked(AddressEntity address,boolean isChecked) {

            }

            @Override
            public void showFailure(String message) {

            }

            @Override
            public void showInfo(String message) {
                ToastUtil.showToast(message);
            }

            @Override
            public void showNotice(String message) {

            }

            @Override public void showError(String message) {
                ToastUtil.showToast(message);
            }

            @Override public void showFreight(FreightEntity freightEntity) {
                freight = freightEntity;
                // freight is assigned before this check so the submit guard sees a failed quote
                // too; only a Code 0 quote posts its Amount as message 1.
                if (freightEntity == null || freightEntity.Code != 0) {
                    ToastUtil.showToast(getString(R.string.not_support_delivery));
                } else {
                    freight = freightEntity;
                    messageHandler.obtainMessage(1, freight.Amount).sendToTarget();
                }
            }
        });
        orderPresenter = new OrderPresenter(this, new OrderCallback() {
            @Override
            public void onSubmitSuccess(OrderEntity order) {
                hideProgressDialog();
                ToastUtil.showToast(getString(R.string.order_submit_success));
                // Posts the summed quantity of ordered items under "submit_order_success", then
                // opens payment and finishes so Back does not return to this screen.
                EventBus.getDefault().post(countItems(order.Items),
                        "submit_order_success");
                Intent intent = new Intent(OrderActivity.this, PaymentActivity.class);
                intent.putExtra("orderEntity", order);
                startActivity(intent);
                finish();
            }

            @Override
            public void onSubmitFailed(String error) {
                hideProgressDialog();
                ToastUtil.showToast(error);
            }

            @Override
            public void onDiscountFailed(String error) {
                super.onDiscountFailed(error);
                ToastUtil.showToast(error);
            }

            @Override
            public void onDiscountLoaded(DiscountEntity discountEntity) {
                super.onDiscountLoaded(discountEntity);
                // A null discount is ignored, leaving the points row and voucher count as they
                // were.
                if (discountEntity != null)
                    messageHandler.obtainMessage(2, discountEntity).sendToTarget();
            }
        });
    }

    private void handleAddressList(List<AddressEntity> addresses) {
        // An empty result shows the no-address prompt but keeps any earlier addressList and
        // selectedAddress.
        if (addresses == null || addresses.size() <= 0) {
            noAddressText.setVisibility(View.VISIBLE);
        } else {
            addressList.clear();
            addressList.addAll(addresses);
            // Defaults to the first address, then the last one flagged Shipping_Selected wins; for
            // [A, B(selected), C(selected)] C is chosen.
            selectedAddress = addresses.get(0);
            for (int i = 1; i < addresses.size(); i++) {
                if (addresses.get(i).Shipping_Selected) {
                    selectedAddress = addresses.get(i);
                }
            }
            // Showing the address also requests a new freight quote for it.
            showAddress(selectedAddress);
        }
    }

    private void updatePriceViews() {
        // Until freight arrives the total equals the goods subtotal.
        goodsPriceText.setText("\uffe5" + priceFormat.format(priceCalculator.getSelectedPrice()));
        totalPriceText.setText("\uffe5" + priceFormat.format(priceCalculator.getSelectedPrice()));
    }

    private void updateTotals(float freightPrice,float couponPrice, float integrationPrice) {
        String couponText = "";
        // A chosen voucher shows its amount; otherwise the voucher count is shown once a discount
        // has loaded, else the text is blank.
        if (couponPrice > 0) {
            couponText = String.format(getString(R.string.format_coupon_condition), priceFormat.format(couponPrice));
        } else {
            if(discount != null){
                couponText = String.format(getString(R.string.format_coupon), discount.Voucher.Count);
            }
        }
        couponValueText.setText(couponText);
        freightValueText.setText("\uffe5" + priceFormat.format(freightPrice));

        // Example: 100 + 10 - 20 - 15 = 75; with a 120 voucher the result is -30, which is shown
        // as 0 and disables submit.
        float totalPrice = priceCalculator.getSelectedPrice()  + freightPrice - couponPrice - integrationPrice;
        if (totalPrice <= 0) {
            submitButton.setBackgroundColor(getResources().getColor(R.color.colorGray));
            submitButton.setEnabled(false);
            totalPrice = 0;
        } else if (!submitButton.isEnabled()) {
            submitButton.setBackgroundColor(getResources().getColor(R.color.orange_FFB));
            submitButton.setEnabled(true);
        }
        totalPriceText.setText("\uffe5" + priceFormat.format(totalPrice));
    }

    private void openAddressList() {
        Intent intent = new Intent(OrderActivity.this, AddressManagerActivity.class);
        intent.putExtra("from", TAG);
        // Result handled in onActivityResult under request code 109.
        startActivityForResult(intent, 109);
    }

    private void showAddress(AddressEntity address) {
        noAddressText.setVisibility(View.GONE);
        // freight keeps the previous quote until showFreight fires for this address.
        addressPresenter.loadFreight(address.Shipping_ID, cartItems);
        receiverNameText.setText(address.Shipping_Recipient);
        receiverPhoneText.setText(address.Shipping_Phone);
        receiverAddressText.setText(AddressFormatter.formatAddress(address.Shipping_Province,
                address.Shipping_City, address.Shipping_Area, address.Shipping_Address));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, keeping the current address and voucher.
        if (resultCode == RESULT_OK) {
            if (requestCode == 109) {
                AddressEntity address = (AddressEntity) data.getSerializableExtra("addressEntity");
                selectedAddress = address;
                if (!containsAddress(addressList, selectedAddress)) {
                    addressList.add(selectedAddress);
                }
                showAddress(address);
            }else if(requestCode == 108){
                //更新已选优惠券
                selectedVoucher = (VoucherEntity) data.getSerializableExtra("couponEntity");
                // A null voucher resets both amounts to 0, so clearing the choice removes the
                // discount from the total.
                couponAmount = selectedVoucher == null? 0 : selectedVoucher.Amount;
                couponMinPurchase = selectedVoucher == null? 0 : selectedVoucher.Purchase;
                updateTotals(goodsAmount, couponAmount,  pointsDeduction);
            }
        }
    }

    /**
     * The parameter is the posted list, not the field; it is reprocessed only when no address is
     * shown or the current selection's Shipping_ID is absent from it, so a user's choice survives
     * list refreshes.
     */
    @Subscriber(tag = "new_address_list")
    public void onGetAddressList(List<AddressEntity> addressList) {
        if (noAddressText.getVisibility() == View.VISIBLE ||
                !containsAddress(addressList, selectedAddress)) {
            handleAddressList(addressList);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Matches by Shipping_ID alone; address must be non-null whenever the list is non-empty.
     */
    private boolean containsAddress(List<AddressEntity> list, AddressEntity address) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).Shipping_ID == address.Shipping_ID) {
                return true;
            }
        }
        return false;
    }

    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Sums OrderItem_Quantity, so items with quantities 2 and 3 give 5.
     */
    private int countItems(List<OrderItemEntity> list) {
        int count = 0;
        for (int i = 0; i < list.size(); i++) {
            count += list.get(i).OrderItem_Quantity;
        }
        return count;
    }
    /**
     * Stores the discount that updateTotals later reads for the voucher count.
     */
    private void showDiscount(DiscountEntity discount){
        this.discount = discount;
        //显示兑换金额
        this.points = discount.Points;
        // The points row is shown only for a positive amount, and each load resets it to
        // unchecked.
        if(points.Amount > 0){
            integrationLayout.setVisibility(View.VISIBLE);
            integrationText.setText(String.format(getString(R.string.format_points_amount),points.Quantity,priceFormat.format(points.Amount)));
            //设置使用积分
            useIntegration = false;
            integrationCheck.setImageResource(R.mipmap.icon_box_unselected);
        }

        //显示优惠券数量
        couponValueText.setText(String.format(getString(R.string.format_coupon),discount.Voucher.Count));
    }

}

/*
 * Lists the user's vouchers from VoucherListPresenter and, when started with a "price" extra, lets
 * the user pick one as the result. A price of -1, the default when the extra is missing, means
 * browse mode: row taps are ignored and the price test is skipped. showVouchers flags vouchers as
 * available by price, type and the "cartList" items, then posts the list through the handler to
 * showCoupons. The title bar's right button returns RESULT_OK without a coupon.
 */
package com.talvidex.lenwave.shopping.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.BaseActivity;
import com.talvidex.lenwave.shopping.adapter.CouponAdapter;
import com.talvidex.lenwave.shopping.entity.CartItemEntity;
import com.talvidex.lenwave.shopping.entity.VoucherEntity;
import com.talvidex.lenwave.shopping.presenter.VoucherListPresenter;
import com.talvidex.lenwave.shopping.view.VoucherView;
import com.talvidex.lenwave.views.ToastUtil;

import java.util.List;

public class CouponActivity extends BaseActivity {

    private ImageView noDataImage;
    private TextView noCouponText;
    private ListView couponList;
    private CouponAdapter couponAdapter;
    private VoucherListPresenter couponPresenter;
    /**
     * -1 marks "no price given"; the exact comparison with == works because the default is exactly
     * -1.
     */
    private float price;
    private List<CartItemEntity> cartItems;

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showCoupons((List<VoucherEntity>) msg.obj);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        initViews();
        setupToolbar();
        initListView();
        loadData();
    }

    @Override
    protected void initViews() {
        super.initViews();
        couponList = (ListView) findView(R.id.coupon_list);
        noCouponText = (TextView) findView(R.id.tv_no_coupon);
        noDataImage = (ImageView) findView(R.id.iv_no_data);
    }

    @Override
    protected void loadData() {
        super.loadData();
        price = getIntent().getFloatExtra("price", -1);
        cartItems = (List<CartItemEntity>) getIntent().getSerializableExtra("cartList");
        // The "not use" button text appears only when picking a coupon for a price.
        if (price != -1) {
            getTitleBar().setRightText(R.string.not_use);
        }
        initPresenter();
        couponPresenter.loadVouchers();
    }

    private void setupToolbar() {
        initTitleBar(R.id.bar);
        getTitleBar().setTitleText(R.string.coupon);
    }

    private void initListView() {
        couponAdapter = new CouponAdapter(this);
        couponList.setAdapter(couponAdapter);
        couponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Browse mode ignores taps; in pick mode, a voucher not flagged isAvailable is
                // ignored too.
                if (price == -1) {
                    return;
                }

                VoucherEntity entity = couponAdapter.getList().get(position);
                if (!entity.isAvailable) {
                    return;
                }

                // The chosen voucher rides back on the launching intent as "couponEntity", and
                // onBackPressed then finishes with that result.
                Intent intent = getIntent();
                intent.putExtra("couponEntity", entity);
                setResult(RESULT_OK, intent);
                onBackPressed();
            }
        });
    }

    private void initPresenter() {
        couponPresenter = new VoucherListPresenter(this, new VoucherView() {
            @Override
            public void showVouchers(List<VoucherEntity> vouchers) {
                if (vouchers != null && vouchers.size() > 0) {
                    for (int i = 0; i < vouchers.size(); i++) {
                        // A voucher is flagged when the price reaches its Purchase threshold, when
                        // there is no price, or when its Type is 0, and only if isUsable also
                        // agrees. For example, at price 50 a Purchase 30 voucher passes this test,
                        // while a Purchase 80 Type 1 voucher fails it. A voucher that fails keeps
                        // whatever isAvailable value it arrived with, since nothing here sets it
                        // false.
                        if (price >= vouchers.get(i).Purchase || price == -1 || vouchers.get(i).Type == 0) {
                            if (isUsable(vouchers.get(i))) {
                                vouchers.get(i).isAvailable = true;
                            }
                        }
                    }
                    handler.obtainMessage(0, vouchers).sendToTarget();
                } else {
                    // For empty or null input the empty state is shown directly, without the
                    // handler, and the adapter keeps its previous rows.
                    couponList.setVisibility(View.GONE);
                    noCouponText.setText(getString(R.string.no_coupon));
                    noDataImage.setVisibility(View.VISIBLE);
                    noCouponText.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void showError(String errorMessage) {
                ToastUtil.showToast(errorMessage);
            }
        });
    }

    private void showCoupons(List<VoucherEntity> vouchers) {
        couponList.setVisibility(View.VISIBLE);
        noDataImage.setVisibility(View.GONE);
        noCouponText.setVisibility(View.GONE);
        couponAdapter.getList().clear();
        couponAdapter.getList().addAll(vouchers);
        couponAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        // Returns the launching intent with no couponEntity added, which the caller can read as
        // "use no coupon".
        setResult(RESULT_OK, getIntent());
        onBackPressed();
    }

    /**
     * With no cart list there is no restriction, and with an empty cart nothing is usable.
     * Otherwise, types other than 2 are usable. A Type 2 voucher needs a cart item with the same
     * ArticleID whose Cart_ArticleSpecialPrice reaches Purchase. For example, a voucher with
     * ArticleID 7 and Purchase 20 is usable if the cart holds article 7 at 25, but not at 15.
     */
    private boolean isUsable(VoucherEntity entity) {
        if (cartItems == null) return true;
        if (cartItems.size() == 0) return false;
        if (entity.Type != 2) return true;
        for (int i = 0; i < cartItems.size(); i++) {
            CartItemEntity itemEntity = cartItems.get(i);
            if (itemEntity.Cart_ArticleID == entity.ArticleID && itemEntity.Cart_ArticleSpecialPrice >= entity.Purchase)
                return true;
        }
        return false;
    }
}

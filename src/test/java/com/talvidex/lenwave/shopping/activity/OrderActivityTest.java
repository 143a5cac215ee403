/*
 * Drives the order flow end to end under Robolectric: the confirm screen prices two ropes with
 * freight, points and a coupon, submitting opens payment, payment status follows the server, and
 * the order list sorts and cancels orders by state. Each test signs alice in first, then creates
 * addresses, coupons and orders through the app's own presenters and waits with await for their
 * asynchronous callbacks. Screens hand off through started() and returnResult, so a test clicks a
 * row in the started screen and feeds its result back to the screen that opened it. Checks read
 * both the views' text and the server store held by the backend rule.
 */
package com.talvidex.lenwave.shopping.activity;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.build;
import static com.talvidex.lenwave.StandIn.returnResult;
import static com.talvidex.lenwave.StandIn.signIn;
import static com.talvidex.lenwave.StandIn.started;
import static com.talvidex.lenwave.StandIn.weChatAnswers;
import static com.talvidex.lenwave.shopping.activity.MallMainActivityTest.row;
import static com.talvidex.lenwave.shopping.activity.MallMainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.core.util.SettingsPrefs;
import com.talvidex.lenwave.fragments.OrderPendingPayFragment;
import com.talvidex.lenwave.fragments.OrderPendingShipFragment;
import com.talvidex.lenwave.fragments.OrderShippedFragment;
import com.talvidex.lenwave.shopping.entity.AddressEntity;
import com.talvidex.lenwave.shopping.entity.CartItemEntity;
import com.talvidex.lenwave.shopping.entity.FreightEntity;
import com.talvidex.lenwave.shopping.entity.OrderEntity;
import com.talvidex.lenwave.shopping.presenter.AddressPresenter;
import com.talvidex.lenwave.shopping.presenter.OrderPresenter;
import com.talvidex.lenwave.shopping.presenter.VoucherPresenter;
import com.talvidex.lenwave.shopping.view.AddressView;
import com.talvidex.lenwave.shopping.view.OrderCallback;
import com.talvidex.lenwave.shopping.view.VoucherCenterView;
import com.talvidex.lenwave.shopping.entity.VoucherCenterEntity;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** Confirm an order, pay it, orders by state; the order's total and what an order needs. */
@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {

    static {
        // Set while the class loads, before the backend rule is built or any test runs, so the
        // property already points at the content file when everything else starts.
        System.setProperty("stub.content", "stubs/server/content.json");
    }

    /**
     * JUnit builds a new instance per test, so each test gets its own StandIn; its store() holds
     * the users, points, orders and content that the assertions read back.
     */
    @Rule
    public final StandIn backend = new StandIn();
    /**
     * Kept so the first test can read alice's points balance from the store.
     */
    private Store.User alice;

    @Before
    public void setUp() throws Exception {
        // Every test starts with alice registered and signed in, so presenter and screen calls run
        // as her.
        alice = backend.store().add("alice", "secret1");
        signIn("alice", "secret1");
    }

    /** What the app's address presenter reports. */
    static class Addresses implements AddressView {
        /**
         * Stays null until showAddressList arrives, and addresses() waits on exactly that.
         */
        List<AddressEntity> list;
        boolean saved;

        /**
         * Any saved address sets the flag, and saveAddress waits only for it; the other callbacks,
         * failures included, do nothing.
         */
        @Override public void showAddress(AddressEntity address) { saved = true; }
        @Override public void showAddressList(List<AddressEntity> list) { this.list = list; }
        @Override public void showAddressChecked(AddressEntity address, boolean checked) { }
        @Override public void showFreight(FreightEntity freight) { }
        @Override public void showInfo(String message) { }
        @Override public void showNotice(String message) { }
        @Override public void showFailure(String message) { }
        @Override public void showError(String message) { }
    }

    /** Saves an address through the app's presenter. */
    static void saveAddress(String province, String city, String area) throws Exception {
        // Recipient, phone and street are fixed, so callers differ only in region, which is what
        // decides whether the order screen accepts the address.
        AddressEntity a = new AddressEntity();
        a.Shipping_Recipient = "张三";
        a.Shipping_Phone = "13800138000";
        a.Shipping_Province = province;
        a.Shipping_City = city;
        a.Shipping_Area = area;
        a.Shipping_Address = "一号路1号";
        Addresses view = new Addresses();
        new AddressPresenter(RuntimeEnvironment.getApplication(), view).saveAddress(a);
        // The presenter answers asynchronously, so this blocks until showAddress has fired.
        await(() -> view.saved);
    }

    /** The addresses the server holds, loaded through the app's presenter. */
    static List<AddressEntity> addresses() throws Exception {
        Addresses view = new Addresses();
        new AddressPresenter(RuntimeEnvironment.getApplication(), view).loadAddresses();
        await(() -> view.list != null);
        return view.list;
    }

    /** Claims a coupon of the centre through the app's presenter. */
    static void claim(int centreId) throws Exception {
        // A one-element array lets the anonymous view store the result that the await lambda
        // reads, since a plain local would have to be effectively final.
        final boolean[] claimed = new boolean[1];
        new VoucherPresenter(RuntimeEnvironment.getApplication(), new VoucherCenterView() {
            @Override public void showVouchers(List<VoucherCenterEntity> vouchers) { }
            @Override public void showError(String msg) { }
            @Override public void showReceiveResult(int position, Boolean success) { claimed[0] = success; }
            @Override public void showInfo(String msg) { }
        }).claimVoucher(0, centreId);
        // Returns only once a claim reports success, because a failed claim leaves the flag false.
        await(() -> claimed[0]);
    }

    /** What the product screen's "buy now" hands the order screen: two skipping ropes. */
    private static Intent twoRopes() {
        CartItemEntity ropes = new CartItemEntity();
        ropes.Cart_ArticleID = 1;
        ropes.Cart_ArticleTitle = "智能跳绳";
        ropes.Cart_ArticleSpecialPrice = 129;
        ropes.Cart_Count = 2;
        ropes.Cart_SKU = "黑色";
        ropes.isSelected = true;
        // Two of one product at 129 each, already selected, wrapped in an ArrayList copy of the
        // single item so the extra is a Serializable list.
        return new Intent().putExtra("goods_list", (Serializable) new ArrayList<>(Collections.singletonList(ropes)));
    }

    private static OrderActivity confirm() {
        // Opens the confirmation screen with the two ropes, as "buy now" would.
        return build(OrderActivity.class, twoRopes());
    }

    /**
     * Submits the same two ropes straight through OrderPresenter, skipping the confirm screen, and
     * returns the order once onSubmitSuccess delivers it; callers pass id 1 after saving a single
     * address.
     */
    private static OrderEntity submit(int addressId) throws Exception {
        final OrderEntity[] order = new OrderEntity[1];
        new OrderPresenter(RuntimeEnvironment.getApplication(), new OrderCallback() {
            @Override
            public void onSubmitSuccess(OrderEntity o) {
                order[0] = o;
            }
        }).submitOrder(addressId, (List<CartItemEntity>) twoRopes().getSerializableExtra("goods_list"), "", 0, 0, false);
        await(() -> order[0] != null);
        return order[0];
    }

    /** The payment services' answer in the stand-in: unpaid, unless a test sets it. */
    @Test
    public void orderIsPricedWithFreightCouponAndPointsAndSubmittedToPayment() throws Exception {
        // A delivered region, for which the screen below shows ￥8 freight.
        saveAddress("广东省", "广州市", "天河区");
        claim(1);
        // Of alice's 250 points, the screen offers 200 for ￥2, and after the order 250 - 200 = 50
        // remain.
        backend.store().points.put("alice", 250);
        OrderActivity order = confirm();
        await(() -> "￥8".equals(text(order, R.id.tv_freight_value)));
        await(() -> order.findViewById(R.id.rl_integration).getVisibility() == View.VISIBLE);
        assertEquals("可用200积分抵扣￥2", text(order, R.id.tv_integration));
        assertEquals("1张可用", text(order, R.id.tv_coupon_value));
        // Two ropes at 129 plus ￥8 freight gives 258 + 8 = 266, before either points or coupon is
        // applied.
        assertEquals("￥266", text(order, R.id.tv_total_price));
        order.findViewById(R.id.rl_integration).performClick();
        // Tapping the points row applies the ￥2 deduction: 266 - 2 = 264.
        assertEquals("￥264", text(order, R.id.tv_total_price));

        order.findViewById(R.id.rl_coupon).performClick();
        CouponActivity coupons = started();
        ListView list = coupons.findViewById(R.id.coupon_list);
        await(() -> list.getAdapter().getCount() == 1);
        // Picks the only coupon, the one claimed from centre 1 above.
        list.performItemClick(row(list, 0), 0, 0);
        // Delivers the coupon screen's result to the order screen so the chosen coupon is applied
        // there.
        returnResult(coupons, order);
        assertEquals("-￥20", text(order, R.id.tv_coupon_value));
        // With points and coupon both applied, 264 - 20 = 244.
        assertEquals("￥244", text(order, R.id.tv_total_price));

        order.findViewById(R.id.tv_submit_order).performClick();
        // Submitting closes the confirm screen, and the payment screen it starts is picked up
        // next.
        await(order::isFinishing);
        PaymentActivity pay = started();
        assertEquals("￥244", text(pay, R.id.tv_pay_amount));
        // The payment screen combines both discounts into one figure: ￥20 coupon + ￥2 points =
        // ￥22.
        assertEquals("-￥22", text(pay, R.id.tv_coupon_amount));
        assertEquals(50, backend.store().points(alice));
        // This is the first product's stock after an order of two, and the last test finds the
        // same figure after two orders and one cancel.
        assertEquals(48, backend.store().content("products").get(0).getAsJsonObject().get("Article_StockCount").getAsInt());
    }

    @Test
    public void orderNeedsAnAddressInARegionThatIsDelivered() throws Exception {
        OrderActivity order = confirm();
        // With no saved address the screen shows its no-address prompt, and submitting is refused
        // with a toast.
        await(() -> order.findViewById(R.id.tv_no_address).getVisibility() == View.VISIBLE);
        order.findViewById(R.id.tv_submit_order).performClick();
        assertEquals("请添加收货地址", ShadowToast.getTextOfLatestToast());

        // An address in a region the order screen refuses to deliver to.
        saveAddress("西藏自治区", "拉萨市", "城关区");
        // The no-address prompt opens the address manager, where the new address is the only row.
        order.findViewById(R.id.tv_no_address).performClick();
        AddressManagerActivity addresses = started();
        ListView list = addresses.findViewById(R.id.address_list);
        await(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(row(list, 0), 0, 0);
        returnResult(addresses, order);
        assertEquals("西藏自治区拉萨市城关区一号路1号", text(order, R.id.tv_receiver_address));
        // Choosing the address is enough to raise the not-delivered toast, before any submit.
        await(() -> "该地区暂不支持配送".equals(ShadowToast.getTextOfLatestToast()));
        // Cleared so the next assertion proves that the submit click raised the toast itself, not
        // the earlier selection.
        ShadowToast.reset();
        order.findViewById(R.id.tv_submit_order).performClick();
        assertEquals("该地区暂不支持配送", ShadowToast.getTextOfLatestToast());
        // No order reached the server.
        assertEquals(0, backend.store().orders.size());
    }

    @Test
    public void paymentStaysUnpaidUntilThePaymentServicePays() throws Exception {
        saveAddress("广东省", "广州市", "天河区");
        // An unpaid order of ￥266 (two ropes plus freight, no discounts), opened directly in the
        // payment screen.
        OrderEntity submitted = submit(1);
        PaymentActivity pay = build(PaymentActivity.class, new Intent().putExtra("orderEntity", submitted));
        assertEquals("￥266", text(pay, R.id.tv_pay_amount));
        // Registers an activity for the alipays scheme so the app finds the Alipay app installed.
        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new ActivityInfo();
        alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipay.activityInfo.name = "AlipayApp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), alipay);
        pay.findViewById(R.id.aliPay_btn).performClick();
        // Choosing Alipay stores it as the default payment method, saved as 1.
        assertEquals(1, SettingsPrefs.getDefaultPay());
        pay.findViewById(R.id.tv_pay).performClick();
        // The payment services have not paid, so the Alipay attempt ends in the failure toast.
        await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

        // WeChat is not on the device; WeChat's answer "paid" is checked with the server, which says unpaid
        pay.findViewById(R.id.wechat_btn).performClick();
        pay.findViewById(R.id.tv_pay).performClick();
        await(() -> "请先安装微信".equals(ShadowToast.getTextOfLatestToast()));
        // WeChat's success reply is not taken on its own: the screen checks with the server, which
        // still reports unpaid.
        weChatAnswers(BaseResp.ErrCode.ERR_OK);
        await(() -> {
            // Moves the main looper on a second per poll so that any work posted with a delay gets
            // to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return "支付失败".equals(ShadowToast.getTextOfLatestToast());
        });
        // Status 1 is unpaid, and it only becomes 2 once the payment services pay.
        assertEquals(1, backend.store().orders.get(0).Order_Status);

        // From here the server reports payment, so the same WeChat reply now completes the order.
        StandIn.paymentServicesPay(true);
        try {
            weChatAnswers(BaseResp.ErrCode.ERR_OK);
            await(pay::isFinishing);
            assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
            assertEquals(2, backend.store().orders.get(0).Order_Status);
        } finally {
            // Switched off in finally so the setting is reset even when an assertion above fails.
            StandIn.paymentServicesPay(false);
        }
    }

    private static View page(OrderListActivity orders, Class<?> tab) {
        // Finds the tab's fragment by class, and get() throws if no such fragment is attached,
        // which fails the test.
        return orders.getSupportFragmentManager().getFragments().stream().filter(tab::isInstance).findFirst().get().getView();
    }

    @Test
    public void ordersAreListedByStateAndCancelledFromTheirDetail() throws Exception {
        saveAddress("广东省", "广州市", "天河区");
        // Two identical orders, the second then moved to status 2 (paid), so the first two tabs
        // hold one order each.
        submit(1);
        submit(1);
        backend.store().orders.get(1).Order_Status = 2;
        // Opened on status 1, yet all three tab fragments are looked up, so each must already be
        // in the fragment manager.
        OrderListActivity orders = build(OrderListActivity.class, new Intent().putExtra("orderStatus", 1));
        ListView unpaid = page(orders, OrderPendingPayFragment.class).findViewById(R.id.listview);
        ListView toShip = page(orders, OrderPendingShipFragment.class).findViewById(R.id.listview);
        TextView shipped = page(orders, OrderShippedFragment.class).findViewById(R.id.loadingTv);
        await(() -> unpaid.getAdapter().getCount() == 1 && toShip.getAdapter().getCount() == 1);
        // The shipped tab has no order and shows its empty text.
        await(() -> "暂无已发货订单".equals(shipped.getText().toString()));
        // A paid order's row hides the pay button.
        assertEquals(View.GONE, row(toShip, 0).findViewById(R.id.rl_pay).getVisibility());

        row(unpaid, 0).findViewById(R.id.bg).performClick();
        OrderDetailActivity detail = started();
        // The detail shows the ￥266 due and its pay section, since the order is unpaid.
        assertEquals("￥266", text(detail, R.id.tv_actually_pay_value));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_padding_pay).getVisibility());
        // Cancelling asks for confirmation, which the dialog's positive button gives on the next
        // line.
        detail.findViewById(R.id.tv_order_cancel).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        await(detail::isFinishing);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        TextView unpaidState = page(orders, OrderPendingPayFragment.class).findViewById(R.id.loadingTv);
        // The list refreshes, so the unpaid tab is now empty as well.
        await(() -> "暂无待付款订单".equals(unpaidState.getText().toString()));
        // Cancelling returns the order's two ropes: two orders took four and the cancel put two
        // back, giving the same count as after a single order.
        assertEquals(48, backend.store().content("products").get(0).getAsJsonObject().get("Article_StockCount").getAsInt());
    }
}

/*
 * Tests the mall activity's three tabs and the screens they open, against the StandIn backend with
 * alice signed in by setUp. The package-visible text and row helpers are shared with the other
 * shopping tests. pageCalls replays a storefront bridge call, mall builds the activity on a tab,
 * addToCart fills the cart through CartPresenter, and order seeds store orders. The tests cover
 * the storefront bridge, product options, cart totals, deletion and checkout, a cart that fails to
 * load, the shop's My page badges and links, and the native home list.
 */
package com.talvidex.lenwave.shopping.activity;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.build;
import static com.talvidex.lenwave.StandIn.signIn;
import static com.talvidex.lenwave.StandIn.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.util.SettingsPrefs;
import com.talvidex.lenwave.shopping.entity.CartItemEntity;
import com.talvidex.lenwave.shopping.fragment.ShopMallFragment;
import com.talvidex.lenwave.shopping.presenter.CartPresenter;
import com.talvidex.lenwave.shopping.view.CartView;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** The mall and its storefront's bridge, a product, the cart, the shop's "My" (and the native home). */
@RunWith(RobolectricTestRunner.class)
public class MallMainActivityTest {

    static {
        System.setProperty("stub.content", "stubs/server/content.json");
    }

    @Rule
    public final StandIn backend = new StandIn();

    @Before
    public void setUp() throws Exception {
        backend.store().add("alice", "secret1");
        signIn("alice", "secret1");
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static View row(ListView list, int n) {
        // Asks the adapter for a freshly built view of row n, with no view to reuse, so a row can
        // be read even when it is not laid out on screen.
        return list.getAdapter().getView(n, null, list);
    }

    /** What the page's script does for JSBridge.call(api, method, data). */
    private static void pageCalls(Activity activity, String api, String method, String data) throws Exception {
        // Fetches the JavascriptInterface registered on the WebView under JSBridgeNative. It then
        // calls postMessage by reflection with JSON holding api, method and data.
        Object bridge = shadowOf((WebView) activity.findViewById(R.id.webview)).getJavascriptInterface("JSBridgeNative");
        bridge.getClass().getMethod("postMessage", String.class).invoke(bridge,
                new JSONObject().put("api", api).put("method", method).put("data", new JSONObject(data)).toString());
        // Idles the main looper so that whatever the bridge call posted runs before the caller
        // checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MallMainActivity mall(int tab) {
        // The tab index picks the child of tabControl. These tests use 0 for the storefront, 1 for
        // the cart and 2 for the My page.
        MallMainActivity mall = build(MallMainActivity.class, null);
        ((ViewGroup) mall.findViewById(R.id.tabControl)).getChildAt(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return mall;
    }

    private static void addToCart(int id, int count, String sku) throws Exception {
        // A one-element array lets the anonymous CartView set the flag, because locals captured by
        // the inner class and the lambda must be effectively final.
        final boolean[] added = new boolean[1];
        new CartPresenter(RuntimeEnvironment.getApplication(), new CartView() {
            @Override public void showItem(CartItemEntity item) { added[0] = true; }
            @Override public void showItemList(List<CartItemEntity> items) { }
            @Override public void showItemChecked(boolean checked, CartItemEntity item) { }
            @Override public void showInfo(String info) { }
            @Override public void showError(String error) { }
            @Override public void showFailure(String msg) { }
        }).addToCart(id, count, sku);
        await(() -> added[0]);
    }

    @Test
    public void mallShowsTheStorefrontWhoseScriptOpensProductsAndTheCouponCentre() throws Exception {
        MallMainActivity mall = mall(0);
        assertEquals(backend.baseUrl(), shadowOf((WebView) mall.findViewById(R.id.webview)).getLastLoadedUrl());
        // The storefront opens article 2, and its detail screen is expected to show a price of
        // 199.
        pageCalls(mall, "Article", "openArticleDetail", "{url: 'http://buy.fitness-app.example/article/2', id: 2}");
        MallGoodsDetailActivity goods = started();
        await(() -> "￥199".equals(text(goods, R.id.tv_goods_price)));
        pageCalls(mall, "Voucher", "openVoucherCenter", "{}");
        VoucherCenterActivity centre = started();
        await(() -> ((ListView) centre.findViewById(R.id.coupon_list)).getAdapter().getCount() == 2);
    }

    @Test
    public void productTakesItsOptionsIntoTheCartOrStraightToAnOrder() throws Exception {
        MallGoodsDetailActivity goods = build(MallGoodsDetailActivity.class,
                new Intent().putExtra("url", "http://buy.fitness-app.example/article/1").putExtra("id", 1));
        await(() -> goods.findViewById(R.id.rl_operation_bar).getVisibility() == View.VISIBLE);
        assertEquals("￥129", text(goods, R.id.tv_goods_price));
        goods.findViewById(R.id.tv_add_cart).performClick();
        // The add-cart tap opens an options popup. One increase takes the count to 2, the count
        // that buy-now and the cart show later.
        View options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        options.findViewById(R.id.tv_increase).performClick();
        options.findViewById(R.id.tv_ok).performClick();
        await(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));

        goods.findViewById(R.id.tv_buy_now).performClick();
        // Buy now starts the order screen with the options chosen in the popup, so the black
        // option and count 2 are carried into the goods list.
        Intent order = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CartItemEntity item = ((List<CartItemEntity>) order.getSerializableExtra("goods_list")).get(0);
        assertEquals("黑色 x2", item.Cart_SKU + " x" + item.Cart_Count);

        ListView cart = mall(1).findViewById(R.id.sm_lv_cart_list);
        await(() -> cart.getAdapter().getCount() == 1);
        assertEquals("x2", ((TextView) row(cart, 0).findViewById(R.id.tv_count)).getText().toString());
    }

    @Test
    public void cartTotalsTheSelectionDeletesLinesAndChecksOutOnlyASelection() throws Exception {
        addToCart(1, 2, "黑色");
        addToCart(2, 1, "标准版");
        MallMainActivity mall = mall(1);
        ListView cart = mall.findViewById(R.id.sm_lv_cart_list);
        await(() -> cart.getAdapter().getCount() == 2);
        mall.findViewById(R.id.tv_bill).performClick();
        // Nothing is selected yet, so checking out starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        row(cart, 0).findViewById(R.id.iv_select_img).performClick();
        // Selecting the first line, 2 at 129, totals 258. The button reads 2, which is the
        // quantity, since only one line is selected.
        assertEquals("￥258", text(mall, R.id.tv_total_price));
        assertEquals("结算(2)", text(mall, R.id.tv_bill));
        // the swipe menu's delete button of the second line
        ((ViewGroup) ((ViewGroup) row(cart, 1)).getChildAt(1)).getChildAt(0).performClick();
        await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, cart.getAdapter().getCount());
        mall.findViewById(R.id.tv_bill).performClick();
        OrderActivity order = started();
        // Checkout carries only the selected line, so the order also totals 258.
        await(() -> "￥258".equals(text(order, R.id.tv_goods_price)));

        ListView reloaded = mall(1).findViewById(R.id.sm_lv_cart_list);
        await(() -> reloaded.getAdapter().getCount() == 1);
    }

    @Test
    public void cartThatFailsToLoadShowsItsEmptyViewNotTheLoadingText() throws Exception {
        AuthSession.logout();
        MallMainActivity mall = mall(1);
        // Signed out, the cart load fails. The loading text is expected to be hidden and the empty
        // view shown instead.
        await(() -> mall.findViewById(R.id.tv_loading).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, mall.findViewById(R.id.ll_no_data).getVisibility());
    }

    private Store.Order order(int status) {
        Store.Order o = new Store.Order();
        o.owner = "alice";
        // Ids follow the store's current order count, so seeded orders get 1, 2, 3 and so on.
        o.Order_ID = backend.store().orders.size() + 1;
        o.Order_Status = status;
        o.Order_CreateTime = new Date();
        backend.store().orders.add(o);
        return o;
    }

    @Test
    public void shopsMyPageCountsOrdersAndBadgesShippedOnesUntilSeen() throws Exception {
        order(1);
        order(2);
        order(16);
        order(16);
        // Statuses 1 and 2 give one order each, and the two with status 16 are shipped. With 1
        // shipped already seen, the shipped badge shows 1.
        SettingsPrefs.setLastShippedCounts(1);
        MallMainActivity mall = mall(2);
        await(() -> mall.findViewById(R.id.tv_shipped_counts).getVisibility() == View.VISIBLE);
        assertEquals("1 1 1", text(mall, R.id.tv_padding_pay_counts) + " " + text(mall, R.id.tv_padding_ship_counts)
                + " " + text(mall, R.id.tv_shipped_counts));
        mall.findViewById(R.id.shipped_btn).performClick();
        // Opening shipped orders passes status 16, hides the badge and records 2 as the shipped
        // count now seen.
        assertEquals(16, shadowOf(mall).getNextStartedActivity().getIntExtra("orderStatus", 0));
        assertEquals(View.GONE, mall.findViewById(R.id.tv_shipped_counts).getVisibility());
        assertEquals(2, SettingsPrefs.getLastShippedCounts());

        mall.findViewById(R.id.rl_coupon).performClick();
        assertEquals(CouponActivity.class.getName(), shadowOf(mall).getNextStartedActivity().getComponent().getClassName());
        mall.findViewById(R.id.rl_customer_service).performClick();
        assertEquals("http://static.vendor.example/customer-service/help.html",
                shadowOf(mall).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void nativeHomeListsTheColumnsAdsAndProducts() throws Exception {
        MallMainActivity mall = mall(0);
        // The native home fragment is added by hand into R.id.fragment and committed at once, so
        // its list exists when it is looked up.
        mall.getSupportFragmentManager().beginTransaction().add(R.id.fragment, new ShopMallFragment()).commitNow();
        ListView goods = mall.findViewById(R.id.lv_goods_list);
        await(() -> goods.getAdapter().getCount() == 3);
        goods.performItemClick(row(goods, 1), 1, 0);
        // The tapped product's id travels in the id extra, the same extra the product screen is
        // built with in the product test.
        assertEquals(1, shadowOf(mall).getNextStartedActivity().getIntExtra("id", 0));
    }
}

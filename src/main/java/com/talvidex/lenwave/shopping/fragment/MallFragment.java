/*
 * Shows the mall home page in a WebView loaded through a JSBridge, under a title bar with no back
 * button. Pulling down from the top reloads that page and the shopping cart. The cart is fetched
 * through a CartPresenter, whose callback sets cartCount from a CartSummary total and stops the
 * refresh spinner. Event-bus subscribers then add or subtract the posted counts on add-to-cart,
 * order submission and deletion. Links with the iptapp: scheme are handed to an Intent instead of
 * being loaded in the page.
 */
package com.talvidex.lenwave.shopping.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.SportApplication;
import com.talvidex.lenwave.fragments.BaseWebViewFragment;
import com.talvidex.lenwave.services.ServerUrls;
import com.talvidex.lenwave.shopping.activity.ShoppingCartActivity;
import com.talvidex.lenwave.shopping.cart.CartSummary;
import com.talvidex.lenwave.shopping.entity.CartItemEntity;
import com.talvidex.lenwave.shopping.jsbridge.JSBridge;
import com.talvidex.lenwave.shopping.jsbridge.JSBridgeCallback;
import com.talvidex.lenwave.shopping.jsbridge.JSBridgeHandler;
import com.talvidex.lenwave.shopping.jsbridge.JSBridgeInteface;
import com.talvidex.lenwave.shopping.presenter.CartPresenter;
import com.talvidex.lenwave.shopping.view.CartView;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.ToastUtil;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.List;

import org.json.JSONObject;
import org.simple.eventbus.Subscriber;

public class MallFragment extends BaseWebViewFragment {

    private JSBridge jsBridge;

    private ProgressBar pb;

    private CartPresenter cartPresenter;

    /**
     * Starts at zero and is only replaced when a cart load returns at least one item, so an empty
     * or failed load keeps the previous value.
     */
    private int cartCount = 0;

    private WebView webView;

    private SwipyRefreshLayout swipyRefreshLayout;

    @Override
    protected void initViews(View view) {
        // Registered first so the tagged @Subscriber methods below can receive cart events for as
        // long as the fragment is registered.
        registerEventBus();
        webView = (WebView)view.findViewById(R.id.webview);
        pb = (ProgressBar) view.findViewById(R.id.progress_bar);
        swipyRefreshLayout = (SwipyRefreshLayout)view.findViewById(R.id.swipyRefreshLayout);
        swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Only a pull from the top reloads; the spinner is stopped later by showItemList
                // or showFailure in the cart callback, not here.
                if(direction == SwipyRefreshLayoutDirection.TOP){
                    loadHomePage();
                }
            }
        });
        initTitleBar(view.findViewById(R.id.bar));
        getTitleBar().hideBackButton();
        getTitleBar().setTitle(getString(R.string.mall_index));



        // The bridge must exist before loadHomePage runs, because loading the page goes through
        // jsBridge.loadHTML.
        initJsBridge(new BridgeWebClient(),webView);


        //WebView settings
        setupWebView(webView);

        //Load home page
        loadHomePage();

    }

    @Override
    protected void refreshData() {
        super.refreshData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mall;
    }

    /**
     * 商城初始化
     */
    private void loadHomePage(){
        // The page and the cart are requested together, so each pull-to-refresh also recounts the
        // cart.
        jsBridge.loadHTML(ServerUrls.getBuyUrl());
        loadCartData();
    }

    /**
     * 桥接的方法
     */
    protected void initJsBridge(Object clientInterface, WebView webView) {
        jsBridge = new JSBridge(getContext(), webView);
        // Messages posted from the page reach this handler but get no action and no callback
        // reply.
        jsBridge.init(clientInterface, new JSBridgeHandler() {

            @Override
            public void handler(JSONObject data, JSBridgeCallback callback) {

            }
        });
    }

    /**
     * webview 的设置
     */
    private void setupWebView(WebView webView){
        initJsBridge(new BridgeWebClient(),webView);
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // At 100 the bar is hidden; any lower value shows it again if hidden, so a later
                // navigation brings the bar back from 0.
                if (newProgress == 100) {
                    // 网页加载完成
                    pb.setVisibility(View.GONE);
                } else {
                    // 加载中
                    if (pb.getVisibility() == View.GONE){
                        pb.setVisibility(View.VISIBLE);
                    }
                    pb.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    class BridgeWebClient implements JSBridgeInteface {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // An iptapp: URL becomes an implicit Intent carrying only the URL as data, and
            // returning true keeps the WebView from loading it; if no activity matches,
            // startActivity throws ActivityNotFoundException.
            if(url.startsWith("iptapp:")){
                Intent intent = new Intent();
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return  true;
            }

            // Returning false lets the WebView load every other URL itself.
            return false;
        }
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        // The right title-bar action opens the cart screen.
        Intent intent = new Intent(getContext(), ShoppingCartActivity.class);
        startActivity(intent);
    }

    @Subscriber(tag = "add_cart")
    public void onAddCart(Integer count){
        // The posted Integer is unboxed, so a null payload would throw a NullPointerException
        // here.
        cartCount += count;
        refreshCartCount();
    }

    @Subscriber(tag = "submit_order_success")
    public void onUpdateCart(Integer count){
        // Items in a submitted order leave the cart, so their count is subtracted.
        cartCount -=count;
        refreshCartCount();
    }

    @Subscriber(tag = "delete_cart_success")
    public void onDeleteCart(Integer count){
        cartCount -=count;
        refreshCartCount();
    }

    /**
     * 加载购物车数据
     */
    private void loadCartData(){
        initCartPresenter();
        // Uses the same fixed arguments as the shop list screen; the result arrives in
        // showItemList or showFailure of the presenter built just before.
        cartPresenter.loadCart("", 1, 100);
    }

    /**
     * 创建购物车 presenter，回调中统计购物车的总件数
     */
    private void initCartPresenter(){
        // A new presenter replaces the previous one on every cart load.
        cartPresenter = new CartPresenter(getContext(), new CartView() {
            @Override
            public void showItemList(List<CartItemEntity> cartItems) {
                // Clearing the spinner in both the success and the failure callbacks ends a
                // pull-to-refresh either way.
                swipyRefreshLayout.setRefreshing(false);
                // Unlike the shop list screen, a null or empty list leaves cartCount unchanged,
                // and no refresh is made.
                if(cartItems != null && cartItems.size() > 0){
                    CartSummary cart = new CartSummary(cartItems);
                    // The load replaces the running total instead of adding to it, which undoes
                    // any drift from event deltas.
                    cartCount = cart.getTotalQuantity();
                    refreshCartCount();
                }
            }

            @Override
            public void showItemChecked(boolean b, CartItemEntity cartItem) {

            }

            @Override
            public void showItem(CartItemEntity cartItem) {

            }

            @Override
            public void showError(String message) {

            }

            @Override
            public void showFailure(String error) {
                swipyRefreshLayout.setRefreshing(false);
                // Only a non-empty error message is shown as a toast.
                if(!Validator.isEmpty(error)){
                    ToastUtil.showToast(error);
                }
            }

            @Override
            public void showInfo(String msg) {

            }
        });
    }

    private void refreshCartCount() {
        // 购物车件数暂不在标题栏显示
        int count = cartCount;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }
}

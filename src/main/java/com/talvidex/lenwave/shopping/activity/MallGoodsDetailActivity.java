/*
 * Shows one shop product as an H5 description page in a WebView, with a native bar for the price,
 * add-to-cart and buy-now. loadData gets the product id from intent extras or an incoming link,
 * asks GoodsPresenter for the goods, and loads the page through the JS bridge. The goods come back
 * through goodsHandler into showGoods, which fills in the price and can load the page URL. The
 * operation bar appears once goods with status 1 are loaded; this is checked both when the goods
 * arrive and when the page finishes. The buttons, the spec dialog and the page's own spec picker
 * all share the quantity and chosen spec fields.
 */
package com.talvidex.lenwave.shopping.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.shopping.entity.CartItemEntity;
import com.talvidex.lenwave.shopping.entity.GoodsEntity;
import com.talvidex.lenwave.shopping.jsbridge.JSBridgeCallback;
import com.talvidex.lenwave.shopping.jsbridge.JSBridgeInteface;
import com.talvidex.lenwave.shopping.popup.GoodsConfigPopup;
import com.talvidex.lenwave.shopping.presenter.CartPresenter;
import com.talvidex.lenwave.shopping.presenter.GoodsPresenter;
import com.talvidex.lenwave.shopping.view.CartView;
import com.talvidex.lenwave.shopping.view.GoodsView;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.ToastUtil;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 商品详细页面商城H5页面加载
 */
public class MallGoodsDetailActivity extends JsBridgeActivity {

    /**
     * Receives page events from the bridge; only page-finished does anything here.
     */
    private BridgeListener bridgeListener = new BridgeListener();
    /**
     * Drops trailing zeros, so 99.0 prints as "99" and 12.50 as "12.5".
     */
    private DecimalFormat priceFormat = new DecimalFormat("0.##");

    /**
     * Null when the launch had no "url" extra; showGoods then fills it from the goods.
     */
    private String productUrl;
    private WebView webView;
    private TextView priceText, addCartView, buyNowView;
    private RelativeLayout operationBar;

    /**
     * quantity starts at 1, so a button tap checks stock for one item before any spec is picked.
     */
    private int goodsId, quantity = 1;
    private GoodsEntity goods;

    /**
     * Stays empty until a spec is confirmed; while it is empty, the buttons open the spec dialog
     * instead of acting directly.
     */
    private String sku = "";
    /**
     * Built on first use and then reused, so it keeps the goods it was created with.
     */
    private GoodsConfigPopup skuDialog;
    private CartPresenter cartPresenter;
    private GoodsPresenter goodsPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_goods_detail);
        // Must be registered before any "showArticle" post can reach this screen; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        initViews();
        setupTitleBar();
        bindClickListeners();
        loadData();
    }

    @Override
    protected void loadData() {
        super.loadData();
        productUrl = getIntent().getStringExtra("url");
        goodsId = getIntent().getIntExtra("id", 0);

        // 处理外部启动
        Uri uri = getIntent().getData();
        // A link whose scheme starts with "iptapp" replaces the id extra with its "id" query
        // value.
        if (uri != null && uri.getScheme().startsWith("iptapp")) {
            String id = uri.getQueryParameter("id");
            if (Validator.isEmpty(id)) {
                // With no usable id, this returns before the presenters and bridge exist, so no
                // goods load and both buttons do nothing because goods stays null.
                return;
            }
            try {
                // Text that is not a number, such as "abc", throws here and stops loading the same
                // way.
                goodsId = Integer.valueOf(id);
            } catch (Exception e) {
                return;
            }
        }

        // Presenters must exist before loadGoods, because its view callback posts to goodsHandler.
        initPresenters();
        goodsPresenter.loadGoods(goodsId);

        // 设置H5页面
        initBridge(bridgeListener, webView);
        jsBridge.loadHTML(productUrl);
    }

    private void setupTitleBar() {
        initTitleBar(R.id.bar);
        getTitleBar().setTitle(getString(R.string.goods_detail));
    }

    @Override
    protected void initViews() {
        super.initViews();
        webView = (WebView) findView(R.id.webview);
        priceText = (TextView) findView(R.id.tv_goods_price);
        addCartView = (TextView) findView(R.id.tv_add_cart);
        buyNowView = (TextView) findView(R.id.tv_buy_now);
        operationBar = (RelativeLayout) findView(R.id.rl_operation_bar);
    }

    @Override
    protected WebView getWebView() {
        return webView;
    }

    /**
     * JS 消息桥监听器
     */
    class BridgeListener implements JSBridgeInteface {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every navigation itself.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The page can finish before or after the goods arrive; either path can reveal the
            // bar.
            updateOperationBar();
        }
    }

    private void bindClickListeners() {
        addCartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goods == null) return;
                // 判断库存
                if (!checkStock(quantity)) return;

                // 没有选择规格就弹出选择框
                if (Validator.isEmpty(sku)) {
                    // "add" is stored as the dialog's mode, so its confirm listener adds to the
                    // cart once the spec is chosen.
                    showSkuDialog("add");
                } else {
                    // 直接添加到购物车
                    cartPresenter.addToCart(goods.getArticle_ID(), quantity, sku);
                }
            }
        });

        buyNowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goods == null) return;
                // 判断库存
                if (!checkStock(quantity)) return;

                // 如果没有选择规格就弹出选择框
                if (Validator.isEmpty(sku)) {
                    // "buy" mode makes the dialog's confirm open the order page instead.
                    showSkuDialog("buy");
                } else {
                    // 直接进入订单页面
                    buyNow(quantity, sku);
                }
            }
        });
    }

    /**
     * A post under this tag opens the dialog in "select_config" mode, and the choice is sent back
     * to the page rather than acted on here.
     */
    @Subscriber(tag = "showArticle")
    public void showArticle(Object obj) {
        showSkuDialog("select_config");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void showGoods(GoodsEntity goods) {
        this.goods = goods;
        // A link carries only the id, so the page is the one the goods name.
        if (productUrl == null) {
            productUrl = goods.getArticle_Url();
            jsBridge.loadHTML(productUrl);
        }
        // Shows the special price, e.g. 12.50 as "￥12.5".
        priceText.setText("￥" + priceFormat.format(goods.getArticle_SpecialPrice()));
        updateOperationBar();
    }

    private void initPresenters() {
        cartPresenter = new CartPresenter(this, new CartView() {

            @Override
            public void showItem(CartItemEntity cartItemEntity) {
                // 发送加入购物车事件
                EventBus.getDefault().post(quantity, "add_cart");
                ToastUtil.showToast(getString(R.string.add_cart_success));
            }

            @Override
            public void showItemList(List<CartItemEntity> cartItemEntityList) { }

            @Override
            public void showItemChecked(boolean isChecked, CartItemEntity cartItemEntity) { }

            @Override
            public void showInfo(String info) {}

            @Override
            public void showError(String error) {}

            @Override
            public void showFailure(String msg) {}
        });

        goodsPresenter = new GoodsPresenter(this, new GoodsView() {
            @Override
            public void showGoods(GoodsEntity goods) {
                // Sends the goods to goodsHandler with what 0, so showGoods runs on the handler's
                // thread no matter which thread the presenter calls back on.
                goodsHandler.obtainMessage(0, goods).sendToTarget();
            }

            @Override
            public void showError(String error) {}
        });
    }

    /**
     * The parameter is a mode string ("add", "buy" or "select_config"); the dialog stores it and
     * its confirm listener branches on it.
     */
    private void showSkuDialog(String sku) {
        if (skuDialog == null) {
            skuDialog = new GoodsConfigPopup(this, goods);
            skuDialog.setListener(new GoodsConfigPopup.OnConfirmListener() {
                @Override
                public void onConfirm(final int count, final String sku) {
                    // Stock is checked again with the dialog's count; e.g. stock 3 with count 4
                    // shows the shortage toast and nothing is kept.
                    if (!checkStock(count)) return;

                    // The choice is saved before acting, so later button taps skip the dialog and
                    // reuse it.
                    quantity = count;
                    MallGoodsDetailActivity.this.sku = sku;

                    if (skuDialog.getSku().equals("add")) {
                        cartPresenter.addToCart(goods.getArticle_ID(), count, sku);
                    } else if (skuDialog.getSku().equals("buy")) {
                        buyNow(count, sku);
                    } else if (skuDialog.getSku().equals("select_config")) {
                        // The choice is sent to the page's "skuHandler" as {"count": n, "sku": s}.
                        JSONObject object = new JSONObject();
                        try {
                            object.put("count", count);
                            object.put("sku", sku);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jsBridge.send("skuHandler", object, new JSBridgeCallback() {
                            @Override
                            public void callBack(JSONObject data) {
                                try {
                                    // The reply holds its payload as a JSON string under "data";
                                    // the choice is kept only when "result" is "ok".
                                    JSONObject config = new JSONObject(data.getString("data"));
                                    if (config.getString("result").equals("ok")) {
                                        quantity = count;
                                        MallGoodsDetailActivity.this.sku = sku;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            });
        }
        // The mode is set on every call because one dialog instance serves all three flows.
        skuDialog.setSku(sku);
        skuDialog.show(Gravity.CENTER, 0, 0);
    }

    // 立即购买
    private void buyNow(int quantity, String sku) {
        // Wraps the single choice in a one-item list, the shape OrderActivity reads from
        // "goods_list".
        CartItemEntity buyEntity = new CartItemEntity();
        buyEntity.parseGoodsEntity(goods, quantity, sku);
        List<CartItemEntity> goods_list = new ArrayList<CartItemEntity>();
        goods_list.add(buyEntity);
        Intent intent = new Intent(this, OrderActivity.class);
        intent.putExtra("goods_list", (Serializable) goods_list);
        startActivity(intent);
    }

    private void updateOperationBar() {
        // Once shown, the bar stays visible; a status other than 1 never reveals it.
        if (operationBar.getVisibility() == View.VISIBLE) return;
        if (goods != null && goods.getArticle_Status() == 1) {
            operationBar.setVisibility(View.VISIBLE);
        }
    }

    private boolean checkStock(int quantity) {
        // Null goods also count as out of stock and show the toast.
        if (goods != null && goods.getArticle_StockCount() >= quantity) {
            return true;
        }

        ToastUtil.showToast(R.string.insufficient_stock);
        return false;
    }

    /**
     * goods data handler
     */
    Handler goodsHandler = new Handler() {
        // The handler is created along with the activity and is bound to the Looper of that
        // thread, so showGoods can touch views.
        @Override
        public void handleMessage(Message message) {
            if (message.what == 0) {
                showGoods((GoodsEntity) message.obj);
            }
        }
    };
}

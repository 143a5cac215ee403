/*
 * Shows the mall home as a native paged list. ShopHomePresenter loads one page of columns, and
 * each column is flattened into GoodsEntity rows: its advertisements first, marked with Article_ID
 * 0, then its articles. showGoods replaces the adapter contents on page 1 and appends on later
 * pages. After every successful home load the cart is fetched, and cartCount drives the badge on
 * the title bar's cart icon. Event-bus subscribers adjust that count, and tapping a row opens
 * either the advertisement link or the goods detail screen.
 */
package com.talvidex.lenwave.shopping.fragment;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.fragments.BaseFragment;
import com.talvidex.lenwave.shopping.adapter.GoodsAdapter;
import com.talvidex.lenwave.shopping.activity.MallGoodsDetailActivity;
import com.talvidex.lenwave.shopping.activity.ShoppingCartActivity;
import com.talvidex.lenwave.shopping.cart.CartSummary;
import com.talvidex.lenwave.shopping.entity.AdvertiseEntity;
import com.talvidex.lenwave.shopping.entity.CartItemEntity;
import com.talvidex.lenwave.shopping.entity.ColumnEntity;
import com.talvidex.lenwave.shopping.entity.GoodsEntity;
import com.talvidex.lenwave.shopping.entity.ShopHomeEntity;
import com.talvidex.lenwave.shopping.presenter.CartPresenter;
import com.talvidex.lenwave.shopping.presenter.ShopHomePresenter;
import com.talvidex.lenwave.shopping.view.CartView;
import com.talvidex.lenwave.shopping.view.ShopHomeView;
import com.talvidex.lenwave.utils.LinkOpener;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.ToastUtil;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;

public class ShopMallFragment extends BaseFragment {

    /**
     * Created in setupGoodsList with the screen width; the click handler reads rows back from it
     * by position.
     */
    private GoodsAdapter goodsAdapter;

    private ShopHomePresenter homePresenter;

    private SwipyRefreshLayout refreshLayout;

    private ListView goodsList;

    private CartPresenter cartPresenter;

    // 商品分页
    private int pageNum = 1;

    //商品数量
    private int cartCount = 0;

    @Override
    protected void initViews(View contentView) {
        // Registered first so the tagged @Subscriber methods can receive cart events.
        registerEventBus();
        bindViews(contentView);
        setupToolbar(contentView);
        setupGoodsList();
        initPresenters();

        // 商城初始拉数据
        resetPageNum();
        loadHomeData();
    }

    /**
     * 视图资源
     */
    private void bindViews(View contentView) {
        refreshLayout = (SwipyRefreshLayout)contentView.findViewById(R.id.swipyRefreshLayout);
        goodsList = (ListView)contentView.findViewById(R.id.lv_goods_list);

        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Only a top pull reloads, and it restarts from page 1.
                if(direction == SwipyRefreshLayoutDirection.TOP){
                    resetPageNum();
                    loadHomeData();
                }
            }
        });
    }

    /**
     * ToolBar
     */
    private void setupToolbar(View contentView) {
        initTitleBar(contentView.findViewById(R.id.bar));
        getTitleBar().hideBackButton();
        getTitleBar().setTitle(getString(R.string.mall_index));
        // The right icon opens the cart via onRightClick, and updateCartBadge draws the count on
        // it.
        getTitleBar().setRightIcon(R.mipmap.icon_mall_cart);     //购物车
    }

    /**
     * 商品列表展示
     */
    private void setupGoodsList(){

        // The display width in pixels is passed to the adapter.
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        this.goodsAdapter = new GoodsAdapter(getActivity(),width);
        this.goodsList.setAdapter(goodsAdapter);
        this.goodsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                GoodsEntity entity = goodsAdapter.getItems().get(position);
                // Article_ID 0 marks the rows built from advertisements in showHome, which open
                // through LinkOpener instead of the detail screen.
                if (entity.getArticle_ID() == 0){
                    // 如果是运营方的广告
                    LinkOpener.openLink(getActivity(), entity.Article_Url);
                } else {
                    Intent intent = new Intent(getActivity(),MallGoodsDetailActivity.class);
                    // The detail screen receives the goods URL and id as the "url" and "id"
                    // extras.
                    intent.putExtra("url",entity.Article_Url);
                    intent.putExtra("id",entity.getArticle_ID());
                    startActivity(intent);
                }

            }
        });
    }

    @Override
    protected void refreshData() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shop_mall;
    }

    /***
     * 加载商城的数据
     */
    private void loadHomeData(){

        // The page number is read at call time, so a reset or step back must come before this
        // call.
        homePresenter.loadPage(pageNum);
    }

    /**
     * 重置页面数据（初始）
     */
    public synchronized void resetPageNum(){
        // Page 1 makes the next non-empty result replace the adapter contents.
        pageNum = 1;
    }

    /**
     * 上一页
     */
    public synchronized void previousPage(){
        // It never drops below 1: page 3 becomes 2, while page 1 stays 1.
        if(pageNum > 1) {
            pageNum--;
        }
    }

    private void initPresenters() {
        homePresenter = new ShopHomePresenter(getActivity(), new ShopHomeView() {
            @Override
            public void showHome(ShopHomeEntity shopHome) {
                // Each load builds a fresh list, so rows never carry over between pages.
                List<GoodsEntity> list = new ArrayList<GoodsEntity>();
                refreshLayout.setRefreshing(false);
                List<ColumnEntity> column = shopHome.getColumn();

                //商品栏目分类
                if(column != null && column.size()>0){
                    //栏目分类
                    for(int i = 0 ; i< column.size(); i++){
                        ColumnEntity columnEntity = column.get(i);
                        //广告
                        List<AdvertiseEntity> advertise = columnEntity.advertisement;

                        if(advertise != null && advertise.size() >0 ){
                            for(int j = 0;j<advertise.size();j++){
                                //bean 设置
                                AdvertiseEntity advert = advertise.get(j);
                                GoodsEntity goodsEntity = new GoodsEntity();
                                // The zero id is what the click handler checks to treat the row as
                                // an advertisement.
                                goodsEntity.setArticle_ID(0);
                                goodsEntity.setArticle_Title(advert.getTitle());
                                goodsEntity.setArticle_Url(advert.getRedirectUrl());
                                goodsEntity.setArticle_Poster_Url(advert.getImageUrl());
                                list.add(goodsEntity);
                            }
                        }
                        //列表（商品）
                        List<GoodsEntity> articlese = columnEntity.getArticles();

                        if(articlese != null && articlese.size() >0 ){
                            list.addAll(articlese);
                        }
                    }
                }
                // Shown before the cart request, so the list appears without waiting for the cart.
                showGoods(list);
                // Each successful home load, including a pull-to-refresh, also refreshes the cart
                // badge.
                loadCartData();
            }

            @Override
            public void showError(String error) {
                refreshLayout.setRefreshing(false);
                if(!Validator.isEmpty(error)){
                    ToastUtil.showToast(error);
                }
                // On error the page number steps back one, not below 1.
                previousPage();
            }
        });

        // One presenter is built here and reused for every cart load.
        cartPresenter = new CartPresenter(getContext(), new CartView() {
            @Override
            public void showItemList(List<CartItemEntity> cartItems) {
                refreshLayout.setRefreshing(false);
                // A null or empty cart resets cartCount to zero.
                if(cartItems != null && cartItems.size() > 0){
                    CartSummary cart = new CartSummary(cartItems);
                    // A load replaces the running total, which undoes any drift from event deltas.
                    cartCount = cart.getTotalQuantity();
                } else {
                    cartCount = 0;
                }
                updateCartBadge();
            }

            @Override
            public void showItemChecked(boolean result, CartItemEntity cartItem) {

            }

            @Override
            public void showItem(CartItemEntity cartItem) {

            }

            @Override
            public void showError(String message) {

            }

            @Override
            public void showFailure(String error) {
                // Clears the spinner when the cart load fails, since showHome does not wait for
                // the cart.
                refreshLayout.setRefreshing(false);
                if(!Validator.isEmpty(error)){
                    ToastUtil.showToast(error);
                }
            }

            @Override
            public void showInfo(String msg) {

            }
        });


    }

    /**
     * 商品栏目分类（商品列表）
     */
    private void showGoods(List<GoodsEntity> list) {
        // An empty or null list leaves the adapter untouched, so an empty page 1 keeps the rows
        // already shown.
        if (list == null || list.size() == 0) {

            return;
        }

        if (pageNum == 1) {
            goodsAdapter.replace(list);
        } else {
            // Pages after the first are added below the existing rows.
            goodsAdapter.append(list);
        }
    }

    /**
     * 这里的商品是购物车里面的商品
     */
    private void loadCartData(){
        // Requests the cart with fixed arguments; the result goes to the CartView callbacks built
        // in initPresenters.
        cartPresenter.loadCart("", 1, 100);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        Intent intent = new Intent(getContext(), ShoppingCartActivity.class);
        startActivity(intent);
    }

    @Subscriber(tag = "add_cart")
    public void onAddCart(Integer count){
        // The posted Integer is unboxed, so a null payload would throw a NullPointerException.
        cartCount += count;
        updateCartBadge();
    }

    @Subscriber(tag = "submit_order_success")
    public void onUpdateCart(Integer count){
        // Items in a submitted order leave the cart, so their count is subtracted.
        cartCount -=count;
        updateCartBadge();
    }

    @Subscriber(tag = "delete_cart_success")
    public void onDeleteCart(Integer count){
        cartCount -=count;
        updateCartBadge();
    }

    /**
     * 购物车
     */
    private void updateCartBadge() {

        // Only a positive count is shown; zero or a negative value after subtraction hides the
        // badge.
        if(cartCount > 0){
            getTitleBar().showBadge(cartCount);
        }else{
            getTitleBar().hideBadge();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }
}

/*
 * Shows the shopping cart as a swipe-to-delete list with a bottom bar for selection, totals and
 * checkout. CartPresenter loads the cart and deletes items. Its callbacks post messages to
 * handler, which applies each change on the main thread through showCartItems or removeCartItem.
 * clearItems builds a CartSummary over the adapter's item list, and updateBottomBar reads from it
 * the selected price, quantity and item count. EventBus events for an added item or a submitted
 * order reload the whole cart. Checkout passes the selected items to OrderActivity.
 */
package com.talvidex.lenwave.shopping.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.BaseActivity;
import com.talvidex.lenwave.core.util.DensityUtils;
import com.talvidex.lenwave.shopping.adapter.CartAdapter;
import com.talvidex.lenwave.shopping.cart.CartSummary;
import com.talvidex.lenwave.shopping.entity.CartItemEntity;
import com.talvidex.lenwave.shopping.presenter.CartPresenter;
import com.talvidex.lenwave.shopping.view.CartView;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.ToastUtil;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class ShoppingCartActivity extends BaseActivity {
    private SwipeMenuListView cartList;
    private LinearLayout selectAllLayout;
    private ImageView selectAllIcon;
    private TextView totalPriceText;
    private TextView billText;
    private TextView loadingText;
    private LinearLayout emptyLayout;
    private TextView goMallText;
    private RelativeLayout operationBar;

    private CartAdapter cartAdapter;
    private CartPresenter cartPresenter;
    private CartSummary cartSummary;
    private DecimalFormat priceFormat = new DecimalFormat("0.##");
    private int pageSize = 100;
    /**
     * The whole cart is requested as one page of up to 100 items, and pageIndex stays 1 throughout
     * this class.
     */
    private int pageIndex = 1;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_shopping_cart);

        initViews();
        EventBus.getDefault().register(this);
        setupToolbar();
        // The adapter must exist before loadData, which clears its items through clearItems.
        initListView();
        initPresenter();
        bindClickListeners();
        loadData();
    }

    @Override protected void loadData() {
        super.loadData();
        loadingText.setVisibility(View.VISIBLE);
        cartList.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        // Drops the old items and resets the bottom bar before the new request, so every reload
        // starts from an empty cart.
        clearItems();
        // The response arrives through the CartView callbacks built in initPresenter.
        cartPresenter.loadCart("", pageIndex, pageSize);
    }

    @Override protected void initViews() {
        super.initViews();
        cartList = (SwipeMenuListView) findViewById(R.id.sm_lv_cart_list);
        selectAllLayout = (LinearLayout) findViewById(R.id.ll_select_all);
        selectAllIcon = (ImageView) findViewById(R.id.iv_select_img);
        totalPriceText = (TextView) findViewById(R.id.tv_total_price);
        billText = (TextView) findViewById(R.id.tv_bill);
        loadingText = (TextView) findViewById(R.id.tv_loading);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_no_data);
        goMallText = (TextView) findViewById(R.id.tv_go_mall);
        operationBar = (RelativeLayout) findViewById(R.id.rl_operation_bar);
    }

    private void setupToolbar() {
        initToolbar(R.id.bar);
        getToolbarHelper().setTitle(getString(R.string.mall_cart));
    }

    @Subscriber(tag = "add_cart")
    public void onAddCart(Integer count) {
        // Any added item reloads the full cart; the posted count is not used.
        loadData();
    }

    @Subscriber(tag = "submit_order_success")
    public void onUpdateCart(Integer unused) {
        // A submitted order reloads the cart so the items it removed are no longer listed.
        loadData();
    }

    private void clearItems() {
        cartAdapter.getItems().clear();
        // The only place a CartSummary is created, so clearItems must run before anything reads
        // cartSummary; the next line already reads it.
        cartSummary = new CartSummary(cartAdapter.getItems());
        updateBottomBar();
    }

    private void refreshEmptyState() {
        cartAdapter.notifyDataSetChanged();
        // Only an emptied list switches to the empty layout; a non-empty list is just redrawn.
        if (cartAdapter.getItems().size() == 0) {
            updateBottomBar();
            loadingText.setVisibility(View.GONE);
            cartList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateBottomBar() {
        totalPriceText.setText("￥" + priceFormat.format(cartSummary.getSelectedPrice()));
        billText.setText(getString(R.string.bill) + "(" + cartSummary.getSelectedQuantity() + ")");
        // Ticked only when every item is selected; on an empty list 0 == 0 would tick it, so the
        // block below unticks it and hides the bar.
        selectAllIcon.setImageResource(cartSummary.getSelectedItemCount() == cartAdapter.getItems().size()
                ? R.mipmap.ico_selected_bg : R.mipmap.ico_unselected_bg);
        operationBar.setVisibility(View.VISIBLE);
        if (cartAdapter.getItems().size() == 0) {
            selectAllIcon.setImageResource(R.mipmap.ico_unselected_bg);
            operationBar.setVisibility(View.GONE);
        }
    }

    private void initPresenter() {
        cartPresenter = new CartPresenter(this, new CartView() {
            @Override public void showItemChecked(boolean isDelete, CartItemEntity item) {
                if (isDelete) {
                    // Only deletions are forwarded; the item travels as message 1 so the removal
                    // runs on the main thread.
                    handler.obtainMessage(1, item).sendToTarget();
                }
            }

            @Override public void showInfo(String deleteErrorMessage) {
                ToastUtil.showToast(deleteErrorMessage);
            }

            @Override public void showItemList(List<CartItemEntity> cartItems) {
                handler.obtainMessage(0, cartItems).sendToTarget();
            }

            @Override public void showFailure(String message) {
                if (!Validator.isEmpty(message)) {
                    ToastUtil.showToast(message);
                }
                // A failure still posts message 0 with a null list, which showCartItems treats as
                // an empty cart and answers with the empty layout.
                handler.obtainMessage(0, null).sendToTarget();
            }

            @Override public void showError(String message) {
            }

            @Override public void showItem(CartItemEntity item) {
            }
        });
    }

    private void initListView() {
        cartAdapter = new CartAdapter(this, new CartAdapter.CartItemListener() {
            @Override public void onSelectChanged(int position, boolean selected) {
                // The flag is written straight into the adapter's item; updateBottomBar then
                // redraws the totals from cartSummary.
                cartAdapter.getItems().get(position).isSelected = selected;
                updateBottomBar();
                cartAdapter.notifyDataSetChanged();
            }
        });

        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        ShoppingCartActivity.this.getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(DensityUtils.dpToPx(ShoppingCartActivity.this, 80f));
                deleteItem.setIcon(R.drawable.__picker_delete);
                // The swipe menu holds this single delete button, 80 dp wide.
                menu.addMenuItem(deleteItem);
            }
        };

        cartList.setAdapter(cartAdapter);
        cartList.setMenuCreator(creator);
        cartList.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        cartList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override public boolean onMenuItemClick(int index, SwipeMenu menu, int itemPosition) {
                // Here index is the list row and itemPosition the button within the swipe menu;
                // with only the delete button, 0 always means delete.
                if (itemPosition == 0) {
                    CartItemEntity item = cartAdapter.getItems().get(index);
                    cartPresenter.deleteCartItem(item);
                }

                return false;
            }
        });
        cartList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View itemView, int position, long id) {
                CartItemEntity ci = cartAdapter.getItems().get(position);
                Intent cartIntent = new Intent(ShoppingCartActivity.this, MallGoodsDetailActivity.class);
                cartIntent.putExtra("url", ci.getCart_ArticleUrl());
                cartIntent.putExtra("id", ci.getCart_ArticleID());
                ShoppingCartActivity.this.startActivity(cartIntent);
            }
        });
    }

    private void removeCartItem(CartItemEntity item) {
        if (item != null) {
            cartAdapter.getItems().remove(item);
            ToastUtil.showToast(getString(R.string.delete_success));
            refreshEmptyState();
            // refreshEmptyState updates the bar only when the list becomes empty, so this call
            // covers the case where items remain.
            updateBottomBar();
            // delete_cart_success carries the removed item's Cart_Count to other subscribers.
            EventBus.getDefault().post(item.Cart_Count, "delete_cart_success");
        }
    }

    private void showCartItems(List<CartItemEntity> cartItems) {
        loadingText.setVisibility(View.GONE);
        // Contents are replaced in place instead of swapping in a new list, since clearItems built
        // cartSummary over this list object.
        if (cartItems != null && cartItems.size() > 0) {
            cartList.setVisibility(View.VISIBLE);
            operationBar.setVisibility(View.VISIBLE);
            cartAdapter.getItems().clear();
            cartAdapter.getItems().addAll(cartItems);
            cartAdapter.notifyDataSetChanged();
        } else {
            cartList.setVisibility(View.GONE);
            operationBar.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindClickListeners() {
        selectAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Does nothing on an empty cart.
                if (cartAdapter.getItems().size() == 0) {
                    return;
                }

                // Toggles: when every item is selected all are cleared, otherwise, e.g. 2 of 3
                // selected, all become selected.
                if (cartSummary.getSelectedItemCount() == cartAdapter.getItems().size()) {
                    selectAllIcon.setImageResource(R.mipmap.ico_unselected_bg);
                    cartSummary.setAllSelected(false);
                } else {
                    selectAllIcon.setImageResource(R.mipmap.ico_selected_bg);
                    cartSummary.setAllSelected(true);
                }
                updateBottomBar();
                cartAdapter.notifyDataSetChanged();
            }
        });

        billText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Checkout needs at least one selected item; only the selected items go to
                // OrderActivity as goods_list, which must be a Serializable list for the cast.
                if (cartSummary.getSelectedItemCount() == 0) {
                    return;
                }

                Intent intent = new Intent(ShoppingCartActivity.this, OrderActivity.class);
                intent.putExtra("goods_list", (Serializable) cartSummary.getSelectedItems());
                startActivity(intent);
            }
        });

        goMallText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Leaves the cart the same way the back button would.
                ShoppingCartActivity.this.onBackPressed();
            }
        });
    }

    /**
     * Created on the main thread; message 0 carries a loaded list, or null after a failure, and
     * message 1 a deleted item.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    List<CartItemEntity> cartItems = (List<CartItemEntity>) msg.obj;
                    showCartItems(cartItems);
                    break;
                }
                case 1: {
                    CartItemEntity item = (CartItemEntity) msg.obj;
                    removeCartItem(item);
                    break;
                }
            }
        }
    };

    @Override protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so no events reach this activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}

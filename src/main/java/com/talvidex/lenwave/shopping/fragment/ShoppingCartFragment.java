/*
 * Shows the shopping cart: cart items are loaded through CartPresenter, listed in a list whose
 * rows swipe left to reveal a delete button, and a footer shows the selected total price, bill
 * count and a select-all icon taken from CartSummary. Presenter callbacks post messages to
 * handler, so list replacement and item removal run on the thread that created the fragment.
 * initViews fixes the setup order, and loadCart rebuilds cartSummary over the adapter's own item
 * list, so selection flags set on adapter items are read straight back by the summary. EventBus
 * events for added items, submitted orders and payments each trigger a full reload.
 */
package com.talvidex.lenwave.shopping.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.util.DensityUtils;
import com.talvidex.lenwave.fragments.BaseFragment;
import com.talvidex.lenwave.shopping.adapter.CartAdapter;
import com.talvidex.lenwave.shopping.activity.MallGoodsDetailActivity;
import com.talvidex.lenwave.shopping.activity.MallMainActivity;
import com.talvidex.lenwave.shopping.activity.OrderActivity;
import com.talvidex.lenwave.shopping.cart.CartSummary;
import com.talvidex.lenwave.shopping.entity.CartItemEntity;
import com.talvidex.lenwave.shopping.presenter.CartPresenter;
import com.talvidex.lenwave.shopping.view.CartView;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.ToastUtil;

import org.simple.eventbus.Subscriber;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;

public class ShoppingCartFragment extends BaseFragment {

	// Loading
	private TextView loadingText;
	private LinearLayout noDataLayout;

	private SwipeMenuListView cartListView;
	private LinearLayout selectAllLayout;
	private ImageView selectAllIcon;
	private TextView totalPriceText;
	private TextView billText;
	private RelativeLayout operationBar;

	private CartPresenter cartPresenter;

	private CartAdapter cartAdapter;

	private CartSummary cartSummary;

	private TextView goMallText;

	
	/**
	 * Only page 1 is ever requested, so one request returns at most 100 items and no later pages
	 * are fetched.
	 */
	private int pageSize = 100;
	
	private int pageNum = 1;
	
	/**
	 * The pattern drops trailing zeros and keeps at most two decimals: 12.50 shows as "12.5",
	 * 12.00 as "12" and 3.456 as "3.46".
	 */
	private DecimalFormat priceFormat = new DecimalFormat("0.##");

	/**
	 * Message 0 carries a loaded list, or null after a failure, to showCartItems; message 1
	 * carries an item the presenter reports as deleted to removeItem.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				showCartItems((List) msg.obj);
				break;

			case 1:
				removeItem((CartItemEntity) msg.obj);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void initViews(View view) {
		// Order matters: initAdapter needs cartListView from bindViews, and loadCart needs the
		// adapter, the text views and cartPresenter to exist already.
		bindViews(view);
		registerEventBus();
		setupToolbar(view);
		initAdapter();
		initPresenter();
		setClickListeners();
		loadCart();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_shopping_cart;
	}

	@Override
	protected void refreshData() {

	}
	
	private void bindViews(View view) {
		cartListView = view.findViewById(R.id.sm_lv_cart_list);
		selectAllLayout = view.findViewById(R.id.ll_select_all);
		selectAllIcon = view.findViewById(R.id.iv_select_img);
		totalPriceText = view.findViewById(R.id.tv_total_price);
		billText = view.findViewById(R.id.tv_bill);
		loadingText = view.findViewById(R.id.tv_loading);
		noDataLayout = view.findViewById(R.id.ll_no_data);
		goMallText = view.findViewById(R.id.tv_go_mall);
		operationBar = view.findViewById(R.id.rl_operation_bar);
	}
	
	private void setupToolbar(View view) {
		View toolbar = view.findViewById(R.id.bar);
		initToolbar(toolbar);
		getTitleBar().setTitle(getString(R.string.mall_cart));
		getTitleBar().show();
	}
	
	private void loadCart(){
		loadingText.setVisibility(View.VISIBLE);
		cartListView.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
		
		// Clearing the old items and rebuilding the summary first keeps stale rows and totals off
		// screen while the request runs.
		resetCart();
		
		cartPresenter.loadCart("", pageNum, pageSize);
	}

	private void initPresenter() {
		cartPresenter = new CartPresenter(getContext(), new CartView() {

			@Override
			public void showItemChecked(boolean checked, CartItemEntity item) {
				// Only a true result removes the row; a false one leaves the list as it is.
				if (checked) {
					handler.obtainMessage(1, item).sendToTarget();
				}
			}

			@Override
			public void showInfo(String msg) {
				ToastUtil.showToast(msg);
			}

			@Override
			public void showItemList(List<CartItemEntity> results) {
				handler.obtainMessage(0, results).sendToTarget();
			}

			@Override
			public void showItem(CartItemEntity result) {
			}

			@Override
			public void showError(String msg) {

			}

			@Override
			public void showFailure(String msg) {
				if (!Validator.isEmpty(msg)) {
					ToastUtil.showToast(msg);
				}
				// Posting null sends showCartItems down its empty branch, so a failed load still
				// hides the loading text and shows the no-data layout.
				handler.obtainMessage(0, null).sendToTarget();
			}

		});
	}

	private void initAdapter() {
		cartAdapter = new CartAdapter(getContext(), new CartAdapter.CartItemListener() {

			@Override
			public void onSelectChanged(int position, boolean isSelected) {
				// The flag is written onto the shared entity, which cartSummary reads from the
				// same list, so updateSummary sees the change at once.
				cartAdapter.getItems().get(position).isSelected = isSelected;
				updateSummary();
				cartAdapter.notifyDataSetChanged();
			}
		});

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(com.baoyz.swipemenulistview.SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getActivity().getApplicationContext());

				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(
						DensityUtils.dip2px(getContext(), 80));
				// set a icon
				deleteItem.setIcon(R.drawable.__picker_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};

		cartListView.setAdapter(cartAdapter);
		cartListView.setMenuCreator(creator);
		cartListView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);

		// listen for swipe menu item clicks
		cartListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, com.baoyz.swipemenulistview.SwipeMenu menu, int index) {
				// Index 0 is the only menu item, the delete button. The row is not removed here;
				// it disappears only when the presenter answers through showItemChecked(true,
				// item).
				switch (index) {
				case 0:
					// delete
					CartItemEntity item = cartAdapter.getItems().get(position);
					cartPresenter.deleteCartItem(item);
					break;
				}
				return false;
			}
		});
		
		cartListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The detail screen receives the item's article URL and ID as the "url" and "id"
				// extras.
				CartItemEntity item = cartAdapter.getItems().get(position);
				Intent intent = new Intent(getContext(), MallGoodsDetailActivity.class);
				intent.putExtra("url", item.getCart_ArticleUrl());
				intent.putExtra("id", item.getCart_ArticleID());
				startActivity(intent);
			}
		});

	}

	

	private void removeItem(CartItemEntity item) {
		if (item != null) {
			// The item is removed by object from the adapter's list; refreshEmptyState then
			// redraws the list before updateSummary recounts the totals.
			cartAdapter.getItems().remove(item);
			ToastUtil.showToast(getString(R.string.delete_success));
			refreshEmptyState();
			updateSummary();
		}
	}

	private void showCartItems(List<CartItemEntity> results) {
		loadingText.setVisibility(View.GONE);
		// The no-data layout is not hidden in this branch because loadCart already hid it before
		// the request.
		if (results != null && results.size() > 0) {
			cartListView.setVisibility(View.VISIBLE);
			operationBar.setVisibility(View.VISIBLE);
			cartAdapter.getItems().clear();
			cartAdapter.getItems().addAll(results);
			cartAdapter.notifyDataSetChanged();
		} else {
			cartListView.setVisibility(View.GONE);
			operationBar.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
		}

	}

	private void refreshEmptyState() {
		cartAdapter.notifyDataSetChanged();
		// When the last item is gone, updateSummary also hides the operation bar.
		if (cartAdapter.getItems().size() == 0) {
			updateSummary();
			loadingText.setVisibility(View.GONE);
			cartListView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
		}
	}

	private void updateSummary() {
		totalPriceText.setText("￥" + priceFormat.format(cartSummary.getSelectedPrice()));
		billText.setText(getString(R.string.bill) + "(" + cartSummary.getSelectedQuantity() + ")");
		// With 3 items of which 2 are selected, 2 != 3 shows the unselected icon. An empty list
		// would give 0 == 0 and the selected icon, which the check below overrides.
		selectAllIcon.setImageResource(
				cartSummary.getSelectedItemCount() == cartAdapter.getItems().size() ? R.mipmap.ico_selected_bg : R.mipmap.ico_unselected_bg);

		operationBar.setVisibility(View.VISIBLE);
		// Forces the unselected icon and hides the bar for an empty list, undoing the match above.
		if (cartAdapter.getItems().size() == 0) {
			selectAllIcon.setImageResource(R.mipmap.ico_unselected_bg);
			operationBar.setVisibility(View.GONE);
		}

	}

	private void setClickListeners() {
		selectAllLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cartAdapter.getItems().size() == 0) {
					return;
				}
				
				// The toggle clears all only when every item is selected; a partial selection,
				// such as 2 of 3, selects all.
				if (cartSummary.getSelectedItemCount() == cartAdapter.getItems().size()) {
					selectAllIcon.setImageResource(R.mipmap.ico_unselected_bg);
					cartSummary.setAllSelected(false);
				} else {
					selectAllIcon.setImageResource(R.mipmap.ico_selected_bg);
					cartSummary.setAllSelected(true);
				}
				updateSummary();
				cartAdapter.notifyDataSetChanged();
			}
		});
		
		billText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the bill with nothing selected does nothing.
				if(cartSummary.getSelectedItemCount() == 0){
					return;
				}
				
				Intent intent = new Intent(getContext(), OrderActivity.class);
				// The cast requires the list returned by getSelectedItems to be Serializable so
				// that it can travel as an Intent extra.
				intent.putExtra("goods_list", (Serializable)cartSummary.getSelectedItems());
				startActivity(intent);
			}
		});
		
		// The cast assumes this fragment is hosted by MallMainActivity; the "go to mall" link
		// switches that activity to tab 0.
		goMallText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MallMainActivity)getActivity()).setCurrentTab(0);
			}
		});

	}


	/**
	 * The count is ignored; the cart is reloaded from page one so it shows the newly added item.
	 */
	@Subscriber(tag = "add_cart")
	public void onAddCart(Integer count) {
		loadCart();
	}
	
	@Subscriber(tag = "submit_order_success")
	public void onUpdateCart(Integer count) {
		loadCart();
	}
	
	
	
	/**
	 * The payload is unused; a successful payment triggers the same full reload as the other
	 * events.
	 */
	@Subscriber(tag = "pay_success")
	public void onPaySuccess(Object obj) {
		loadCart();
	}
	
	private void resetCart(){
		cartAdapter.getItems().clear();
		// The summary is built on the adapter's list object itself, which is cleared and refilled
		// but never replaced, so both always see the same items.
		cartSummary = new CartSummary(cartAdapter.getItems());
		updateSummary();
	}

	/**
	 * Returning false leaves any toolbar menu click unhandled by this fragment.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		return false;
	}
	
	

}

/*
 * Shows the orders with status code 2 in a pull-to-refresh list and offers a cancel action on each
 * row. onCreateView sets up the views, the adapter and the presenters, starts the loading
 * animation, and requests page 1 with up to 100 entries. OrderListPresenter reports through
 * OrderView; those results go through messageHandler to showOrders or showEmptyState, and both end
 * the loading state. Cancels are confirmed in a dialog and sent to OrderPresenter. EventBus events
 * for a successful cancel or a payment make the list reload.
 */
package com.talvidex.lenwave.fragments;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.SportApplication;
import com.talvidex.lenwave.shopping.adapter.OrderAdapter;
import com.talvidex.lenwave.shopping.entity.OrderEntity;
import com.talvidex.lenwave.shopping.presenter.OrderListPresenter;
import com.talvidex.lenwave.shopping.presenter.OrderPresenter;
import com.talvidex.lenwave.shopping.view.OrderCallback;
import com.talvidex.lenwave.shopping.view.OrderView;
import com.talvidex.lenwave.views.callback.RefreshOnlyCallback;
import com.talvidex.lenwave.views.ToastUtil;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * The swipe listener and outside RefreshOnlyCallback callers both reach the same refresh() path.
 */
public class OrderPendingShipFragment extends Fragment implements RefreshOnlyCallback {

    /**
     * 刷新布局
     */
    private SwipyRefreshLayout refreshLayout;

    /**
     * 订单列表
     */
    private ListView listView;

    /**
     * 加载中布局
     */
    private RelativeLayout loadingView;

    /**
     * 加载动画
     */
    private ImageView loadingImage;

    /**
     * 加载动画
     */
    private AnimationDrawable loadingAnimation;

    /**
     * 内容布局
     */
    private LinearLayout contentView;

    /**
     * Found only so initViews can hide it.
     */
    private FrameLayout containerView;

    /**
     * 空状态布局文字
     */
    private TextView loadingText;

    //<editor-fold desc="UI 变量">



    private OrderAdapter adapter;

    /**
     * Stays at 1; no code here advances it, so there is no paging beyond the first request.
     */
    private int pageIndex = 1;

    /**
     * Caps each request at 100 orders; anything beyond that is not fetched.
     */
    private int pageSize = 100;

    //</editor-fold>

    //<editor-fold desc="Presenter">

    private OrderPresenter orderPresenter;

    private OrderListPresenter orderListPresenter;

    /**
     * Status code passed to every loadOrders call; getStatusStringRes maps 2 to pending_ship.
     */
    private int status = 2;

    //</editor-fold>

    //<editor-fold desc="Fragment 生命周期">

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every id read in initViews must exist in this layout, or the first call on the missing
        // view fails.
        View view = inflater.inflate(R.layout.fragment_rank_frequency, container, false);
        // Unregistered again in onDestroyView, which keeps subscriptions tied to the view's
        // lifetime.
        EventBus.getDefault().register(this);
        initViews(view);

        // Order matters: listView must exist before initAdapter attaches to it, and
        // orderListPresenter must exist before loadOrders calls it.
        initAdapter();
        initPresenters();

        // loadingAnimation is assigned here and read by stopLoading, so this must precede the
        // first load.
        startLoading();
        loadOrders();
        return view;
    }



    //</editor-fold>

    //<editor-fold desc="初始化数据">

    private void initViews(View view) {
        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyrefreshlayout);
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Bottom pulls do nothing; only the top direction calls refresh.
                if (SwipyRefreshLayoutDirection.TOP == direction) {
                    refresh();
                }
            }
        });

        loadingView = (RelativeLayout) view.findViewById(R.id.loading);
        loadingImage = (ImageView) view.findViewById(R.id.loadingIv);
        loadingText = (TextView) view.findViewById(R.id.loadingTv);
        contentView = (LinearLayout) view.findViewById(R.id.contentView);
        containerView = (FrameLayout) view.findViewById(R.id.Container);
        containerView.setVisibility(View.GONE);

        listView = (ListView) view.findViewById(R.id.listview);
    }

    private void loadOrders() {
        // The answer arrives later through the OrderView callbacks created in initPresenters.
        orderListPresenter.loadOrders(status, pageIndex, pageSize);
    }


    private void initAdapter() {
        adapter = new OrderAdapter(getActivity(), new OrderAdapter.OrderActionListener() {
            @Override
            public void onCancel(int position) {
                // The row position indexes the list that showOrders rebuilds.
                OrderEntity entity = adapter.getItems().get(position);
                // Returns silently when the stored item is null.
                if (entity == null) {
                    return;
                }
                showCancelDialog(entity);
            }
        });
        listView.setAdapter(adapter);
    }


    /**
     * order is final so that the dialog callback keeps the tapped order even if the list reloads
     * before the user confirms.
     */
    private void showCancelDialog(final OrderEntity order) {
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // Only confirming sends the cancel request; no handler is set for the
                        // negative button.
                        orderPresenter.cancelOrder(order.Order_ID);
                    }
                }).build();
        dialog.setContent(getString(R.string.cancel_order_warring));
        dialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
        dialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
        dialog.show();
    }

    private void initPresenters() {
        // Neither callback touches views directly; both route through messageHandler so the UI
        // work runs on its looper.
        orderListPresenter = new OrderListPresenter(SportApplication.getInstance(), new OrderView() {
            @Override
            public void showOrders(List<OrderEntity> orderEntities, int totalRecord) {
                // Empty and null lists are treated alike: what=1 with the boxed total is sent, for
                // example Integer 0 for an empty result with totalRecord 0.
                if (orderEntities != null && orderEntities.size() > 0) {
                    messageHandler.obtainMessage(0, orderEntities).sendToTarget();
                } else {
                    messageHandler.obtainMessage(1, totalRecord).sendToTarget();
                }
            }

            @Override
            public void showError(String errMsg) {
                // The toast appears first; only the view reset is posted.
                ToastUtil.showToast(errMsg);
                // stopLoading runs on the handler's looper, and only if the fragment is still
                // added.
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            stopLoading();
                        }
                    }
                });
            }
        });

        orderPresenter = new OrderPresenter(SportApplication.getInstance(), new OrderCallback() {
            @Override
            public void onCancelResult(boolean isSuccess) {
                if (isSuccess) {
                    // Every subscriber registered for this tag reloads, including
                    // cancelOrderSuccess in this fragment.
                    EventBus.getDefault().post(new Object(), "cancel_order_success");
                    // Uses the application instance for the string, so no attached activity is
                    // needed.
                    ToastUtil.showToast(SportApplication.getInstance().getString(R.string.cancel_order_success));

                } else {
                    ToastUtil.showToast(SportApplication.getInstance().getString(R.string.cancel_order_failed));

                }
            }

            @Override
            public void onCancelFailed(String errMsg) {
                ToastUtil.showToast(errMsg);
            }
        });

    }

    //</editor-fold>

    //<editor-fold desc="事件集合">

    @Override
    public void refresh() {
        // The indicator is set here and cleared by stopLoading on success, on an empty result or
        // on error.
        refreshLayout.setRefreshing(true);
        loadOrders();
    }


    private void startLoading() {
        // Setting the background first is what lets getBackground be cast to AnimationDrawable.
        loadingImage.setBackgroundResource(R.drawable.frame);
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
        // Deferred with post so the animation starts once the view is attached; starting it during
        // onCreateView may leave it on its first frame.
        loadingImage.post(
                new Runnable() {
                    public void run() {
                        loadingAnimation.start();
                    }
                });
    }

    private void stopLoading() {
        if (loadingAnimation.isRunning()) {
            loadingAnimation.stop();
        }
        // showEmptyState re-shows this layout afterwards, showing the text only.
        loadingView.setVisibility(View.GONE);
        // The same call also ends a swipe refresh that is in progress.
        refreshLayout.setRefreshing(false);
    }

    /**
     * When pay_success is posted, reloads the first page; detached fragments are skipped by
     * isAdded.
     */
    @Subscriber(tag = "pay_success")
    public void paySuccess(Object o) {
        if (isAdded()) {
            orderListPresenter.loadOrders(status, pageIndex, pageSize);
        }
    }

    /**
     * Reloads after any cancel reported on this tag, whether it started here or elsewhere.
     */
    @Subscriber(tag = "cancel_order_success")
    public void cancelOrderSuccess(Object o) {
        if (isAdded()) {
            orderListPresenter.loadOrders(status, pageIndex, pageSize);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops delivery to this fragment once its views are torn down.
        EventBus.getDefault().unregister(this);
    }

    //</editor-fold>

    //<editor-fold desc="Presenter 接口">

    Handler messageHandler = new Handler() {
        // Bound to the constructing thread's looper. Code 0 means a list of OrderEntity and code 1
        // a boxed total, matching what initPresenters sends.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    @SuppressWarnings("unchecked")
                    List<OrderEntity> orderList = (List<OrderEntity>) msg.obj;
                    showOrders(orderList);
                    break;
                case 1:
                    // The Integer comes from autoboxing in obtainMessage(1, totalRecord).
                    int totalRecord = (Integer) msg.obj;
                    showEmptyState(totalRecord);
                    break;
                default:
                    break;
            }
        }

        ;
    };

    private void showOrders(List<OrderEntity> orderList) {
        // An early return keeps a detached fragment from touching views or resources.
        if (!isAdded()) {
            return;
        }
        // Made visible again because an earlier empty state may have hidden it.
        contentView.setVisibility(View.VISIBLE);
        stopLoading();
        // Clearing first means each load replaces the rows instead of adding to them.
        adapter.getItems().clear();
        adapter.getItems().addAll(orderList);
        adapter.notifyDataSetChanged();
    }


    private void showEmptyState(int totalRecord){
        if(!isAdded()){
            return;
        }
        contentView.setVisibility(View.GONE);
        stopLoading();
        // Has to follow stopLoading, which hides this layout.
        loadingView.setVisibility(View.VISIBLE);
        // With the spinner image gone, only the message text shows.
        loadingImage.setVisibility(View.GONE);
        loadingText.setText(String.format(getString(R.string.format_no_order_list),getActivity().getString(getStatusStringRes(totalRecord))));
    }

    /**
     * Returns pending_pay for 1, pending_ship for 2 and shipped for 16; every other input, such as
     * 3, gets pending_pay.
     */
    public static int getStatusStringRes(int status){
        if(status == 1){
            return R.string.pending_pay;
        } else if(status == 2){
            return R.string.pending_ship;
        } else if(status == 16){
            return R.string.shipped;
        }
        return R.string.pending_pay;
    }

    //</editor-fold>

}

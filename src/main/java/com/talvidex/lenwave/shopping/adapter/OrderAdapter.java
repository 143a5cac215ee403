/*
 * Renders the user's orders. Each row shows the order code, freight, total, summed item quantity
 * and a nested, non-scrolling list of the order's items. Each row holds its own OrderItemAdapter,
 * rebuilt on every bind from the order's Items. Taps on the row body or on any nested item open
 * the order detail screen, and the pay button opens payment; both pass the whole order as the
 * "orderEntity" extra. Cancel goes to the caller's listener with the row position, and the pay
 * area shows only for orders whose status is 1.
 */
package com.talvidex.lenwave.shopping.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.shopping.activity.OrderDetailActivity;
import com.talvidex.lenwave.shopping.activity.PaymentActivity;
import com.talvidex.lenwave.shopping.entity.OrderEntity;
import com.talvidex.lenwave.shopping.entity.OrderItemEntity;
import com.talvidex.lenwave.views.listviews.NoScrollListView;

import java.text.DecimalFormat;
import java.util.List;

public class OrderAdapter extends in.srain.cube.views.list.ListViewDataAdapter<OrderEntity> {
    /**
     * Backing list; onCancel positions index into it.
     */
    public java.util.ArrayList<OrderEntity> getItems() { return getDataList(); }

    private Context context;
    private OrderActionListener listener;
    private DecimalFormat priceFormat = new DecimalFormat("0.##");

    public OrderAdapter(Context context, OrderActionListener listener) {
        this.context = context;
        this.listener = listener;
        setViewHolderClass(this, OrderViewHolder.class);
    }

    public interface OrderActionListener {
        /**
         * position is the index in getItems() of the order that was bound to the row.
         */
        void onCancel(int position);
    }

    class OrderViewHolder extends in.srain.cube.views.list.ViewHolderBase<OrderEntity> {

        private TextView orderNoText;
        private TextView freightText;
        private TextView totalText;
        private TextView goodsCountText;
        private TextView payText;
        private LinearLayout contentLayout;
        private RelativeLayout payLayout;
        private TextView cancelText;
        private NoScrollListView goodsListView;
        /**
         * Replaced on every bind by bindGoodsList, so it only holds the current order's items.
         */
        private OrderItemAdapter goodsAdapter;

        @Override
        public View createView(LayoutInflater inflater) {
            View rootView = inflater.inflate(R.layout.item_order_list, null);

            orderNoText = (TextView) rootView.findViewById(R.id.tv_order_no);
            freightText = (TextView) rootView.findViewById(R.id.tv_freight);
            totalText = (TextView) rootView.findViewById(R.id.tv_total);
            goodsCountText = (TextView) rootView.findViewById(R.id.tv_goods_count);
            payText = (TextView) rootView.findViewById(R.id.tv_pay);
            goodsListView = (NoScrollListView) rootView.findViewById(R.id.goods_list);
            contentLayout = (LinearLayout) rootView.findViewById(R.id.bg);
            payLayout = (RelativeLayout) rootView.findViewById(R.id.rl_pay);
            cancelText = (TextView) rootView.findViewById(R.id.tv_order_cancel);

            return rootView;
        }

        @Override
        public void showData(final int position, final OrderEntity order) {
            // 订单编号
            orderNoText.setText(order.Order_TransactionCode);
            // 邮费
            freightText.setText(String.format(context.getString(R.string.format_include_freight),
                    priceFormat.format(order.Order_PostageAmount)));
            // 订单金额
            totalText.setText("￥" + priceFormat.format(order.Order_TotalAmount));
            // 商品数量
            goodsCountText.setText(String.format(context.getString(R.string.format_goods_number),
                    countQuantity(order.Items)));
            // 商品列表
            bindGoodsList(order);
            // 去支付按钮
            payLayout.setVisibility(order.Order_Status != 1 ? View.GONE : View.VISIBLE);
            payText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PaymentActivity.class);
                    // The order is passed as an intent extra, so OrderEntity must be Serializable
                    // or Parcelable for putExtra to accept it.
                    intent.putExtra("orderEntity", order);
                    context.startActivity(intent);
                }
            });
            // 点击item
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same destination and extra as a tap on a nested item, so the whole row acts
                    // as one link.
                    Intent intent = new Intent(context, OrderDetailActivity.class);
                    intent.putExtra("orderEntity", order);
                    context.startActivity(intent);
                }
            });
            // 取消订单button
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured for this bind; the adapter does not remove the
                    // order itself.
                    listener.onCancel(position);
                }
            });
        }

        private int countQuantity(List<OrderItemEntity> items) {
            // Null or empty Items counts as 0 rather than failing.
            if (items == null || items.size() <= 0) {
                return 0;
            }

            // Sums quantities, not entries: items with quantities 2 and 3 give 5.
            int count = 0;
            for (int i = 0; i < items.size(); i++) {
                count += items.get(i).OrderItem_Quantity;
            }

            return count;
        }

        private void bindGoodsList(final OrderEntity order) {
            List<OrderItemEntity> items = order.Items;
            // A fresh adapter on each bind means a recycled row does not show the previous order's
            // items.
            goodsAdapter = new OrderItemAdapter(context);
            goodsListView.setAdapter(goodsAdapter);
            // The nested item's own position is ignored; every item in the order opens the same
            // order detail.
            goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(context, OrderDetailActivity.class);
                    intent.putExtra("orderEntity", order);
                    context.startActivity(intent);
                }
            });

            // When Items is null, the nested list stays empty and the quantity shows 0.
            goodsAdapter.getDataList().clear();
            if (items != null) {
                goodsAdapter.getDataList().addAll(items);
            }
            // Notifies after filling so the nested list view lays out the new rows.
            goodsAdapter.notifyDataSetChanged();
        }
    }

}

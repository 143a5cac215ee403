/*
 * Shows read-only rows for the items of one order and is used inside each order row. It reuses the
 * cart item layout, hides the selection icon and fills title, SKU, price, quantity and image from
 * the order item's fields. It has no listener; taps are handled by the list view that hosts it.
 */
package com.talvidex.lenwave.shopping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.PicassoLoader;
import com.talvidex.lenwave.shopping.entity.OrderItemEntity;

import java.text.DecimalFormat;

public class OrderItemAdapter extends in.srain.cube.views.list.ListViewDataAdapter<OrderItemEntity> {

    private Context context;
    /**
     * At most two decimals and no trailing zeros, so 25.00 shows as 25.
     */
    private DecimalFormat priceFormat = new DecimalFormat("0.##");

    public OrderItemAdapter(Context context) {
        this.context = context;
        setViewHolderClass(this, OrderItemViewHolder.class);
    }

    class OrderItemViewHolder extends in.srain.cube.views.list.ViewHolderBase<OrderItemEntity> {

        private ImageView selectImage;
        private ImageView goodsImage;
        private TextView titleText;
        private TextView configText;
        private TextView priceText;
        private TextView countText;

        @Override
        public View createView(LayoutInflater inflater) {
            View rootView = inflater.inflate(R.layout.item_cart, null);

            titleText = (TextView) rootView.findViewById(R.id.tv_title);
            configText = (TextView) rootView.findViewById(R.id.tv_config);
            priceText = (TextView) rootView.findViewById(R.id.tv_price);
            countText = (TextView) rootView.findViewById(R.id.tv_count);
            selectImage = (ImageView) rootView.findViewById(R.id.iv_select_img);
            goodsImage = (ImageView) rootView.findViewById(R.id.iv_goods_img);

            return rootView;
        }

        @Override
        public void showData(final int position, OrderItemEntity entity) {
            // Hidden on every bind because item_cart carries a select icon that this list does not
            // use.
            selectImage.setVisibility(View.GONE);
            titleText.setText(entity.OrderItem_ArticleTitle);
            configText.setText(entity.OrderItem_SKU);
            // The price is shown as stored, not multiplied by the quantity shown on the next line.
            priceText.setText("￥ " + priceFormat.format(entity.OrderItem_Price));
            countText.setText("x" + entity.OrderItem_Quantity);
            PicassoLoader.loadPlain(entity.OrderItem_ImageUrl, goodsImage);
        }
    }

}

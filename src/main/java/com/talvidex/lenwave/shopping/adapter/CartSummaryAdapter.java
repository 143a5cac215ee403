/*
 * Shows read-only cart lines for a summary. It reuses the cart item layout and fills title, SKU,
 * price, count and image the same way as the cart list. It hides the selection icon and wires no
 * click handlers, and it takes only a context, with no listener to report taps to.
 */
package com.talvidex.lenwave.shopping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.PicassoLoader;
import com.talvidex.lenwave.shopping.entity.CartItemEntity;

import java.text.DecimalFormat;

public class CartSummaryAdapter extends in.srain.cube.views.list.ListViewDataAdapter<CartItemEntity> {

    private Context context;
    /**
     * "0.##" prints at most two decimals and no trailing zeros, so 9.90 shows as 9.9.
     */
    private DecimalFormat priceFormat = new DecimalFormat("0.##");

    public CartSummaryAdapter(Context context) {
        this.context = context;
        setViewHolderClass(this, CartSummaryViewHolder.class);
    }

    class CartSummaryViewHolder extends in.srain.cube.views.list.ViewHolderBase<CartItemEntity> {

        private ImageView selectImage;
        private ImageView goodsImage;
        private TextView titleText;
        private TextView configText;
        private TextView priceText;
        private TextView countText;

        @Override
        public View createView(LayoutInflater inflater) {
            // Shares item_cart with the cart list, which is why the select icon is looked up even
            // though this list hides it.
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
        public void showData(final int position, CartItemEntity entity) {
            // Hidden on every bind because the shared layout includes the selection icon and this
            // view offers no selection.
            selectImage.setVisibility(View.GONE);
            titleText.setText(entity.getCart_ArticleTitle());
            configText.setText(entity.getCart_SKU());
            priceText.setText("￥ " + priceFormat.format(entity.getCart_ArticleSpecialPrice()));
            countText.setText("x" + entity.getCart_Count());
            PicassoLoader.loadPlain(entity.Cart_ArticleImageUrl, goodsImage);
        }
    }

}

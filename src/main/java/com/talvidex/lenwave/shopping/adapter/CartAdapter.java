/*
 * Shows cart lines with title, SKU, count, a formatted price and a product image, plus a toggle
 * icon for whether the line is selected. Tapping the icon only reports the position and the
 * opposite of the entity's isSelected flag to the listener. The adapter itself does not change the
 * flag, so the caller updates the entity and refreshes the list before the icon changes.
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

public class CartAdapter extends in.srain.cube.views.list.ListViewDataAdapter<CartItemEntity> {
    /**
     * Returns the backing list, holding the same entities that the listener positions refer to.
     */
    public java.util.ArrayList<CartItemEntity> getItems() { return getDataList(); }

    private Context context;
    private CartItemListener listener;
    /**
     * Prints at most two decimals and drops trailing zeros, so 12.50 shows as 12.5 and 12.0 as 12.
     */
    private DecimalFormat priceFormat = new DecimalFormat("0.##");

    public CartAdapter(Context context, CartItemListener listener) {
        this.context = context;
        this.listener = listener;
        setViewHolderClass(this, CartViewHolder.class);
    }

    public interface CartItemListener {
        void onSelectChanged(int position, boolean value);
    }

    class CartViewHolder extends in.srain.cube.views.list.ViewHolderBase<CartItemEntity> {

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
        public void showData(final int position, CartItemEntity entity) {
            titleText.setText(entity.getCart_ArticleTitle());
            configText.setText(entity.getCart_SKU());
            priceText.setText("￥ " + priceFormat.format(entity.getCart_ArticleSpecialPrice()));
            countText.setText("x" + entity.getCart_Count());
            PicassoLoader.loadPlain(entity.Cart_ArticleImageUrl, goodsImage);

            // Read once per bind: a tap on a selected line sends false, and a tap on an unselected
            // one sends true.
            final boolean isSelected = entity.isSelected;
            if (isSelected) {
                selectImage.setImageResource(R.mipmap.ico_selected_bg);
            } else {
                selectImage.setImageResource(R.mipmap.ico_unselected_bg);
            }
            // Rebound on each showData so a recycled row reports its current position.
            selectImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSelectChanged(position, !isSelected);
                }
            });
        }
    }

}

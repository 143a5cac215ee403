/*
 * Popup where the user picks a quantity and one SKU of a goods item, then reports both through
 * OnConfirmListener. The constructor inflates the layout once and adds one button per SKU, while
 * the PopupWindow itself is built on the first show and then reused. count and selectedSku are the
 * state the buttons edit: count stays at 1 or more and is capped by the stock count on increase,
 * and selectedSku holds the text of the highlighted SKU button. Confirm passes both to the
 * listener and dismisses the popup.
 */
package com.talvidex.lenwave.shopping.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.shopping.entity.GoodsEntity;
import com.talvidex.lenwave.views.ToastUtil;

public class GoodsConfigPopup {

    private Context context;
    private GoodsEntity goods;
    private View contentView;
    private PopupWindow popupWindow;
    private RelativeLayout backgroundView;
    private TextView confirmView, reduceView, increaseView, countView;
    private LinearLayout skuContainer;

    /**
     * Quantity to confirm; it starts at 1 and is changed only by the reduce and increase buttons.
     */
    private int count;
    private String sku;//sku
    private String selectedSku;//当前选中的sku

    private OnConfirmListener listener;

    public GoodsConfigPopup(Context context, GoodsEntity goods){
        this.count = 1;
        this.selectedSku = "";//默认不选中任何sku
        this.context = context;
        this.goods = goods;
        initViews();
    }

    public void show(int gravity, int x, int y){
        // A popup that is already open is dismissed and then shown again with the new gravity and
        // offset.
        if (popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }

        // The window is created here, not in the constructor; the click handlers read popupWindow
        // only when tapped, which happens after it is showing.
        if (popupWindow == null){
            popupWindow = createPopupWindow();
        }

        popupWindow.showAtLocation(contentView, gravity, x, y);
    }

    private void initViews(){
        // The guard keeps the views from being inflated and the SKU buttons from being added a
        // second time.
        if (contentView == null){
            contentView = LayoutInflater.from(context).inflate(R.layout.item_goods_config_pop, null);
            confirmView = (TextView) contentView.findViewById(R.id.tv_ok);
            reduceView = (TextView) contentView.findViewById(R.id.tv_reduce);
            increaseView = (TextView) contentView.findViewById(R.id.tv_increase);
            countView = (TextView) contentView.findViewById(R.id.tv_count);
            skuContainer = (LinearLayout) contentView.findViewById(R.id.sku_container);
            backgroundView = (RelativeLayout) contentView.findViewById(R.id.bg);
            // Without this listener, taps inside the panel would reach the bg view behind it and
            // close the popup.
            LinearLayout content = (LinearLayout) contentView.findViewById(R.id.content);
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //拦截事件，不让父布局获取点击事件
                }
            });
            bindListeners();

            // Runs after the views are found; when SKUs exist it replaces the empty selectedSku
            // with the first one, so the listener gets an empty string only for goods without
            // SKUs.
            initSkus();
        }
    }

    private PopupWindow createPopupWindow(){
        // The full-screen size makes the bg view cover the whole screen, so a tap anywhere outside
        // the content panel reaches its dismiss listener.
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        return popupWindow;
    }

    private void bindListeners(){
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击空处，关闭当前pop
                popupWindow.dismiss();
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onConfirm(count, selectedSku);
                }
                popupWindow.dismiss();
            }
        });

        reduceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going below 1 snaps back: at count 1 a tap gives 0, which is reset to 1 with a
                // toast.
                count --;
                if(count <= 0) {
                    count = 1;
                    ToastUtil.showToast(context.getString(R.string.count_less_1));
                }
                countView.setText(count + "");

            }
        });

        increaseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count ++;
                // With a stock of 5 and a count of 5, a tap makes 6, which is undone to 5 with a
                // toast.
                if (count > goods.Article_StockCount){
                    count --;
                    ToastUtil.showToast(context.getString(R.string.count_exceed_stock));
                }
                countView.setText(count + "");
            }
        });

    }


    private void initSkus(){
        String[] skus = goods.getArticle_SKUs();
        // With null or no SKUs, no buttons are made and selectedSku stays empty.
        if (skus != null && skus.length > 0){
            for (int i=0; i<skus.length; i++){
                TextView sku = (TextView) LayoutInflater.from(context).inflate(R.layout.btn, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margin values are raw pixels, leaving 20 px to the left of each button.
                layoutParams.setMargins(20, 0, 0, 0);
                sku.setLayoutParams(layoutParams);
                sku.setText(skus[i]);
                bindSkuClick(sku);
                skuContainer.addView(sku);
            }

            //设置sku按钮的初始化状态
            TextView defaultSku = (TextView) skuContainer.getChildAt(0);
            // The first button starts highlighted, with selected state and white text, and
            // selectedSku is set to match it.
            defaultSku.setSelected(true);
            defaultSku.setTextColor(context.getResources().getColor(R.color.white));
            selectedSku = skus[0];
        }
    }

    private void bindSkuClick(final TextView skuView){
        skuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //还原被选中的按钮状态
                resetSkuSelection();

                //重置被点击的按钮状态
                skuView.setSelected(true);
                // A highlight has two parts, selected state and white text; resetSkuSelection
                // first undoes both on every button, so only one button is highlighted.
                skuView.setTextColor(context.getResources().getColor(R.color.white));
                // The button text is the SKU string set in initSkus, so selectedSku always holds
                // one of the goods' SKUs.
                selectedSku = skuView.getText().toString();
            }
        });
    }

    private void resetSkuSelection(){
        // This local count is the number of SKU buttons and hides the quantity field of the same
        // name inside this method; every child is cast to TextView.
        int count = skuContainer.getChildCount();
        TextView skuView;
        for (int i=0; i<count; i++){
            skuView = (TextView) skuContainer.getChildAt(i);
            skuView.setSelected(false);
            skuView.setTextColor(context.getResources().getColor(R.color.colorText));
        }
    }

    /**
     * The listener is optional; without one, confirm only dismisses the popup.
     */
    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Holds a value separate from selectedSku, which is what confirm reports.
     */
    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getSku(){
        return sku;
    }

    public interface OnConfirmListener {
        /**
         * count is at least 1; sku is the highlighted SKU text, or empty when the goods has no
         * SKUs.
         */
        void onConfirm(int count, String sku);
    }
}

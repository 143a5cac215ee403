/*
 * Lists the user's vouchers, showing the amount, title, a minimum-purchase condition and the valid
 * date range. Each row is styled as usable or not from the entity's isAvailable flag. Each bind
 * sets every view it touches back to a known state: the condition's visibility and the background,
 * title and status colors. A recycled row therefore carries nothing over from the entry it showed
 * before.
 */
package com.talvidex.lenwave.shopping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.shopping.entity.VoucherEntity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class CouponAdapter extends in.srain.cube.views.list.ListViewDataAdapter<VoucherEntity> {
    public java.util.ArrayList<VoucherEntity> getList() { return getDataList(); }

    private Context context;
    /**
     * Year-first dotted dates; the range is printed as start, a hyphen, then end, with no spaces.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    private DecimalFormat priceFormat = new DecimalFormat("0.##");

    public CouponAdapter(Context context) {
        this.context = context;
        setViewHolderClass(this, CouponViewHolder.class);
    }

    class CouponViewHolder extends in.srain.cube.views.list.ViewHolderBase<VoucherEntity> {

        private LinearLayout backgroundLayout;
        private TextView titleText;
        private TextView availableText;
        private TextView amountText;
        private TextView conditionText;
        private TextView availableDateText;

        @Override
        public View createView(LayoutInflater inflater) {
            View rootView = inflater.inflate(R.layout.item_coupon, null);

            backgroundLayout = (LinearLayout) rootView.findViewById(R.id.amount_bg);
            amountText = (TextView) rootView.findViewById(R.id.tv_amount);
            conditionText = (TextView) rootView.findViewById(R.id.tv_condition);
            titleText = (TextView) rootView.findViewById(R.id.tv_title);
            availableText = (TextView) rootView.findViewById(R.id.tv_available);
            availableDateText = (TextView) rootView.findViewById(R.id.tv_available_date);

            return rootView;
        }

        @Override
        public void showData(final int position, VoucherEntity voucherEntity) {
            // Made visible first because the else branch hides it; without this reset, a row
            // recycled from a voucher with no condition would stay blank.
            conditionText.setVisibility(View.VISIBLE);
            // A Purchase of zero or less means no minimum; INVISIBLE keeps the view's space so the
            // row layout does not shift.
            if (voucherEntity.Purchase > 0) {
                conditionText.setText(String.format(context.getString(R.string.format_condition),
                        priceFormat.format(voucherEntity.Purchase)));
            } else {
                conditionText.setVisibility(View.INVISIBLE);
            }
            amountText.setText(priceFormat.format(voucherEntity.Amount));
            titleText.setText(voucherEntity.Title);
            availableDateText.setText(dateFormat.format(voucherEntity.StartTime) + "-"
                    + dateFormat.format(voucherEntity.EndTime));
            // Each branch sets both the label and the style, so the colors match the text shown.
            if (voucherEntity.isAvailable) {
                availableText.setText(R.string.available);
                setAvailableStyle();
            } else {
                availableText.setText(R.string.not_available);
                setUnavailableStyle();
            }
        }

        /**
         * Red background with normal text colors; setUnavailableStyle sets the same three views to
         * gray.
         */
        public void setAvailableStyle() {
            backgroundLayout.setBackgroundColor(context.getResources().getColor(R.color.red_F));
            titleText.setTextColor(context.getResources().getColor(R.color.colorText));
            availableText.setTextColor(context.getResources().getColor(R.color.colorText));
        }

        public void setUnavailableStyle() {
            backgroundLayout.setBackgroundColor(context.getResources().getColor(R.color.colorGray));
            titleText.setTextColor(context.getResources().getColor(R.color.colorGray));
            availableText.setTextColor(context.getResources().getColor(R.color.colorGray));
        }
    }

}

/*
 * Lists vouchers that can be claimed and works out each one's state while binding. It writes a
 * numeric code into the entity's Center_VoucherState and sets the matching label and colors on the
 * row. The checks run in a fixed order: claimed (5) comes first, then not yet started (1), then
 * ended (4), then claims still below the count (2), and otherwise 3. This decision uses
 * Center_StartTime and Center_EndTime, while the printed range uses the Center_Voucher start and
 * end times. Binding mutates the entity, so its state reflects the last time its row was shown.
 */
package com.talvidex.lenwave.shopping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.PicassoLoader;
import com.talvidex.lenwave.shopping.entity.VoucherCenterEntity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VoucherCenterAdapter extends in.srain.cube.views.list.ListViewDataAdapter<VoucherCenterEntity> {
    /**
     * Backing list; entities in it get Center_VoucherState set as their rows bind.
     */
    public java.util.ArrayList<VoucherCenterEntity> getItems() { return getDataList(); }

    private Context context;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    private DecimalFormat priceFormat = new DecimalFormat("0.##");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

    public VoucherCenterAdapter(Context context) {
        this.context = context;
        setViewHolderClass(this, VoucherCenterViewHolder.class);
    }

    class VoucherCenterViewHolder extends in.srain.cube.views.list.ViewHolderBase<VoucherCenterEntity> {

        private TextView titleText;
        private TextView amountText;
        private TextView conditionText;
        private TextView availableDateText;
        private TextView stateText;
        private ImageView voucherImage;

        @Override
        public View createView(LayoutInflater inflater) {
            View rootView = inflater.inflate(R.layout.item_voucher_center, null);

            amountText = (TextView) rootView.findViewById(R.id.tv_amount);
            conditionText = (TextView) rootView.findViewById(R.id.tv_condition);
            titleText = (TextView) rootView.findViewById(R.id.tv_title);
            availableDateText = (TextView) rootView.findViewById(R.id.tv_available_date);
            voucherImage = (ImageView) rootView.findViewById(R.id.iv_voucher_img);
            stateText = (TextView) rootView.findViewById(R.id.tv_voucher_state);

            return rootView;
        }

        @Override
        public void showData(final int position, VoucherCenterEntity entity) {
            titleText.setText(entity.Center_VoucherTitle);
            PicassoLoader.loadPlain(entity.Center_VoucherImageUrl, voucherImage);
            amountText.setText(priceFormat.format(entity.Center_VoucherAmount));
            // A purchase of zero or less means no minimum and hides the condition line.
            if (entity.Center_VoucherPurchase > 0) {
                conditionText.setText(String.format(context.getString(R.string.format_condition),
                        priceFormat.format(entity.Center_VoucherPurchase)));
            } else {
                conditionText.setVisibility(View.GONE);
            }
            availableDateText.setText(dateFormat.format(entity.Center_VoucherStartTime) + "-"
                    + dateFormat.format(entity.Center_VoucherEndTime));
            // Reset first so a recycled row that was styled inactive gets the normal title color;
            // the ended and exhausted branches then override it.
            setActiveStyle();
            if (entity.Center_Claimed) {
                entity.Center_VoucherState = 5;
                stateText.setText(context.getString(R.string.voucher_center_state3));
                stateText.setTextColor(context.getResources().getColor(R.color.orange_FFB));
                stateText.setBackground(context.getResources().getDrawable(R.drawable.orange_round_rect_border));
            } else if (compareWithNow(entity.Center_StartTime) < 0) {
                entity.Center_VoucherState = 1;
                stateText.setTextColor(context.getResources().getColor(R.color.colorGray));
                stateText.setBackground(null);
                stateText.setText(context.getString(R.string.will_start));
            } else if (compareWithNow(entity.Center_EndTime) >= 0) {
                entity.Center_VoucherState = 4;
                stateText.setTextColor(context.getResources().getColor(R.color.colorGray));
                stateText.setBackground(null);
                stateText.setText(context.getString(R.string.voucher_center_state4));
                setInactiveStyle();
            } else if (entity.Center_VoucherClaim < entity.Center_VoucherCount) {
                entity.Center_VoucherState = 2;
                stateText.setTextColor(context.getResources().getColor(R.color.white));
                stateText.setBackground(context.getResources().getDrawable(R.drawable.orange_round_rect));
                stateText.setText(context.getString(R.string.voucher_center_state2));
            } else {
                entity.Center_VoucherState = 3;
                stateText.setTextColor(context.getResources().getColor(R.color.colorGray));
                stateText.setBackground(null);
                stateText.setText(context.getString(R.string.voucher_center_state4));
                setInactiveStyle();
            }
        }

        /**
         * Only resets the title; the state text colors are set in each branch of showData.
         */
        public void setActiveStyle() {
            titleText.setTextColor(context.getResources().getColor(R.color.colorText));
        }

        /**
         * Also grays the state text after its branch set a color, so ended and exhausted rows end
         * up gray.
         */
        public void setInactiveStyle() {
            titleText.setTextColor(context.getResources().getColor(R.color.colorGray));
            stateText.setTextColor(context.getResources().getColor(R.color.colorGray));
            conditionText.setTextColor(context.getResources().getColor(R.color.colorGray));
        }

        /**
         * 和当前时间比较
         * @return negative: date after now, 0: date equals now, positive: date before now
         */
        private int compareWithNow(Date date) {
            Date now = new Date();
            return now.compareTo(date);
        }
    }

}

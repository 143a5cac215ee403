/*
 * Shows a bottom panel summarising a PayInfo: the subject, the amount, captions chosen by pay
 * type, and a confirm button wired to the caller's listener. show attaches the inflated layout and
 * sets shown, hide detaches it and clears shown, and enableConfirm acts only while shown.
 */
package com.talvidex.lenwave.wallet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvidex.lenwave.R;

import java.text.DecimalFormat;

public class PayInfoView {
    private Context context;
    private LayoutInflater inflater;

    private LinearLayout rootView;

    /**
     * The pattern puts its leading character before the number, then at least one integer digit
     * and exactly two decimals.
     */
    private DecimalFormat amountFormat = new DecimalFormat("\uffe50.00");

    private ViewGroup container;

    private PayInfo payInfo;

    private boolean shown;

    public PayInfoView(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        rootView = (LinearLayout) inflater.inflate(R.layout.pay_info, null);
    }

    /**
     * Must not be called again before hide, since rootView can have only one parent.
     */
    public void show(RelativeLayout container, PayInfo payInfo, View.OnClickListener onConfirmClickListener) {
        this.payInfo = payInfo;
        this.container = container;
        this.shown = true;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.container.addView(rootView, lp);

        TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        TextView tvAmount = (TextView) rootView.findViewById(R.id.tv_amount);
        TextView tvSubject = (TextView) rootView.findViewById(R.id.tv_subject);
        TextView tvSubjectTitle = (TextView) rootView.findViewById(R.id.tv_subject_f);
        TextView tvWayTitle = (TextView) rootView.findViewById(R.id.tv_way_f);

        TextView btConfirm = (TextView) rootView.findViewById(R.id.bt_confirm);
        tvSubject.setText(payInfo.getSubject());
        // Money is held in hundredths: 12345 becomes 123.45 and 5 becomes 0.05 before formatting.
        tvAmount.setText(amountFormat.format(payInfo.getMoney() / 100f));

        //处理底部文字样式
        if (this.payInfo.getPay_type() == 2) {//提现
            tvTitle.setText("提现提示");
            tvSubjectTitle.setText("提现信息");
            tvWayTitle.setText("提现方式");
            btConfirm.setText("立即提现");
        } else if(this.payInfo.getPay_type() == 5){//转账
            tvTitle.setText("转账提示");
            tvSubjectTitle.setText("转账信息");
            tvWayTitle.setText("转账方式");
            btConfirm.setText("立即转账");
        }else{
            tvTitle.setText("确认付款");
            tvSubjectTitle.setText("订单信息");
            tvWayTitle.setText("付款方式");
            btConfirm.setText("立即付款");
        }

        btConfirm.setOnClickListener(onConfirmClickListener);
    }

    /**
     * Re-enables the confirm button that the caller's listener disabled on tap; after hide it does
     * nothing.
     */
    public void enableConfirm() {
        if (shown) {
            if (rootView != null) {
                TextView btConfirm = (TextView) rootView.findViewById(R.id.bt_confirm);
                btConfirm.setEnabled(true);
            }
        }
    }

    public void hide() {
        this.shown = false;
        container.removeView(rootView);
    }
}

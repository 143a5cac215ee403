/*
 * Lists wallet transactions with subject, timestamp and signed amount, colouring income green and
 * everything else in the normal text colour.
 */
package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.wallet.WalletRecord;

import in.srain.cube.views.list.ListViewDataAdapter;
import in.srain.cube.views.list.ViewHolderBase;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class WalletRecordAdapter extends ListViewDataAdapter<WalletRecord>  {
    public java.util.ArrayList<WalletRecord> getItems() { return getDataList(); }

    /**
     * Shared formatter for record times, shown down to the second.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private Context context;

    /**
     * Always prints two decimals; for example, 12.5 becomes "12.50".
     */
    private DecimalFormat moneyFormat = new DecimalFormat("0.00");

    public WalletRecordAdapter(Context context) {
        this.context = context;
        setViewHolderClass(this, WalletViewHolder.class);
    }

    class WalletViewHolder extends ViewHolderBase<WalletRecord> {

        TextView subjectView;
        TextView timeView;
        TextView amountView;

        @Override
        public View createView(LayoutInflater inflater) {
            View convertView = inflater.inflate(R.layout.item_wallet_record,
                    null);

            subjectView = (TextView) convertView.findViewById(R.id.tvSubject);
            timeView = (TextView) convertView.findViewById(R.id.tvTime);
            amountView = (TextView) convertView.findViewById(R.id.tvAmount);

            return convertView;
        }

        @Override
        public void showData(int i, WalletRecord record) {
            subjectView.setText(record.getSubject());
            // format(Object) accepts a Date or a Number of milliseconds, so getTime() must return
            // one of those.
            timeView.setText(dateFormat.format(record.getTime()));
            // Amounts are stored in cents
            if (record.getMoney() > 0) {
                amountView.setTextColor(context.getResources().getColor(R.color.google_green));
                amountView.setText("+" + moneyFormat.format(record.getMoney() / 100f));
            } else {
                amountView.setTextColor(context.getResources().getColor(R.color.colorText));
                amountView.setText(moneyFormat.format(record.getMoney() / 100f));
            }
        }
    }
}

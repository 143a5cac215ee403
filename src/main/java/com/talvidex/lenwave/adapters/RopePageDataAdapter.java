package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.entities.RopeDataEntity;

import java.util.List;

public class RopePageDataAdapter extends ArrayAdapter<RopeDataEntity> {

    private Context context;
    private int itemWidth;
    private RopePageDataHolder holder = null;

    public RopePageDataAdapter(Context context, List<RopeDataEntity> data, int itemWidth) {
        super(context, R.layout.item_rope_page_data, data);
        this.context = context;
        this.itemWidth = itemWidth;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_rope_page_data, null);
            holder = new RopePageDataHolder(convertView);
            convertView.setTag(holder);
            applyItemWidth(convertView);
        } else {
            holder = (RopePageDataHolder) convertView.getTag();
        }

        RopeDataEntity ropeData = getItem(position);
        holder.titleView.setText(modeText(ropeData.mode));
        holder.durationValue.setText(DateUtils.formatDuration(ropeData.duration));
        holder.caloriesValue.setText(((int) ropeData.calories) + "");
        holder.countsValue.setText(ropeData.count + "");

        return convertView;
    }

    private String modeText(int code) {
        String value = "";
        if (code == 1) {
            value = context.getString(R.string.free_jump);
        } else if (code == 3) {
            value = context.getString(R.string.countdown_count);
        } else if (code == 2) {
            value = context.getString(R.string.countdown_time);
        } else {
            value = context.getString(R.string.free_jump);
        }
        return value;
    }

    private void applyItemWidth(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        lp.width = itemWidth;
        holder.container.setLayoutParams(lp);
    }

    /**
     * View Holder
     */
    class RopePageDataHolder {
        public TextView countsValue;
        public TextView durationValue;
        public TextView caloriesValue;
        public TextView titleView;
        private LinearLayout container;

        public RopePageDataHolder(View view) {
            countsValue = (TextView) view.findViewById(R.id.counts_value);
            durationValue = (TextView) view.findViewById(R.id.tv_duration_value);
            caloriesValue = (TextView) view.findViewById(R.id.calories_value);
            titleView = (TextView) view.findViewById(R.id.title);
            container = (LinearLayout) view.findViewById(R.id.ll);
        }
    }

}

/*
 * Binds InningEntity records to history rows through a cube list holder registered in the
 * constructor. createView inflates the row and caches its text views, and showData fills them from
 * the entity: the inning index after a "#", the duration divided by 60 with a minutes label, the
 * count with a times label, the calorie value passed through SportUtils.roundDouble with a kcal
 * label, and the start time formatted by DateUtils as hour and minute.
 */
package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.utils.SportUtils;

import java.text.ParseException;

import in.srain.cube.views.list.ListViewDataAdapter;
import in.srain.cube.views.list.ViewHolderBase;

public class InningHistoryAdapter extends ListViewDataAdapter<InningEntity> {
    private Context context;

    public InningHistoryAdapter(Context context) {
        setViewHolderClass(this, InningHistoryHolder.class);
        this.context = context;
    }

    private class InningHistoryHolder extends ViewHolderBase<InningEntity> {
        private TextView roundView;
        private TextView timeView;
        private TextView timesView;
        private TextView caloriesView;
        private TextView maxSpeedView;
        private TextView avgSpeedView;
        private TextView maxPowerView;
        private TextView avgPowerView;
        private TextView startTimeView;

        @Override
        public View createView(LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.item_history, null);
            roundView = (TextView) view.findViewById(R.id.roundText);
            timeView = (TextView) view.findViewById(R.id.time);
            timesView = (TextView) view.findViewById(R.id.times);
            caloriesView = (TextView) view.findViewById(R.id.kaluli);
            maxSpeedView = (TextView) view.findViewById(R.id.maxSpeedVaule);
            avgSpeedView = (TextView) view.findViewById(R.id.vaeSpeedVaule);
            maxPowerView = (TextView) view.findViewById(R.id.maxPowerVaule);
            avgPowerView = (TextView) view.findViewById(R.id.vaePowerVaule);
            startTimeView = (TextView) view.findViewById(R.id.start_time);
            return view;
        }

        @Override
        public void showData(int index, InningEntity item) {
            // A null entity leaves every view in the row untouched, so the row keeps whatever text
            // it showed before.
            if (item != null) {
                roundView.setText(String.format("# %1$s", item.getInning_Index()));
                // The duration is divided by 60 before the localized minutes string is appended,
                // so the number shown is the stored duration scaled down by 60.
                timeView.setText(item.getInning_Duration() / 60 + context.getString(R.string.min));
                timesView.setText(item.getInning_Count() + context.getString(R.string.times));
                caloriesView.setText(SportUtils.roundDouble(item.getInning_Calorie(), 1) + context.getString(R.string.kcal));

                // If the start time cannot be parsed, the exception is only printed and the
                // start-time view keeps its existing text.
                try {
                    startTimeView.setText(DateUtils.formatHourMinuteOf(item.getInning_StartTime()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.entities.RunningInningFileEntity;

import java.text.ParseException;
import java.util.Date;

import in.srain.cube.views.list.ListViewDataAdapter;
import in.srain.cube.views.list.ViewHolderBase;

public class RunningRoundsAdapter extends ListViewDataAdapter<RunningInningFileEntity> {
    public java.util.ArrayList<RunningInningFileEntity> getData() { return getDataList(); }

    private Context context;

    public RunningRoundsAdapter(Context context) {
        this.context = context;
        setViewHolderClass(this, RunningRoundViewHolder.class);
    }

    class RunningRoundViewHolder extends ViewHolderBase<RunningInningFileEntity> {
        private TextView timeText;
        private LinearLayout bgLayout;

        @Override
        public View createView(LayoutInflater inflater) {
            View _view = inflater.inflate(R.layout.item_listview_running_rounds, null);
            timeText = (TextView) _view.findViewById(R.id.text);
            bgLayout = (LinearLayout) _view.findViewById(R.id.bg_text);

            return _view;
        }

        @Override
        public void showData(int index, RunningInningFileEntity round) {
            Date start = round.start_time;
            try {
                String hhmm = DateUtils.formatHourMinute(start);
                String md = DateUtils.formatMonthDay(start);
                timeText.setText(md + " " + hhmm);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            bgLayout.setBackgroundResource(round.isSelected ? R.drawable.bg_blue_right_rounds : R.drawable.bg_grey_right_rounds);
        }
    }

}

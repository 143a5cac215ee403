package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.entities.InningEntity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import in.srain.cube.views.list.ListViewDataAdapter;
import in.srain.cube.views.list.ViewHolderBase;

public class RopeHistoryAdapter extends ListViewDataAdapter<InningEntity> {
    public ArrayList<InningEntity> getItems() { return getDataList(); }

    private Context context;
    private DecimalFormat decimalFormat = new DecimalFormat("#.#");

    public RopeHistoryAdapter(Context context) {
        this.context = context;
        setViewHolderClass(this, InningViewHolder.class);
        modeValues = new ArrayList<>();
        modeNames = new ArrayList<>();
    }

    class InningViewHolder extends ViewHolderBase<InningEntity> {
        private TextView dateView;
        private TextView countsView;
        private TextView durationView;
        private TextView aveFrequencyView;
        private TextView calorieView;
        private TextView modeView;
        private TextView maxFrequencyView;

        @Override
        public View createView(LayoutInflater inflater) {
            View _view = inflater.inflate(R.layout.item_rope_history_list, null);
            dateView = (TextView) _view.findViewById(R.id.tv_date);
            countsView = (TextView) _view.findViewById(R.id.tv_counts);
            durationView = (TextView) _view.findViewById(R.id.tv_duration);
            aveFrequencyView = (TextView) _view.findViewById(R.id.tv_ave_frequency);
            calorieView = (TextView) _view.findViewById(R.id.tv_calorie);
            maxFrequencyView = (TextView) _view.findViewById(R.id.tv_max_fre);
            modeView = (TextView) _view.findViewById(R.id.tv_mode);
            return _view;
        }

        @Override
        public void showData(int index, InningEntity inning) {
            dateView.setText(inning.getInning_StartTime());
            countsView.setText(inning.getInning_Count() + "");
            durationView.setText(DateUtils.formatDuration(inning.getInning_Duration()));
            calorieView.setText(decimalFormat.format(inning.getInning_Calorie()));
            modeView.setText(modeLabel(inning.getInning_Mode(), inning.getInning_ModeArgs()));
            modeView.setTextColor(context.getResources().getColor(modeColor(inning.getInning_Mode())));
        }

        private String modeText(int code) {
            String value = "";
            if (code == 1) {
                value = context.getString(R.string.free_jump);
            } else if (code == 2) {
                value = context.getString(R.string.countdown_time);
            } else if (code == 3) {
                value = context.getString(R.string.countdown_count);
            }
            return value;
        }

        private String modeLabel(int mode, int modeValue) {
            String value = "";
            if (mode == 1) {
                value = context.getString(R.string.free_jump);
            } else if (mode == 2 || mode == 3) {
                // entries are "name,hexValue"; reload when the mode changes or the value lies outside the cached range
                if (modeCached != mode || modeNames.size() <= 0 || modeValues.size() <= 0 || modeValues.get(0) > modeValue || modeValues.get(modeValues.size() - 1) < modeValue) {
                    List<String> list = Arrays.asList(context.getResources().getStringArray(mode == 2 ? R.array.rope_time_mode : R.array.rope_count_mode));
                    modeNames.clear();
                    modeValues.clear();
                    modeCached = mode;
                    for (int i = 0; i < list.size(); i++) {
                        modeNames.add(list.get(i).split(",")[0]);
                        modeValues.add(Integer.parseInt(list.get(i).split(",")[1], 16));
                    }

                }
                int j = modeValues.indexOf(modeValue);
                if (j != -1 && j < modeValues.size()) {
                    value = modeText(mode) + " " + modeNames.get(j);
                } else {
                    value = modeText(mode);
                }
            }
            return value;
        }

        private int modeColor(int mode) {
            int colorId = R.color.colorRed;
            if (mode == 1) {
                colorId = R.color.colorRed;
            } else if (mode == 2) {
                colorId = R.color.colorSkyBlue;
            } else if (mode == 3) {
                colorId = R.color.orange_FF8;
            }
            return colorId;
        }

    }

    private List<Integer> modeValues;
    private List<String> modeNames;
    private int modeCached;
}

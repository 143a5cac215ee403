package com.talvidex.lenwave.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.RopeSkippingHistoryActivity;
import com.talvidex.lenwave.core.util.FontLoader;
import com.talvidex.lenwave.device.DeviceDataStorage;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.device.bean.RopeSkippingDataBean;
import com.talvidex.lenwave.entities.InningEntity;

import java.text.DecimalFormat;

/**
 * 本次跳绳记录-简述
 */
public class RopePagerHistoryInningFragment extends AbstractFragment {
    private DeviceInfo deviceInfo;
    private String date;
    private int inningMode;

    /**
     * Arguments go through a Bundle so the framework can recreate the fragment with the same
     * values. The keys must match those read in onCreate.
     */
    public static RopePagerHistoryInningFragment newInstance(String date, DeviceInfo deviceInfo, int inningMode) {
        Bundle arg = new Bundle();

        arg.putSerializable("deviceInfo", deviceInfo);
        arg.putSerializable("date", date);
        // The int is boxed to Integer here. onCreate unboxes it, so a missing key would throw a
        // NullPointerException.
        arg.putSerializable("inningMode", inningMode);

        RopePagerHistoryInningFragment fragment = new RopePagerHistoryInningFragment();
        fragment.setArguments(arg);

        return (fragment);
    }

    private TextView curMixRope;
    private TextView curCalories;
    private TextView curContinue;
    private TextView aveFrequency;
    private TextView curMaxContinue;
    private TextView maxFrequency;
    private TextView dateText;

    private DecimalFormat decimalFormat = new DecimalFormat("#.#");


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        date = (String) getArguments().getSerializable("date");
        deviceInfo = (DeviceInfo) getArguments().getSerializable("deviceInfo");
        inningMode = (Integer) getArguments().getSerializable("inningMode");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params set on the layout's root are not applied.
        View view = inflater.inflate(R.layout.fragment_history_inning, null);

        initViews(view);
        // Views must be looked up before binding. The host must be RopeSkippingHistoryActivity, or
        // the cast throws.
        bindInning(((RopeSkippingHistoryActivity) getActivity()).getSelectedInning());

        return view;
    }

    private void initViews(View view) {
        curMixRope = (TextView) view.findViewById(R.id.cur_mix_rope);
        curCalories = (TextView) view.findViewById(R.id.cur_calories);
        curContinue = (TextView) view.findViewById(R.id.cur_continue);
        aveFrequency = (TextView) view.findViewById(R.id.ave_frequency);
        curMaxContinue = (TextView) view.findViewById(R.id.cur_max_continue);
        maxFrequency = (TextView) view.findViewById(R.id.max_frequency);
        dateText = (TextView) view.findViewById(R.id.tv_date);

        curMixRope.setTypeface(FontLoader.getTypeface());
        curCalories.setTypeface(FontLoader.getTypeface());
        curContinue.setTypeface(FontLoader.getTypeface());
        aveFrequency.setTypeface(FontLoader.getTypeface());
        curMaxContinue.setTypeface(FontLoader.getTypeface());
        maxFrequency.setTypeface(FontLoader.getTypeface());
    }

    @Override
    public CharSequence getTitle(Resources res) {
        return (null);
    }

    @Override
    public String getName() {
        return (null);
    }

    /**
     * Calls made while the fragment is not added to an activity are ignored.
     */
    public void bindInning(InningEntity inning) {
        if (isAdded() == false) {
            return;
        }
        // An inning counts only when it is present and its index is above zero. Otherwise every
        // field shows the "--" placeholder, as do the figures of an inning whose rope data isn't
        // stored.
        if (inning != null && inning.getInning_Index() > 0) {
            dateText.setText(inning.getInning_Date());
            RopeSkippingDataBean data = (RopeSkippingDataBean) DeviceDataStorage.loadDeviceData(inning.Inning_Guid, inning.getInning_DeviceType());
            curMixRope.setText(data == null ? "--" : data.getInning_TripCount() + "");
            curCalories.setText(((int) inning.getInning_Calorie()) + "");
            curContinue.setText(data == null ? "--" : data.getInning_LastRopeCount() + "");
            aveFrequency.setText(data == null ? "--" : data.getInning_AveFrequency() + "");
            curMaxContinue.setText(data == null ? "--" : data.getInning_MaxRopeCount() + "");
            maxFrequency.setText(data == null ? "--" : data.getInning_MaxFrequency() + "");
        } else {
            dateText.setText("--");
            curMixRope.setText("--");
            curCalories.setText("--");
            curContinue.setText("--");
            aveFrequency.setText("--");
            curMaxContinue.setText("--");
            maxFrequency.setText("--");
        }

    }

    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }

    @Override
    public void onFlingOver(int velocityY, long duration) {

    }

    @Override
    public void refreshData() {

    }
}

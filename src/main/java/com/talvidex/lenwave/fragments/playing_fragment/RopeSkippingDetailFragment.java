package com.talvidex.lenwave.fragments.playing_fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.DevicePlayingActivity;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.core.util.FontLoader;
import com.talvidex.lenwave.device.bean.RopeSkippingDataBean;
import com.talvidex.lenwave.device.session.DeviceSession;
import com.talvidex.lenwave.device.session.RopeSkippingDevice;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.entities.MyDeviceEntity;
import com.talvidex.lenwave.fragments.DeviceFragment;
import com.talvidex.lenwave.views.TapTextView;

import java.text.DecimalFormat;

/**
 * Live rope-skipping page of DevicePlayingActivity: count, duration, calories, trips and
 * frequencies of the current inning, refreshed from the rope's broadcasts. The "playMode" argument
 * is the play mode (1 free, 2 time, 3 count).
 */
public class RopeSkippingDetailFragment extends DeviceFragment {

    private TextView countsText;
    private TextView durationText;
    private TextView calorieText;
    private TextView tripText;
    private TextView aveFrequencyText;
    private TextView maxFrequencyText;

    private int playMode = 1;
    private boolean showingMode;

    private DecimalFormat calorieFormat = new DecimalFormat("0.0");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            device = (MyDeviceEntity) bundle.getSerializable("device");
            playMode = bundle.getInt("playMode", 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rope_skipping_detail, null);
        countsText = (TextView) view.findViewById(R.id.tv_counts_value);
        durationText = (TextView) view.findViewById(R.id.tv_duration_value);
        calorieText = (TextView) view.findViewById(R.id.tv_calorie_value);
        tripText = (TextView) view.findViewById(R.id.tv_trip_value);
        aveFrequencyText = (TextView) view.findViewById(R.id.tv_ave_frequency);
        maxFrequencyText = (TextView) view.findViewById(R.id.tv_max_frequency);
        countsText.setTypeface(FontLoader.getTypeface());
        durationText.setTypeface(FontLoader.getTypeface());
        calorieText.setTypeface(FontLoader.getTypeface());

        IntentFilter filter = new IntentFilter();
        filter.addAction("bluetooth_gsensor_data");
        filter.addAction("bluetooth_history_sync");
        getActivity().registerReceiver(receiver, filter);

        ((DevicePlayingActivity) getActivity()).setTitleText(getDeviceName());
        ((DevicePlayingActivity) getActivity()).setToolbarTitleRes(R.string.reset);
        showCurrentInning();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) return;
            if (intent.getAction().equals("bluetooth_gsensor_data")) {
                showCurrentInning();
            }
            if (intent.getAction().equals("bluetooth_history_sync")) {
                int state = intent.getIntExtra("state", 0);
                if (state == 2 || state == 3 || state == 4) {
                    showCurrentInning();
                }
                if (state == 2 || state == 4) { // the sync ended: the connecting panel closes
                    ((DevicePlayingActivity) getActivity()).hideStatePanel();
                }
            }
        }
    };

    private RopeSkippingDevice getRopeDevice() {
        DeviceSession session = DeviceSession.getCurrentSession();
        return session instanceof RopeSkippingDevice ? (RopeSkippingDevice) session : null;
    }

    private void showCurrentInning() {
        RopeSkippingDevice ropeDevice = getRopeDevice();
        if (ropeDevice == null) return;
        showInning(ropeDevice.getHandler(1).getInningEntity(), ropeDevice.getHandler(1).getRopeData());
    }

    private void showInning(InningEntity inning, RopeSkippingDataBean data) {
        if (inning == null) {
            clearDisplay();
            return;
        }
        countsText.setText(inning.getInning_Count() + "");
        durationText.setText(DateUtils.formatClock(inning.getInning_Duration()));
        calorieText.setText(calorieFormat.format(inning.getInning_Calorie()));
        if (data != null) {
            tripText.setText(data.getInning_TripCount() + "");
            aveFrequencyText.setText(data.getInning_AveFrequency() + "");
            maxFrequencyText.setText(data.getInning_MaxFrequency() + "");
        } else {
            tripText.setText("--");
            aveFrequencyText.setText("--");
            maxFrequencyText.setText("--");
        }
    }

    private void clearDisplay() {
        countsText.setText("--");
        durationText.setText("--");
        calorieText.setText("--");
        tripText.setText("--");
        aveFrequencyText.setText("--");
        maxFrequencyText.setText("--");
    }

    /**
     * A tap on the title switches it between the device name and the play mode.
     */
    public void onTap(TapTextView titleView) {
        showingMode = !showingMode;
        if (showingMode) {
            titleView.setText(playMode == 2 ? R.string.countdown_time
                    : playMode == 3 ? R.string.countdown_count : R.string.free_jump);
        } else {
            titleView.setText(getDeviceName());
        }
    }

    /**
     * Ends the inning on the rope (it is saved) and clears the page for the next one.
     */
    public void resetPlaying() {
        RopeSkippingDevice ropeDevice = getRopeDevice();
        if (ropeDevice != null) {
            ropeDevice.getHandler(1).finishSession();
        }
        if (isAdded()) {
            clearDisplay();
        }
    }
}

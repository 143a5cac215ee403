/*
 * Builds the rope page from the device argument: it makes a device connector, binds today's
 * figures, the three play buttons and the history button, then starts a connection. A receiver
 * registered on the host activity keeps the page in step with Bluetooth broadcasts. Sensor data
 * and sync states redraw today's figures, battery changes update the device info, and state
 * changes drive the title-bar spinner and connection display. refreshData redraws all of it on
 * demand. onDestroy unregisters the receiver and disposes the connector only if it is idle.
 */
package com.talvidex.lenwave.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.BigHistoryActivity;
import com.talvidex.lenwave.activities.RopeSkippingDetailActivity;
import com.talvidex.lenwave.bean.TodayDataBean;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.core.util.FontLoader;
import com.talvidex.lenwave.device.session.DeviceSession;

import org.simple.eventbus.EventBus;

/**
 * Rope-skipping page of the device screen (DevicePlayActivity): today's count and duration, the
 * three ways to play (free, time countdown, count countdown) and the history. The title shows the
 * device and pulses until the rope is connected; the right button opens the device settings.
 */
public class RopeSkippingFragment extends DeviceFragment {

    /**
     * Today's trip count and duration, set only by showToday.
     */
    private TextView countText;
    private TextView durationText;

    /**
     * Handles the four actions registered in initViews; one broadcast matches at most one branch.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts can arrive after the fragment is detached; then the views and the title
            // bar are left untouched.
            if (!isAdded()) return;
            String action = intent.getAction();
            if (action.equals("bluetooth_gsensor_data")) {
                showToday(deviceConnector.getTodayData());
            }
            if (action.equals("bluetooth_battery_changed")) {
                // The battery percent is stored only while the device is connected, but the device
                // info is redrawn in either case.
                int value = intent.getIntExtra("value", 0);
                if (deviceConnector.isDeviceConnected()) {
                    deviceConnector.getDeviceInfo().setBatteryPercent(value);
                }
                refreshDeviceInfo();
            }
            if (action.equals("bluetooth_history_sync")) {
                int state = intent.getIntExtra("state", 0);
                // State 3 redraws today's figures but leaves the spinner running; states 2 and 4
                // redraw and stop it.
                if (state == 3 || state == 2 || state == 4) {
                    showToday(deviceConnector.getTodayData());
                }
                if (state == 2 || state == 4) {
                    getTitleBar().stopLoading();
                }
            }
            if (action.equals("bluetooth_state_changed")) {
                int state = intent.getIntExtra("state", 0);
                // State 8 starts the spinner and -1 stops it and reports the failure; 3 and 10 are
                // handled below.
                if (state == 8) {
                    getTitleBar().startLoading();
                }
                if (state == -1) {
                    getTitleBar().stopLoading();
                    onConnectionFailed();
                }
                if (state == 3 || state == 10) {
                    // Other subscribers learn of the change before this page refreshes.
                    EventBus.getDefault().post(new Intent(), "update_device");
                    getTitleBar().stopLoading();
                    updateConnectionState();
                    refreshDeviceInfo();
                }
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_rope_skipping;
    }

    @Override
    protected void initViews(View view) {
        // Reads the "device" argument first; the connector is made from it.
        super.initViews(view);
        // Must follow super.initViews, because getDeviceInfo is read from the argument there.
        deviceConnector = DeviceSession.createDevice(getDeviceInfo());

        countText = (TextView) view.findViewById(R.id.tv_today_count);
        durationText = (TextView) view.findViewById(R.id.tv_today_duration);
        // The count and duration use the shared typeface from FontLoader.
        countText.setTypeface(FontLoader.getTypeface());
        durationText.setTypeface(FontLoader.getTypeface());

        // The second argument is the play mode handed on to the live screen.
        bindPlayButton(view.findViewById(R.id.tv_free_jump), 1);
        bindPlayButton(view.findViewById(R.id.tv_time_jump), 2);
        bindPlayButton(view.findViewById(R.id.tv_count_jump), 3);
        view.findViewById(R.id.tv_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The history screen is told which sport to show through the "tag" extra, here the
                // rope-skipping string.
                startActivity(new Intent(getContext(), BigHistoryActivity.class)
                        .putExtra("tag", getString(R.string.rope_skipping)));
            }
        });

        // The right icon opens the settings through onRightButtonClick.
        getTitleBar().setRightIcon(R.mipmap.ico_more);
        setToolbarTransparent();

        IntentFilter filter = new IntentFilter();
        filter.addAction("bluetooth_state_changed");
        filter.addAction("bluetooth_battery_changed");
        filter.addAction("bluetooth_gsensor_data");
        filter.addAction("bluetooth_history_sync");
        // Registered on the activity, not the fragment, so onDestroy must unregister it there.
        getActivity().registerReceiver(receiver, filter);

        // Today's stored figures are shown before any connection so the page is not blank.
        showToday(deviceConnector.getTodayData());
        // The rope is connected as the page opens, unless a connection is already under way.
        if (!deviceConnector.isStarted()) {
            // A connector that is already started is not connected again.
            deviceConnector.connectDevice();
        }
    }

    /**
     * Opens the live rope screen in that play mode (1 free, 2 time, 3 count).
     */
    private void bindPlayButton(View button, final int playMode) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), RopeSkippingDetailActivity.class);
                intent.putExtra("playMode", playMode);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void refreshData() {
        // Title first, then connection state and device info, then today's figures, so one call
        // brings the whole page in step with the connector.
        refreshTitle();
        updateConnectionState();
        refreshDeviceInfo();
        showToday(deviceConnector.getTodayData());
    }

    @Override
    public void onRightButtonClick() {
        // The settings popup is anchored to the right button of the title bar.
        openSettings(getTitleBar().getRightButton());
    }

    private void showToday(TodayDataBean today) {
        // With no data for today, the last shown values stay.
        if (today == null) return;
        // Appending "" turns the int count into text; setText with an int would be read as a
        // string resource id.
        countText.setText(today.getTodayBeatTimes() + "");
        // The duration is shown in clock form through DateUtils.formatClock.
        durationText.setText(DateUtils.formatClock(today.getTodayDuration()));
    }

    @Override
    public void onDestroy() {
        // The receiver is removed after the base teardown; it was registered once in initViews.
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
        // A started connector outlives the page; only an idle one is disposed.
        if (!deviceConnector.isStarted()) {
            deviceConnector.dispose();
        }
    }
}

/*
 * Shows one ping-pong inning passed in the "inningEntity" extra. loadData first draws the inning's
 * own count, duration and calories, together with any ping-pong data found in DeviceDataStorage.
 * When no stored data is found, the presenter loads it, and its callback draws the inning again
 * with the loaded data. The presenter must be created before loadData runs.
 */
package com.talvidex.lenwave.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.device.DeviceDataStorage;
import com.talvidex.lenwave.device.bean.DeviceDataBean;
import com.talvidex.lenwave.device.bean.PingPongDataBean;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.presenter.InningDataPresenter;
import com.talvidex.lenwave.views.callback.InningDeviceCallback;

import java.text.DecimalFormat;

/**
 * 乒乓球历史局详情: one ping-pong inning from the "inningEntity" extra. Count, duration and
 * calories come from the inning; strokes, power and speed from its ping-pong data, stored locally
 * or else loaded.
 */
public class PingPongHistoryDetailActivity extends BaseActivity {

    private TextView countText, durationText, calorieText;
    private TextView forehandText, backhandText, upHandText, downHandText;
    private TextView maxPowerText, avePowerText, maxSpeedText, aveSpeedText;

    /**
     * The inning is kept in a field so the presenter callback redraws the same inning that was
     * passed in.
     */
    private InningEntity inning;
    /**
     * Stays null until data is found in storage or loaded by the presenter.
     */
    private PingPongDataBean inningData;
    private InningDataPresenter presenter;

    /**
     * Drops trailing zeros, so 12.345 shows as "12.35" and 3.0 shows as "3".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#0.##");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pingpong_history_detail);
        initToolbar(R.id.bar);
        getToolbarHelper().setTitle(R.string.history);
        initViews();
        // The presenter must exist before loadData, which may call it.
        initPresenter();
        loadData();
    }

    @Override
    protected void initViews() {
        super.initViews();
        countText = (TextView) findView(R.id.tv_counts);
        durationText = (TextView) findView(R.id.tv_duration);
        calorieText = (TextView) findView(R.id.tv_calorie);
        forehandText = (TextView) findView(R.id.tv_forehand);
        backhandText = (TextView) findView(R.id.tv_backhand);
        upHandText = (TextView) findView(R.id.tv_up_hand);
        downHandText = (TextView) findView(R.id.tv_down_hand);
        maxPowerText = (TextView) findView(R.id.tv_max_power);
        avePowerText = (TextView) findView(R.id.tv_ave_power);
        maxSpeedText = (TextView) findView(R.id.tv_max_speed);
        aveSpeedText = (TextView) findView(R.id.tv_ave_speed);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Without an "inningEntity" extra the page keeps its empty views.
        inning = (InningEntity) getIntent().getSerializableExtra("inningEntity");
        if (inning == null) return;

        // Stored data is looked up by the inning's guid and device type and cast to the ping-pong
        // bean.
        inningData = (PingPongDataBean) DeviceDataStorage.loadDeviceData(inning.Inning_Guid,
                inning.getInning_DeviceType());
        if (inningData == null) {
            // On a local miss the load starts, and the next line still draws the inning's own
            // values at once.
            presenter.loadInningData(inning, inning.getInning_DeviceType());
        }
        showInning(inning, inningData);
    }

    private void initPresenter() {
        presenter = new InningDataPresenter(this, new InningDeviceCallback() {
            @Override
            public void onInningLoaded(InningEntity loaded, DeviceDataBean dataBean) {
                // A null result keeps the earlier data, and the inning is drawn again anyway.
                if (dataBean != null) {
                    inningData = (PingPongDataBean) dataBean;
                }
                showInning(inning, inningData);
            }

            @Override
            public void onError(String msg) {
            }
        });
    }

    /**
     * Without ping-pong data only the inning's own values are shown.
     */
    private void showInning(InningEntity inning, PingPongDataBean data) {
        countText.setText(inning.getInning_Count() + "");
        durationText.setText(DateUtils.formatClockSeconds(inning.getInning_Duration()));
        // Calories pass through decimalFormat, so 12.345 shows as "12.35".
        calorieText.setText(decimalFormat.format(inning.getInning_Calorie()));
        if (data == null) return;

        // Stroke counts are placed into their format strings; power and speed below are shown as
        // plain numbers.
        forehandText.setText(String.format(getString(R.string.format_forehand), data.getInning_ForehandCount()));
        backhandText.setText(String.format(getString(R.string.format_backhand), data.Inning_BackhandCount));
        upHandText.setText(String.format(getString(R.string.format_up_hand), data.getInning_UphandCount()));
        downHandText.setText(String.format(getString(R.string.format_down_hand), data.Inning_DownhandCount));
        maxPowerText.setText(data.getInning_MaxPower() + "");
        avePowerText.setText(data.Inning_AvePower + "");
        maxSpeedText.setText(data.getInning_MaxSpeed() + "");
        aveSpeedText.setText(data.Inning_AveSpeed + "");
    }
}

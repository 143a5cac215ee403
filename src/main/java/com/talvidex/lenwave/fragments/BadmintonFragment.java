/*
 * Runs the screen for a badminton device session built from getDeviceInfo: three looping pages
 * show today's count, calories and duration, a panel shows the current inning, and two fields show
 * the last speed and power. initViews works in a fixed order (receiver, views, session, pages,
 * device panel, arguments), because pages and the panel read deviceConnector and the panel reads
 * pageViews. Each Bluetooth broadcast goes through handleReceiver, which re-reads the session and
 * repaints; no view keeps data of its own. showSyncDialog is set before a connect and is read and
 * cleared by showSyncResult when a history sync ends.
 */
package com.talvidex.lenwave.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.bean.TodayDataBean;
import com.talvidex.lenwave.core.db.MyDeviceDao;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.core.util.FontLoader;
import com.talvidex.lenwave.device.BleConnectionManager;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.device.SyncStats;
import com.talvidex.lenwave.device.bean.ActionBean;
import com.talvidex.lenwave.device.bean.BadmintonDataBean;
import com.talvidex.lenwave.device.bean.GsensorBadmintonActionBean;
import com.talvidex.lenwave.device.session.BadmintonDevice;
import com.talvidex.lenwave.device.session.DeviceSession;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.entities.TargetEntity;
import com.talvidex.lenwave.presenter.DevicePresenter;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.ActivePageView;
import com.talvidex.lenwave.views.LoopViewPager;
import com.talvidex.lenwave.views.StatsViewHolder;
import com.talvidex.lenwave.views.ToastUtil;
import com.talvidex.lenwave.views.WaveProgressBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class BadmintonFragment extends DeviceFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_badminton;
    }

    /**
     * Looping pager: updateProgress takes its current item modulo pageViews.size(), so item
     * numbers past 2 still map to one of the three pages.
     */
    private LoopViewPager viewPager;
    private StatsViewHolder inningView;
    private ImageView actionImage;
    private TextView speedText;
    private TextView powerText;
    /**
     * Circular progress for whichever page is current; it is reset and refilled on each page
     * change.
     */
    private WaveProgressBar waveProgress;
    /**
     * Created in setupDevicePanel; cancelling it disconnects the device.
     */
    private ProgressDialog progressDialog;

    /**
     * Set true just before a connect that this fragment starts; showSyncResult uses it to choose a
     * dialog over a toast and then clears it.
     */
    private boolean showSyncDialog;

    /**
     * Registered on the host activity in registerReceivers and unregistered from it in onDestroy.
     */
    private BroadcastReceiver receiver;

    @Override
    protected void initViews(View root) {
        super.initViews(root);

        // init receiver
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleReceiver(context, intent);
            }
        };

        registerReceivers();

        bindViews(root);

        // Every later step reads this session, so it must exist before setupPages and
        // setupDevicePanel run.
        deviceConnector = DeviceSession.createDevice(getDeviceInfo());

        // setup image icon
        loadActionIcons();

        // setup all three pages
        setupPages();

        setupDevicePanel();

        refreshUi();

        // true passes the wakeup flag to the count and calorie pages; broadcast-driven refreshes
        // pass false.
        updateTodayStats(true);
        updateInningStats();
        updateSpeedPower();
        // Runs last, so any connect starts only after views, pages and the session are in place.
        handleArguments();

    }

    /**
     * Re-reads targets and re-applies every text label, then brings title, animation and battery
     * in line with the session before the base refresh.
     */
    @Override
    protected void refreshData() {
        // refresh targets and labels
        loadTargets();

        inningView.setLabels();

        pageViews.get(0).setUnit(R.string.times);
        pageViews.get(1).setUnit(R.string.unit_calorie);
        pageViews.get(2).setUnit(R.string.unit_duration);
        // speed and power labels
        ((TextView) getView().findViewById(R.id.curSpeedValLabel)).setText(R.string.string_speed);
        ((TextView) getView().findViewById(R.id.curPowerValLabel)).setText(R.string.string_power);

        refreshTitle();
        toggleAnimation();
        // The stored percent is used only when isDeviceConnected() is true. Otherwise 0 is passed, and the battery
        // is not shown.
        if (deviceConnector.isDeviceConnected()) {
            updateBattery(deviceConnector.getDeviceInfo().getBatteryPercent());
        } else {
            updateBattery(0);
        }

        // Any open firmware dialog is closed before the base class refresh runs.
        dismissFirmwareDialog();
        super.refreshData();

    }


    @Override
    public void onRightButtonClick() {
        // The button's selected state becomes the connect flag, so an unselected press is dropped
        // while the session is started.
        showConnectDialog(getTitleBar().isButtonSelected(R.id.right_button));
    }

    @Override
    public void onReconnect() {
        // Always a connect request, so the isStarted early return in showConnectDialog never
        // applies here.
        showConnectDialog(true);
    }

    private void connectDevice() {
        deviceConnector.connectDevice();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
        // A started session is left running; only one whose isStarted() is false is disposed.
        if (!deviceConnector.isStarted()) {
            deviceConnector.dispose();
        }
    }

    public void disconnectDevice() {
        deviceConnector.disconnectDevice();
    }

    private void clearPageInfo() {
        // Guard keeps broadcast handling from touching pages once the fragment is no longer added.
        if (isAdded()) {
            pageViews.get(0).setInfo("");
            pageViews.get(1).setInfo("");
            pageViews.get(2).setInfo("");
        }
    }

    private void showSyncResult() {
        // With 5 synced and 2 extra records, both numbers fill the sync_completed_stats
        // placeholders; 0 synced shows the plain sync_completed toast.
        SyncStats stats = deviceConnector.getSyncStats();
        if (stats.getSyncedCount() > 0) {
            String message = String.format(getString(R.string.sync_completed_stats),
                    stats.getSyncedCount(), stats.getExtraCount());
            // A dialog only when the flag was set by a connect from this fragment; otherwise the
            // same message goes to a toast.
            if (showSyncDialog) {
                //弹出同步成功对话框
                MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                        .positiveText(R.string.ok)
                        .content(String.format(getString(R.string.sync_completed_stats), stats.getSyncedCount(), stats.getExtraCount()))
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dialog.dismiss();
                            }
                        })
                        .build();
                dialog.show();
            } else {//显示Toast
                ToastUtil.showToast(message);
            }
        } else {
            ToastUtil.showToast(R.string.sync_completed);
        }
        // Cleared on every path, so a later sync without a new connect ends in a toast.
        showSyncDialog = false;
    }


    @Subscriber(tag = "delete_inning_success")
    public void deleteInningData(InningEntity entity) {
        updateTodayStats(false);
        updateInningStats();
    }

    private void registerReceivers() {
        // Each action here has a branch in handleReceiver; an action left out here never reaches
        // it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("bluetooth_device_name_changed");
        filter.addAction("bluetooth_state_changed");
        filter.addAction("bluetooth_battery_changed");
        filter.addAction("bluetooth_gsensor_data");
        filter.addAction("bluetooth_history_sync");
        filter.addAction("bluetooth_internet_data");
        filter.addAction("bluetooth_firmware_loss");
        getActivity().registerReceiver(receiver, filter);
    }

    private void setupDevicePanel() {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                disconnectDevice();
            }
        });

        refreshTitle();
        toggleAnimation();

        // The stored battery percent is used only in state 9; any other state passes 0.
        if (deviceConnector.getDeviceInfo().getState() == 9) {
            updateBattery(deviceConnector.getDeviceInfo().getBatteryPercent());
        } else {
            updateBattery(0);
        }

        getTitleBar().setRightIcon(R.mipmap.ico_more);

        // update progress
        updateProgress();

        // State 8 shows sync progress in the title bar, as the state-8 branch of
        // bluetooth_state_changed does.
        if (deviceConnector.getDeviceInfo().getState() == 8)
            getTitleBar().showSyncProgress();

        loadTargets();
        updateTodayStats(true);
        updateInningStats();
    }

    // refresh the animation and the title
    private void refreshUi() {
        toggleAnimation();
        refreshTitle();
    }

    private void bindViews(View root) {
        viewPager = (LoopViewPager) root.findViewById(R.id.mViewPager);

        inningView = new StatsViewHolder(root.findViewById(R.id.ly_inning));
        speedText = (TextView) root.findViewById(R.id.curSpeedVal);
        powerText = (TextView) root.findViewById(R.id.curPowerVal);
        actionImage = (ImageView) root.findViewById(R.id.actionImg);

        waveProgress = (WaveProgressBar) root.findViewById(R.id.waview);

        waveProgress.setCircleColor(getResources().getColor(R.color.white));
        waveProgress.setWaveColor(getResources().getColor(R.color.colorWater));

        // Both numeric fields use the typeface from FontLoader.
        speedText.setTypeface(FontLoader.getTypeface());
        powerText.setTypeface(FontLoader.getTypeface());
    }

    /**
     * Fixed order, 0 count, 1 calorie, 2 duration: updateTodayStats, loadTargets, updateProgress
     * and refreshData all index by it.
     */
    private List<ActivePageView> pageViews = new ArrayList<>();
    private PageAdapter pagerAdapter = null;

    private void setupPages() {
        ActivePageView page;

        // Each of the three pages gets the same session object.
        page = new ActivePageView(getContext(), deviceConnector);
        page.inflateLayout(R.layout.viewpager_item);
        page.setUnit(R.string.unit_count);
        pageViews.add(page);

        page = new ActivePageView(getContext(), deviceConnector);
        page.inflateLayout(R.layout.viewpager_item);
        page.setUnit(R.string.unit_calorie);
        pageViews.add(page);

        page = new ActivePageView(getContext(), deviceConnector);
        page.inflateLayout(R.layout.viewpager_item);
        page.setUnit(R.string.unit_duration);
        pageViews.add(page);

        pagerAdapter = new PageAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // Reset comes before updateProgress so the wave never keeps the previous page's
                // goal or value.
                waveProgress.reset();
                updateProgress();
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Icons in order of action code minus 2; updateActionImage maps code 2 to index 0.
     */
    private List<Integer> actionIcons = new ArrayList<>();

    private void loadActionIcons() {
        actionIcons.add(R.mipmap.icon_kousha);   // 扣杀
        actionIcons.add(R.mipmap.icon_diaoqiu);  // 吊球
        actionIcons.add(R.mipmap.icon_gaoyuan);  // 高远
        actionIcons.add(R.mipmap.icon_tiaoqiu);  // 挑球
        actionIcons.add(R.mipmap.icon_xiaoqiu);  // 小球
        actionIcons.add(R.mipmap.icon_pingchou); // 平抽
    }

    private void updateTodayStats(boolean screenWakeup) {
        // Null today data leaves all three pages as they were.
        TodayDataBean dataBean = deviceConnector.getTodayData();
        if (dataBean != null) {
            pageViews.get(0).setValue(dataBean.getTodayBeatTimes(), screenWakeup);
            pageViews.get(1).setValue(dataBean.getTodayKaluli(), screenWakeup);
            // Duration is formatted as a clock string and does not take the wakeup flag.
            pageViews.get(2).setValue(DateUtils.formatClock((long) dataBean.getTodayDuration()));
        }
    }

    /**
     * With a current inning, fills round, calories, count, duration and, when device data exists,
     * the last action icon; without one, shows the saved inning index and zeros.
     */
    private void updateInningStats() {
        InningEntity inningEntity = deviceConnector.getCurrentInning();
        BadmintonDataBean dataBean = (BadmintonDataBean) deviceConnector.getDeviceData();
        if (inningEntity != null) {
            inningView.setRound(inningEntity.Inning_Index);
            inningView.setCalorie((float) inningEntity.Inning_Calorie);
            inningView.setTimes(inningEntity.Inning_Count);
            inningView.setDuration(DateUtils.formatClockSeconds(inningEntity.Inning_Duration));
            if (dataBean != null) updateActionImage(dataBean.Inning_LastAction);
        } else {
            inningView.setRound(((BadmintonDevice) deviceConnector).savedInningIndex);
            inningView.setCalorie(0.0F);
            inningView.setTimes(0);
            inningView.setDuration(DateUtils.formatClockSeconds(0L));
        }
    }

    private void loadTargets() {
        DeviceInfo deviceInfo = getDeviceInfo();
        // A new presenter is built on each call to look up the target for this device type.
        DevicePresenter presenter = new DevicePresenter(getContext());
        TargetEntity target = presenter.getTarget(deviceInfo.getDeviceType());
        // A null target leaves page targets and the wave unchanged.
        if (target != null) {
            pageViews.get(0).setTarget(target.getDevice_CountTarget());
            pageViews.get(1).setTarget(target.getDevice_CalorieTarget());
            pageViews.get(2).setTarget(DateUtils.formatClock((long) target.getDevice_TimeTarget()));
            updateProgress();
        }
    }

    /**
     * While connected, the percent is always stored first but shown only if it is 1 to 102 (5 * 20
     * + 2); 0 or 150 are stored and leave the title bar as it was.
     */
    private void updateBattery(int percent) {

        // When isDeviceConnected() is false the battery is hidden and percent is ignored.
        if (deviceConnector.isDeviceConnected()) {
            deviceConnector.getDeviceInfo().setBatteryPercent(percent);
            if (percent <= 0 || percent > 5 * 20 + 2) {
                return;
            }
            getTitleBar().showBattery(percent);
        } else {
            getTitleBar().hideBattery();
        }
    }

    private void updateProgress() { // update progress
        TodayDataBean dataBean = deviceConnector.getTodayData();
        if (dataBean != null) {
            // E.g. item 4 with three pages gives 1, so the calorie goal and today's calories are
            // used.
            int curItem = viewPager.getCurrentItem() % pageViews.size();
            if (curItem == 0) {
                waveProgress.setMaxProgress(dataBean.getGoalBeatTimes());
                waveProgress.setCurrentProgress(dataBean.getTodayBeatTimes());
            } else if (curItem == 1) {
                // Float calories are truncated by the casts, so 12.9 shows as 12.
                waveProgress.setMaxProgress((int) dataBean.getGoalKaluli());
                waveProgress.setCurrentProgress((int) dataBean.getTodayKaluli());
            } else if (curItem == 2) {
                waveProgress.setMaxProgress(dataBean.getGoalDuration());
                waveProgress.setCurrentProgress(dataBean.getTodayDuration());
            }
        }
    }

    private void updateSpeedPower() {
        ActionBean bean = deviceConnector.getCurrentAction();
        if (bean != null) {
            // The code expects badminton sensor data here; a null action shows 0 for both fields.
            GsensorBadmintonActionBean gsensor = (GsensorBadmintonActionBean) bean;
            speedText.setText(gsensor.speed + "");
            powerText.setText(gsensor.power + "");
        } else {
            speedText.setText("0");
            powerText.setText("0");
        }
    }

    private void updateActionImage(int action) {
        // Codes below 2 leave the image as is; code 2 shows the first icon and 7 the sixth, while
        // 8 or more fails the size check.
        if (action < 2) return;

        try {
            // the list length is 6
            if (actionIcons.size() > action - 2)
                actionImage.setImageResource(actionIcons.get(action - 2));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleArguments() {
        Bundle bundle = getArguments();
        String from = "";
        if (bundle != null) from = (String) bundle.getSerializable("from");
        // A null bundle, any "from" value and "deviceManager" all lead to the same result. The
        // fragment connects and flags the sync dialog when isStarted() is false.
        if (Validator.isEmpty(from) || !from.equals("deviceManager")) {
            if (!deviceConnector.isStarted()) {
                // Flag is set before connecting so the sync that follows ends in a dialog.
                showSyncDialog = true;
                connectDevice();
            }
        } else {
            if (!deviceConnector.isStarted()) {
                showSyncDialog = true;
                connectDevice();
            }
        }
    }

    private void showConnectDialog(boolean isConnect) {
        // A disconnect request is dropped when isStarted() is true. A connect request always goes on to
        // the checks below.
        if (!isConnect && deviceConnector.isStarted())
            return;

        // While the watchdog is active, only a toast appears and no dialog opens.
        if (BleConnectionManager.getInstance().isWatchdogActive()) {
            ToastUtil.showToast(R.string.sync_process_prompt);
            return;
        }

        final DeviceInfo deviceInfo = deviceConnector.getDeviceInfo();

        // Any state other than 9 or 8 offers a connect; 9 or 8 offer a disconnect.
        if (deviceInfo.getState() != 9 && deviceInfo.getState() != 8) {
            MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // Flag is set first, then the session is disconnected before it
                            // connects again, so the next sync result is a dialog.
                            showSyncDialog = true;
                            disconnectDevice();
                            connectDevice();
                            dialog.dismiss();
                        }
                    })
                    .build();
            // The device name fills the placeholder in connect_bluetooth_confirm.
            dialog.setContent(String.format(getString(R.string.connect_bluetooth_confirm), getDeviceName()));
            dialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
            dialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
            dialog.show();
        } else {
            MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            disconnectDevice();
                            dialog.dismiss();
                        }
                    })
                    .build();
            dialog.setContent(getString(R.string.disconnect_bluetooth_confirm));
            dialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
            dialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
            dialog.show();
        }
    }

    private void handleReceiver(Context context, Intent intent) {
        // Every block is tested in turn, but an intent carries one action, so at most one block
        // matches.
        if (intent.getAction().equals("bluetooth_battery_changed")) {
            updateBattery(intent.getIntExtra("value", 0));
        }
        if (intent.getAction().equals("bluetooth_internet_data")) {
            loadTargets();
            updateTodayStats(false);
            updateProgress();
            updateInningStats();
        }
        if (intent.getAction().equals("bluetooth_device_name_changed")) {
            String deviceName = intent.getStringExtra("device_name");
            saveDeviceName(deviceName, deviceName);
            refreshTitle();
        }

        // The firmware dialog is skipped while the connection manager is paused.
        if (intent.getAction().equals("bluetooth_firmware_loss") && !BleConnectionManager.getInstance().isPaused()) {
            showFirmwareUpgradeDialog();
        }

        if (intent.getAction().equals("bluetooth_gsensor_data")) {
            updateTodayStats(false);
            updateProgress();
            updateInningStats();
            updateSpeedPower();
        }

        if (intent.getAction().equals("bluetooth_history_sync")) {
            // State 1 clears sync progress and page info, 3 refreshes all stats mid-sync, and 2 or
            // 4 end the sync, save the device and show the result.
            int state = intent.getIntExtra("state", 0);
            if (state == 1) {
                getTitleBar().hideSyncProgress();
                getTitleBar().setTintColor(R.color.white);
                clearPageInfo();
            }
            if (state == 3) {
                updateTodayStats(false);
                updateProgress();
                updateInningStats();
                updateSpeedPower();
            }
            if (state == 2 || state == 4) {
                // clear the pagerViewInfo
                getTitleBar().hideSyncProgress();
                getTitleBar().setTintColor(R.color.white);
                // When a device record exists, its last sync time and version fields come from the
                // session and are upserted.
                if (device != null) {
                    device.setDevice_LastSyncTime(new Date());
                    device.setDevice_FirmwareVersion(deviceConnector.getDeviceInfo().getFirmwareVersion());
                    device.setDevice_SoftVersion(deviceConnector.getDeviceInfo().getSoftVersion());
                    device.setDevice_SoftSubVersion(deviceConnector.getDeviceInfo().getSoftSubVersion());
                    MyDeviceDao.upsertDevice(device);
                }
                clearPageInfo();
                showSyncResult();
            }
        }
        if (intent.getAction().equals("bluetooth_state_changed")) {
            // State 8 shows sync progress, 10 and 3 hide the battery and re-toggle the animation,
            // -1 opens the timeout dialog, and 3 also posts update_device.
            int state = intent.getIntExtra("state", 0);
            if (state == 8) getTitleBar().showSyncProgress();
            if (state == 10) {
                updateBattery(0);
                toggleAnimation();
            }
            if (state == -1) {
                showConnectTimeoutDialog();
            }
            if (state == 3) {
                // The empty Intent is only the payload for the update_device tag.
                EventBus.getDefault().post(new Intent(), "update_device");
                toggleAnimation();
                getTitleBar().hideSyncProgress();
                updateBattery(0);
            }
        }
    }


    /**
     * Serves the three prebuilt pages; a page is added on demand and never removed, so the same
     * views are reused.
     */
    class PageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = pageViews.get(position);

            // A view can have only one parent, so a page still attached is removed before it is
            // added again.
            if (page.getParent() != null) {
                container.removeView(page);
            }
            container.addView(page, 0);
            return page;
        }

        /**
         * Left empty so pages stay in the container for instantiateItem to reuse.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    }
}

package com.talvidex.lenwave.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.voice.VoicePlayer;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.core.util.FontLoader;
import com.talvidex.lenwave.core.util.RopePrefs;
import com.talvidex.lenwave.core.util.SoundPrefs;
import com.talvidex.lenwave.core.util.SportPrefs;
import com.talvidex.lenwave.device.bean.GsensorRopeSkippingActionBean;
import com.talvidex.lenwave.device.bean.RopeSkippingDataBean;
import com.talvidex.lenwave.device.session.DeviceSession;
import com.talvidex.lenwave.device.session.RopeSkippingDevice;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.fragments.AbstractFragment;
import com.talvidex.lenwave.fragments.RopeSkippingInningFragment;
import com.talvidex.lenwave.fragments.RopeSkippingMixRopeFragment;
import com.talvidex.lenwave.views.CountDownController;
import com.talvidex.lenwave.views.TabsRopeLayout;
import com.talvidex.lenwave.views.ToastUtil;
import com.talvidex.lenwave.views.ViewPagerAdapter;

import org.simple.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RopeSkippingDetailActivity extends BaseActivity {
    private TabsRopeLayout tabsLayout;
    private ViewPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    private RopeSkippingDevice ropeDevice;

    // 数据的显示
    private TextView valueText;
    private TextView durationText;

    private boolean hasSavedState;
    private int storageKey;
    private int playMode;
    private Dialog connectingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rope_skipping_detail);
        setStatusBar(this, true, R.color.transparent);

        // May be null. checkConnection, startInning and refreshState do nothing in that case.
        ropeDevice = (RopeSkippingDevice) DeviceSession.getCurrentSession();

        playMode = getIntent().getIntExtra("playMode", 1);
        // Must exist before initViews, which attaches it to the layout and sets its finish
        // listener.
        countDown = new CountDownController();
        storageKey = 2;
        // Records the sound setting for slot storageKey so startInning can restore it after
        // prepareCountDown has muted it.
        hasSavedState = SoundPrefs.isSoundOpened(storageKey);

        setupTitleBar();
        initViews();
        // The pager must be built before registerDataReceiver registers the receiver, because the receiver
        // casts pagerAdapter.getFragment(0) and (1).
        setupViewPager();
        registerDataReceiver();
        checkConnection();
        // Runs last so that an immediate start happens after the views, pager and receiver are
        // ready.
        loadData();
    }

    @Override
    protected void loadData() {
        super.loadData();

        // A nonzero "start" extra begins the inning at once and skips the countdown.
        if (getIntent().getIntExtra("start", 0) != 0) {
            if (playMode == 1) {
                showAppToast(getString(R.string.auto_switch_free_jump));
            }
            startInning();
        }
    }

    /**
     * 注册接受数据的广播
     */
    public void registerDataReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("bluetooth_gsensor_data");
        intentFilter.addAction("bluetooth_game_state");
        intentFilter.addAction("bluetooth_state_changed");
        intentFilter.addAction("bluetooth_history_sync");
        intentFilter.addAction("bluetooth_Switch_mode");
        registerReceiver(actionReceiver, intentFilter);
    }

    @Override
    protected void initViews() {
        super.initViews();
        viewPager = (ViewPager) findView(R.id.viewPager);
        tabsLayout = (TabsRopeLayout) findView(R.id.rope_tabs);

        valueText = (TextView) findView(R.id.cur_value);
        durationText = (TextView) findView(R.id.tv_duration);
        valueText.setTypeface(FontLoader.getTypeface());
        durationText.setTypeface(FontLoader.getTypeface());

        countDown.attach((RelativeLayout) findView(R.id.ll_count_down));
        countDown.setOnFinishListener(new CountDownController.OnFinishListener() {
            @Override
            public void onFinish(int gameType) {
                // Only game type 0 starts an inning when the countdown ends; other values are
                // ignored.
                if (gameType == 0) {
                    startInning();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        refreshState();
    }

    @Override
    public void onBackPressed() {
        // change mode and exit
        if (playMode != 1) {
            // When leaving a non-free mode that the handler reports as done, the device is
            // switched back to free jump, unless its skip type is already 1.
            boolean isDone = ropeDevice.getHandler(1).isDone(playMode);
            if (isDone && ropeDevice.getHandler(1).getSkipType() != 1) {
                showAppToast(getString(R.string.auto_switch_free_jump));
                ropeDevice.startGame(1, 1, 1, null);
            }
        }

        super.onBackPressed();
    }

    /**
     * 设置ViewPager
     */
    private void setupViewPager() {
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), getResources(), createFragments());
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 keeps both pages attached, so the fragment casts in the receiver and
        // resetDisplay always find an instance.
        viewPager.setOffscreenPageLimit(3);

        tabsLayout.setViewPager(viewPager);
    }

    /**
     * 检测设备连接状态
     *
     */
    private void checkConnection() {
        if (ropeDevice != null) {
            if (!ropeDevice.isConnected() && !ropeDevice.isConnecting()) {
                showConnectDialog();
            }
        }
    }

    private void showConnectDialog() {
        MaterialDialog connectDialog = new MaterialDialog.Builder(this)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // This progress dialog stays up until a "bluetooth_history_sync" broadcast
                        // with state 2 or 4 dismisses it.
                        connectingDialog = new ProgressDialogs.ProgressDialogBuilder(RopeSkippingDetailActivity.this).create();
                        connectingDialog.show();
                        ropeDevice.connectDevice();
                        dialog.dismiss();
                    }
                }).build();

        connectDialog.setContent(getString(R.string.confirm_connect_bluetooth));
        connectDialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
        connectDialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
        connectDialog.show();
    }

    /**
     * 获取碎片列表
     *
     * @return 碎片列表
     */
    private List<AbstractFragment> createFragments() {
        List<AbstractFragment> fragments = new ArrayList<>();
        // Order is fixed. Index 0 must be RopeSkippingInningFragment and index 1
        // RopeSkippingMixRopeFragment, because other methods cast by these positions.
        Collections.addAll(fragments,
                RopeSkippingInningFragment.newInstance(playMode),
                RopeSkippingMixRopeFragment.newInstance(playMode));
        return fragments;
    }

    /**
     * 设置Toolbar
     */
    private void setupTitleBar() {
        initToolbar(R.id.bar);
        getToolbarHelper().setBackgroundColorRes(R.color.transparent);
    }

    /**
     * 更新标题
     *
     */
    public void updateTitle(int runningMode) {
        String title = "";

        // Each array entry is "label,code", with the code written in hex. A code of "1E" matches
        // runningMode 30. With no match, or a playMode other than 1–3, the title is set empty.
        if (playMode == 1) {
            // free
            title = getString(R.string.free_jump);
        } else if (playMode == 2) {
            // time
            List<String> types = Arrays.asList(getResources().getStringArray(R.array.rope_time_mode));
            for (int i = 0; i < types.size(); i++) {
                if (runningMode == Integer.parseInt(types.get(i).split(",")[1], 16)) {
                    // bingo
                    title = getString(R.string.countdown_time) + " " + types.get(i).split(",")[0];
                    break;
                }
            }
        } else if (playMode == 3) {
            // count
            List<String> types = Arrays.asList(getResources().getStringArray(R.array.rope_count_mode));
            for (int i = 0; i < types.size(); i++) {
                if (runningMode == Integer.parseInt(types.get(i).split(",")[1], 16)) {
                    // bingo
                    title = getString(R.string.countdown_count) + " " + types.get(i).split(",")[0] + getString(R.string.times);
                    break;
                }
            }
        }

        getToolbarHelper().setTitle(title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the single registerReceiver in registerDataReceiver, called once from onCreate.
        unregisterReceiver(actionReceiver);
    }

    /**
     * 广播接收器
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("bluetooth_gsensor_data")) {
                // The numbers are refreshed on every sensor broadcast. The title and the reset on
                // state 0x08 apply only when the device's skip type equals this screen's mode.
                updateInningData(ropeDevice.getHandler(1).getInningEntity(),
                        ropeDevice.getHandler(1).getRopeData());
                // just for current mode
                if (playMode == ropeDevice.getHandler(1).getSkipType()) {
                    int runningMode = ropeDevice.getLatestAction().getMode();
                    updateTitle(runningMode);

                    // update state
                    GsensorRopeSkippingActionBean sportData = (GsensorRopeSkippingActionBean) intent.getSerializableExtra("data");
                    int state = sportData.getState();
                    if (state == 0x08) {
                        resetDisplay();
                    }
                }
            }

            // 当前模式
            if (intent.getAction().equals("bluetooth_game_state")) {
                // get mode & state from the broadcast
                int mode = intent.getIntExtra("mode", 0);
                int state = intent.getIntExtra("state", 0);
            }

            // 蓝牙状态
            if (intent.getAction().equals("bluetooth_state_changed")) {
                int state = intent.getIntExtra("state", 0);
                // State 9 enables and state 3 disables the start buttons on the inning page.
                if (state == 9) {
                    // enable buttons
                    ((RopeSkippingInningFragment) pagerAdapter.getFragment(0)).enableButtons();
                }

                if (state == 3) {
                    // disabled buttons
                    ((RopeSkippingInningFragment) pagerAdapter.getFragment(0)).disableButtons();
                }
            }

            if (intent.getAction().equals("bluetooth_history_sync")) {
                int state = intent.getIntExtra("state", 0);
                if (state == 3) {
                    updateInningData(ropeDevice.getHandler(1).getInningEntity(),
                            ropeDevice.getHandler(1).getRopeData());
                }
                // States 2 and 4 re-enable the page and close the connecting dialog. The field is
                // nulled so the dialog is dismissed only once.
                if (state == 2 ||
                        state == 4) {
                    // set enabled
                    ((RopeSkippingInningFragment) pagerAdapter.getFragment(0)).refreshEnabled();

                    if (connectingDialog != null) {
                        connectingDialog.dismiss();
                        connectingDialog = null;
                    }
                }
            }
            
            if (intent.getAction().equals("bluetooth_Switch_mode")) {
                // The session is finished before the new playMode is posted under
                // "switch_mode_finish" and this screen closes.
                ropeDevice.getHandler(1).finishSession();
                EventBus.getDefault().post(intent.getIntExtra("playMode", 1), "switch_mode_finish");
                finish();
            }
        }
    };

    /**
     * 倒数计时
     */
    private CountDownController countDown;

    /**
     * Prepares a countdown. The sound setting must be read before it is switched off, or the saved
     * value would always be false.
     */
    public void prepareCountDown() {
        // 记录开关状态
        hasSavedState = SoundPrefs.isSoundOpened(storageKey);
        // 停止播放语音
        VoicePlayer.stopPlayback();
        VoicePlayer.clearQueue();
        // 关闭语音
        SoundPrefs.setSoundOpened(storageKey, false);
        // 重置显示
        resetDisplay();
        // 开始计时
        countDown.start();
    }

    /**
     * 启动游戏
     */
    private void startInning() {
        if (ropeDevice != null) {
            // Restores the setting saved before the countdown, so voice output follows the user's
            // choice again once the game starts.
            SoundPrefs.setSoundOpened(storageKey, hasSavedState);
            // start inning
            ropeDevice.startGame(1, playMode, SportPrefs.getRopeSetting(playMode), null);
        }
    }

    /**
     * 重置显示
     */
    private void resetDisplay() {
        valueText.setText("0");
        // Setting the text to null clears the duration.
        durationText.setText(null);

        ((RopeSkippingInningFragment) pagerAdapter.getFragment(0)).resetValues();
        ((RopeSkippingMixRopeFragment) pagerAdapter.getFragment(1)).clearTrips();
    }

    /**
     * 更新数据
     *
     * @param inningEntity
     */
    private void updateInningData(InningEntity inningEntity, RopeSkippingDataBean deviceDataBean) {
        // Values change only for an inning of this screen's mode while the handler reports that
        // mode active or done; otherwise the shown values stay.
        if (inningEntity != null && inningEntity.getInning_Mode() == playMode &&
                ropeDevice.getHandler(1).isActiveOrDone(playMode)) {
            valueText.setText(inningEntity.getInning_Count() + "");
            durationText.setText(DateUtils.formatClock(inningEntity.getInning_Duration()));

            ((RopeSkippingInningFragment) pagerAdapter.getFragment(0)).updateInning(inningEntity, deviceDataBean);
            ((RopeSkippingMixRopeFragment) pagerAdapter.getFragment(1)).showInning(inningEntity, deviceDataBean);
        }
    }

    /**
     * 显示Toast
     *
     * @param msg 消息
     */
    private void showAppToast(String msg) {
        ToastUtil.showToast(msg);
    }

    /**
     * 刷新状态
     */
    private void refreshState() {
        if (ropeDevice == null) {
            return;
        }

        // The title comes from the stored setting for playMode and is refreshed on every start.
        updateTitle(SportPrefs.getRopeSetting(playMode));

        // When the reset flag is set, the device's current inning is not shown, so the display
        // keeps its reset values.
        if (!RopePrefs.isResetRopeData()) {
            InningEntity inningEntity = ropeDevice.getCurrentInning();
            updateInningData(inningEntity, (RopeSkippingDataBean) ropeDevice.getDeviceData());
        }
    }
}

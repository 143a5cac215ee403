/*
 * Drives a multi-device competition screen on top of the session returned by
 * CompetitiveSession.getInstance(). It lists the stored competitor devices, lets the user pick a
 * mode and argument, and starts or stops a round from the round button. Session callbacks forward
 * state changes to stateHandler as messages 1, 2 and 3, which switch the screen between its
 * running, stopping and finished layouts. A finished round is written to CompetitiveDao before its
 * message is sent. The toolbar's left text also acts as the state flag for onLeftClick, and the
 * Done button returns the screen to its idle layout.
 */
package com.talvidex.lenwave.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.adapters.CompetitiveDeviceAdapter;
import com.talvidex.lenwave.core.db.CompetitiveDao;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.core.util.DensityUtils;
import com.talvidex.lenwave.device.session.CompetitiveSession;
import com.talvidex.lenwave.entities.CompetitiveDeviceData;
import com.talvidex.lenwave.entities.CompetitiveDeviceInfo;
import com.talvidex.lenwave.utils.GameModeUtils;
import com.talvidex.lenwave.views.ToastUtil;
import com.talvidex.lenwave.views.popup2.RopeTargetPopup;

import java.util.ArrayList;
import java.util.List;

public class RopeCompetitiveActivity extends BaseActivity {

    /**
     * UI相关
     */
    private LinearLayout historyLayout, dataLayout, noDataLayout;
    private RelativeLayout roundBtnLayout, listViewLayout;

    private ImageView addMemberImage;
    private ListView deviceListView;
    private SwipeMenuListView swipeListView;

    private View roundBtnBg;

    private TextView doneText, toSearchText, msgText, countsText, countDownText, frequencyText, historyText, durationText;

    private CompetitiveDeviceAdapter deviceAdapter;

    private Animation rotateAnimation;

    /**
     * Stored competitor devices. The same list instance is handed to the adapter constructor and
     * to checkAndStart/startAnyway, and reloadDevices refills it in place instead of reassigning
     * it.
     */
    private List<CompetitiveDeviceInfo> competitiveDevices = new ArrayList<>();

    /**
     * 设备控制相关
     */
    private CompetitiveSession deviceController;

    /**
     * Set by initDefaults and the settings popup; here it only feeds the toolbar title, since the
     * session calls receive gameArgs alone.
     */
    private int gameMode = 2;

    /**
     * Argument passed to the session when a round starts. The popup supplies it as a hexadecimal
     * string, so "03" becomes 3 and "1E" becomes 30.
     */
    private int gameArgs = 3;

    /**
     * Initial data given to the adapter through setData; showRunningUi later replaces the
     * adapter's data with the session's device data.
     */
    private List<CompetitiveDeviceData> deviceDataList = new ArrayList<>();

    private RopeTargetPopup settingsDialog;

    /**
     * DB查询参数
     */
    private int queryMode = 2;

    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so session callbacks can update views through it. Message 1 shows the running layout, 2 the
     * stopping layout and 3 the finished layout; other values are ignored.
     */
    private Handler stateHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    showRunningUi();
                    break;
                case 2:
                    showStoppingUi();
                    break;
                case 3:
                    showFinishedUi();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rope_competitive);

        // Order matters: setupToolbar must come before initDefaults, which writes the title.
        // initDeviceList must run before the first onResume, because loadData reaches
        // deviceAdapter.notifyDataSetChanged through reloadDevices.
        setupToolbar();
        initViews();
        initDefaults();
        initDeviceController();
        initDeviceList();
        setClickListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume makes devices added in the member page appear when the user
        // comes back.
        loadData();
    }

    @Override
    protected void loadData() {
        super.loadData();
        reloadDevices();
        // With no devices, the empty layout (with its search link) replaces the data layout.
        if (competitiveDevices.size() > 0){
            noDataLayout.setVisibility(View.GONE);
            dataLayout.setVisibility(View.VISIBLE);
            listViewLayout.setVisibility(View.VISIBLE);
        }else{
            noDataLayout.setVisibility(View.VISIBLE);
            dataLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        doneText = (TextView) findView(R.id.tv_done);
        toSearchText = (TextView) findView(R.id.tv_toSearch);
        addMemberImage = (ImageView) findView(R.id.iv_add_member);
        deviceListView = (ListView) findView(R.id.lv_device);
        msgText = (TextView) findView(R.id.tv_msg);
        countDownText = (TextView) findView(R.id.tv_count_down);
        countsText = (TextView) findView(R.id.tv_counts);
        frequencyText = (TextView) findView(R.id.tv_frequency);
        listViewLayout = (RelativeLayout) findView(R.id.rl_list_view);
        swipeListView = (SwipeMenuListView) findView(R.id.sm_lv_device);
        dataLayout = (LinearLayout) findView(R.id.ll_data);
        noDataLayout = (LinearLayout) findView(R.id.ll_noData);
        roundBtnLayout = (RelativeLayout) findView(R.id.rl_round_btn);
        durationText = (TextView) findView(R.id.tv_duration);
        roundBtnBg = (View) findView(R.id.bg_round_btn);
        historyText = (TextView) findView(R.id.tv_history);
        historyLayout = (LinearLayout) findView(R.id.ll_history);
    }

    private void setupToolbar() {
        initToolbar(R.id.bar);
        getToolbarHelper().setTitle("");
        getToolbarHelper().setLeftText(getString(R.string.settings));
    }

    @Override
    public void onLeftClick() {
        super.onLeftClick();
        String action = getToolbarHelper().getLeftText();
        // The left text acts as the state flag: it is settings while idle, share after a finished
        // round and empty while running, so a click during a round matches neither branch.
        if (action.equals(getString(R.string.settings))){
            // The popup is created once and reused; its listener stays attached for later shows.
            if (settingsDialog == null){
                settingsDialog = new RopeTargetPopup(this);
                settingsDialog.setOnTargetSelectedListener(new RopeTargetPopup.OnTargetSelectedListener() {
                    @Override
                    public void onTargetSelected(int modeType, String typeLabel, String argLabel, String argValue) {
                        gameMode = modeType;
                        // argValue is parsed as base 16, for example "1E" gives 30; a string that
                        // is not hexadecimal throws NumberFormatException.
                        gameArgs = Integer.parseInt(argValue,16);
                        System.out.println("mInningArgs = " + gameArgs);
                        getToolbarHelper().setTitle(typeLabel + "-" + argLabel);
                        ToastUtil.showToast(typeLabel + argValue);
                    }
                });
            }
            settingsDialog.show();
        }else if (action.equals(getString(R.string.share))){
        }
    }

    private void setClickListeners() {
        // The add icon and the empty-state search text both open the member page.
        addMemberImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMemberPage();
            }
        });
        toSearchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMemberPage();
            }
        });

        doneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done is only visible in the finished layout. It brings back the round button and
                // the settings action so another round can be started.
                showStoppedUi();
            }
        });

        roundBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stops a running session and starts a new round only from the finished
                // state. In any other state, such as while stopping, a tap does nothing.
                if (deviceController.isRunning()){
                    deviceController.stopIfRunning();
                }else if (deviceController.isFinished()){
                    deviceController.checkAndStart(competitiveDevices, gameArgs);
                }
            }
        });

        historyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHistory();
            }
        });
    }

    private void initDeviceList(){
        listViewLayout.setVisibility(View.VISIBLE);
        // The adapter is built over competitiveDevices and then given a separate data list through
        // setData, so it holds both a device list and a data list.
        deviceAdapter = new CompetitiveDeviceAdapter(this,competitiveDevices);
        //设置适配器
        swipeListView.setAdapter(deviceAdapter);
        // Every row gets a single delete item, so index 0 in the menu click listener is the delete
        // action.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // 创建一条滑动删除的item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // 设置删除item的背景
                deleteItem.setBackground(new ColorDrawable(Color
                        .rgb(0xF9, 0x3F,
                                0x25)));
                // 设置删除item的宽
                deleteItem.setWidth(DensityUtils
                        .dip2px(RopeCompetitiveActivity.this, 60.0F));
                // 设置一个删除item的icon
                deleteItem.setIcon(R.drawable.__picker_delete);
                // 将删除的item添加到menu
                menu.addMenuItem(deleteItem);

            }
        };
        deviceAdapter.setData(deviceDataList);
        swipeListView.setMenuCreator(creator);
        // 设置只能向左滑动菜单
        swipeListView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);

        // 菜单点击
        swipeListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // Deletes the stored device record and then reloads from the database, so
                        // the list shows what is stored rather than being edited locally.
                        CompetitiveDao.deleteDeviceInfo((CompetitiveDeviceInfo) deviceAdapter.getItem(position));
                        loadData();
                        break;
                }
                return false;
            }
        });
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * 进入竞技成员管理页面
     * */
    private void openMemberPage(){
        Intent intent = new Intent(RopeCompetitiveActivity.this, RopeCompetitiveMemberActivity.class);
        startActivity(intent);
    }

    /**
     * Clearing the left text disables the settings popup for the round. Mode 1 plus the session's
     * device data switch the rows to their running presentation, which onProgress keeps
     * refreshing.
     */
    private void showRunningUi() {
        countDownText.setVisibility(View.VISIBLE);
        countsText.setVisibility(View.VISIBLE);
        frequencyText.setVisibility(View.VISIBLE);
        durationText.setVisibility(View.VISIBLE);
        addMemberImage.setVisibility(View.GONE);
        historyLayout.setVisibility(View.GONE);
        startRotateAnimation(roundBtnBg);
        msgText.setText(getString(R.string.stop));
        getToolbarHelper().setLeftText("");
        deviceAdapter.setMode(1);
        deviceAdapter.setData(deviceController.getDeviceData());
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Returns to the idle layout with mode 0 and the settings action. The adapter keeps the last
     * data list it was given.
     */
    private void showStoppedUi() {
        countsText.setVisibility(View.INVISIBLE);
        durationText.setVisibility(View.INVISIBLE);
        frequencyText.setVisibility(View.GONE);
        addMemberImage.setVisibility(View.VISIBLE);
        doneText.setVisibility(View.GONE);
        roundBtnLayout.setVisibility(View.VISIBLE);
        getToolbarHelper().setLeftText(getString(R.string.settings));
        deviceAdapter.setMode(0);
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Hides the round button so a new round can only begin after Done, and swaps the left action
     * to share.
     */
    private void showFinishedUi() {
        msgText.setText(getString(R.string.start));
        roundBtnLayout.setVisibility(View.GONE);
        doneText.setVisibility(View.VISIBLE);
        historyLayout.setVisibility(View.VISIBLE);
        getToolbarHelper().setLeftText(getString(R.string.share));
        deviceAdapter.setMode(2);
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Stopping is the step between a stop request and state 3; only the animation and the message
     * change here.
     */
    private void showStoppingUi() {
        stopRotateAnimation(roundBtnBg);
        msgText.setText(getString(R.string.device_stopping));
        deviceAdapter.notifyDataSetChanged();
    }

    private void reloadDevices() {
        // A null or empty result leaves competitiveDevices empty, and loadData then shows the
        // no-data layout.
        List<CompetitiveDeviceInfo> devices = CompetitiveDao.getDeviceInfosByType(queryMode);
        competitiveDevices.clear();
        if (devices != null && devices.size() > 0){
            competitiveDevices.addAll(devices);
        }
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The callback calls back into this activity. onStateChanged hands its UI work to
     * stateHandler, and onProgress posts its work with runOnUiThread.
     */
    private void initDeviceController() {
        deviceController = CompetitiveSession.getInstance();
        deviceController.setCallback(new CompetitiveSession.Callback() {
            @Override
            public void onStateChanged(int state) {
                if (state == 3){
                    // The round's device data and inning are saved on the callback's thread before
                    // the finished message is queued, so the history page can list the round.
                    CompetitiveDao.saveDeviceData(deviceController.getDeviceData());
                    CompetitiveDao.saveInning(deviceController.getInning());
                    stateHandler.sendEmptyMessage(state);
                }else if (state == 1){
                    stateHandler.sendEmptyMessage(state);
                }else if (state == 2){
                    stateHandler.sendEmptyMessage(state);
                }
            }

            @Override
            public void onDeviceCountChanged(int deviceCount, int notReadyCount) {
                // With fewer than two devices only an informational dialog appears. With two or
                // more, a positive not-ready count asks whether to start anyway.
                if (deviceCount < 2){
                    showNotEnoughDialog();
                }else {
                    if (notReadyCount > 0) {
                        showDeviceNotReadyDialog(notReadyCount);
                    }
                }
            }

            @Override
            public void onProgress() {
                RopeCompetitiveActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Elapsed ticks from the session are formatted by DateUtils.formatDuration
                        // into the countdown text. The adapter refresh redraws rows from the data
                        // list it holds.
                        countDownText.setText(DateUtils.formatDuration(deviceController.getElapsedTicks()));
                        deviceAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void showDeviceNotReadyDialog(int notReady){
        // OK calls startAnyway with the current devices and gameArgs; Cancel only closes the
        // dialog.
        MaterialDialog materialDialog = new MaterialDialog.Builder(this).callback(new MaterialDialog.ButtonCallback(){
            @Override
            public void onPositive(MaterialDialog dialog) {
                deviceController.startAnyway(competitiveDevices,gameArgs);
            }
            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
            }
        }).build();
        // The format string receives the not-ready count, so 2 devices not ready fill its
        // placeholder with 2.
        materialDialog.setContent(String.format(getString(R.string.format_device_not_ready),notReady));
        materialDialog.setActionButton(DialogAction.POSITIVE,R.string.ok);
        materialDialog.setActionButton(DialogAction.NEGATIVE,R.string.cancel);
        materialDialog.show();
    }

    private void showNotEnoughDialog(){
        MaterialDialog materialDialog = new MaterialDialog.Builder(this).build();
        materialDialog.setContent(getString(R.string.device_not_enough_for_play));
        materialDialog.setActionButton(DialogAction.POSITIVE,R.string.ok);
        materialDialog.show();
    }

    private void startRotateAnimation(View v){
        // The animation is loaded once and reused on each start; stopRotateAnimation only clears
        // it from the view.
        if (rotateAnimation == null){
            rotateAnimation = AnimationUtils.loadAnimation(this,R.anim.rotate_repeate);
        }
        v.startAnimation(rotateAnimation);
    }

    private void stopRotateAnimation(View v){
        v.clearAnimation();
    }

    private void initDefaults(){
        // These values match the field initializers. The title is built from the GameModeUtils
        // names in the same "mode-argument" form the popup listener writes.
        gameArgs = 0X03;
        gameMode = 2;
        getToolbarHelper().setTitle(GameModeUtils.getModeName(this, gameMode) + "-" + GameModeUtils.getArgsName(this, gameArgs));
    }

    private void openHistory(){
        Intent intent = new Intent(RopeCompetitiveActivity.this, RopeCompetitiveHistoryActivity.class);
        startActivity(intent);
    }

}

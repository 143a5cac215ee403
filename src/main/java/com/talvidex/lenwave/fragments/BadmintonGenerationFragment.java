/*
 * Shows a badminton device's hit count, duration and calories, both as today's totals on three
 * swipeable pages and as live counters, and drives the device connection through deviceConnector.
 * initViews sets everything up in a fixed order: it registers the receiver, binds views, creates
 * the connector, and only then runs steps that read those views and that connector. Device events
 * arrive as broadcasts that receiver turns into page, counter and title-bar updates. The pages
 * list is shared by the pager adapter and every update method, so its index order (0 count, 1
 * duration, 2 calories) must match the tab clicks, the dots and the icons.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.bean.TodayDataBean;
import com.talvidex.lenwave.core.db.MyDeviceDao;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.core.util.FontLoader;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.device.bean.GenerationActionBean;
import com.talvidex.lenwave.device.BleConnectionManager;
import com.talvidex.lenwave.device.session.DeviceSession;
import com.talvidex.lenwave.entities.TargetEntity;
import com.talvidex.lenwave.presenter.DevicePresenter;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.ActivePageView;
import com.talvidex.lenwave.views.LoopViewPager;
import com.talvidex.lenwave.views.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.simple.eventbus.EventBus;

/**
 * deviceConnector and device are inherited from DeviceFragment, as are the title bar, toolbar and
 * device-info helpers used throughout.
 */
public class BadmintonGenerationFragment extends DeviceFragment {
    private TextView countText, durationText, calorieText;
    private LoopViewPager viewPager;
    private LinearLayout competitiveLayout, tipsLayout;
    private ImageView countTipImage, durationTipImage, calorieTipImage;
    private GenerationPagerAdapter pagerAdapter;
    private ProgressDialog progressDialog;
    /**
     * Filled once by setupPager with exactly three pages. updateTargets, updateTodayData,
     * refreshData and resetValues index it directly, so they must not run before setupPager.
     */
    private List<ActivePageView> pages = new ArrayList<ActivePageView>();
    private LinearLayout calorieLayout, countLayout, durationLayout;

    @Override
    protected void initViews(View root) {
        super.initViews(root);

        // The receiver goes in first so that no device broadcast fired by the later connect call
        // can be missed.
        registerDeviceReceiver();
        bindViews(root);
        // The connector must exist before initDialogAndState, updateTodayData and checkFromSource,
        // which all read it.
        deviceConnector = DeviceSession.createDevice(getDeviceInfo());
        initDialogAndState();
        setTabClickListeners();
        initTopBar(root);
        // Pages are created here; updateTodayData below writes into them, so this call has to come
        // first.
        setupPager();
        refreshDisplay();
        updateTodayData();
        checkFromSource();
    }

    /**
     * Reads the "from" argument as a Serializable. A missing bundle leaves it as "". On every path
     * a connector that is not connected is told to connect.
     */
    private void checkFromSource() {
        Bundle args = getArguments();
        String from = "";
        if (args != null)
            from = (String) args.getSerializable("from");

        if (!Validator.isEmpty(from) && from.equals("deviceManager")) {
            if (!deviceConnector.isConnected())
                startDeviceService();
        } else {
            if (!deviceConnector.isConnected())
                startDeviceService();
        }
    }

    /**
     * The action names are plain strings, so senders must use the same literals. The registration
     * is undone in onDestroy on the same activity.
     */
    private void registerDeviceReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("bluetooth_device_name_changed");
        intentFilter.addAction("bluetooth_state_changed");
        intentFilter.addAction("bluetooth_battery_changed");
        intentFilter.addAction("bluetooth_gsensor_data");
        intentFilter.addAction("bluetooth_history_sync");
        intentFilter.addAction("bluetooth_internet_data");
        getActivity().registerReceiver(receiver, intentFilter);
    }

    private void initDialogAndState() {
        progressDialog = new ProgressDialog(getContext());
        // Cancelling the progress dialog is treated as giving up on the device, so it disconnects.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                stopDevice();
            }
        });

        // INVISIBLE rather than GONE keeps the layout's space for device types other than 2.
        competitiveLayout.setVisibility(getDeviceInfo().getDeviceType() == 2 ? View.VISIBLE : View.INVISIBLE);
        // Restores the title-bar animation when the device is already in state 8, matching what
        // the receiver does on a state-8 broadcast.
        if (deviceConnector.getDevice().getState() == 8) {
            getTitleBar().startRightAnimation();
        }
        // A null action means there is no live session, so the counters keep their layout values.
        GenerationActionBean currentAction = (GenerationActionBean) deviceConnector.getCurrentAction();
        if (currentAction != null)
            showData(currentAction.count, currentAction.calories, currentAction.duration);
    }

    @Override
    public void refreshData2() {
        // Forcing skips the "already connected" early return, so the user always gets the connect
        // or disconnect dialog.
        connectDevice(true);
    }

    private void bindViews(View root) {
        countText = (TextView) root.findViewById(R.id.count_value);
        countText.setTypeface(FontLoader.getTypeface());
        durationText = (TextView) root.findViewById(R.id.duration_value);
        durationText.setTypeface(FontLoader.getTypeface());
        calorieText = (TextView) root.findViewById(R.id.calorie_value);
        calorieText.setTypeface(FontLoader.getTypeface());
        viewPager = (LoopViewPager) root.findViewById(R.id.mViewPager);
        competitiveLayout = (LinearLayout) root.findViewById(R.id.competitive_ll);
        tipsLayout = (LinearLayout) root.findViewById(R.id.tips);
        countTipImage = (ImageView) root.findViewById(R.id.count_img_tip);
        durationTipImage = (ImageView) root.findViewById(R.id.duration_img_tip);
        calorieTipImage = (ImageView) root.findViewById(R.id.calorie_img_tip);
        calorieLayout = (LinearLayout) root.findViewById(R.id.calorie_ll);
        countLayout = (LinearLayout) root.findViewById(R.id.count_ll);
        durationLayout = (LinearLayout) root.findViewById(R.id.duration_ll);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_badminton_generation;
    }

    /**
     * Targets are applied first, then the units are reset. Page 0 gets R.string.times here,
     * whereas setupPager used R.string.unit_count.
     */
    @Override
    protected void refreshData() {
        updateTargets();
        pages.get(0).setUnit(R.string.times);
        pages.get(2).setUnit(R.string.unit_calorie);
        pages.get(1).setUnit(R.string.unit_duration);
        refreshToolbar();
        refreshTitle();
        refreshDeviceInfo();
    }

    /**
     * All three pages inflate the same item layout and differ only in unit, target and value. The
     * order of the add calls fixes the indices that every other method relies on.
     */
    private void setupPager() {

        ActivePageView page = new ActivePageView(getContext());
        page.inflateLayout(R.layout.item_badminton_generation);
        page.setUnit(R.string.unit_count);
        pages.add(page);

        page = new ActivePageView(getContext());
        page.inflateLayout(R.layout.item_badminton_generation);
        page.setUnit(R.string.unit_duration);
        pages.add(page);

        page = new ActivePageView(getContext());
        page.inflateLayout(R.layout.item_badminton_generation);
        page.setUnit(R.string.unit_calorie);
        pages.add(page);

        pagerAdapter = new GenerationPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the selection matters here; the dots and tab icons follow the new current
                // item.
                updateTabIcons();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Clears every icon and dot, then highlights the current one. tipsLayout's children are cast
     * to ImageView and indexed by page position, so they must be one ImageView per page in the
     * same order. For example, currentItem 1 turns dot 1 blue and selects the duration icon.
     */
    private void updateTabIcons() {
        int currentItem = viewPager.getCurrentItem();

        countTipImage.setImageResource(R.mipmap.icon_count_unselected_g);
        durationTipImage.setImageResource(R.mipmap.icon_duration_unselected_g);
        calorieTipImage.setImageResource(R.mipmap.icon_calories_unselected_g);
        for (int i = 0; i < tipsLayout.getChildCount(); i++)
            ((ImageView) tipsLayout.getChildAt(i)).setImageResource(R.mipmap.online_dotsunselect);
        ((ImageView) tipsLayout.getChildAt(currentItem)).setImageResource(R.mipmap.online_dots_select_blue);

        switch (currentItem) {
            case 0:
                countTipImage.setImageResource(R.mipmap.icon_count_selected_g);
                break;
            case 1:
                durationTipImage.setImageResource(R.mipmap.icon_duration_selected_g);
                break;
            case 2:
                calorieTipImage.setImageResource(R.mipmap.icon_calories_selected_g);
                break;
        }
    }

    private void updateTargets() {
        DeviceInfo deviceInfo = getDeviceInfo();
        // A new presenter is built on each call, and the target is looked up by device type. A
        // null result leaves the previous targets on the pages.
        TargetEntity target = new DevicePresenter(getContext()).getTarget(deviceInfo.getDeviceType());
        if (target != null) {
            pages.get(0).setTarget(target.getDevice_CountTarget());
            pages.get(2).setTarget(target.getDevice_CalorieTarget());
            // The duration page takes both a formatted clock string and the raw value, presumably
            // so it can compute progress from the raw number.
            pages.get(1).setTarget(DateUtils.formatClock(target.getDevice_TimeTarget()), target.getDevice_TimeTarget());
        }
    }

    /**
     * Reuses the three ActivePageView instances instead of inflating views per position. Because
     * destroyItem does nothing, pages stay attached and keep their values and targets across
     * swipes.
     */
    class GenerationPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ActivePageView view = pages.get(position);
            // Detaches a page from the container it currently sits in before adding it, since
            // addView rejects a view that already has a parent.
            if (view.getParent() != null)
                container.removeView(view);
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered from the same activity it was registered with in
        // registerDeviceReceiver.
        getActivity().unregisterReceiver(receiver);
        // The connector is disposed only when it is not connected, so a live connection outlives
        // this fragment.
        if (!deviceConnector.isConnected())
            deviceConnector.dispose();
    }

    private void refreshDisplay() {
        refreshTitle();
        refreshToolbar();
    }

    private void updateTodayData() {
        // A null result leaves the pages showing their previous values. The duration page again
        // receives both formatted text and the raw number.
        TodayDataBean todayData = deviceConnector.getTodayData();
        if (todayData != null) {
            pages.get(0).setValue(todayData.getTodayBeatTimes());
            pages.get(2).setValue(todayData.getTodayKaluli());
            pages.get(1).setValue(DateUtils.formatClock(todayData.getTodayDuration()), todayData.getTodayDuration());
        }
    }

    @Override
    public void setupRightButton() {
        setRightButton(getTitleBar().findView(R.id.right_button));
    }

    private void resetValues() {
        // This method is reached from broadcast callbacks, which can arrive after the fragment has
        // been detached. Returning early avoids touching pages that no longer belong to an added
        // fragment.
        if (!isAdded())
            return;
        pages.get(0).setInfo("");
        pages.get(1).setInfo("");
        pages.get(2).setInfo("");

        pages.get(0).hideProgressBar();
        pages.get(1).hideProgressBar();
        pages.get(2).hideProgressBar();
    }

    private void showSyncCompleted() {
        ToastUtil.showToast(R.string.sync_completed);
    }

    /**
     * With force false, a connected device returns at once. A null manager or an active watchdog
     * means another sync is running, so the user is only prompted.
     */
    private void connectDevice(boolean force) {
        if (!force && deviceConnector.isConnected())
            return;

        BleConnectionManager manager = BleConnectionManager.getInstance();
        if (manager == null || manager.isWatchdogActive()) {
            ToastUtil.showToast(R.string.sync_process_prompt);
            return;
        }

        // In states 9 or 8 the dialog offers to disconnect. In any other state it offers to
        // reconnect by stopping first and then starting again.
        if (getDeviceInfo().getState() == 9 || getDeviceInfo().getState() == 8) {
            MaterialDialog dialog = new MaterialDialog.Builder(getActivity()).callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    stopDevice();
                    dialog.dismiss();
                }
            }).build();
            dialog.setContent(getString(R.string.disconnect_bluetooth_confirm));
            dialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
            dialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
            dialog.show();
        } else {
            MaterialDialog dialog = new MaterialDialog.Builder(getActivity()).callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    stopDevice();
                    startDeviceService();
                    dialog.dismiss();
                }
            }).build();
            dialog.setContent(String.format(getString(R.string.connect_bluetooth_confirm), getDeviceName()));
            dialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
            dialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
            dialog.show();
        }
    }

    private void startDeviceService() {
        deviceConnector.connect();
    }

    public void stopDevice() {
        deviceConnector.disconnect();
    }

    private void initTopBar(View root) {
        refreshToolbar();
        getTitleBar().setRightIcon(R.mipmap.ico_more);
        setToolbarTransparent();
        competitiveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Counts are shown as plain integers. For device type 2, the duration set by formatClock is
     * overwritten with formatClockSeconds of the same value.
     */
    private void showData(int count, int calorie, int duration) {
        countText.setText(count + "");
        calorieText.setText(calorie + "");
        durationText.setText(DateUtils.formatClock(duration));
        if (getDeviceInfo().getDeviceType() == 2) {
            durationText.setText(DateUtils.formatClockSeconds(duration));
        }
    }

    /**
     * Maps count to page 0, calorie to page 2 and duration to page 1, matching the order in
     * setupPager. Passing false jumps to the page without a scroll animation.
     */
    private void setTabClickListeners() {
        countLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0, false);
            }
        });
        calorieLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2, false);
            }
        });
        durationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1, false);
            }
        });
    }

    /**
     * Each action is tested on its own rather than with else-if, and all views are updated
     * directly on the receiving thread.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("bluetooth_battery_changed")) {
            }
            if (intent.getAction().equals("bluetooth_internet_data")) {
                // Targets are refreshed before today's data so the progress is measured against
                // the latest goals.
                updateTargets();
                updateTodayData();
            }
            if (intent.getAction().equals("bluetooth_gsensor_data")) {
                // Updates today's totals first, then the live counters from the current action,
                // which may be null between sessions.
                updateTodayData();
                GenerationActionBean currentAction = (GenerationActionBean) deviceConnector.getCurrentAction();
                if (currentAction != null) {
                    showData(currentAction.count, currentAction.calories, currentAction.duration);
                }
            }

            if (intent.getAction().equals("bluetooth_history_sync")) {
                // A missing "state" extra defaults to 0, which matches none of the cases below, so
                // nothing happens.
                int action = intent.getIntExtra("state", 0);
                if (action == 1) {
                    getTitleBar().stopRightAnimation();
                    getTitleBar().setRightTint(R.color.white);
                    resetValues();
                    // Sync state 1 stops the spinner, clears page info and progress bars, and then
                    // pulls target configs for this device type.
                    new DevicePresenter(getContext()).syncTargetConfigs(deviceConnector.getDevice().getDeviceType());
                }
                if (action == 3) {
                    updateTodayData();
                }
                // States 2 and 4 both finish a sync. The last-sync time is stored only when device
                // is non-null, and afterwards the live counters are zeroed with showData(0, 0, 0).
                if (action == 2 || action == 4) {
                    getTitleBar().stopRightAnimation();
                    getTitleBar().setRightTint(R.color.white);
                    if (device != null) {
                        device.setDevice_LastSyncTime(new Date());
                        MyDeviceDao.upsertDevice(device);
                    }
                    resetValues();
                    showSyncCompleted();
                    showData(0, 0, 0);
                }
            }
            if (intent.getAction().equals("bluetooth_state_changed")) {
                // State 8 starts the title-bar animation, 10 refreshes the title, -1 goes to
                // onStateError, and 3 posts an "update_device" event, refreshes the title and
                // stops the animation.
                int state = intent.getIntExtra("state", 0);
                if (state == 8) {
                    getTitleBar().startRightAnimation();
                }
                if (state == 10) {
                    refreshTitle();
                }
                if (state == -1) {
                    onStateError();
                }
                if (state == 3) {
                    EventBus.getDefault().post(new Intent(), "update_device");
                    refreshTitle();
                    getTitleBar().stopRightAnimation();
                }
            }

        }
    };

    @Override
    public void onHidden() {

    }

}

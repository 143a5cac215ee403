/*
 * Shows live ping pong data for the current device session. It shows three totals (innings,
 * duration, calorie) and one or two pages; there are two pages when the firmware version is 1 or
 * 3. onCreateView binds the views, registers a broadcast receiver, builds the pager and wires the
 * listeners, then pulls data from DeviceSession. The receiver refreshes the display on sensor and
 * history-sync broadcasts, and after a sync it rebuilds the pages if their count no longer fits
 * the firmware. Pressing and holding the reset view drives a Handler loop that fills a round
 * progress bar; a completed hold clears the session once the bar fades back in. The adapter,
 * updateDisplay and clearPagerValues all read pagerViews by index, so its order must match the
 * firmware check.
 */
package com.talvidex.lenwave.fragments.playing_fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.DevicePlayingActivity;
import com.talvidex.lenwave.core.db.MyDeviceDao;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.core.util.FontLoader;
import com.talvidex.lenwave.device.bean.PingPongDataBean;
import com.talvidex.lenwave.device.session.DeviceSession;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.entities.MyDeviceEntity;
import com.talvidex.lenwave.fragments.DeviceFragment;
import com.talvidex.lenwave.views.RoundProgressBarWidthNumberGeneration;
import com.talvidex.lenwave.views.VerticalViewPager;
import com.talvidex.lenwave.views.pingpong.PingPongPagerView1;
import com.talvidex.lenwave.views.pingpong.PingPongPagerView2;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @description: The page to show ping pong sport data information.
 */

public class PingPongDetailFragment extends DeviceFragment {
    /**
     * The three totals views use the FontLoader typeface; they are filled from the current inning
     * or set back to zero.
     */
    private TextView inningCountView;

    private TextView durationView;

    private TextView calorieView;

    /**
     * The reset action works through a touch listener, not a click, so that holding it fills the
     * progress bar.
     */
    private TextView resetView;

    private VerticalViewPager viewPager;

    /**
     * Shows a pull-down arrow on page 0 and a pull-up arrow on any other page.
     */
    private ImageView pullIcon;

    private RoundProgressBarWidthNumberGeneration progressBar;

    /**
     * Visible only for firmware 1 or 3, the only case with two pages to toggle between.
     */
    private LinearLayout pullLayout;

    private PingPongPagerAdapter pagerAdapter;

    /**
     * Keeps one decimal place, so a calorie value of 12.36 is shown as "12.4".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.0");

    private Animation fadeInAnimation;

    private Animation fadeOutAnimation;

    /**
     * Ordered page list: for firmware 1 or 3 it is [PingPongPagerView1, PingPongPagerView2],
     * otherwise only [PingPongPagerView2]. The adapter serves these same instances.
     */
    private List<View> pagerViews = new ArrayList<>();

    /**
     * Counts hold steps, staying between 0 and holdThreshold; each new press starts it again from
     * 0.
     */
    private int pressProgress = 0;

    /**
     * Sets the number of steps in a full hold, the progress bar maximum and the divisor of the
     * long-press timeout.
     */
    private int holdThreshold = 50;

    // what 3 counts the hold progress up, what 4 counts it back down
    private Handler progressHandler = new Handler() {
        // Each step changes pressProgress by one and hands off to updateProgress, which decides
        // whether to go on.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    pressProgress++;
                    updateProgress(msg.what);
                    break;
                case 4:
                    pressProgress--;
                    updateProgress(msg.what);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, device is not assigned here, yet setupPager and updateDisplay read
        // its firmware version later.
        Bundle args = getArguments();
        if (args != null) {
            device = (MyDeviceEntity) args.getSerializable("device");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_badminton_detail, null);
        // Views must be bound before setupPager and setupListeners use them, and the pages must
        // exist before loadDeviceData fills them.
        bindViews(view);
        // Pairs with the unregister call in onDestroyView, so the receiver lives only as long as
        // the view.
        registerReceivers();
        setupPager();
        setupListeners();
        setupActivityState();
        return view;
    }

    private void bindViews(View view) {
        inningCountView = (TextView) view.findViewById(R.id.tv_counts_value);
        durationView = (TextView) view.findViewById(R.id.tv_duration_value);
        calorieView = (TextView) view.findViewById(R.id.tv_calorie_value);
        resetView = (TextView) view.findViewById(R.id.tv_reset);
        viewPager = (VerticalViewPager) view.findViewById(R.id.viewPager);
        pullIcon = (ImageView) view.findViewById(R.id.iv_pull);
        progressBar = (RoundProgressBarWidthNumberGeneration) view.findViewById(R.id.loading_progress);
        pullLayout = (LinearLayout) view.findViewById(R.id.ll_pull);

        inningCountView.setTypeface(FontLoader.getTypeface());
        durationView.setTypeface(FontLoader.getTypeface());
        calorieView.setTypeface(FontLoader.getTypeface());
    }

    /**
     * Casts the host to DevicePlayingActivity, so this fragment relies on being shown in that
     * activity.
     */
    private void setupActivityState() {
        ((DevicePlayingActivity) getActivity()).setTitleText(getDeviceName());
        loadDeviceData();
    }

    /**
     * These are the three actions that resultReceiver checks for.
     */
    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("bluetooth_state_changed");
        intentFilter.addAction("bluetooth_gsensor_data");
        intentFilter.addAction("bluetooth_history_sync");

        getActivity().registerReceiver(resultReceiver, intentFilter);
    }

    private void refreshActivity() {
        ((DevicePlayingActivity) getActivity()).hideStatePanel();
    }

    /**
     * The isAdded guard drops updates that arrive while the fragment is detached. Pages are cast
     * by index, following the order set in setupPager. A null inning resets the totals and also
     * clears the pages through resetValues, even if result was just applied to them.
     */
    private void updateDisplay(InningEntity inningEntity, PingPongDataBean result) {
        if (!isAdded()) {
            return;
        }
        if (result != null) {
            if (device.Device_FirmwareVersion == 1 || device.Device_FirmwareVersion == 3) {
                ((PingPongPagerView1) pagerViews.get(0)).setValue(result);
                ((PingPongPagerView2) pagerViews.get(1)).setValue(result);
            } else {
                ((PingPongPagerView2) pagerViews.get(0)).setValue(result);
            }
        }

        if (inningEntity != null) {
            inningCountView.setText(inningEntity.getInning_Count() + "");
            durationView.setText(DateUtils.formatMinutesSeconds(inningEntity.Inning_Duration));
            calorieView.setText(decimalFormat.format(inningEntity.getInning_Calorie()));
        } else {
            resetValues();
        }
    }

    /**
     * Sets the totals to zero first, then clears every page.
     */
    public void resetValues() {
        inningCountView.setText("0");
        durationView.setText(DateUtils.formatMinutesSeconds(0));
        calorieView.setText("0");
        clearPagerValues();
    }

    /**
     * Clearing the list first keeps a rebuild from appending to the old pages. For example,
     * firmware 3 gives two pages with the pull bar shown, while firmware 2 gives one page with it
     * hidden. A new adapter replaces any earlier one.
     */
    private void setupPager() {
        pagerViews.clear();
        PingPongPagerView1 pager1 = new PingPongPagerView1(getContext());
        PingPongPagerView2 pager2 = new PingPongPagerView2(getContext());
        if (device.Device_FirmwareVersion == 1 || device.Device_FirmwareVersion == 3) {
            pagerViews.add(pager1);
            pullLayout.setVisibility(View.VISIBLE);
        } else {
            pullLayout.setVisibility(View.GONE);
        }
        pagerViews.add(pager2);
        pagerAdapter = new PingPongPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                pullIcon.setImageResource(i == 0 ? R.mipmap.icon_pull_down : R.mipmap.icon_pull_up);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void setupListeners() {
        // Switches between pages 0 and 1; on single-page devices this layout is hidden.
        pullLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager.getCurrentItem() == 1)
                    viewPager.setCurrentItem(0, true);
                else if (viewPager.getCurrentItem() == 0)
                    viewPager.setCurrentItem(1, true);
            }
        });
        // Plays when the hold loop stops at either end; when it finishes, only a full hold
        // (progress at holdThreshold) clears the session.
        fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.progress_alpha_from);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                if (pressProgress >= holdThreshold && deviceConnector != null) {
                    deviceConnector.clearSession();
                }
            }
        });
        // Fill-after keeps the faded state; the start of this animation begins the count up.
        fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.progress_alpha_to);
        fadeOutAnimation.setFillAfter(true);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                // Zeroes the count and cancels any countdown still running, so the up and down
                // loops never change pressProgress at the same time.
                pressProgress = 0;
                if (progressHandler.hasMessages(4)) {
                    progressHandler.removeMessages(4);
                }
                progressHandler.sendEmptyMessage(3);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {

            }
        });
        // Returning true keeps the UP and CANCEL events coming after DOWN.
        resetView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        progressBar.startAnimation(fadeOutAnimation);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Letting go before the bar is full turns the count-up into a countdown,
                        // which drains the bar back to 0. Letting go after a full hold does
                        // nothing, because completion has already been handled.
                        if (pressProgress < holdThreshold) {
                            if (progressHandler.hasMessages(3)) {
                                progressHandler.removeMessages(3);
                            }
                            progressHandler.sendEmptyMessage(4);
                        }
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (resultReceiver != null) {
            getActivity().unregisterReceiver(resultReceiver);
        }
    }

    /**
     * Firmware versions 1 and 3 get two pages; every other version gets one.
     */
    private boolean isDualPagerDevice() {
        return device.Device_FirmwareVersion == 1 || device.Device_FirmwareVersion == 3;
    }

    /**
     * For example, if pages were built for firmware 2 (size 1) and a sync then reports firmware 3,
     * this returns false and the pages are rebuilt.
     */
    private boolean hasExpectedPagers() {
        if (isDualPagerDevice()) {
            return pagerViews.size() == 2;
        }
        return pagerViews.size() == 1;
    }

    class PingPongPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pagerViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are reused rather than recreated, so a view still in the container is removed
            // before it is added again at index 0.
            View view = pagerViews.get(position);
            if (view.getParent() != null) {
                container.removeView(view);
            }
            container.addView(view, 0);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts can arrive after the fragment is detached; those, and null intents, are
            // ignored.
            if (intent == null || !isAdded()) {
                return;
            }

            if (intent.getAction().equals("bluetooth_gsensor_data") && deviceConnector != null) {
                updateDisplay(deviceConnector.getCurrentInning(), (PingPongDataBean) deviceConnector.getDeviceData());
            }

            if (intent.getAction().equals("bluetooth_history_sync")) {
                // State 3 only refreshes the display; states 2 and 4 save device info, rebuild
                // pages if needed and reload.
                int state = intent.getIntExtra("state", 0);
                if (state == 3 && deviceConnector != null) {
                    updateDisplay(deviceConnector.getCurrentInning(), (PingPongDataBean) deviceConnector.getDeviceData());
                }

                if (state == 2 || state == 4) {

                    // Copies the sync time and the versions reported by the session into device,
                    // then saves it with upsertDevice. This update can change which page layout
                    // hasExpectedPagers expects.
                    if (device != null && deviceConnector != null && deviceConnector.getDeviceInfo() != null) {
                        device.setDevice_LastSyncTime(new Date());
                        device.setDevice_FirmwareVersion(deviceConnector.getDeviceInfo().getFirmwareVersion());
                        device.setDevice_SoftVersion(deviceConnector.getDeviceInfo().getSoftVersion());
                        device.setDevice_SoftSubVersion(deviceConnector.getDeviceInfo().getSoftSubVersion());
                        MyDeviceDao.upsertDevice(device);
                    }
                    // rebuild the pages when the firmware version no longer matches them
                    boolean needSetup = !hasExpectedPagers();

                    if (needSetup) {
                        setupPager();
                    }

                    // Runs after any rebuild, so new pages receive the current data.
                    loadDeviceData();
                    refreshActivity();
                }
            }

            if (intent.getAction().equals("bluetooth_state_changed")) {
                int state = intent.getIntExtra("state", 0);
            }
        }
    };

    /**
     * Uses the same index layout as updateDisplay, so it needs pagerViews built for the current
     * firmware.
     */
    private void clearPagerValues() {
        if (!isAdded()) {
            return;
        }
        if (device.Device_FirmwareVersion == 1 || device.Device_FirmwareVersion == 3) {
            ((PingPongPagerView1) pagerViews.get(0)).reset();
            ((PingPongPagerView2) pagerViews.get(1)).reset();
        } else {
            ((PingPongPagerView2) pagerViews.get(0)).reset();
        }
    }

    /**
     * Each message sends the next one after a step of the long-press timeout until the progress
     * reaches 0 or holdThreshold. At either end the bar fades in and the loop stops. With
     * holdThreshold 50, a full hold takes 50 steps, one long press in all.
     */
    private void updateProgress(int what) {
        progressBar.setProgress(pressProgress);
        progressBar.setMax(holdThreshold);
        // The countdown stops at 0; the fade-in then sees progress below holdThreshold, so the
        // session is kept.
        if (pressProgress <= 0) {
            progressBar.startAnimation(fadeInAnimation);
            progressHandler.removeMessages(what);
        } else if (pressProgress < holdThreshold) {
            // Spreads the long-press timeout over holdThreshold steps; with a 500 ms timeout, each
            // of the 50 steps waits 10 ms.
            progressHandler.sendEmptyMessageDelayed(what, ViewConfiguration.getLongPressTimeout() / holdThreshold);
        } else {
            progressBar.startAnimation(fadeInAnimation);
            progressHandler.removeMessages(what);
        }
    }

    private void loadDeviceData() {
        // Reads the session again on every call; if there is no session, nothing is drawn and
        // deviceConnector stays null.
        deviceConnector = DeviceSession.getCurrentSession();
        if (deviceConnector != null) {
            updateDisplay(deviceConnector.getCurrentInning(), (PingPongDataBean) deviceConnector.getDeviceData());
        }
    }
}

/*
 * Shows the live badminton data of the connected device: count, duration and calories in three
 * text fields, plus one or two detail pages in a vertical pager. There are two pages only when the
 * stored firmware value is 1 or 3. onCreateView binds the views, registers a broadcast receiver,
 * builds the pager and then pulls data from the current DeviceSession, and the receiver repeats
 * that refresh on sensor-data and sync broadcasts. The device entity from the arguments must be
 * set before onCreateView, since both the pager layout and the routing of values read its firmware
 * field. Holding the reset text drives a Handler-based progress ring, and once the ring fills the
 * session is cleared.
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
import com.talvidex.lenwave.device.bean.BadmintonDataBean;
import com.talvidex.lenwave.device.session.DeviceSession;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.entities.MyDeviceEntity;
import com.talvidex.lenwave.fragments.DeviceFragment;
import com.talvidex.lenwave.views.RoundProgressBarWidthNumberGeneration;
import com.talvidex.lenwave.views.VerticalViewPager;
import com.talvidex.lenwave.views.badminton_detail.BadmintonPagerView1;
import com.talvidex.lenwave.views.badminton_detail.BadmintonPagerView2;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Relies on the inherited fields device and deviceConnector; device comes from the fragment
 * arguments, and deviceConnector is fetched again from DeviceSession on each load.
 */
public class BadmintonDetailFragment extends DeviceFragment {

    private TextView countView;
    private TextView durationView;
    private TextView calorieView;
    private TextView resetView;
    private VerticalViewPager viewPager;

    private BadmintonDetailPagerAdapter pagerAdapter;
    private ImageView pullIcon;
    private RoundProgressBarWidthNumberGeneration progressBar;
    private Animation fadeFromAnimation;
    private Animation fadeToAnimation;

    /**
     * Shows calories with exactly one decimal place, so 12.34 is displayed as 12.3.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.0");

    /**
     * Holds the pager pages in display order; setupPager refills it, and updateViews and
     * resetPagerViews cast its entries by position, so its layout must match the firmware value.
     */
    private List<View> pageViews = new ArrayList<>();
    private LinearLayout pullLayout;
    /**
     * Counts ring steps from 0 up to maxProgress; reaching maxProgress is the only case that leads
     * to the session being cleared.
     */
    private int progress = 0;
    private int maxProgress = 50;

    // Message 3 raises the reset progress step by step, message 4 lowers it
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    progress++;
                    updateProgress(3);
                    break;
                case 4:
                    progress--;
                    updateProgress(4);
                    break;
            }
        }
    };

    private BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || !isAdded()) {
                return;
            }

            // New sensor data redraws the fields from the connector's current inning and data
            // bean.
            if (intent.getAction().equals("bluetooth_gsensor_data") && deviceConnector != null) {
                updateViews(deviceConnector.getCurrentInning(), (BadmintonDataBean) deviceConnector.getDeviceData());
            }

            if (intent.getAction().equals("bluetooth_history_sync")) {
                int state = intent.getIntExtra("state", 0);
                if (state == 3 && deviceConnector != null) {
                    updateViews(deviceConnector.getCurrentInning(), (BadmintonDataBean) deviceConnector.getDeviceData());
                }
                // States 2 and 4 end a sync. The stored device record gets the sync time and the
                // versions the device reports, and the firmware value is written before the pager
                // check so that the page count follows the new firmware.
                if (state == 2 || state == 4) {

                    if (device != null && deviceConnector != null && deviceConnector.getDeviceInfo() != null) {
                        device.setDevice_LastSyncTime(new Date());
                        device.setDevice_FirmwareVersion(deviceConnector.getDeviceInfo().getFirmwareVersion());
                        device.setDevice_SoftVersion(deviceConnector.getDeviceInfo().getSoftVersion());
                        device.setDevice_SoftSubVersion(deviceConnector.getDeviceInfo().getSoftSubVersion());
                        MyDeviceDao.upsertDevice(device);
                    }

                    // Rebuilds the pager only when the size of the page list differs from what the
                    // firmware value requires.
                    if (!isSinglePageOnly()) {
                        setupPager();
                    }
                    loadDevice();
                    notifyActivity();
                }
            }

            if (intent.getAction().equals("bluetooth_state_changed")) {
                int state = intent.getIntExtra("state", 0);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            device = (MyDeviceEntity) bundle.getSerializable("device");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_badminton_detail, null);
        // setupPager needs the bound pullLayout and viewPager, and initDevice runs last because
        // updateViews reads the pages that setupPager created.
        bindViews(view);
        registerDataReceiver();
        setupPager();
        setupListeners();
        initDevice();

        return view;
    }

    private void bindViews(View view) {
        countView = (TextView) view.findViewById(R.id.tv_counts_value);
        durationView = (TextView) view.findViewById(R.id.tv_duration_value);
        calorieView = (TextView) view.findViewById(R.id.tv_calorie_value);
        resetView = (TextView) view.findViewById(R.id.tv_reset);

        viewPager = (VerticalViewPager) view.findViewById(R.id.viewPager);
        pullIcon = (ImageView) view.findViewById(R.id.iv_pull);
        progressBar = (RoundProgressBarWidthNumberGeneration) view.findViewById(R.id.loading_progress);
        pullLayout = (LinearLayout) view.findViewById(R.id.ll_pull);

        countView.setTypeface(FontLoader.getTypeface());
        durationView.setTypeface(FontLoader.getTypeface());
        calorieView.setTypeface(FontLoader.getTypeface());
    }

    private void initDevice() {
        ((DevicePlayingActivity) getActivity()).setTitleText(getDeviceName());
        loadDevice();
    }

    private void registerDataReceiver() {
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction("bluetooth_state_changed");
        ifilter.addAction("bluetooth_gsensor_data");
        ifilter.addAction("bluetooth_history_sync");
        // Registered on the activity; onDestroyView unregisters it, so the two calls must stay
        // paired.
        getActivity().registerReceiver(dataReceiver, ifilter);
    }

    private void notifyActivity() {
        ((DevicePlayingActivity) getActivity()).hideStatePanel();
    }

    private void updateViews(InningEntity currentInning, BadmintonDataBean deviceInfo) {
        // Broadcasts and handler callbacks can arrive after the fragment is detached, so the
        // method returns early in that case.
        if (!isAdded()) return;

        if (deviceInfo != null) {
            // With firmware 1 or 3, page 0 is a BadmintonPagerView1 and page 1 a
            // BadmintonPagerView2; otherwise the only page is a BadmintonPagerView2, and these
            // casts depend on that order.
            if (device.Device_FirmwareVersion == 1 || device.Device_FirmwareVersion == 3) {
                ((BadmintonPagerView1) pageViews.get(0)).setValue(deviceInfo);
                ((BadmintonPagerView2) pageViews.get(1)).setValue(deviceInfo);
            } else {
                ((BadmintonPagerView2) pageViews.get(0)).setValue(deviceInfo);
            }
        }
        // A null inning means there is no session data, so the display returns to zeros.
        if (currentInning != null) {
            countView.setText(currentInning.getInning_Count() + "");
            durationView.setText(DateUtils.formatMinutesSeconds(currentInning.Inning_Duration));
            calorieView.setText(decimalFormat.format(currentInning.getInning_Calorie()));
        } else {
            resetDisplay();
        }
    }

    public void resetDisplay() {
        countView.setText("0");
        durationView.setText(DateUtils.formatMinutesSeconds(0));
        calorieView.setText("0");

        resetPagerViews();
    }

    private void setupPager() {
        // Cleared first so that a rebuild after a sync does not append to the old pages.
        pageViews.clear();
        // Both views are created, but the first one is added only for firmware 1 or 3; the second
        // view is always the last page.
        BadmintonPagerView1 pageView1 = new BadmintonPagerView1(getContext());
        BadmintonPagerView2 pageView2 = new BadmintonPagerView2(getContext());
        if (device.Device_FirmwareVersion == 1 || device.Device_FirmwareVersion == 3) {
            pageViews.add(pageView1);
            pullLayout.setVisibility(View.VISIBLE);
        } else {
            pullLayout.setVisibility(View.GONE);
        }
        pageViews.add(pageView2);
        // A new adapter is set so that the pager reads the rebuilt list.
        pagerAdapter = new BadmintonDetailPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 shows the pull-down icon, and any other page shows the pull-up icon.
                pullIcon.setImageResource(position == 0 ? R.mipmap.icon_pull_down : R.mipmap.icon_pull_up);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setupListeners() {
        pullLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between the two pages; in single-page mode the pull bar is GONE, so it
                // cannot be clicked.
                if (viewPager.getCurrentItem() == 1) {
                    viewPager.setCurrentItem(0, true);
                } else if (viewPager.getCurrentItem() == 0) {
                    viewPager.setCurrentItem(1, true);
                }
            }
        });

        fadeFromAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.progress_alpha_from);
        fadeFromAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // This animation runs both after a full fill and after a fully drained ring, so
                // the progress check lets only a full ring clear the session.
                if (progress >= maxProgress) {
                    if (deviceConnector != null) {
                        deviceConnector.clearSession();
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        fadeToAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.progress_alpha_to);
        // Keeps the ring at the animation's end state while the hold continues.
        fadeToAnimation.setFillAfter(true);
        fadeToAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Each new press restarts from zero and cancels any run-down still queued before
                // the fill begins.
                progress = 0;

                if (progressHandler.hasMessages(4)) {
                    progressHandler.removeMessages(4);
                }

                progressHandler.sendEmptyMessage(3);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Holding the reset button fills the progress ring; releasing early lets it run back down
        resetView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        progressBar.startAnimation(fadeToAnimation);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Released before the ring filled: the fill stops and a drain starts.
                        // After a full fill nothing is left queued, so a release then does
                        // nothing.
                        if (progress < maxProgress) {
                            if (progressHandler.hasMessages(3)) {
                                progressHandler.removeMessages(3);
                            }

                            progressHandler.sendEmptyMessage(4);
                        }
                        break;
                }
                // Returning true consumes the DOWN event so that the later UP and CANCEL events
                // reach this listener.
                return true;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dataReceiver != null) {
            getActivity().unregisterReceiver(dataReceiver);
        }
    }

    /**
     * Serves the prebuilt views in pageViews instead of creating pages, so the page count is
     * simply the list size.
     */
    class BadmintonDetailPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pageViews.get(position);

            // A view kept from an earlier pass may still be attached, and adding a child that
            // already has a parent throws, so it is detached first.
            if (view.getParent() != null) {
                container.removeView(view);
            }
            container.addView(view, 0);

            return view;
        }

        /**
         * Pages are not removed here; they stay in the container until instantiateItem moves them.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity match is
            // enough.
            return view == object;
        }
    }

    private void resetPagerViews() {
        if (!isAdded()) return;

        // Uses the same page layout as setupPager, resetting each page through its own type.
        if (device.Device_FirmwareVersion != 1 && device.Device_FirmwareVersion != 3) {
            ((BadmintonPagerView2) pageViews.get(0)).reset();
        } else {
            ((BadmintonPagerView1) pageViews.get(0)).reset();
            ((BadmintonPagerView2) pageViews.get(1)).reset();
        }
    }

    private boolean isDualPagerDevice() {
        if (device.Device_FirmwareVersion == 1 || device.Device_FirmwareVersion == 3) {
            return true;
        }
        return false;
    }

    /**
     * Returns true when pageViews already holds as many pages as the firmware value calls for: two
     * for 1 or 3, and one otherwise.
     */
    private boolean isSinglePageOnly() {
        if (isDualPagerDevice() && pageViews.size() == 2) {
            return true;
        } else if (!isDualPagerDevice() && pageViews.size() == 1) {
            return true;
        }
        return false;
    }

    // =============================进度===============================================================
    private void updateProgress(int what) {
        // Called for each handler step; what is 3 while filling and 4 while draining, and it picks
        // which message repeats or stops.
        progressBar.setProgress(progress);
        progressBar.setMax(maxProgress);
        // Either end of the range stops the loop and fades the ring out: zero after a drain,
        // maxProgress after a full hold.
        if (progress <= 0) {
            progressBar.startAnimation(fadeFromAnimation);
            progressHandler.removeMessages(what);
        } else if (progress < maxProgress) {
            // Schedules the next step of the same kind, splitting the long-press timeout into
            // maxProgress steps with integer division. For example, with a 500 ms timeout each
            // step waits 10 ms, so a full fill lasts about one long press.
            progressHandler.sendEmptyMessageDelayed(what, ViewConfiguration.getLongPressTimeout() / maxProgress);
        } else {
            progressBar.startAnimation(fadeFromAnimation);
            progressHandler.removeMessages(what);
        }
    }

    private void loadDevice() {
        // Takes the session that is current at call time, so a sync that swaps sessions is picked
        // up; with no session the views are left unchanged.
        deviceConnector = DeviceSession.getCurrentSession();
        if (deviceConnector != null) {
            updateViews(deviceConnector.getCurrentInning(), (BadmintonDataBean) deviceConnector.getDeviceData());
        }
    }
}

/*
 * Shows live count, calories and duration for the current device session and lets the user reset
 * that session with a press-and-hold button. Values come from DeviceSession, once when the view is
 * created and again on each sensor broadcast the receiver handles, using the session fetched in
 * loadDeviceData. Holding the button fades the ring out and starts a Handler loop that fills the
 * progress. Releasing early runs the loop back down, while reaching the maximum fades the ring in,
 * clears the session and zeroes the display. The host activity must be a DevicePlayingActivity,
 * since the fragment casts to it.
 */
package com.talvidex.lenwave.fragments.sports_fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.DevicePlayingActivity;
import com.talvidex.lenwave.bean.TodayDataBean;
import com.talvidex.lenwave.core.db.MyDeviceDao;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.core.util.FontLoader;
import com.talvidex.lenwave.device.bean.GenerationActionBean;
import com.talvidex.lenwave.device.session.DeviceSession;
import com.talvidex.lenwave.entities.MyDeviceEntity;
import com.talvidex.lenwave.presenter.DevicePresenter;
import com.talvidex.lenwave.views.RoundProgressBarWidthNumberGeneration;

import java.util.Date;

import org.simple.eventbus.EventBus;

/**
 * Extends the DeviceFragment in the parent fragments package, not the one in this package; device,
 * getDeviceInfo and onDeviceDisconnected are inherited.
 */
public class DeviceGenerationFragment extends com.talvidex.lenwave.fragments.DeviceFragment {
    public static final String TAG = "DeviceGenerationFragment";

    private TextView countView;
    private TextView caloriesView;
    private TextView durationView;
    private TextView durationLabel;

    private RelativeLayout buttonLayout;
    private ImageView buttonIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When present, the "device" argument fills the inherited device field, which is later
        // used to record sync times; without arguments the field is left as is.
        Bundle params = getArguments();
        if (params != null){
            device = (MyDeviceEntity)params.getSerializable("device");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deivce_generation, null);
        bindViews(view);
        // Registered on the activity here and unregistered in onDestroyView, so each created view
        // adds one registration and removes it.
        registerDeviceReceiver();
        setupListeners();
        // initAnimations also attaches the button's touch listener, so it must follow bindViews.
        initAnimations();
        // Runs last so the values land in views that are already bound.
        loadDeviceData();
        return view;
    }

    private void bindViews(View view) {
        countView = (TextView) view.findViewById(R.id.curVal);
        durationView = (TextView) view.findViewById(R.id.tv_left_value);
        durationLabel = (TextView) view.findViewById(R.id.tv_left_des);
        caloriesView = (TextView) view.findViewById(R.id.tv_right_value);

        buttonLayout = (RelativeLayout) view.findViewById(R.id.rl_btn);
        buttonIcon = (ImageView) view.findViewById(R.id.iv_btn_icon);

        durationView.setTypeface(FontLoader.getTypeface());
        caloriesView.setTypeface(FontLoader.getTypeface());
        countView.setTypeface(FontLoader.getTypeface());

        progressBar = (RoundProgressBarWidthNumberGeneration)view.findViewById(R.id.loading_progress);

        durationLabel.setText(getString(R.string.duration));
    }

    private void setupListeners() {
    }


    private void loadDeviceData() {

        // Stops when the fragment is detached, since getString and getActivity need a host.
        if (!isAdded()) return ;

        ((DevicePlayingActivity)getActivity()).setTitleText(getString(R.string.sports));

        // The session is read only here, and the receiver uses this same field; if it is null now,
        // every session-based broadcast branch is skipped until the view is recreated.
        deviceManager = DeviceSession.getCurrentSession();
        if (deviceManager != null) {
            GenerationActionBean currentAction = (GenerationActionBean) deviceManager.getCurrentAction();
            if (currentAction != null) {
                // Cast to GenerationActionBean, so the session's current action must be of that
                // type.
                showValues(currentAction.count, currentAction.calories, currentAction.duration);
            }
        }
    }

    private void registerDeviceReceiver() {

        IntentFilter intentf = new IntentFilter();
        intentf.addAction("bluetooth_device_name_changed");
        intentf.addAction("bluetooth_state_changed");
        intentf.addAction("bluetooth_battery_changed");
        intentf.addAction("bluetooth_gsensor_data");
        intentf.addAction("bluetooth_history_sync");
        intentf.addAction("bluetooth_internet_data");
        getActivity().registerReceiver(deviceReceiver, intentf);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (deviceReceiver != null) {
            getActivity().unregisterReceiver(deviceReceiver);
        }
    }


    private DeviceSession deviceManager;
    /**
     * Hold counter, moved one step at a time by handler messages and reset to 0 whenever a new
     * press begins.
     */
    private int progress = 0;
    /**
     * Number of steps in a full hold; also the divisor of the long-press timeout in
     * updateProgress.
     */
    private int maxProgress = 50;


    private void showValues(int count, int kcal, int seconds){
        if (!isAdded()){
            return;
        }
        countView.setText(count+"");
        caloriesView.setText(kcal+"");
        // Duration is first shown as a clock, and for device type 2 it is then replaced by a
        // minutes-and-seconds form.
        durationView.setText(DateUtils.formatClock((long) seconds));
        if (getDeviceInfo().getDeviceType() == 2)
            durationView.setText(DateUtils.formatMinutesSeconds(seconds));

    }
    private void onTodayDataChanged(TodayDataBean data) {

        if (!isAdded()) return;
    }

    /**
     * Runs after each step of the hold counter. Between 0 and maxProgress it re-posts the same
     * message after a step of the long-press timeout. At 0 or at maxProgress it stops the loop and
     * plays the fade-in, so a full hold takes 50 steps, one long press in all.
     */
    private void updateProgress(int what) {
        progressBar.setProgress(progress);
        progressBar.setMax(maxProgress);
        // Covers the end of a released hold, and also a release that comes before any step, which
        // takes progress to -1.
        if (progress <= 0) {
            progressBar.startAnimation(fadeInAnimation);
            handler.removeMessages(what);
        } else if (progress < maxProgress) {
            // Integer division sets the step delay: a 500 ms timeout gives 10 ms per step.
            handler.sendEmptyMessageDelayed(what, ViewConfiguration.getLongPressTimeout() / maxProgress);
        } else {
            progressBar.startAnimation(fadeInAnimation);
            handler.removeMessages(what);
        }
    }

    private RoundProgressBarWidthNumberGeneration progressBar;
    private Animation fadeOutAnimation;
    private Animation fadeInAnimation;

    private void initAnimations() {

        fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.progress_alpha_from);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The fade-in also ends a released hold; only a full hold, at maxProgress or more,
                // clears the session and zeroes the display.
                if (progress >= maxProgress) {
                    if(deviceManager != null){
                        deviceManager.clearSession();
                        showValues(0,0,0);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.progress_alpha_to);

        // Keeps the ring faded out after the animation until the fade-in replaces it.
        fadeOutAnimation.setFillAfter(true);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Each new press starts from 0, drops any pending step-down and starts the step-up
                // loop.
                progress = 0;
                if (handler.hasMessages(4)) {
                    handler.removeMessages(4);
                }
                handler.sendEmptyMessage(3);

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        buttonLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The fade-out's start listener begins the counting, so the press itself
                        // posts no message.
                        progressBar.startAnimation(fadeOutAnimation);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // A release after a full hold does nothing; an early release stops
                        // stepping up and starts stepping down from the current count.
                        if (progress < maxProgress) {
                            if (handler.hasMessages(3)) {
                                handler.removeMessages(3);
                            }
                            handler.sendEmptyMessage(4);
                        }
                        return true;
                    default:
                        return true;
                }
                // Consuming every event keeps the move, up and cancel events coming to this
                // listener after the down.
                return true;
            }
        });
    }

    /**
     * Message 3 adds one step and message 4 removes one. updateProgress re-posts the same
     * message until a bound is reached.
     */
    private Handler handler = new Handler() {
        // The no-argument Handler constructor binds to the looper of the thread that creates the
        // fragment, so messages run there; codes other than 3 and 4 are ignored.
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

    private BroadcastReceiver deviceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Drops broadcasts that arrive while the fragment is detached, since later branches
            // need the activity.
            if (intent == null || !isAdded()) return;

            // 电量变化
            if (intent.getAction().equals("bluetooth_battery_changed")) {

            }

            // 运动数据广播
            if (intent.getAction().equals("bluetooth_internet_data") && deviceManager != null) {

                onTodayDataChanged(deviceManager.getTodayData());
            }

            // 运动状态广播
            if (intent.getAction().equals("bluetooth_gsensor_data") && deviceManager != null) {
                onTodayDataChanged(deviceManager.getTodayData());
                // Re-reads the current action on each sensor broadcast and shows it when present.
                GenerationActionBean currentAction = (GenerationActionBean) deviceManager.getCurrentAction();

                if (currentAction != null)
                    showValues(currentAction.count, currentAction.calories, currentAction.duration);
            }

            // 历史数据接收或传输广播
            if (intent.getAction().equals("bluetooth_history_sync")) {

                // A missing state reads as 0, which matches none of the branches below.
                int state = intent.getIntExtra("state", 0);
                if (state == 1 && deviceManager != null){
                    //同步数据
                    DevicePresenter presenter = new DevicePresenter(getContext());
                    // A new presenter on each such broadcast syncs target settings for the
                    // connected device's type.
                    presenter.syncTargetConfigs(deviceManager.getDeviceInfo().getDeviceType());
                }
                if (state == 3 && deviceManager != null){
                    onTodayDataChanged(deviceManager.getTodayData());
                }

                // States 2 and 4 stamp the stored device with the current time, save it, hide the
                // activity's state panel and zero the display.
                if (state == 2 || state == 4){
                    if (device != null) {
                        device.setDevice_LastSyncTime(new Date());
                        MyDeviceDao.upsertDevice(device);
                    }
                    ((DevicePlayingActivity)getActivity()).hideStatePanel();
                    showValues(0,0,0);
                }
            }

            if (intent.getAction().equals("bluetooth_state_changed")) {

                // A missing state reads as 0 and is ignored.
                int state = intent.getIntExtra("state", 0);
                if (state == -1) {
                    // State -1 hands off to the inherited disconnect handling.
                    onDeviceDisconnected();
                }

                if (state == 3) {
                   // State 3 posts an empty Intent under the tag "update_device" for EventBus
                   // subscribers.
                   EventBus.getDefault().post(new Intent(), "update_device");
                }
            }
        }
    };

}

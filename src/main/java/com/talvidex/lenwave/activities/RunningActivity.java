/*
 * Runs one tracked session in mode 5, 6 or 7 (the toolbar title calls them running, cycling and
 * walking) on an AMap screen. Start shows a countdown; when it reaches zero an inning record is
 * created and the rounds are counted. Location fixes arrive in onLocationChanged, both from the
 * map's location source and as EventBus events tagged "gps_data". Each fix goes through the speed
 * filter and the point buffer to the route drawer, and the tracker's callbacks refresh the stats
 * text. Ending a session of at least 300 distance units offers to save the inning and fold it into
 * the total and daily aggregates. The uiHandler message codes and the static controller are shared
 * across these paths.
 */
package com.talvidex.lenwave.activities;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.Logger;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.dao.RunningInningFileDao;
import com.talvidex.lenwave.core.location.LocationService2;
import com.talvidex.lenwave.core.silence.SilencePlayer;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.core.util.DensityUtils;
import com.talvidex.lenwave.core.util.FontLoader;
import com.talvidex.lenwave.core.util.TimeZoneUtils;
import com.talvidex.lenwave.entities.RunningInningFileEntity;
import com.talvidex.lenwave.entities.RunningTodayData;
import com.talvidex.lenwave.entities.RunningTotalData;
import com.talvidex.lenwave.running.GeoUtils;
import com.talvidex.lenwave.running.LocationService;
import com.talvidex.lenwave.running.PointBuffer;
import com.talvidex.lenwave.running.RouteSmoother;
import com.talvidex.lenwave.running.RunController;
import com.talvidex.lenwave.running.RunTracker;
import com.talvidex.lenwave.running.RunningInningFileHelper;
import com.talvidex.lenwave.running.RunningMetricsListener;
import com.talvidex.lenwave.running.SpeedFilter;
import com.talvidex.lenwave.running.TrackPoint;
import com.talvidex.lenwave.running.ValueListener;
import com.talvidex.lenwave.utils.FormulaCalculator;
import com.talvidex.lenwave.utils.SportUtils;
import com.talvidex.lenwave.views.SlideUnlockView;
import com.talvidex.lenwave.views.ToastUtil;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class RunningActivity extends ServiceActivity
        implements AMapLocationListener, LocationSource {

    /**
     * Static so that isRunning can ask whether a run is in progress without holding an activity
     * instance. Each onCreate replaces it with the newest activity's controller, and onDestroy
     * clears it when it still holds this activity's controller.
     */
    private static RunController runTracker;
    /**
     * Holds this instance's controller even after a newer activity replaces the static field, so
     * onDestroy can detach its countdown listener and clear the static only if it still points
     * here.
     */
    private RunController ownTracker;
    private final DecimalFormat decimalFormat = new DecimalFormat("#0.00");
    private AMap aMap;
    /**
     * Handles three message codes on the main thread. 1 moves the camera to a LatLng in obj, or
     * refocuses when obj is null, then queues 2 half a second later. 2 zooms to the mode's zoom
     * level. 100 rechecks the GPS provider after the settings observer fires.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (msg.obj != null) {
                    routeDrawer.moveCamera((LatLng) msg.obj, true);
                } else {
                    routeDrawer.refocus();
                }

                // Zooming is deferred 500 ms so it follows the camera move queued just above.
                uiHandler.sendEmptyMessageDelayed(2, 500);
            } else if (msg.what == 2) {
                runTracker.zoomTo(getModeFactor());
            } else if (msg.what == 100) {
                // GPS provider setting changed
                boolean enable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                gpsSignalIcon.setVisibility(enable ? View.VISIBLE : View.GONE);
                gpsText.setText(enable ? "GPS" : "GPS 已关闭");
                // Turning GPS off forces the signal to 0, so the start button will show the
                // weak-signal dialog. A session in progress is paused and the screen switches to
                // the pause layout, just as the slide-to-pause control does.
                if (!enable) {
                    ToastUtil.showToast("GPS 已关闭");
                    runTracker.setGpsSignal(0);
                    if (runTracker.isRunning()) {
                        pauseLayout.setVisibility(View.VISIBLE);
                        slideLayout.setVisibility(View.GONE);
                        runTracker.pauseRun();
                    }
                }
            }

        }

        ;
    };
    private LinearLayout cameraLayout;
    private LinearLayout startLayout;
    private LinearLayout operationLayout;
    private LinearLayout pauseLayout;
    private LinearLayout countDownLayout;
    private LinearLayout horizontalTopLayout;
    private LinearLayout verticalTopLayout;
    private LinearLayout slideLayout;
    private LinearLayout detailsLayout;
    private View locationButton;
    private ImageView startButton;
    private ImageView resumeButton;
    private ImageView endButton;
    private MapView mapView;
    private TextView paceText;
    private TextView aveSpeedText;
    private TextView calorieText;
    private TextView durationText;
    private TextView mileText;
    private TextView mileText2;
    private TextView durationText2;
    private TextView countDownText;
    private TextView gpsText;
    private ImageView gpsSignalIcon;
    private SlideUnlockView slideUnlockView;
    private boolean expanded = false;
    private RunTracker runningStats;
    private String sessionId;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private RouteSmoother routeDrawer;
    private PointBuffer pathSmoother;
    private int count = 0;
    /**
     * Session type from the "mode" intent extra, defaulting to 5. It selects the zoom level, the
     * toolbar title, the aggregate rows loaded and the step fields in updateTotals.
     */
    private int mode = 5;
    private RunningTotalData totalData;
    private RunningTodayData todayData;
    private SpeedFilter speedFilter;
    private int year;
    private int month;
    private int day;
    /**
     * The first camera move before a session starts is sent with true, and every later one with
     * false.
     */
    private boolean firstLocationSent = false;
    private RunningInningFileDao dbHelper;
    private RunningInningFileEntity currentInning;
    private OnLocationChangedListener locationListener;
    private LocationManager locationManager;
    /**
     * Watches the allowed-location-providers setting and forwards each change to uiHandler as code
     * 100.
     */
    private final ContentObserver locationProviderObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            uiHandler.obtainMessage(100).sendToTarget();
        }
    };
    private SilencePlayer sensorHelper;
    private AMapLocation lastLocation;
    /**
     * Keeps repeated activate calls from starting LocationService again. deactivate resets it.
     */
    private boolean locationStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_running);
        EventBus.getDefault().register(this);
        initToolbar(R.id.bar);
        sensorHelper = new SilencePlayer(this);
        dbHelper = new RunningInningFileDao(this);
        mode = getIntent().getIntExtra("mode", 5);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // The order matters below. initViews creates mapView, which mapView.onCreate and initMap
        // need, and initDate fills year/month/day, which loadData uses to look up today's row.
        FormulaCalculator.loadExtraFormulas(mode);
        initViews();
        sessionId = UUID.randomUUID().toString();
        mapView.onCreate(savedInstanceState);
        pathSmoother = new PointBuffer();
        initDate();
        loadData();
        initClickListeners();
        initMap();
        // Runs last and registers the provider observer, whether or not GPS is currently on.
        checkGpsSettings();
    }

    @Override
    protected void loadData() {

        // Loads the saved aggregates for this mode. When no row exists yet, a fresh one starts at
        // round 0.
        totalData = dbHelper.getTotalData(mode);
        if (totalData == null) {
            totalData = new RunningTotalData();
            totalData.actionType = mode;
            totalData.userName = AuthSession.getUsername();
            totalData.round = 0;
        }

        // Today's row is keyed by year, month, day and mode, and only the first match is used. A
        // new row gets the current date formatted as yyyy-MM-dd.
        List<RunningTodayData> todayDataList = dbHelper.getTodayData(year, month, day, mode);
        if (todayDataList != null && todayDataList.size() > 0) {

            todayData = todayDataList.get(0);
        } else {
            todayData = new RunningTodayData();
            todayData.actionType = mode;
            todayData.year = year;
            todayData.month = month;
            todayData.day = day;
            todayData.date = dateFormat.format(new Date());
            todayData.userName = AuthSession.getUsername();
        }
    }

    private void initDate() {
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so March gives 2 and is stored as 3.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Map zoom level per mode: 5 gives 18, 6 gives 16, 7 gives 20, and any other mode falls back
     * to 18.
     */
    private float getModeFactor() {
        switch (mode) {
            case 5:
                return 18f;
            case 6:
                return 16f;
            case 7:
                return 20f;
        }
        return 18;
    }

    @Override
    protected void initViews() {
        cameraLayout = (LinearLayout) findViewById(R.id.ll_camera);
        slideLayout = (LinearLayout) findViewById(R.id.ll_slide_view);
        detailsLayout = (LinearLayout) findViewById(R.id.ll_details);
        startLayout = (LinearLayout) findViewById(R.id.ll_start_view);
        horizontalTopLayout = (LinearLayout) findViewById(R.id.ll_horizontal_top);
        verticalTopLayout = (LinearLayout) findViewById(R.id.ll_vertical_top);
        operationLayout = (LinearLayout) findViewById(R.id.ll_operation_view);
        pauseLayout = (LinearLayout) findViewById(R.id.ll_pause_view);
        countDownLayout = (LinearLayout) findViewById(R.id.ll_count_down);
        paceText = (TextView) findViewById(R.id.tv_pace_speed);
        aveSpeedText = (TextView) findViewById(R.id.tv_ave_speed);
        calorieText = (TextView) findViewById(R.id.tv_calorie);
        durationText = (TextView) findViewById(R.id.tv_duration);
        mileText = (TextView) findViewById(R.id.tv_mile);
        mileText2 = (TextView) findViewById(R.id.tv_mile2);
        durationText2 = (TextView) findViewById(R.id.tv_duration2);
        countDownText = (TextView) findViewById(R.id.count_down);


        startButton = (ImageView) findViewById(R.id.iv_start_btn);
        resumeButton = (ImageView) findViewById(R.id.iv_resume_btn);
        endButton = (ImageView) findViewById(R.id.iv_end_btn);

        mapView = (MapView) findViewById(R.id.Run_mapView);
        slideUnlockView = (SlideUnlockView) findViewById(R.id.slider);

        gpsSignalIcon = (ImageView) findViewById(R.id.gps_signal);
        gpsText = (TextView) findViewById(R.id.gps_text);
        aMap = mapView.getMap();
        locationButton = findViewById(R.id.btn_location);

        paceText.setTypeface(FontLoader.getTypeface());
        aveSpeedText.setTypeface(FontLoader.getTypeface());
        calorieText.setTypeface(FontLoader.getTypeface());
        durationText.setTypeface(FontLoader.getTypeface());
        mileText.setTypeface(FontLoader.getTypeface());
        mileText2.setTypeface(FontLoader.getTypeface());
        durationText2.setTypeface(FontLoader.getTypeface());

        speedFilter = new SpeedFilter();

        // Replaces the static controller, so isRunning from elsewhere reports on the newest
        // screen.
        runTracker = new RunController(this, mapView);
        ownTracker = runTracker;
        runTracker.setSignalIcon(gpsSignalIcon);
        runTracker.setCountdownText(countDownText);
        runTracker.setCountdownListener(new ValueListener() {
            @Override
            public void onValue(int value) {
                // The countdown listener acts only when the value reaches 0. It hides the
                // countdown, queues a camera move with a null obj (a refocus) and opens the
                // inning, which also increments both round counters.
                if (value == 0) {
                    countDownLayout.setVisibility(View.GONE);
                    uiHandler.sendEmptyMessageDelayed(1, 500);
                    currentInning = createInning();
                }
            }
        });


        runningStats = new RunTracker(this, runTracker);
        runningStats.setRunType(mode);
        // Duration and pace callbacks both trigger a full refresh of every stat view plus an
        // EventBus broadcast.
        runningStats.setListener(new RunningMetricsListener() {

            @Override
            public void onDurationUpdate(long durationMs) {
                updateStats();
            }

            @Override
            public void onPaceUpdate(float paceDegreesPerSecond) {
                updateStats();
            }
        });

        // The route drawer reads distance and timing from runningStats. saveInning later passes it
        // to the file helper to fill the inning.
        routeDrawer = new RouteSmoother(this, runTracker);
        routeDrawer.setTracker(runningStats);
        pathSmoother = new PointBuffer();
    }


    /**
     * Static, so other screens can ask this without an activity instance. It returns false once
     * the owning activity has been destroyed and the field cleared.
     */
    public static boolean isRunning() {
        return runTracker != null && runTracker.isRunning();
    }

    /**
     * init Click listeners
     */
    private void initClickListeners() {


        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                routeDrawer.refocus();
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The signal is the satellite count from the last fix, or 0 after GPS was switched
                // off. Zero or less asks for confirmation before starting.
                if (runTracker.getGpsSignal() <= 0) {

                    showSignalWeakDialog();
                } else {
                    startRunning();
                }
            }
        });

        // Tapping the stats panel toggles between the compact horizontal header and the expanded
        // vertical header with details. Taps are ignored before a session starts. The
        // slide-to-pause control appears only when expanding and not paused; collapsing hides it
        // and resets it.
        operationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (startLayout.getVisibility() == View.VISIBLE) {
                    return;
                }
                slideLayout.setVisibility(View.GONE);
                slideUnlockView.reset();
                if (expanded) {
                    horizontalTopLayout.setVisibility(View.VISIBLE);
                    verticalTopLayout.setVisibility(View.GONE);
                    detailsLayout.setVisibility(View.GONE);
                } else {
                    horizontalTopLayout.setVisibility(View.GONE);
                    verticalTopLayout.setVisibility(View.VISIBLE);
                    detailsLayout.setVisibility(View.VISIBLE);
                    slideLayout.setVisibility(pauseLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
                expanded = !expanded;

            }
        });
        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // If startRun throws, the layout changes after it are skipped, so the pause layout stays
        // visible.
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    runTracker.startRun();
                    pauseLayout.setVisibility(View.GONE);
                    slideLayout.setVisibility(View.VISIBLE);
                    slideUnlockView.reset();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        endButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The end time is stamped before stopping. currentInning is null if the countdown
                // never reached zero.
                if (currentInning != null) {
                    currentInning.end_time = new Date();
                }
                runTracker.stopRun();
                // Distance is shown divided by 1000 as KM, so 300 here is the minimum the save
                // dialog accepts. For example, 250 shows the no-save toast and leaves.
                if (runningStats.getTotalDistance() >= 300) {
                    showSaveDialog();
                } else {
                    ToastUtil.showToast(getString(R.string.running_no_save_tip));
                    onBackPressed();
                }
            }
        });

        slideUnlockView.setOnUnLockListener(new SlideUnlockView.OnUnLockListener() {
            @Override
            public void onUnLock(boolean state) {
                // Only a completed slide (state true) pauses the session and swaps the slider for
                // the pause layout.
                if (state) {
                    pauseLayout.setVisibility(View.VISIBLE);
                    slideLayout.setVisibility(View.GONE);
                    runTracker.pauseRun();
                }
            }
        });
    }

    /**
     * Switches straight to the expanded in-session layout. The inning itself is created later, by
     * the countdown listener at zero.
     */
    private void startRunning() {
        countDownLayout.setVisibility(View.VISIBLE);
        startLayout.setVisibility(View.GONE);
        horizontalTopLayout.setVisibility(View.GONE);
        verticalTopLayout.setVisibility(View.VISIBLE);
        slideLayout.setVisibility(View.VISIBLE);
        detailsLayout.setVisibility(View.VISIBLE);
        runTracker.startCountdown();
    }


    private void updateStats() {
        durationText.setText(DateUtils.formatClockSeconds(runningStats.getElapsedSeconds()));
        durationText2.setText(DateUtils.formatClockSeconds(runningStats.getElapsedSeconds()));
        // Distance is divided by 1000 and formatted with two decimals, so 1234.5 shows as
        // "1.23KM".
        mileText.setText(decimalFormat.format(runningStats.getTotalDistance() / 1000) + "KM");
        mileText2.setText(decimalFormat.format(runningStats.getTotalDistance() / 1000) + "KM");
        paceText.setText(DateUtils.formatDegrees(runningStats.getCurrentPace()));
        aveSpeedText.setText(decimalFormat.format(runningStats.getAverageSpeed()));
        calorieText.setText(decimalFormat.format(runningStats.getCalories()));
        // Broadcasts the same figures on the EventBus under the tag "running", so subscribers
        // elsewhere can mirror the live stats.
        Intent intent = new Intent();
        intent.putExtra("duration", runningStats.getElapsedSeconds());
        intent.putExtra("distance", runningStats.getTotalDistance());
        intent.putExtra("pace", runningStats.getCurrentPace());
        intent.putExtra("speed", runningStats.getAverageSpeed());
        intent.putExtra("calories", runningStats.getCalories());
        intent.putExtra("actionType", mode);
        EventBus.getDefault().post(intent, "running");

    }

    private RunningInningFileEntity createInning() {
        RunningInningFileEntity inningFileEntity = new RunningInningFileEntity();
        inningFileEntity.start_time = new Date();
        inningFileEntity.mode = mode;
        inningFileEntity.owner = AuthSession.getUsername();
        inningFileEntity.sno = UUID.randomUUID().toString();
        // Marked 9 while the session is in progress. saveInning sets it to 0 just before saving.
        inningFileEntity.isUploaded = 9;
        inningFileEntity.time_zone = TimeZoneUtils.getTimeZoneId();
        inningFileEntity.version = "1.0";
        // Rounds are incremented here, when the inning opens, so updateTotals can treat round as
        // the count including this inning when averaging.
        if (totalData != null) {
            totalData.round++;
        }

        if (todayData != null) {
            todayData.round++;
        }

        return inningFileEntity;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();

        int title = R.string.doing_running;
        switch (mode) {
            case 6:
                title = R.string.doing_cycling;
                break;
            case 7:
                title = R.string.doing_walking;
                break;
        }
        getToolbarHelper().setTitle(title);
    }

    @Override
    public void onBackPressed() {

        // Leaving is blocked while the controller reports a running session; the user must end it
        // first.
        if (runTracker.isRunning()) {
            ToastUtil.showToast(R.string.stop_running_tip);
        } else {
            super.onBackPressed();
        }
    }

    private void checkGpsSettings() {
        // When GPS is off, only the system location settings screen is opened; the result code 0
        // is not read anywhere.
        if (!GeoUtils.isGpsEnabled(this)) {
            ToastUtil.showToast("请开启GPS！");
            startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
        }
        getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED), false, locationProviderObserver);
    }

    private void showSaveDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // The order matters: saveInning fills currentInning from the tracker
                        // before updateTotals reads its pace, distance and duration fields. The
                        // plain Object posted under "running" follows the saved data.
                        saveInning();
                        uploadInning();
                        updateTotals();
                        EventBus.getDefault().post(new Object(), "running");
                        startActivity(new Intent(RunningActivity.this, RunningHistoryDetailActivity.class)
                                .putExtra("sno", currentInning.sno));
                        finish();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // Declining the save leaves through onBackPressed and writes nothing.
                        RunningActivity.this.onBackPressed();
                    }
                }).build();

        dialog.setContent(getString(R.string.running_save_tip));
        dialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
        dialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
        dialog.show();
    }

    private void updateTotals() {
        // This is a running mean over rounds. With avePace 5.0 and round 2 (one earlier inning), a
        // new 7.0 gives (5.0 × 1 + 7.0) / 2 = 6.0. Because round was already incremented in
        // createInning, it is at least 1 here.
        totalData.avePace = (totalData.avePace * (totalData.round - 1) + currentInning.ave_pace) / totalData.round;
        totalData.maxPace = Math.max(totalData.maxPace, currentInning.max_pace);
        // A minPace of 0 or less counts as unset, so the first inning's value seeds it before
        // Math.min runs. Otherwise min would keep 0 forever.
        if (totalData.minPace <= 0) {
            totalData.minPace = currentInning.min_pace;

        }
        totalData.minPace = Math.min(totalData.minPace, currentInning.min_pace);
        totalData.maxSpeed = Math.max(totalData.maxSpeed, currentInning.max_speed);
        totalData.totalCalories += currentInning.calories;
        totalData.totalDuration += currentInning.duration;
        totalData.totalMile += currentInning.distance;

        // Overall speed is recomputed from the accumulated distance and duration, not averaged per
        // round.
        totalData.aveSpeed = calcPace(totalData.totalMile, totalData.totalDuration);

        // Only mode 7 tracks steps. Stride length is refreshed, heart rate is zeroed and step
        // frequency uses the same running-mean formula as pace.
        if (mode == 7) {
            totalData.setStepLength(SportUtils.getStrideLength());
            totalData.setHeartRate(0);
            totalData.stepCount += currentInning.step;
            totalData.stepFrequency = (totalData.stepFrequency * (totalData.round - 1) + currentInning.step_rate) / totalData.round;
        }

        todayData.duration += currentInning.duration;
        todayData.mile += currentInning.distance;
        todayData.calories += currentInning.calories;

        // Today's figures follow the same rules as the totals, using today's own round count.
        todayData.avePace = (todayData.avePace * (todayData.round - 1) + currentInning.ave_pace) / todayData.round;
        todayData.maxPace = Math.max(currentInning.max_pace, todayData.maxPace);
        if (todayData.minPace <= 0) {
            todayData.minPace = currentInning.min_pace;
        }
        todayData.minPace = Math.min(currentInning.min_pace, todayData.minPace);
        todayData.maxSpeed = Math.max(currentInning.max_speed, todayData.maxSpeed);
        todayData.aveSpeed = calcPace(todayData.mile, todayData.getDuration());

        if (mode == 7) {
            todayData.setStepLength(SportUtils.getStrideLength());
            todayData.setHeartRate(0);
            todayData.stepCount += currentInning.step;
            todayData.stepFrequency = (todayData.stepFrequency * (todayData.round - 1) + currentInning.step_rate) / todayData.round;
        }

        dbHelper.saveTotalData(currentInning.distance, totalData);
        dbHelper.saveTodayData(todayData, currentInning.distance);
    }

    public void onclick(View view) {
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Teardown stops the tracker's ticking, releases the player, drops the settings observer,
        // stops LocationService and leaves the EventBus before the handler is cleared.
        runningStats.stopTicking();
        sensorHelper.release();
        getContentResolver().unregisterContentObserver(locationProviderObserver);
        Intent intent = new Intent(this, LocationService.class);
        intent.setAction("com.talvidex.lenwave.run.Stop");
        stopService(intent);
        EventBus.getDefault().unregister(this);
        // The countdown outlives the screen; its listener would post to uiHandler afterwards.
        ownTracker.setCountdownListener(null);
        // Drops pending camera and zoom messages so none run against the destroyed map.
        uiHandler.removeCallbacksAndMessages(null);
        // Cleared only if no newer RunningActivity has replaced the static controller, so a live
        // screen is not wiped by an old one being destroyed.
        if (runTracker == ownTracker) {
            runTracker = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    private void initMap() {
        try {
            aMap.animateCamera(CameraUpdateFactory.zoomTo(10));
            MyLocationStyle locationStyle = new MyLocationStyle();
            // The my-location marker uses the R.mipmap.empty resource, and its accuracy circle is
            // fully transparent.
            locationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.empty));
            locationStyle.strokeColor(Color.TRANSPARENT);
            locationStyle.radiusFillColor(Color.TRANSPARENT);
            locationStyle.strokeWidth(0);
            aMap.setMyLocationStyle(locationStyle);
            // Setting this activity as the location source makes the map call activate, which
            // starts LocationService.
            aMap.setLocationSource(this);
            aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
            aMap.setLocationSource(this);
            aMap.setMyLocationEnabled(true);

            UiSettings settings = aMap.getUiSettings();
            if (settings != null) {
                settings.setZoomControlsEnabled(false);
                settings.setMyLocationButtonEnabled(false);
                settings.setZoomControlsEnabled(false);
                settings.setLogoPosition(1);
            }

            locationStyle.myLocationType(1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // The map's listener is only stored. Fixes reach this screen through onLocationChanged
        // instead.
        locationListener = onLocationChangedListener;
        // Centers on the last cached fix, if any, before the service delivers a new one.
        loadCachedLocation();
        if (!locationStarted) {
            locationStarted = true;
            Intent intent = new Intent(this, LocationService.class);
            intent.setAction("com.talvidex.lenwave.run.Start");
            intent.putExtra("mode", mode);
            startService(intent);
        }
    }

    @Override
    public void deactivate() {
        // Stops the service and allows a later activate to start it again.
        Intent intent = new Intent(this, LocationService.class);
        intent.setAction("com.talvidex.lenwave.run.Stop");
        stopService(intent);
        locationStarted = false;
    }

    private void loadCachedLocation() {
        AMapLocation location = LocationService2.getInstance(this).getAmapLocation();
        if (location != null) {
            lastLocation = location;
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            // Sends code 1 with the cached coordinates, 500 ms later, which moves the camera and
            // then zooms.
            uiHandler.sendMessageDelayed(uiHandler.obtainMessage(1, latLng), 500);
        }
    }

    @Override
    @Subscriber(tag = "gps_data")
    public void onLocationChanged(AMapLocation location) {
        Logger.e("RunningActivity", "provider=" + location.getProvider()
                + " code =" + location.getErrorCode());
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        // The point is stamped with the device clock at arrival, not with the fix's own time.
        TrackPoint point = new TrackPoint(latitude, longitude, System.currentTimeMillis());
        point.setSpeed(location.getSpeed());
        point.setBearing(location.getBearing());
        point.setCountry(location.getCountry());
        point.setCity(location.getCity());
        point.setProvince(location.getProvince());
        point.setAddressLine(location.getAddress());

        // The satellite count and lastLocation are updated even when the session is stopped, so
        // the start check sees the current signal.
        runTracker.setGpsSignal(location.getSatellites());
        lastLocation = location;
        if (runTracker.isStopped()) {
            return;
        }

        // Locks this instance while a point goes through the filter and buffer, since fixes arrive
        // by two routes.
        synchronized (this) {
            if (runTracker.isRunning()) {
                // A rejected point adds zero distance, which still reaches the tracker, and is
                // dropped before it reaches the buffer.
                if (speedFilter.isRejected(point)) {

                    runningStats.addDistance(0);
                    return;
                }


                // Type 1 marks points recorded while the controller reports paused, and 0 marks
                // active ones, so paused stretches stay distinguishable in the route.
                point.setType(runTracker.isPaused() ? 1 : 0);
                pathSmoother.addPoint(point);


                // Points are handed to the route drawer in batches, only when the buffer reports
                // it is ready, and the buffer is drained each time.
                if (pathSmoother.isReady()) {
                    routeDrawer.smoothPoints(pathSmoother.drainPoints());
                }
            } else {
                // Before a session starts, fixes only move the camera. The first one is sent with
                // true.
                routeDrawer.moveCamera(new LatLng(latitude, longitude), !firstLocationSent);
                firstLocationSent = true;
            }

        }
    }

    private void showSignalWeakDialog() {
        // Confirming starts the session despite no signal. The cancel button has no callback and
        // only dismisses the dialog.
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        startRunning();
                    }

                }).build();

        dialog.setContent(getString(R.string.running_signal_week_tip));
        dialog.setActionButton(DialogAction.POSITIVE, R.string.continue_running);
        dialog.setActionButton(DialogAction.NEUTRAL, R.string.cancel);
        dialog.show();
    }

    private void saveInning() {
        if (runningStats != null && currentInning != null) {
            // Resets the upload flag from the in-progress 9 to 0. The helper's returned entity
            // then replaces currentInning and is stored both in the database and as a file.
            currentInning.isUploaded = 0;
            currentInning = RunningInningFileHelper
                    .fillFileEntity(runningStats, routeDrawer, currentInning);
            dbHelper.saveInning(currentInning);
            RunningInningFileHelper.saveFileEntity(currentInning);
        }
    }


    private void uploadInning() {
        // Uploads only when a network is available right now. Otherwise the inning stays saved
        // locally with its upload flag at 0.
        if (DensityUtils.isNetworkAvailable((Context) this)) {
            getSportService().getRunningService().upload(currentInning);
        }
    }

    private float calcPace(float mile, int duration) {
        // Equals 3.6 × mile / duration, so 3000 over 1200 gives 9.0. The division is in float, so
        // a zero duration yields infinity, or NaN when mile is also 0, instead of throwing.
        return mile * 36.0f / (duration * 10);
    }
}

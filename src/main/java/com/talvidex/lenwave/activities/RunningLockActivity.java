/*
 * Full-screen panel shown over the lock screen while an activity is in progress. It shows today's
 * date and updates the elapsed time, distance, pace and activity kind from Intents posted on the
 * EventBus under the "running" tag. Back and several hardware keys are swallowed, so in this code
 * the panel closes only when the unlock view is tapped twice within 500 ms. The EventBus
 * registration made in onCreate is undone in onDestroy.
 */
package com.talvidex.lenwave.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.util.DateUtils;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RunningLockActivity extends AppCompatActivity {

    /**
     * Always keeps two decimals: 5.2 prints as "5.20".
     */
    private final DecimalFormat distanceFormat = new DecimalFormat("#0.00");
    private final SimpleDateFormat weekdayFormat = new SimpleDateFormat("E");
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

    private TextView tvDuration, tvMile, tvDate, tvPaceSpeed, tvRunType;
    private View unlockView;
    /**
     * A firstClickTime of 0 means no first tap is pending.
     */
    private long firstClickTime = 0, secondClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window flags are applied before the layout is set.
        applyWindowFlags(getWindow());
        setContentView(R.layout.activity_runing_lock);

        Date now = new Date();
        tvMile = (TextView) findViewById(R.id.tv_mile2);
        tvDuration = (TextView) findViewById(R.id.tv_duration2);
        tvPaceSpeed = (TextView) findViewById(R.id.tv_pace_speed);

        tvDate = (TextView) findViewById(R.id.tv_date);
        tvRunType = (TextView) findViewById(R.id.tv_run_type);

        tvDate.setText(weekdayFormat.format(now) + " " + dateFormat.format(now));
        unlockView = findViewById(R.id.tv_unlock);
        // a second click within 500 ms unlocks
        unlockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps at 1000 and 1300 ms are 300 apart, so the panel finishes. Taps at 1000 and
                // 1600 ms only reset, and the next tap starts a new pair.
                if (firstClickTime > 0) {
                    secondClickTime = SystemClock.uptimeMillis();
                    if (secondClickTime - firstClickTime < 500) {
                        finish();
                    }
                    firstClickTime = 0;
                } else {
                    firstClickTime = SystemClock.uptimeMillis();
                }
            }
        });
        // Registered after the views exist, because events write straight into them.
        EventBus.getDefault().register(this);
    }

    private void applyWindowFlags(Window window) {
        final WindowManager.LayoutParams params = window.getAttributes();
        // The translucent status bar is requested only on API level 19 and up.
        if (Build.VERSION.SDK_INT > 18) {
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        window.setAttributes(params);
        window.getDecorView().setSystemUiVisibility(0);

        // These flags let the window show above the keyguard and dismiss it.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    /**
     * Each posted Intent carries the live stats; any missing extra reads as zero.
     */
    @Subscriber(tag = "running")
    public void onRunning(Intent intent) {
        long duration = intent.getLongExtra("duration", 0L);
        float distance = intent.getFloatExtra("distance", 0);
        float pace = intent.getFloatExtra("pace", 0);
        intent.getFloatExtra("speed", 0);
        intent.getFloatExtra("calories", 0);
        int actionType = intent.getIntExtra("actionType", 0);

        tvRunType.setText(getActionName(actionType));
        tvDuration.setText(DateUtils.formatClockMinutes(duration));
        // Distance is divided by 1000 for display: 5234 becomes "5.23".
        tvMile.setText(distanceFormat.format(distance / 1000));
        tvPaceSpeed.setText(DateUtils.formatDegrees(pace));
    }

    /**
     * Type 6 shows cycling and 7 shows walking; every other value, including the default 0, shows
     * running.
     */
    private String getActionName(int actionType) {
        int actionNameRes = R.string.doing_running;
        switch (actionType) {
            case 6:
                actionNameRes = R.string.doing_cycling;
                break;
            case 7:
                actionNameRes = R.string.doing_walking;
                break;
            default:
                break;
        }
        return getString(actionNameRes);
    }

    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The empty body keeps back from closing the panel.
     */
    public void onBackPressed() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes these keys; any other key returns false and goes to the system.
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                return true;
            default:
                return false;
        }
    }
}

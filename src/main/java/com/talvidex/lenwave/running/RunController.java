/*
 * Holds the run state and drives the pre-run countdown and the GPS signal icon. State goes to 1 on
 * start or at the end of the countdown, 2 on pause and 3 on stop; isRunning counts a paused run as
 * running. Countdown ticks and icon changes go through a Handler on the creating thread.
 * setCountdownText must precede startCountdown, and setSignalIcon must precede setGpsSignal.
 */
package com.talvidex.lenwave.running;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.voice.VoicePlayer;

/**
 * 跑步控制
 */
public class RunController {

    private AMap map;
    private Context context;
    // 0 未开始, 1 跑步中, 2 暂停, 3 停止
    private int state = 0;
    /**
     * Counts 3, 2, 1, then 0 on the final tick.
     */
    private int countdown = 3;
    private TextView countdownText;
    private Animation countdownAnimation;
    private ValueListener countdownListener;
    private ImageView signalIcon;
    private int gpsSignal;

    public RunController(Context context, MapView mapView) {
        this.context = context;
        this.map = mapView.getMap();
    }

    public AMap getMap() {
        return map;
    }

    public void startRun() {
        state = 1;
        VoicePlayer.playAsset("media/running/Hstart.mp3");
    }

    /**
     * 暂停跑步
     */
    public void pauseRun() {
        state = 2;
        VoicePlayer.playAsset("media/running/Hpause.mp3");
    }

    public void stopRun() {
        state = 3;
        VoicePlayer.playAsset("media/running/Hstop.mp3");
    }

    /**
     * The index is the countdown value: 3, 2 and 1 play number prompts, and 0 plays the go prompt.
     * Values outside 0–3 throw.
     */
    private void playCountdownSound(int index) {
        String[] psd = new String[]{
                "media/running/Hgo.mp3",
                "media/number/H0001.mp3",
                "media/number/H0002.mp3",
                "media/number/H0003.mp3"
        };
        VoicePlayer.playAsset(psd[index]);
    }

    public boolean isPaused() {
        return state == 2;
    }

    public boolean isRunning() {
        return state == 1 || state == 2;
    }

    public boolean isStopped() {
        return state == 3;
    }


    /**
     * 启动倒计时
     */
    public void startCountdown() {
        // Resetting the value and clearing pending ticks keeps a restart from running two
        // countdowns at once.
        countdown = 3;
        countdownAnimation = AnimationUtils.loadAnimation(context, R.anim.scale_count_down);
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
    }

    public void setCountdownText(TextView countdownText) {
        this.countdownText = countdownText;
    }

    public void setSignalIcon(ImageView icon) {
        this.signalIcon = icon;
    }

    public void setCountdownListener(ValueListener countdownListener) {
        this.countdownListener = countdownListener;
    }

    /**
     * Signal 0 or below shows no signal, 1–5 weak, 6–20 normal, above 20 strong; 12 gives normal.
     * The drawable id rides in arg1.
     */
    public void setGpsSignal(int signal) {
        this.gpsSignal = signal;
        int target = R.mipmap.icon_gps_signal_stronge;
        if (signal <= 0) {
            target = R.mipmap.icon_gps_no_signal;
        } else {
            if (signal <= 5) {
                target = R.mipmap.icon_gps_signal_weak;
            } else if (signal <= 20) {
                target = R.mipmap.icon_gps_signal_nomal;
            }
        }
        handler.obtainMessage(1, target,0).sendToTarget();
    }
    /**
     * Trace: 3, 2 and 1 are each shown with animation and sound one second apart. The fourth tick
     * finds 0, plays go, sets the state to running and reports 0. No further tick is scheduled,
     * and 0 is never displayed.
     */
    private void tickCountdown() {
        if (countdown > 0) {
            countdownText.setText("" + countdown);
            playCountdownAnimation();
            playCountdownSound(countdown);
            countdown -= 1;
            // send next message
            handler.sendEmptyMessageDelayed(0, 1000);
        } else {
            playCountdownSound(countdown);
            state = 1;
            if (countdownListener != null) {
                countdownListener.onValue(countdown);
            }
        }
    }

    public int getGpsSignal() {
        return gpsSignal;
    }

    public void zoomTo(float zoom){
        map.animateCamera(CameraUpdateFactory.zoomTo(zoom));
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                tickCountdown();
            } else if (msg.what == 1) {
                signalIcon.setImageResource(msg.arg1);
            }else if(msg.what == 5){

            }
        }
    };

    /**
     * 播放倒计时动画
     */
    private void playCountdownAnimation() {
        // reset lets the one Animation instance replay on each tick.
        countdownAnimation.reset();

        if (countdownText != null) {
            countdownText.startAnimation(countdownAnimation);
        }
    }
}

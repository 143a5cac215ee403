/*
 * Turns a stream of smoothed locations into run statistics: distance, active seconds, speeds,
 * paces, calories and per-split records. updateLocation measures the straight-line gap from the
 * previous point and hands it to addDistance, which updates totals and the current split only
 * while not paused. A one-second Handler tick, started by the constructor and cancelled by
 * stopTicking, counts active seconds, charges them to the current split, closes pace windows,
 * recomputes averages and calories, and notifies the listener. Both paths read RunController's
 * state, and a voice summary plays when a distance delta moves into a new split.
 */
package com.talvidex.lenwave.running;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Message;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.voice.VoicePlayer;
import com.talvidex.lenwave.core.calorie.BodyProfile;
import com.talvidex.lenwave.core.calorie.CalorieCalculator;
import com.talvidex.lenwave.entities.LatLngEntity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据计算
 */
public class RunTracker extends ContextWrapper {

    /**
     * Metres added while not paused. Splits, averages and calories all derive from it.
     */
    private float totalDistance;
    private long elapsedSeconds;
    // avg speed
    private float averageSpeed;
    private float minSpeed = Float.MAX_VALUE;
    private float maxSpeed = Float.MIN_VALUE;
    private float currentSpeed;

    private RunController runState;
    /**
     * Keys are the split index as a string, and values are RunStatistics. getSplits returns this
     * map itself.
     */
    private Map splitsMap = Collections.synchronizedMap(new HashMap());;

    private RunningMetricsListener listener;
    private LatLngEntity lastPoint;
    /**
     * Start of the current pace window in milliseconds. It is set by the first distance call and
     * moved forward when a window closes or while paused.
     */
    private long segmentStartTime;

    /**
     * 分钟/公里
     */
    private float currentPace;
    private float minPace = Float.MAX_VALUE;
    private float maxPace = Float.MIN_VALUE;
    private int runType;
    private float averagePace = 0F;
    private BodyProfile voicePlayer;
    private long accumulatedDistance;
    /**
     * Metres gathered in the current pace window, cleared when updateSegmentPace accepts the
     * window.
     */
    private float segmentDistance;
    private CalorieCalculator voiceCommand;
    private float calories;

    /**
     * Always reschedules itself, so ticks continue through pauses and after stopping until
     * stopTicking. Only the counting is gated by state.
     */
    private Handler tickHandler = new Handler() {
        public void handleMessage(Message msg) {

            if (runState.isRunning() && !runState.isPaused()) {

                elapsedSeconds += 1;
                // The second is charged to the split at the current distance.
                splitAt(totalDistance).addDuration(1L);

                updateSegment();
                updateAverages();
                updateCalories();
                notifyElapsed();
            }

            tickHandler.sendEmptyMessageDelayed(0, 1000);
        }
    };


    public RunTracker(Context context, RunController ctrl) {
        super(context);
        this.runState = ctrl;
        totalDistance = 0;
        elapsedSeconds = 0;
        tickHandler.sendEmptyMessageDelayed(0, 1000);
        voicePlayer = new BodyProfile.Factory().create(null);
        voiceCommand = new CalorieCalculator.Builder().build();
    }

    /**
     * Paused deltas go only into accumulatedDistance. updateLocation has already made lastPoint
     * the new point, so recordSegment stores the new point as the split location.
     */
    public void addDistance(float deltaMeters) {

        if (segmentStartTime == 0) {
            segmentStartTime = System.currentTimeMillis();
        }

        accumulatedDistance += deltaMeters;
        if (runState.isPaused()) {
            return;
        }

        if (lastPoint != null) {
            recordSegment(lastPoint, deltaMeters);
        }

        updateAverages();
        updateCalories();
        segmentDistance += deltaMeters;
    }

    public void updateLocation(LatLngEntity newPoint) {

        float distance = 0;
        // The first point yields 0 m; it sets lastPoint and starts the pace window.
        if (lastPoint != null) {
            distance = AMapUtils.calculateLineDistance(new LatLng(lastPoint.latitude, lastPoint.longitude),
                    new LatLng(newPoint.latitude, newPoint.longitude));
        }
        lastPoint = newPoint;

        addDistance(distance);
    }

    /**
     * 每隔一秒更新秒跑速
     */
    private void updateSegment() {
        if (!runState.isPaused()) {

            long elapsed = System.currentTimeMillis() - segmentStartTime;
            if (updateSegmentPace(segmentDistance, elapsed)) {
                segmentDistance = 0;
                segmentStartTime = System.currentTimeMillis();
            }
        } else {
            segmentStartTime = System.currentTimeMillis();
        }
    }

    /**
     * Builds the prompt: activity by runType (5 running, 6 cycling, otherwise walking), whole
     * kilometres, elapsed time, average speed when the split's speed is above 1, then a closing
     * phrase.
     */
    private void announceSummary(RunStatistics statistics) {
        VoicePlayer.PromptBuilder builder = new VoicePlayer.PromptBuilder();

        if (getRunType() == 5) {
            builder.appendPath("media/running/Hrunning.mp3");
        } else if (getRunType() == 6) {
            builder.appendPath("media/running/Hcycling.mp3");
        } else {
            builder.appendPath("media/running/Hwalking.mp3");
        }
        builder.appendKm((int) (totalDistance / 1000F)).appendPath("media/running/Husedtime.mp3").appendDuration(elapsedSeconds);
        if (statistics.getSpeed() > 1) {
            builder.appendPath("media/running/Havespeed.mp3").appendKmPerHour((int) averageSpeed);
        }

        builder.appendPath("media/running/Hyouwonderful.mp3");
        VoicePlayer.playListNow(builder.getParts());
    }

    /**
     * 记录路线
     */
    private void recordSegment(LatLngEntity to, float distance) {

        // Looked up before totalDistance grows, so the delta is credited to the split the runner
        // was in.
        RunStatistics i = splitAt(totalDistance);
        i.setLocation(to);
        i.addDistance(distance);

        totalDistance += distance;
        int cur = RunStatistics.kmIndex(totalDistance);
        //完整一个区间，语音播放
        if (i.getLap() != cur) {
            announceSummary(i);
        }
    }

    /**
     * 更新平均速度和平均配速
     */
    private void updateAverages() {
        // Example: 3000 m in 900 s gives 3 / 0.25 = 12 km/h and 15 / 3 = 5 min/km. Min and max
        // track this average, not instantaneous speed.
        if (elapsedSeconds > 0) {
            // 给定跑步一共所花的时间(秒),计算除以公里数
            averageSpeed = (totalDistance / 1000F) / (elapsedSeconds / 3600F);
            minSpeed = Math.min(averageSpeed, minSpeed);
            maxSpeed = Math.max(averageSpeed, maxSpeed);
            if (totalDistance > 0) {
                averagePace = ((elapsedSeconds / 60F) / (totalDistance / 1000F));
            }
        }
    }

    /**
     * 热量值更新
     */
    private void updateCalories() {
        // Recomputed from the total rather than added to: weight × km × factor. Example: 70 kg,
        // 5000 m, type 5 gives 70 × 5 × 1.03023 ≈ 360.6.
        float range = 0.51046F;
        if (getRunType() == 5) {
            range = 1.03023F;
        }

        float weight = 70F;
        if(AuthSession.getUser()!=null){
            weight = AuthSession.getUser().getUser_Weight();
        }
        calories = weight*totalDistance/1000F*range;
    }

    /**
     * 每跑千米记录一次
     */
    private RunStatistics splitAt(float totalDistance) {
        // Creates the split on first use. Keys are strings, so every lookup must use the same dist
        // + "" form.
        int dist = RunStatistics.kmIndex(totalDistance);
        RunStatistics split;
        if (!splitsMap.containsKey(dist + "")) {
            split = new RunStatistics();
            split.setLap(dist);
            splitsMap.put(dist + "", split);
        } else {
            split = (RunStatistics) splitsMap.get(dist + "");
        }
        return split;
    }

    /**
     * 按一段距离和耗时更新当前速度和配速
     */
    private boolean updateSegmentPace(float distance, long elapsed) {

        // A window closes only after at least 5 s and 5 m; otherwise it keeps growing. Example: 20
        // m in 6 s gives 12 km/h and 0.1 / 0.02 = 5 min/km.
        if (elapsed < 5000) return false;
        if (distance < 5F) return false;

        float elapsedSecond = elapsed / 1000F;//给定耗时秒
        float distanceKm = (distance / 1000F);

        //公里/每小时
        currentSpeed = (distanceKm) / (elapsedSecond / 3600F);
        //分钟/公里
        currentPace = ((elapsedSecond / 60F) / (distanceKm));
        //异常跳动,忽略
        if (currentPace < 1) {
            // The zero still enters minPace.
            currentPace = 0;
        }
        minPace = Math.min(currentPace, minPace);
        maxPace = Math.max(currentPace, maxPace);
        notifyPace(currentPace);

        return true;
    }

    private void notifyElapsed() {
        if (listener != null) {
            listener.onDurationUpdate(elapsedSeconds);
        }
    }

    /**
     * 跑步配速更新通知
     */
    private void notifyPace(float paceSegment) {
        if (listener != null) {
            listener.onPaceUpdate(paceSegment);
        }
    }

    public float getTotalDistance() {
        return totalDistance;
    }

    public long getElapsedSeconds() {
        return elapsedSeconds;
    }

    public float getAverageSpeed() {
        return averageSpeed;
    }

    /**
     * Float.MAX_VALUE means no sample yet and is reported as 0.
     */
    public float getMinSpeed() {
        return minSpeed == Float.MAX_VALUE ? 0 : minSpeed;
    }

    public float getMaxSpeed() {
        return Math.max(0, maxSpeed);
    }

    public float getCurrentPace() {
        return currentPace;
    }

    public void setListener(RunningMetricsListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike getMinSpeed, this returns Float.MAX_VALUE until a pace window closes.
     */
    public float getMinPace() {
        return minPace;
    }

    public float getMaxPace() {
        return Math.max(0, maxPace);
    }

    public int getRunType() {
        return runType;
    }

    public void setRunType(int runType) {
        this.runType = runType;
    }

    public float getCalories() {
        return calories;
    }

    public void stopTicking() {
        tickHandler.removeMessages(0);
    }

    public float getAveragePace() {
        return averagePace;
    }

    public Map getSplits() {
        return splitsMap;
    }
}

/*
 * Collects accelerometer readings into windows and turns each window into a step count.
 * onSensorValues converts xyz to a magnitude, appends it to the current StepDetector and feeds it
 * to the detector-package StepCounter held as filter. A window is dispatched when filter reports
 * false, or when more than 5 s have passed and filter reports a step. The Handler then runs
 * detection, counts the steps and notifies the StepUpdateListener, flagging the first update of
 * each new day.
 */
package com.talvidex.lenwave.pedometer.detection;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Message;

import com.talvidex.lenwave.core.Logger;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.pedometer.detector.StepCounter;
import com.talvidex.lenwave.pedometer.detector.StepCounterCompat;

import java.util.Date;

public class SensorProcessor extends ContextWrapper {

    private final String tag = SensorProcessor.class.getSimpleName();
    private Date lastDay;
    private StepDetector detector;
    private StepUpdateListener listener;
    private long windowStart;
    private boolean lastDetected;

    private StepCounter filter = new StepCounterCompat();

    public SensorProcessor(Context base) {
        super(base);
        lastDay = new Date();
        detector = new StepDetector();
    }

    /**
     * 解析xyz
     */
    private AccelSample toSample(float[] values) {
        // The magnitude is the Euclidean length of the vector, e.g. (0, 0, 9.8) gives 9.8 at rest.
        return new AccelSample(System.currentTimeMillis(), (float) Math.sqrt(Math.pow(values[0], 2) + Math.pow(values[1], 2) + Math.pow(values[2], 2)));
    }

    public synchronized void onSensorValues(float[] values) {
        // Zero means no window has started yet, so the first reading starts the clock.
        if (windowStart == 0) {
            windowStart = System.currentTimeMillis();
        }
        AccelSample sample = toSample(values);
        detector.addSample(sample);
        boolean detected = filter.feed(sample.getMagnitude());
        if (!detected) {
            dispatchResult(filter, detected);
            pending = true;
            return;
        }
        if (System.currentTimeMillis() - windowStart > 5000 && filter.getStepDetected()) {
            dispatchResult(filter, detected);
            pending = false;
        }
    }

    /**
     * 分配测量结果
     */
    private void dispatchResult(StepCounter filter, boolean moving) {
        // The filled detector travels with the message and reset then replaces it, so later
        // readings never touch the detector the handler processes. wasMoving carries the previous
        // dispatch's moving flag.
        DetectionResult result = new DetectionResult();
        result.detector = this.detector;
        result.threshold = filter.getFilter().copy();
        result.moving = moving;
        result.wasMoving = lastDetected;
        result.elapsedMillis = System.currentTimeMillis() - windowStart;
        lastDetected = moving;
        reset();
        handler.obtainMessage(messageCode, result).sendToTarget();
    }

    private void reset() {
        detector = new StepDetector();
        detector.reset();
        windowStart = System.currentTimeMillis();
        filter.reset();
    }

    /**
     * Fewer than 5 steps in a window count as 0 unless the previous window was moving, e.g. 3
     * steps after a still window give 0.
     */
    private int countSteps(StepDetector detector, boolean moving) {
        if (detector.getStepCount() <= 0) {
            return 0;
        }
        if (detector.getStepCount() < 5 && !moving) {
            return 0;
        }
        return detector.getStepCount();
    }

    private boolean pending = false;
    private int messageCode = 4;

    /**
     * A Handler built without a looper argument uses the creating thread's looper, so detection
     * runs there and not inside the sensor callback.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            final DetectionResult result = (DetectionResult) message.obj;
            // The gate reports the previous window's moving flag, and while it is set the detector
            // keeps short bursts of peaks.
            result.detector.setGate(new StepGate() {
                @Override
                public boolean isOpen() {
                    return result.wasMoving;
                }
            });

            result.detector.detectSteps(result.threshold);
            int step = countSteps(result.detector, result.wasMoving);

            boolean updateDay = !DateUtils.isToday(lastDay);

            // When this holds, elapsed time becomes 600 ms per counted step, e.g. 5 steps give
            // 3000 ms.
            if (0 <= result.elapsedMillis || result.elapsedMillis > 10000)
                result.elapsedMillis = step * 600;

            if (updateDay) {
                lastDay = new Date();
                result.elapsedMillis = step * 600;
                Logger.d(tag, "新的一天");
            }
            // A new day notifies even with zero steps so the listener can reset its totals.
            if (step > 0 || updateDay)
                notifyListener(step, result.elapsedMillis, updateDay);
        }
    };

    class DetectionResult {
        public StepDetector detector;
        public Threshold threshold;
        public boolean moving;
        public boolean wasMoving;
        public long elapsedMillis;
    }

    private synchronized void notifyListener(int stepCount, long stepTime, boolean todayFirst) {
        try {
            if (this.listener != null) {
                if (todayFirst || stepCount > 0) {
                    Logger.d(tag, "新步:" + stepCount + "，消耗时长：" + stepTime);
                    this.listener.onStepUpdate(stepCount, stepTime, todayFirst);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(StepUpdateListener listener) {
        this.listener = listener;
    }
}

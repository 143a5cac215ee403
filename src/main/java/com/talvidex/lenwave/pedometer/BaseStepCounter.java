/*
 * Wraps the device accelerometer as a SensorEventListener. startListening looks up the default
 * accelerometer and registers this object at the delay returned by getSensorDelay, and
 * stopListening unregisters it. Subclasses override onSensorChanged to turn readings into steps
 * and keep running totals in the protected steps and duration fields. They report through
 * dispatchStep, which forwards the totals and a rate from calculateFrequency to the StepListener
 * set through setListener.
 */
package com.talvidex.lenwave.pedometer;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class BaseStepCounter implements SensorEventListener {

    private StepListener listener;

    private SensorManager sensorManager;
    private Sensor sensor;
    private float maxRange = 0;
    private Context context;
    protected long duration;
    protected int steps;

    public BaseStepCounter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void startListening() {
        // sensorManager is only assigned here, so stopListening must not be called before this
        // method.
        sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        maxRange = sensor.getMaximumRange();
        sensorManager.registerListener(this, sensor, getSensorDelay());
    }

    /**
     * Subclasses can override this hook to change the sampling rate passed to registerListener.
     */
    public int getSensorDelay() {
        return SensorManager.SENSOR_DELAY_GAME;
    }

    public void stopListening() {
        sensorManager.unregisterListener(this);
    }

    public StepListener getListener() {
        return listener;
    }

    public void setListener(StepListener listener) {
        this.listener = listener;
    }

    /**
     * With no listener set the update is dropped, not queued.
     */
    public void dispatchStep(int step, long duration, float frequency) {
        if (getListener() != null)
            getListener().onStepChanged(step, duration, frequency);
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * 计算频率
     */
    public float calculateFrequency(int steps, long duration) {
        // Zero duration yields 0 instead of an infinite or NaN result. Otherwise steps / ms *
        // 1000, e.g. 10 steps over 5000 ms gives 2.
        return duration == 0 ? 0 : (float) steps / (float) duration * 1E3f;
    }

}

/*
 * Wraps StepCounter in a start and stop pair. start checks for an accelerometer and records
 * whether listening began, so stop calls stopListening only after a start that succeeded.
 */
package com.talvidex.lenwave.running;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.talvidex.lenwave.pedometer.StepCounter;

/**
 * Counts steps with the accelerometer while LocationService runs. Without an accelerometer it
 * stays idle.
 */
public class StepMonitor extends StepCounter {
    private boolean listening;

    public StepMonitor(Context context) {
        super(context, 0, 0);
    }

    public void start() {
        SensorManager manager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        // Without a SensorManager or an accelerometer, listening stays false and a later stop does
        // nothing.
        if (manager != null && manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            startListening();
            listening = true;
        }
    }

    public void stop() {
        if (listening) {
            stopListening();
            listening = false;
        }
    }
}

/*
 * Bridges the accelerometer to step detection by passing the xyz values of every non-null sensor
 * event to a SensorProcessor, which calls back onStepUpdate. The constructor seeds the inherited
 * totals with stored values, so counting continues from them.
 */
package com.talvidex.lenwave.pedometer;

import android.content.Context;
import android.hardware.SensorEvent;

import com.talvidex.lenwave.pedometer.detection.SensorProcessor;
import com.talvidex.lenwave.pedometer.detection.StepUpdateListener;

public class StepCounter extends BaseStepCounter implements StepUpdateListener {

    private SensorProcessor processor;

    public StepCounter(Context context, int steps, long duration) {
        super(context);
        this.steps = steps;
        this.duration = duration;
        processor = new SensorProcessor(context);
        processor.setListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        super.onSensorChanged(event);
        if (event != null) {
            processor.onSensorValues(event.values);
        }
    }

    @Override
    public void onStepUpdate(int step, long elapsedMillis, boolean reset) {
        // A reset replaces the totals with this update's values; otherwise the update is added,
        // e.g. 1200 steps plus 8 gives 1208.
        if (reset) {
            this.duration = elapsedMillis;
            this.steps = step;
        } else {
            this.duration += elapsedMillis;
            this.steps += step;
        }
        float frequency = calculateFrequency(step, duration);
        dispatchStep(this.steps, this.duration, frequency);
    }

}

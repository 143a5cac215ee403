/*
 * Checks shake-to-report on FeedBackActivity. An accelerometer is registered with the shadow
 * sensor manager before the activity starts, and a click on the off toggle switches shaking on.
 * Events are then fed straight to the registered listeners. The bug reporter must stay closed
 * after two shakes and open on the third, with a 200 ms vibration.
 */
package com.talvidex.lenwave.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.view.View;

import com.bugtags.library.Bugtags;
import com.talvidex.lenwave.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** With shake feedback switched on, three strong shakes vibrate and open the bug reporter. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    @Test
    public void threeShakesOpenTheBugReporter() {
        Context app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensor is added before the activity is built, so it is there when the activity
        // registers its listener.
        shadowOf(sensors).addSensor(accelerometer);

        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.check_turn_off).getVisibility());
        // The off checkbox shows first, and clicking it switches feedback on and shows the on
        // checkbox.
        feedback.findViewById(R.id.check_turn_off).performClick();
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.check_turn_on).getVisibility());

        // An x acceleration of 25 with gravity on z is the strong shake, and the same event is
        // sent every time.
        SensorEvent shake = SensorEventBuilder.newBuilder(accelerometer, new float[]{25, 0, 9.8f}).build();
        for (int i = 0; i < 2; i++) {
            shadowOf(sensors).sendSensorEventToListeners(shake);
        }
        // Bugtags.RECORDED collects the calls made to the reporter, and invoke must not be among
        // them after only two shakes.
        assertFalse(Bugtags.RECORDED.contains("invoke"));
        shadowOf(sensors).sendSensorEventToListeners(shake);
        assertTrue(Bugtags.RECORDED.contains("invoke"));
        // The vibrator's last duration shows that the third shake vibrated for 200 ms.
        assertEquals(200, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }
}

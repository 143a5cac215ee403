package com.talvidex.lenwave.pedometer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.StepDao;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.entities.UserEntity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** J34: counted steps are saved as today's one row in the steps database, and a restarted counter goes on from it. */
@RunWith(RobolectricTestRunner.class)
public class PedometerServiceTest {

    private final Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
    private ShadowSensorManager sensors;

    @Before
    public void setUp() {
        AuthSession.logout();
        UserEntity user = new UserEntity();
        user.setUser_UserName("alice");
        AuthSession.login(user, "token", System.currentTimeMillis() + 3600_000L);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true);
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(counter);
    }

    @After
    public void signOut() {
        AuthSession.logout();
    }

    /** The hardware counter reports its running total; the service saves every 3 s. */
    private void walkTo(float total) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{total}).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void stepsAreSavedOncePerDayAndCountOnAfterARestart() {
        ServiceController<PedometerService> service = Robolectric.buildService(PedometerService.class).create();
        walkTo(10000);   // first reading: the baseline
        walkTo(10030);
        assertEquals(30, StepDao.findPedometer(DateUtils.today()).getSteps());
        walkTo(10050);   // the saved row is updated, not added to
        assertEquals(50, StepDao.findPedometer(DateUtils.today()).getSteps());
        service.destroy();

        // After a reboot the hardware counter starts again from 0; today's saved steps are kept.
        Robolectric.buildService(PedometerService.class).create();
        walkTo(0);
        walkTo(20);
        assertEquals(70, StepDao.findPedometer(DateUtils.today()).getSteps());
    }
}

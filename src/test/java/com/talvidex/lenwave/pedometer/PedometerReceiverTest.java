package com.talvidex.lenwave.pedometer;

import static com.talvidex.lenwave.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.entities.PedometerEntity;
import com.talvidex.lenwave.presenter.InningHistoryPresenter;
import com.talvidex.lenwave.views.callback.InningCallback;

import host.Sensors;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlarmManager;

/** The daily alarm uploads today's total, which the history then answers; the alarm is set again. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PedometerReceiverTest {

    @Rule
    public final StandIn backend = new StandIn();

    private static List<PedometerEntity> history() throws InterruptedException {
        final List<?>[] days = new List<?>[1];
        new InningHistoryPresenter(RuntimeEnvironment.getApplication(), new InningCallback() {
            @Override
            public void onPedometerLoaded(List<PedometerEntity> loaded) {
                days[0] = loaded;
            }

            @Override
            public void onInningsLoaded(List<InningEntity> innings) {
            }

            @Override
            public void onError(String message) {
            }

            @Override
            public void onPedometerError(String message) {
            }
        }).loadPedometerHistory(null);
        await(() -> days[0] != null);
        @SuppressWarnings("unchecked") List<PedometerEntity> loaded = (List<PedometerEntity>) days[0];
        return loaded;
    }

    @Test
    public void theDailyAlarmUploadsTodaysTotalForTheHistory() throws Exception {
        Sensors.phone(true);
        backend.store().add("alice", "secret");
        StandIn.signIn("alice", "secret");
        Sensors.steps(10000);
        Sensors.steps(10250);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        Sensors.alarm();
        List<PedometerEntity> days = history();
        for (int i = 0; days.isEmpty() && i < 20; i++) days = history();   // the upload is on its way
        assertEquals(1, days.size());
        PedometerEntity today = days.get(0);
        assertEquals(DateUtils.today(), today.getDate());
        assertEquals(250, today.getSteps());
        assertEquals(24, today.data.size());
        assertEquals(250, today.data.stream().mapToInt(Integer::intValue).sum());
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertTrue(alarms.peekNextScheduledAlarm().getTriggerAtMs() > System.currentTimeMillis());   // the next one is ahead
    }
}

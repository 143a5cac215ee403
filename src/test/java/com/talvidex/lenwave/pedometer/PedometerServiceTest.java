package com.talvidex.lenwave.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.core.db.StepDao;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.entities.StepDataEntity;

import host.Sensors;

import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * On a phone with a step counter the app starts PedometerService, which keeps today's steps in one row of the
 * steps database; the next day gets its own row.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PedometerServiceTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Before
    public void startPhone() throws Exception {
        Sensors.phone(true);
        standIn.store().add("alice", "secret");
        StandIn.signIn("alice", "secret");
    }

    private static Date daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.setTime(DateUtils.today());
        day.add(Calendar.DATE, -days);
        return day.getTime();
    }

    @Test
    public void sensorTotalsAreSavedAsTodaysStepsAndTheNextDayStartsAgain() {
        Sensors.steps(10000);   // the first report is the baseline
        Sensors.steps(10030);
        Sensors.steps(10050);   // the saved row is updated, not added to
        assertEquals(50, StepDao.findPedometer(DateUtils.today()).getSteps());

        Calendar midnight = Calendar.getInstance();
        midnight.setTime(daysAgo(-1));
        Sensors.pass(midnight.getTimeInMillis() + 60_000 - System.currentTimeMillis());
        assertNull(StepDao.findPedometer(DateUtils.today()));
        Sensors.steps(10070);
        assertEquals(20, StepDao.findPedometer(DateUtils.today()).getSteps());
        assertEquals(50, StepDao.findPedometer(daysAgo(1)).getSteps());
    }

    /** The software counter's row belongs to its day: any time of that day finds it, the next midnight does not. */
    @Test
    public void stepDataIsKeyedByItsDayAndOwner() {
        StepDataEntity day = new StepDataEntity();
        day.setStepTime(daysAgo(1));
        day.setOwnerName("alice");
        day.setSteps(42);
        StepDao.saveStepData(day);

        assertEquals(42, StepDao.findStepData(new Date(DateUtils.today().getTime() - 1), "alice").getSteps());
        assertNull(StepDao.findStepData(DateUtils.today(), "alice"));
        assertNull(StepDao.findStepData(daysAgo(1), "bob"));
    }
}

package com.talvidex.lenwave.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.StepDao;
import com.talvidex.lenwave.entities.StepDataEntity;
import com.talvidex.lenwave.entities.UserEntity;

import host.Sensors;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.function.LongToDoubleFunction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Step counting from the accelerometer as StepService runs it (StepCounter, SensorProcessor,
 * StepDetector); samples are fed by the host (Sensors.accel) in real time at about 50 Hz, since the detector
 * stamps them with the wall clock.
 */
@RunWith(RobolectricTestRunner.class)
public class StepServiceTest {

    @Before
    public void setUp() {
        AuthSession.logout();
        UserEntity user = new UserEntity();
        user.setUser_UserName("walker");
        AuthSession.login(user, "token", System.currentTimeMillis() + 3600_000L);
        Sensors.phone(false);
        Robolectric.buildService(StepService.class).create();
    }

    @After
    public void tearDown() {
        AuthSession.logout();
    }

    /** Feeds |a| = magnitude(t ms) for the given time, as (0, 0, |a|) samples every 20 ms. */
    private static void feed(long millis, LongToDoubleFunction magnitude) throws InterruptedException {
        List<String> samples = new ArrayList<>();
        for (long t = 0; t < millis; t += 20) samples.add(t + ",0,0," + magnitude.applyAsDouble(t));
        Sensors.accel(samples);
    }

    private static void rest(long millis) throws InterruptedException {
        feed(millis, t -> 9.8);
    }

    /** A walk: gravity ± 5 m/s², one dip below 6 and one rise above 14 per step, at steps per second. */
    private static LongToDoubleFunction walk(double stepsPerSecond) {
        return t -> 9.8 + 5 * Math.sin(2 * Math.PI * stepsPerSecond * t / 1000.0);
    }

    private int savedSteps() {
        StepDataEntity today = StepDao.findStepData(new Date(), "walker");
        return today == null ? 0 : today.getSteps();
    }

    /** walk.txt: half a second standing, six seconds at two steps a second, a second standing (the README's input). */
    @Test
    public void aKnownWalkIsCounted() throws Exception {
        Sensors.accel(Files.readAllLines(Paths.get(getClass().getResource("walk.txt").toURI())));

        assertEquals(11, savedSteps());   // 12 dips; the last has no rise above 14 after it
    }

    /** A few jolts after rest and jitter that never dips below the low threshold are no walk. */
    @Test
    public void shortJoltsAndNoiseAreNotSteps() throws Exception {
        Random random = new Random(7);
        rest(500);
        feed(1500, walk(2));   // 3 steps after rest: fewer than 5 are dropped
        rest(1000);
        feed(3000, t -> 9.8 + 3.5 * (2 * random.nextDouble() - 1));   // 6.3 .. 13.3
        rest(1000);

        assertEquals(0, savedSteps());
        assertNull(StepDao.findStepData(new Date(), "walker"));
    }

    /**
     * Dips closer than 200 ms to the counted one are the same step: a 6 Hz square shake (a dip every
     * 167 ms, each a little shallower than the one before) counts every other dip, 3 steps a second.
     */
    @Test
    public void dipsWithin200msOfACountedOneAreNotSteps() throws Exception {
        rest(500);
        feed(6000, t -> t % 167 < 83 ? 4.0 + t / 1000.0 * 0.1 : 14.8);   // 36 dips
        rest(1000);

        assertEquals(18, savedSteps());
    }
}

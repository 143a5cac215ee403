package com.talvidex.lenwave.running;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/** The rules RunningActivity applies to each GPS fix before it reaches the route and the distance. */
public class RunningMathTest {

    private static final double LAT = 22.54;
    private static final double LON = 113.93;
    // about 11 m of latitude
    private static final double STEP = 0.0001;

    @Test
    public void speedFilterDropsFixesThatDoNotMoveOrJumpTooFast() {
        SpeedFilter filter = new SpeedFilter();
        long t = 1000000L;
        assertFalse(filter.isRejected(new TrackPoint(LAT, LON, t)));
        // under 1 m from the last accepted fix
        assertTrue(filter.isRejected(new TrackPoint(LAT + 0.000005, LON, t + 1000)));
        // 0.005 deg (about 550 m) in 10 s is about 200 km/h
        assertTrue(filter.isRejected(new TrackPoint(LAT + 0.005, LON, t + 10000)));
        // no fix (0,0)
        assertTrue(filter.isRejected(new TrackPoint(0, 0, t + 10000)));
        // about 33 m in 10 s is a run; measured from the first fix, as rejected ones never became the reference
        assertFalse(filter.isRejected(new TrackPoint(LAT + 3 * STEP, LON, t + 10000)));
        // 33 m more in 1 s is about 120 km/h
        assertTrue(filter.isRejected(new TrackPoint(LAT + 6 * STEP, LON, t + 11000)));

        // a run in the southern and western hemispheres is kept
        SpeedFilter south = new SpeedFilter();
        assertFalse(south.isRejected(new TrackPoint(-LAT, -LON, t)));
        assertFalse(south.isRejected(new TrackPoint(-LAT - 3 * STEP, -LON, t + 10000)));
    }

    @Test
    public void bufferedPathKeepsACornerAndHoldsBackTheLastTwo() {
        PointBuffer buffer = new PointBuffer();
        // north along a street, then a right-angle turn east at the third point
        double[][] route = {
                {LAT, LON}, {LAT + STEP, LON}, {LAT + 2 * STEP, LON},
                {LAT + 2 * STEP, LON + STEP}, {LAT + 2 * STEP, LON + 2 * STEP}};
        for (int i = 0; i < route.length; i++) {
            buffer.addPoint(new TrackPoint(route[i][0], route[i][1], i * 5000L));
            assertEquals(i == route.length - 1, buffer.isReady());
        }

        List<TrackPoint> out = buffer.drainPoints();
        assertEquals(3, out.size());
        assertEquals(LAT + 2 * STEP, out.get(2).getLatitude(), 0);
        assertEquals(LON, out.get(2).getLongitude(), 0);

        // the two held back points are not counted as new
        for (int i = 1; i <= 4; i++) {
            buffer.addPoint(new TrackPoint(LAT + 2 * STEP, LON + (2 + i) * STEP, (4 + i) * 5000L));
            assertFalse(buffer.isReady());
        }
        buffer.addPoint(new TrackPoint(LAT + 2 * STEP, LON + 7 * STEP, 45000L));
        assertTrue(buffer.isReady());
        List<TrackPoint> next = buffer.drainPoints();
        assertEquals(5, next.size());
        assertEquals(LON + STEP, next.get(0).getLongitude(), 0);
    }
}

/*
 * Checks InningStatsUtils.subtractInningStats against today's per-type rows in
 * TodayDataRepository. Each case saves a day with known totals, builds a session dated that same
 * day, subtracts it and re-reads the day: counts and rounds drop, and averages are recomputed over
 * what remains. The racket and speed-ball cases pass their data beans, while the rope case passes
 * none and shows that only game-1 sessions change the day.
 */
package com.talvidex.lenwave.utils;

import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;

import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.bean.TodayDataBean;
import com.talvidex.lenwave.core.db.TodayDataRepository;
import com.talvidex.lenwave.device.bean.BadmintonDataBean;
import com.talvidex.lenwave.device.bean.SpeedBallDataBean;
import com.talvidex.lenwave.entities.InningEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rule deleting a session rests on: a deleted session's figures come off its day, averages recomputed over what is left. */
@RunWith(RobolectricTestRunner.class)
public class InningStatsUtilsTest {

    @Rule
    public final StandIn backend = new StandIn();

    private static TodayDataBean day(int type, int beats, int rounds) {
        // Gets or creates alice's row for today and this type, so setup and the later reads work
        // on the same row.
        TodayDataBean day = TodayDataRepository.getOrCreateToday("alice", type, 1);
        day.setTodayBeatTimes(beats);
        day.setRound(rounds);
        return day;
    }

    private static InningEntity inning(int type, int game, int count) {
        InningEntity inning = StandIn.session("alice", type, 1, "g", "2024-05-20 08:00:00", count);
        // The session takes the day row's own date, so it matches the day it is subtracted from.
        inning.Inning_Date = TodayDataRepository.getOrCreateToday("alice", type, 1).getTodayDate();
        inning.Inning_Game = game;
        return inning;
    }

    @Test
    public void deletedSessionComesOffItsDay() throws Exception {
        backend.store().add("alice", "secret1");
        signIn("alice", "secret1");
        TodayDataBean racket = day(1, 250, 2);
        racket.setSumPower(20000);
        racket.setSumSpeed(30000);
        racket.setZhengCount(150);
        TodayDataRepository.saveIfActive(racket);
        BadmintonDataBean strokes = new BadmintonDataBean();
        strokes.Inning_TotalPower = 12000;
        strokes.Inning_TotalSpeed = 18000;
        strokes.Inning_ForehandCount = 90;
        InningStatsUtils.subtractInningStats(inning(1, 1, 150), strokes);
        racket = TodayDataRepository.getOrCreateToday("alice", 1, 1);
        // 250 - 150 leaves 100 beats; the power sum 20000 - 12000 = 8000 over 100 beats gives 80,
        // and the speed sum 12000 / 100 gives 120; forehands drop from 150 - 90 to 60.
        assertEquals(100, racket.getTodayBeatTimes());
        assertEquals(80, racket.getAvePower());
        assertEquals(120, racket.getAveSpeed());
        assertEquals(60, racket.getZhengCount());
        assertEquals(1, racket.getRound());

        // a mean over three rounds, 30, less a session of 24: (90 - 24) / 2
        TodayDataBean ball = day(5, 300, 3);
        ball.setAveFrequency(30);
        TodayDataRepository.saveIfActive(ball);
        SpeedBallDataBean hits = new SpeedBallDataBean();
        hits.Inning_AveFrequency = 24;
        InningStatsUtils.subtractInningStats(inning(5, 1, 100), hits);
        assertEquals(33, TodayDataRepository.getOrCreateToday("alice", 5, 1).getAveFrequency());

        // the rope's day counts only its game 1 sessions
        TodayDataRepository.saveIfActive(day(2, 500, 2));
        // A game-2 session leaves the count at 500.
        InningStatsUtils.subtractInningStats(inning(2, 2, 200), null);
        assertEquals(500, TodayDataRepository.getOrCreateToday("alice", 2, 1).getTodayBeatTimes());
        InningStatsUtils.subtractInningStats(inning(2, 1, 200), null);
        assertEquals(300, TodayDataRepository.getOrCreateToday("alice", 2, 1).getTodayBeatTimes());
    }
}

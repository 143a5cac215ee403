package com.talvidex.lenwave.device.session;

import static com.talvidex.lenwave.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talvidex.lenwave.entities.CompetitiveDeviceData;
import com.talvidex.lenwave.entities.CompetitiveDeviceInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The end conditions of a competitive game, checked at each tick (about a second): a time game (mode codes
 * 0x01-0x05) ends once every rope has jumped the mode's time, a count game (0x11-0x15) once every rope has the mode's
 * count, a free game never by itself; a game without ropes ends at its first tick. What the ropes reached is set here
 * as the session's data would hold it.
 */
@RunWith(RobolectricTestRunner.class)
public class CompetitiveSessionTest {
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    private final CompetitiveSession session = CompetitiveSession.getInstance();

    @Before
    public void setUp() {
        session.setCallback(new CompetitiveSession.Callback() {
            @Override
            public void onProgress() {
            }

            @Override
            public void onStateChanged(int state) {
                states.add(state);
            }

            @Override
            public void onDeviceCountChanged(int totalConnected, int totalDisconnected) {
            }
        });
    }

    private static List<CompetitiveDeviceInfo> twoRopes() {
        List<CompetitiveDeviceInfo> ropes = new ArrayList<>();
        for (int i = 0; i < 2; i++) ropes.add(new CompetitiveDeviceInfo());
        return ropes;
    }

    /** Sets what the rope reached: its time in a time game, its count in any other. */
    private void reach(int rope, int mode, int value) {
        CompetitiveDeviceData data = session.getDeviceData().get(rope);
        if (CoreUtils.getGameMode(mode) == 2) data.setDuration(value);
        else data.setCounts(value);
    }

    @Test
    public void timeAndCountGamesEndOnceEveryRopeReachedTheTarget() throws Exception {
        for (int mode : new int[] {0x01, 0x11}) {
            int target = mode == 0x01 ? 30 : 50;
            session.start(twoRopes(), mode);
            reach(0, mode, target);
            reach(1, mode, target - 1);
            await(() -> session.getElapsedTicks() >= 2);
            assertTrue(session.isRunning());
            reach(1, mode, target);
            await(() -> states.get(states.size() - 1) == 3);
        }
        assertEquals(Arrays.asList(1, 3, 1, 3), states);
    }

    @Test
    public void aFreeGameRunsUntilStoppedAndAGameWithoutRopesEndsAtOnce() throws Exception {
        session.start(twoRopes(), 0x00);
        reach(0, 0x00, 1000);
        reach(1, 0x00, 1000);
        await(() -> session.getElapsedTicks() >= 2);
        assertTrue(session.isRunning());
        session.stopIfRunning();
        assertTrue(session.isFinished());

        session.start(new ArrayList<CompetitiveDeviceInfo>(), 0x05);
        await(session::isFinished);
        assertEquals(1, session.getElapsedTicks());
    }
}

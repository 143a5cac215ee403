package com.talvidex.lenwave.device.session;

import static com.talvidex.lenwave.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.adapters.CompetitiveDeviceAdapter;
import com.talvidex.lenwave.device.AdvertisementData;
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
import org.robolectric.RuntimeEnvironment;

/**
 * The rules of a competitive game. Its end, checked at each tick (about a second): a time game (mode codes 0x01-0x05)
 * ends once every rope has jumped the mode's time, a count game (0x11-0x15) once every rope has the mode's count, a
 * free game never by itself; a game without ropes ends at its first tick. What a rope reached comes in its
 * advertisement (manufacturer data after type and level: 4 bytes, the flag byte, the count and the time in seconds,
 * 2 bytes each, little-endian), which an advertisement of the older layout lacks; the rate is jumps per minute of
 * the rope's time.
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
        for (int i = 0; i < 2; i++) {
            CompetitiveDeviceInfo rope = new CompetitiveDeviceInfo();
            rope.setAddress("C0:FF:EE:00:00:0" + i);
            ropes.add(rope);
        }
        return ropes;
    }

    /** The rope's advertisement: marks, type 2, level 0, four bytes, the ready flag, count and time. */
    private static byte[] advertisement(int counts, int seconds) {
        return new byte[] {16, (byte) 0xFF, (byte) 0xC0, (byte) 0xBC, (byte) 0xCD, (byte) 0xFE, 2, 0, 0, 0, 0, 0, 1,
                (byte) counts, (byte) (counts >> 8), (byte) seconds, (byte) (seconds >> 8)};
    }

    /** The rope advertises what it reached: its time in a time game, its count in any other. */
    private void reach(int rope, int mode, int value) {
        byte[] record = CoreUtils.getGameMode(mode) == 2 ? advertisement(0, value) : advertisement(value, 0);
        session.onDeviceFound(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:FF:EE:00:00:0" + rope),
                AdvertisementData.parse(record));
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

    @Test
    public void anAdvertisementCarriesTheRopesFlagCountAndTimeAfterItsTypeAndLevel() {
        AdvertisementData heard = AdvertisementData.parse(advertisement(300, 125));
        assertEquals(Arrays.asList(2, 0, 1, 300, 125), Arrays.asList(heard.flagsA, heard.flagsB, heard.flagBits, heard.counts, heard.duration));
        AdvertisementData older = AdvertisementData.parse(new byte[] {12, (byte) 0xFF, (byte) 0xC0, (byte) 0xBC, (byte) 0xCD,
                (byte) 0xFE, 2, 1, 0, 0, 0, 0, 1});
        assertEquals(Arrays.asList(2, 1, 1, 0, 0), Arrays.asList(older.flagsA, older.flagsB, older.flagBits, older.counts, older.duration));
        // a record cut off inside its last field (a name announced as 8 bytes, 1 heard) keeps what came before
        byte[] cut = Arrays.copyOf(advertisement(300, 125), 20);
        cut[17] = 9;
        cut[18] = 0x09;
        assertEquals(300, AdvertisementData.parse(cut).counts);
    }

    @Test
    public void theRateIsJumpsPerMinuteOfTheRopesTimeOnceItJumpedMoreThanFiveSeconds() {
        List<CompetitiveDeviceData> data = new ArrayList<>();
        for (int seconds : new int[] {90, 5}) {
            CompetitiveDeviceData rope = new CompetitiveDeviceData();
            rope.setDeviceMac("C0:FF:EE:00:00:0" + data.size());
            rope.setCounts(120);
            rope.setDuration(seconds);
            data.add(rope);
        }
        CompetitiveDeviceAdapter adapter = new CompetitiveDeviceAdapter(RuntimeEnvironment.getApplication(), twoRopes());
        adapter.setData(data);
        adapter.setMode(1);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        assertEquals("80", ((TextView) adapter.getView(0, null, parent).findViewById(R.id.device_state)).getText().toString());
        assertEquals("0", ((TextView) adapter.getView(1, null, parent).findViewById(R.id.device_state)).getText().toString());
    }
}

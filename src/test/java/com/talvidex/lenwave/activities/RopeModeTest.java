/*
 * Holds two tests. The first registers a type-2 device for alice, points stub.device at a packet
 * file, and binds the sport service. It loads devices and enables Bluetooth before building
 * DevicePlayActivity, which receives that device in its intent. Choosing mode 1 in the dialog
 * opens the detail screen, which shows 130 after two seconds of looper time, and backing out sets
 * handler 1's skip type to 1. The second test saves two games, saves the second again with a new
 * mode, and checks that only the second game changes.
 */
package com.talvidex.lenwave.activities;

import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.core.db.GameDao;
import com.talvidex.lenwave.core.db.MyDeviceDao;
import com.talvidex.lenwave.device.session.DeviceSession;
import com.talvidex.lenwave.device.session.RopeSkippingDevice;
import com.talvidex.lenwave.entities.GameEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The rope's mode button asks the older play screen for a mode; the count down it starts on the rope ends by
 * itself when the rope says so, and leaving switches the rope back to free jumping.
 */
@RunWith(RobolectricTestRunner.class)
public class RopeModeTest {

    @Rule
    public final StandIn backend = new StandIn();

    @Test
    public void countDownChosenOnTheRopeEndsByItself() throws Exception {
        backend.store().add("alice", "secret1");
        backend.device("alice", 2, 1);
        System.setProperty("stub.device", "2:Lenwave 2:C0:FF:EE:00:00:02:1:stubs/device/rope.txt");
        signIn("alice", "secret1");
        StandIn.bindSportService();
        StandIn.loadDevices();
        BluetoothAdapter.getDefaultAdapter().enable();
        DevicePlayActivity play = StandIn.build(DevicePlayActivity.class,
                new Intent().putExtra("device", MyDeviceDao.getDeviceByType("alice", 2)));
        // Two seconds of looper time let the play screen connect and show its mode dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        ShadowDialog.getLatestDialog().findViewById(R.id.tv_mode_1).performClick(); // 切换模式: 倒计时
        RopeSkippingDetailActivity detail = StandIn.build(RopeSkippingDetailActivity.class, shadowOf(play).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two more seconds let the detail screen read the count from the rope's packets.
        assertEquals("130", ((TextView) detail.findViewById(R.id.cur_value)).getText().toString());
        RopeSkippingDevice rope = (RopeSkippingDevice) DeviceSession.getCurrentSession();
        // Handler 1 reports done before any stop is pressed, so the count down ended on the rope's
        // own signal.
        assertTrue(rope.getHandler(1).isDone(2));
        detail.onBackPressed();
        // Backing out of the detail screen leaves handler 1 with skip type 1.
        assertEquals(1, rope.getHandler(1).getSkipType());
    }

    @Test
    public void savingAGameAgainLeavesTheUsersOtherGames() throws Exception {
        backend.store().add("alice", "secret1");
        signIn("alice", "secret1");
        GameEntity first = new GameEntity();
        first.setMatchId(1);
        first.setGameMode(0x01);
        GameDao.saveGame(first);
        GameEntity second = new GameEntity();
        second.setMatchId(2);
        second.setGameMode(0x11);
        GameDao.saveGame(second);
        second.setGameMode(0x05);
        // Saving match 2 again replaces its mode, 0x11 becoming 0x05, while match 1 keeps 0x01, as
        // the next two lines check.
        GameDao.saveGame(second);
        assertEquals(0x01, GameDao.getGameByMatch(1).getGameMode());
        assertEquals(0x05, GameDao.getGameByMatch(2).getGameMode());
    }
}

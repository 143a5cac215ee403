package com.talvidex.lenwave.activities;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.core.db.InningDao;
import com.talvidex.lenwave.core.db.TodayDataRepository;
import com.talvidex.lenwave.device.session.DeviceSession;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.views.ViewPagerAdapter2;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * J24: the play screen links the device (its "connect" button), shows the live values of the packets its packet file
 * plays, and the session is saved with today's totals.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicePlayTest {

    @Rule
    public final StandIn backend = new StandIn();

    @After
    public void release() {
        DeviceSession.releaseInstance();
        System.clearProperty("stub.device");
    }

    private static String text(DevicePlayingActivity play, int id) {
        return ((TextView) play.findViewById(id)).getText().toString();
    }

    /**
     * The badminton page's start opens the play screen, whose dialog links the racket; the screen shows the strokes its
     * packet file plays, its left button stops the play, and the session is kept with today's totals.
     */
    @Test
    public void badmintonPlaysItsPacketFile() throws Exception {
        backend.store().add("alice", "secret1");
        backend.device("alice", 1, 1);
        System.setProperty("stub.device", "1:Lenwave 1:C0:FF:EE:00:00:01:1:stubs/device/badminton.txt");
        signIn("alice", "secret1");
        StandIn.bindSportService();
        StandIn.loadDevices();
        BluetoothAdapter.getDefaultAdapter().enable();
        MainActivity main = StandIn.build(MainActivity.class, null);
        ViewPager pages = main.findViewById(R.id.viewPager);
        await(() -> pages.getAdapter().getCount() == 3);
        pages.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).clearNextStartedActivities();
        ((ViewPagerAdapter2) pages.getAdapter()).getFragment(2).getView().findViewById(R.id.ll_start_view).performClick();
        DevicePlayingActivity play = StandIn.build(DevicePlayingActivity.class, shadowOf(main).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick(); // 设备未连接: 连接设备
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals("6", text(play, R.id.tv_counts_value));
        assertEquals("0'12\"", text(play, R.id.tv_duration_value));
        play.onLeftClick();
        play.finish();
        shadowOf(Looper.getMainLooper()).idle();
        InningEntity inning = InningDao.findLatestInning("alice", 1, 1);
        assertEquals(6, inning.getInning_Count());
        assertEquals(6, TodayDataRepository.getOrCreateToday("alice", 1, 1).getTodayBeatTimes());
    }
}

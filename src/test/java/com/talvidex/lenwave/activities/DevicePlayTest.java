package com.talvidex.lenwave.activities;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.core.db.InningDao;
import com.talvidex.lenwave.core.db.TodayDataRepository;
import com.talvidex.lenwave.views.ViewPagerAdapter2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.Store;

/**
 * The play screen links the device (its "connect" button), shows the live values of the packets its packet file
 * plays, and the session is saved with today's totals.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicePlayTest {

    @Rule
    public final StandIn backend = new StandIn();

    private static String text(DevicePlayingActivity play, int id) {
        return ((TextView) play.findViewById(id)).getText().toString();
    }

    /**
     * Each device's page (the early tennis racket, then types 1, 5, 3 and 2) starts the play screen, whose dialog links
     * the device (the user agrees to leave the device linked before); the screen shows what the device's packet file
     * plays and closes its connecting panel once the sync after linking ends; 重置 (rope and speed ball) ends the play,
     * and the session is kept with today's totals (and on the server: the badminton's, sent again after each stroke).
     */
    @Test
    public void eachDevicePlaysItsPacketFile() throws Exception {
        int[] types = {4, 1, 5, 3, 2};
        int[] pageOf = {6, 3, 4, 5, 2}; // pages: two of running and cycling, then the types 2, 1, 5, 3, 4
        String[] files = {"tennis.txt", "badminton.txt", "speedball.txt", "pingpong.txt", "rope.txt"};
        int[] counts = {26, 6, 100, 5, 120};
        int[] countViews = {R.id.curVal, R.id.tv_counts_value, R.id.tv_counts_value, R.id.tv_counts_value, R.id.tv_counts_value};
        StringBuilder range = new StringBuilder();
        backend.store().add("alice", "secret1");
        for (int i = 0; i < types.length; i++) {
            int level = types[i] == 4 ? 0 : 1;
            backend.device("alice", types[i], level);
            range.append(types[i]).append(":Lenwave ").append(types[i]).append(":C0:FF:EE:00:00:0").append(types[i])
                    .append(':').append(level).append(":stubs/device/").append(files[i]).append(';');
        }
        System.setProperty("stub.device", range.toString());
        signIn("alice", "secret1");
        StandIn.bindSportService();
        StandIn.loadDevices();
        BluetoothAdapter.getDefaultAdapter().enable();
        MainActivity main = StandIn.build(MainActivity.class, null);
        ViewPager pages = main.findViewById(R.id.viewPager);
        await(() -> pages.getAdapter().getCount() == 7);

        for (int i = 0; i < types.length; i++) {
            int level = types[i] == 4 ? 0 : 1;
            pages.setCurrentItem(pageOf[i]);
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(main).clearNextStartedActivities();
            ((ViewPagerAdapter2) pages.getAdapter()).getFragment(pageOf[i]).getView().findViewById(R.id.ll_start_view).performClick();
            if (i > 0) StandIn.dialog().getActionButton(DialogAction.POSITIVE).performClick(); // switch from the last device
            ActivityController<DevicePlayingActivity> screen = Robolectric.buildActivity(DevicePlayingActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup();
            DevicePlayingActivity play = screen.get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick(); // 设备未连接: 连接设备
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

            assertEquals(files[i], counts[i] + "", text(play, countViews[i]));
            assertEquals(files[i], View.GONE, play.findViewById(R.id.rl_bt_state).getVisibility()); // the sync ended
            if (types[i] == 5 || types[i] == 2) { // 重置, at the title bar's left beside the name, ends the inning
                TextView reset = play.findViewById(R.id.close_textview);
                assertEquals("重置", reset.getText().toString());
                assertEquals("Lenwave " + types[i], text(play, R.id.textview));
                reset.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(files[i], "--", text(play, countViews[i]));
            }
            play.finish();
            screen.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(files[i], counts[i], InningDao.findLatestInning("alice", types[i], level).getInning_Count());
            assertEquals(files[i], counts[i], TodayDataRepository.getOrCreateToday("alice", types[i], level).getTodayBeatTimes());
            if (types[i] == 1) { // sent again after each stroke, it is held once on the server, with its last figures
                await(() -> backend.store().innings.stream().filter(s -> s.Inning_DeviceType == 1).mapToInt(s -> s.Inning_Count).sum() == 6);
                Store.Inning held = backend.store().innings.stream().filter(s -> s.Inning_DeviceType == 1).findFirst().get();
                assertEquals(12, held.Inning_Duration);
                assertEquals(6, backend.store().day("alice", 1, held.Inning_Date).Count);
            }
        }
    }
}

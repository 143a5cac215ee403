package com.talvidex.lenwave.activities;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static com.talvidex.lenwave.StandIn.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.core.db.CompetitiveDao;
import com.talvidex.lenwave.device.session.CompetitiveSession;
import com.talvidex.lenwave.entities.CompetitiveInning;

import java.time.Duration;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * J31: two ropes in range chosen as the game's members, a game set, played and stopped, and found with a result for
 * each rope in the history and its detail. The session listens to the ropes' advertisements only (it connects to
 * none, so no packet file is played) and does nothing with what it hears: each rope's result stays 0.
 */
@RunWith(RobolectricTestRunner.class)
public class RopeCompetitiveActivityTest {

    @Rule
    public final StandIn backend = new StandIn();

    @Test
    public void twoRopesPlayAGameFoundInTheHistory() throws Exception {
        System.setProperty("stub.device", "2:Rope A:C0:FF:EE:00:00:01:0;2:Rope B:C0:FF:EE:00:00:02:0");
        BluetoothAdapter.getDefaultAdapter().enable();
        StandIn.bindSportService();
        backend.store().add("alice", "secret1");
        signIn("alice", "secret1");
        ActivityController<RopeCompetitiveActivity> screen = Robolectric.buildActivity(RopeCompetitiveActivity.class).setup();
        RopeCompetitiveActivity game = screen.get();
        game.findViewById(R.id.tv_toSearch).performClick();
        RopeCompetitiveMemberActivity members = started();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView found = members.findViewById(R.id.listview);
        assertEquals(2, found.getAdapter().getCount());
        for (int i = 0; i < 2; i++) found.getAdapter().getView(i, null, found).findViewById(R.id.icon_selector).performClick();
        members.findViewById(R.id.right_button).performClick();
        assertTrue(members.isFinishing());
        screen.pause().resume();
        ListView ropes = game.findViewById(R.id.sm_lv_device);
        assertEquals(2, ropes.getAdapter().getCount());

        game.findViewById(R.id.close_textview).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.done).performClick();
        assertEquals("倒计时-1分钟", ((TextView) game.findViewById(R.id.textview)).getText().toString());
        game.findViewById(R.id.rl_round_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("停止", ((TextView) game.findViewById(R.id.tv_msg)).getText().toString());
        await(() -> CompetitiveSession.getInstance().getElapsedTicks() > 0);
        game.findViewById(R.id.rl_round_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CompetitiveSession.getInstance().isFinished());

        CompetitiveInning earlier = new CompetitiveInning();
        earlier.setUserName("alice");
        earlier.setDeviceType(2);
        earlier.setStartTime(new Date(System.currentTimeMillis() - 86400000L));
        CompetitiveDao.saveInning(earlier);
        game.findViewById(R.id.tv_history).performClick();
        RopeCompetitiveHistoryActivity history = started();
        ListView innings = history.findViewById(R.id.lv_history_list);
        assertEquals(3, innings.getAdapter().getCount()); // the game, the day before's header and its game
        innings.performItemClick(null, 0, 0);
        RopeCompetitiveHistoryDetailActivity detail = started();
        ListView results = detail.findViewById(R.id.lv_device);
        assertEquals(2, results.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            android.view.View row = results.getAdapter().getView(i, null, results);
            assertEquals(i == 0 ? "Rope A" : "Rope B", ((TextView) row.findViewById(R.id.device_name)).getText().toString());
            assertEquals("0", ((TextView) row.findViewById(R.id.tv_counts)).getText().toString());
        }
        screen.pause().stop().destroy();
    }
}

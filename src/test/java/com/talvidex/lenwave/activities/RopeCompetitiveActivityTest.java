package com.talvidex.lenwave.activities;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.dialog;
import static com.talvidex.lenwave.StandIn.signIn;
import static com.talvidex.lenwave.StandIn.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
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
 * Two ropes in range chosen as the game's members (their advertisements say they are ready), a one-minute game
 * set and started; the session listens to the ropes' advertisements only (it connects to none), each rope's count and
 * time rising as its packet file says, until every rope has jumped the minute and the game ends by itself; the
 * history and its detail show each rope's result. A member that advertises no ready flag stops the start with the
 * readiness dialog, which can start the game anyway.
 */
@RunWith(RobolectricTestRunner.class)
public class RopeCompetitiveActivityTest {

    @Rule
    public final StandIn backend = new StandIn();

    /**
     * Signed in as user, searches for the ropes in range, ticks them all as the game's members, sees the second one's
     * state, sets the game to a minute and presses start.
     */
    private ActivityController<RopeCompetitiveActivity> gameStarted(String user, String ropes, String secondState) throws Exception {
        System.setProperty("stub.device", ropes);
        BluetoothAdapter.getDefaultAdapter().enable();
        StandIn.bindSportService();
        backend.store().add(user, "secret1");
        signIn(user, "secret1");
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
        game.findViewById(R.id.close_textview).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.done).performClick();
        assertEquals("倒计时-1分钟", ((TextView) game.findViewById(R.id.textview)).getText().toString());
        assertEquals(secondState, cell(game.findViewById(R.id.sm_lv_device), 1, R.id.device_state));
        game.findViewById(R.id.rl_round_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static String cell(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void twoRopesPlayAMinuteThatEndsByItselfFoundInTheHistory() throws Exception {
        ActivityController<RopeCompetitiveActivity> screen = gameStarted("alice",
                "2:Rope A:C0:FF:EE:00:00:01:0:stubs/device/rope-a.txt;2:Rope B:C0:FF:EE:00:00:02:0:stubs/device/rope-b.txt", "已就绪");
        RopeCompetitiveActivity game = screen.get();
        ListView ropes = game.findViewById(R.id.sm_lv_device);
        assertEquals("停止", ((TextView) game.findViewById(R.id.tv_msg)).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        int early = Integer.parseInt(cell(ropes, 0, R.id.tv_counts));
        assertTrue(early > 0);
        assertTrue(CompetitiveSession.getInstance().isRunning());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(Integer.parseInt(cell(ropes, 0, R.id.tv_counts)) > early);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        await(() -> CompetitiveSession.getInstance().isFinished());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, game.findViewById(R.id.ll_history).getVisibility());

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
        assertEquals("Rope A", cell(results, 0, R.id.device_name));
        assertEquals("150", cell(results, 0, R.id.tv_counts));
        assertEquals("01:00", cell(results, 0, R.id.tv_duration));
        assertEquals("Rope B", cell(results, 1, R.id.device_name));
        assertEquals("126", cell(results, 1, R.id.tv_counts));
        screen.pause().stop().destroy();
    }

    @Test
    public void aRopeThatIsNotReadyAsksBeforeTheStart() throws Exception {
        ActivityController<RopeCompetitiveActivity> screen = gameStarted("bob",
                "2:Rope A:C0:FF:EE:00:00:01:0:stubs/device/rope-a.txt;2:Rope C:C0:FF:EE:00:00:03:0", "未就绪");
        assertTrue(CompetitiveSession.getInstance().isFinished());
        assertEquals("有1个设备未就绪，是否继续？", dialog().getContentView().getText().toString());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CompetitiveSession.getInstance().isRunning());
        CompetitiveSession.getInstance().stopIfRunning();
        screen.pause().stop().destroy();
    }
}

/*
 * Drives the badminton tab of the big history screen against the server store held by the backend
 * rule. Each test first puts sessions on the server or in the local database through StandIn and
 * signs alice in. It then calls badmintonTab, which registers the racket, opens BigHistoryActivity
 * on the badminton page and waits for the list to fill. The first test reads the month header and
 * the rows, then opens a session's detail. The second long-presses a session and confirms the
 * dialog, then checks that the server store, the local innings and today's totals have all lost
 * that session.
 */
package com.talvidex.lenwave.fragments;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.activities.BadmintonHistoryDetailActivity;
import com.talvidex.lenwave.activities.BigHistoryActivity;
import com.talvidex.lenwave.core.db.InningDao;
import com.talvidex.lenwave.core.db.TodayDataRepository;
import com.talvidex.lenwave.device.bean.BadmintonDataBean;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.views.ViewPagerAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The badminton tab of the big history lists the racket's sessions (Inning/History); a session's detail (Inning/Data); delete. */
@RunWith(RobolectricTestRunner.class)
public class BadmintonHistoryFragmentTest {

    @Rule
    public final StandIn backend = new StandIn();

    /**
     * Builds session data whose total power is the average of 80 times the stroke count, so
     * strokes(90, 60) gives 150 strokes and a total of 12000. Speed and spike count are fixed.
     */
    private static BadmintonDataBean strokes(int forehand, int backhand) {
        BadmintonDataBean data = new BadmintonDataBean();
        data.Inning_AvePower = 80;
        data.Inning_AveSpeed = 120;
        data.Inning_TotalPower = 80 * (forehand + backhand);
        data.Inning_ForehandCount = forehand;
        data.Inning_BackhandCount = backhand;
        data.Inning_SpikeCount = 30;
        return data;
    }

    private ListView badmintonTab() throws Exception {
        // Registers and loads alice's device of type 1 before the screen opens. The page that
        // shows is picked by the badminton title sent as the tag extra.
        backend.device("alice", 1, 1);
        StandIn.loadDevices();
        BigHistoryActivity history = StandIn.build(BigHistoryActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                BigHistoryActivity.class).putExtra("tag", RuntimeEnvironment.getApplication().getString(R.string.badminton)));
        ViewPager pages = history.findViewById(R.id.viewPager);
        // The list is reached through the fragment of the pager's current page.
        ListView list = ((ViewPagerAdapter) pages.getAdapter()).getFragment(pages.getCurrentItem()).getView().findViewById(R.id.lv_history_list);
        // Rows arrive from the server asynchronously, so returning without this wait could give an
        // empty adapter.
        await(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A fresh install: the sessions and their data come from the server, newest first under their month. */
    @Test
    public void listsTheSessionsAndShowsOneFromTheServer() throws Exception {
        backend.store().add("alice", "secret1");
        backend.uploaded(StandIn.session("alice", 1, 1, "g-1", "2024-05-20 19:30:10", 150), strokes(90, 60));
        backend.uploaded(StandIn.session("alice", 1, 1, "g-2", "2024-05-21 08:00:00", 120), strokes(70, 50));
        signIn("alice", "secret1");
        ListView list = badmintonTab();

        // One month header plus the two sessions, both of them in May 2024.
        assertEquals(3, list.getAdapter().getCount());
        // Row 0 is the month header, and its total is the strokes of both sessions: 150 + 120 =
        // 270.
        assertEquals("270次", text(list.getAdapter().getView(0, null, list), R.id.tv_title_counts));
        // Sessions sort newest first, so row 1 is g-2 from 21 May with 120 strokes.
        View newest = list.getAdapter().getView(1, null, list);
        assertEquals("120", text(newest, R.id.tv_counts));
        // Position 2 is g-1, the older session, so its detail must show 150 strokes.
        list.performItemClick(newest, 2, 0);
        BadmintonHistoryDetailActivity detail = StandIn.started();
        // The detail fills in only after the session data loads from the server. An average power
        // of 80 shows that it has loaded.
        await(() -> text(detail.getWindow().getDecorView(), R.id.tv_ave_power).equals("80 N"));
        assertEquals("150", text(detail.getWindow().getDecorView(), R.id.tv_counts));
        // The forehand label is formatted from the forehand count of 90 given to strokes(90, 60).
        assertEquals(detail.getString(R.string.format_forehand, 90), text(detail.getWindow().getDecorView(), R.id.zhengVaule));
    }

    /** A long press deletes a synced, uploaded session on the server and takes it off the list and today's totals (here and there). */
    @Test
    public void deletingASessionTakesItOffTodaysTotals() throws Exception {
        backend.store().add("alice", "secret1");
        // Both sessions are dated today, so deleting one changes today's totals.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        signIn("alice", "secret1");
        // g-1 is stored only locally here. The sport service bound below uploads it, which takes
        // the server's innings to two.
        StandIn.synced(StandIn.session("alice", 1, 1, "g-1", today + " 08:00:00", 150), strokes(90, 60));
        InningEntity earlier = StandIn.session("alice", 1, 1, "g-2", today + " 07:00:00", 100);
        // g-2 is marked uploaded and is also placed on the server, so it exists in both places
        // before the service starts.
        earlier.Inning_Uploaded = 1;
        StandIn.synced(earlier, strokes(60, 40));
        backend.uploaded(earlier, strokes(60, 40));
        StandIn.bindSportService();
        await(() -> backend.store().innings.size() == 2);
        ListView list = badmintonTab();

        // Position 1 is the newest session, g-1 at 08:00, and the long press asks for confirmation
        // in a MaterialDialog.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The deletion finishes asynchronously, so both the server's innings and the local innings
        // are awaited.
        await(() -> backend.store().innings.size() == 1);
        await(() -> InningDao.listInningsByDevice("alice", 1).size() == 1);
        assertEquals("g-2", backend.store().innings.get(0).Inning_Guid);
        // What is left is the month header and the one remaining session.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(0, backend.store().day("alice", 1, today).Count); // the 150 the upload added
        // The local totals for today now hold only g-2: 100 beats and one round.
        assertEquals(100, TodayDataRepository.getOrCreateToday("alice", 1, 1).getTodayBeatTimes());
        assertEquals(1, TodayDataRepository.getOrCreateToday("alice", 1, 1).getRound());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
    }
}

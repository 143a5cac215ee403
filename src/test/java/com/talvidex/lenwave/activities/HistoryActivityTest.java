/*
 * Seeds the backend with three sessions dated today: two under device type 1 and one rope session
 * under type 2. The test then signs in and opens HistoryActivity directly. The sync button in its
 * popup pulls the month from the server into DailyDataDao. Only the type-1 sessions count under
 * type 1, and the day's totals add up their counts. A second screen lists today's two sessions,
 * and a long press with a confirmed delete removes one both locally and on the server.
 */
package com.talvidex.lenwave.activities;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.adapters.MyFragmentStatePagerAdapter;
import com.talvidex.lenwave.bean.TodayDataBean;
import com.talvidex.lenwave.core.db.dao.DailyDataDao;
import com.talvidex.lenwave.device.bean.BadmintonDataBean;
import com.talvidex.lenwave.device.bean.RopeSkippingDataBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The leftover screen HistoryActivity: on a fresh install the calendar's "update" loads the month's sessions of the
 * current device (here the default, an early racket) from the server day by day (Sensor/GetInningsData) into the local
 * database, each day's totals rebuilt.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    @Rule
    public final StandIn backend = new StandIn();

    @Test
    public void monthOfSessionsLoadedFromTheServer() throws Exception {
        backend.store().add("alice", "secret1");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Two sessions today, of 120 and 80, at different hours: their sum of 200 and count of 2
        // are the totals checked below.
        backend.uploaded(StandIn.session("alice", 1, 0, "h-1", today + " 08:00:00", 120), new BadmintonDataBean());
        backend.uploaded(StandIn.session("alice", 1, 0, "h-2", today + " 18:00:00", 80), new BadmintonDataBean());
        // The rope session is on the server too, but it must not count under device type 1.
        backend.uploaded(StandIn.session("alice", 2, 0, "r-1", today + " 09:00:00", 300), new RopeSkippingDataBean());
        signIn("alice", "secret1");
        StandIn.bindSportService();
        HistoryActivity history = StandIn.build(HistoryActivity.class, new Intent(RuntimeEnvironment.getApplication(), HistoryActivity.class));

        history.findViewById(R.id.right_button).performClick();
        // The right button opens a popup window, and its sync button is found through the
        // application's latest popup.
        TextView update = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.bt_sync_history);
        update.performClick();
        // The button text changes to sync_completed when loading ends, so this waits for every day
        // to load.
        await(() -> update.getText().toString().equals(history.getString(R.string.sync_completed)));
        Calendar now = Calendar.getInstance();
        // Calendar months count from zero, hence the + 1 to match the DAO's month.
        int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH) + 1, day = now.get(Calendar.DATE);
        DailyDataDao local = new DailyDataDao(history);
        assertEquals(2, local.getInningsByDate(year, month, day, "alice", 1).size());
        TodayDataBean totals = local.getDailyData(year, month, day, "alice", 1).get(0);
        assertEquals(200, totals.getTodayBeatTimes());
        assertEquals(2, totals.getRound());

        // opened again, today's page lists both; one is long-pressed and its delete confirmed
        HistoryActivity again = StandIn.build(HistoryActivity.class, new Intent(RuntimeEnvironment.getApplication(), HistoryActivity.class));
        ViewPager pages = again.findViewById(R.id.viewPagers);
        // The list inside the current page's fragment holds that day's sessions.
        ListView list = ((MyFragmentStatePagerAdapter) pages.getAdapter()).getCachedFragment(pages.getCurrentItem()).getView().findViewById(R.id.detaillist);
        assertEquals(2, list.getAdapter().getCount());
        // A long press on row 0 asks for confirmation in a dialog, which the next line confirms.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        StandIn.dialog().getActionButton(DialogAction.POSITIVE).performClick();
        await(() -> local.getInningsByDate(year, month, day, "alice", 1).size() == 1);
        // Three sessions were uploaded; after the delete, two remain on the server.
        assertEquals(2, backend.store().innings.size()); // the other racket session and the rope's
        // The latest dialog is the progress shown while deleting, and it must be closed by now.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress closed
    }
}

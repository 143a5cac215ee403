/*
 * Checks the big history tab for three device types: ping pong (type 3), speed ball (type 5) and
 * tennis (type 4). Each test first puts one session and its data on the server. Then tab signs
 * alice in, registers the device, opens BigHistoryActivity with the device's title as tag and
 * waits for the list. The ping pong and speed ball tests tap position 1 and read the detail
 * activity that starts. The tennis test only reads the row.
 */
package com.talvidex.lenwave.fragments;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.activities.BigHistoryActivity;
import com.talvidex.lenwave.activities.PingPongHistoryDetailActivity;
import com.talvidex.lenwave.activities.SpeedBallHistoryDetailActivity;
import com.talvidex.lenwave.device.bean.BadmintonDataBean;
import com.talvidex.lenwave.device.bean.PingPongDataBean;
import com.talvidex.lenwave.device.bean.SpeedBallDataBean;
import com.talvidex.lenwave.device.bean.SpeedBarAction;
import com.talvidex.lenwave.views.ViewPagerAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each device's tab of the big history lists its sessions from the server; a tap opens the session's detail. */
@RunWith(RobolectricTestRunner.class)
public class DeviceHistoryFragmentsTest {

    @Rule
    public final StandIn backend = new StandIn();

    /** The device's tab, opened with its name as the device's page opens it, its list loaded. */
    private ListView tab(int type, int title) throws Exception {
        // Alice and her device of the given type are put on the server before sign-in, so loading
        // the devices picks the device up.
        backend.store().add("alice", "secret1");
        backend.device("alice", type, 1);
        signIn("alice", "secret1");
        StandIn.loadDevices();
        BigHistoryActivity history = StandIn.build(BigHistoryActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                BigHistoryActivity.class).putExtra("tag", RuntimeEnvironment.getApplication().getString(title)));
        ViewPager pages = history.findViewById(R.id.viewPager);
        ListView list = ((ViewPagerAdapter) pages.getAdapter()).getFragment(pages.getCurrentItem()).getView().findViewById(R.id.lv_history_list);
        // Rows come from the server asynchronously, and this wait keeps callers from reading an
        // empty adapter.
        await(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void pingPongSessionAndItsStrokes() throws Exception {
        PingPongDataBean data = new PingPongDataBean();
        data.Inning_ForehandCount = 70;
        data.Inning_MaxSpeed = 95;
        backend.uploaded(StandIn.session("alice", 3, 1, "p-1", "2024-05-20 19:30:10", 110), data);
        ListView list = tab(3, R.string.pingpang);
        // Position 1 holds the one uploaded session.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        Activity detail = StandIn.started();
        assertEquals(PingPongHistoryDetailActivity.class, detail.getClass());
        // The detail fields fill in only after the data arrives. The max speed of 95 is awaited
        // first, and the other fields are read after it.
        await(() -> text(detail, R.id.tv_max_speed).equals("95"));
        // 110 is the session's own stroke count, passed to StandIn.session and not set in the data
        // bean.
        assertEquals("110", text(detail, R.id.tv_counts));
        assertEquals(detail.getString(R.string.format_forehand, 70), text(detail, R.id.tv_forehand));
    }

    @Test
    public void speedBallSessionAndItsHits() throws Exception {
        SpeedBallDataBean data = new SpeedBallDataBean();
        data.Inning_CritCount = 2;
        data.Inning_AveFrequency = 80;
        // Three hits with powers 40, 50 and 60 and indexes 0 to 2. The chart checked below has one
        // entry per hit.
        for (int i = 0; i < 3; i++) {
            SpeedBarAction hit = new SpeedBarAction();
            hit.Inning_Power = 40 + 10 * i;
            hit.Inning_Index = i;
            data.Inning_Details.add(hit);
        }
        // The session's count of 3 matches the three hits in Inning_Details.
        backend.uploaded(StandIn.session("alice", 5, 1, "s-1", "2024-05-20 19:30:10", 3), data);
        ListView list = tab(5, R.string.string_speed_ball);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        SpeedBallHistoryDetailActivity detail = StandIn.started();
        // The crit count of 2 comes from Inning_CritCount as set on the bean, and seeing it means
        // the data has loaded.
        await(() -> text(detail, R.id.tv_crit_count).equals("2"));
        assertEquals("80 " + detail.getString(R.string.unit_fre), text(detail, R.id.tv_ave_fre));
        // One bar entry for each of the three hits.
        assertEquals(3, ((BarChart) detail.findViewById(R.id.bar_chart)).getData().getEntryCount());
    }

    /** The tennis list has no detail page. */
    @Test
    public void tennisSessionsListed() throws Exception {
        // An empty data bean is enough here, because only the session's count of 90 is read from
        // the row.
        backend.uploaded(StandIn.session("alice", 4, 1, "t-1", "2024-05-20 19:30:10", 90), new BadmintonDataBean());
        ListView list = tab(4, R.string.tennis);
        assertEquals("90", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_counts)).getText().toString());
    }
}

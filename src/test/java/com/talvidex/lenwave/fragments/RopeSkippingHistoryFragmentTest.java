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
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.activities.BigHistoryActivity;
import com.talvidex.lenwave.activities.RopeHistoryDetailsActivity;
import com.talvidex.lenwave.activities.RopeSkippingHistoryActivity;
import com.talvidex.lenwave.core.db.InningDao;
import com.talvidex.lenwave.device.bean.RopeSkippingDataBean;
import com.talvidex.lenwave.entities.RopeTripEntity;
import com.talvidex.lenwave.entities.SportFrequencyEntity;
import com.talvidex.lenwave.views.ViewPagerAdapter;
import com.talvidex.lenwave.views.chart.LineChartView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** The rope's tab of the big history lists its sessions; a session's detail shows its figures, trips and frequency. */
@RunWith(RobolectricTestRunner.class)
public class RopeSkippingHistoryFragmentTest {

    @Rule
    public final StandIn backend = new StandIn();

    @Test
    public void ropeSessionWithItsTripsAndFrequency() throws Exception {
        backend.store().add("alice", "secret1");
        backend.device("alice", 2, 1);
        RopeSkippingDataBean data = new RopeSkippingDataBean();
        data.Inning_TripCount = 2;
        data.Inning_MaxRopeCount = 100;
        data.Inning_MaxFrequency = 150;
        for (int i = 0; i < 2; i++) {
            RopeTripEntity trip = new RopeTripEntity();
            trip.stumbleIndex = i;
            trip.stampCount = 100 - 40 * i;
            trip.stampDuration = 50 - 20 * i;
            data.Inning_Trips.add(trip);
            data.Inning_FreqsList.add(new SportFrequencyEntity("r-1", new Date(124, 4, 20, 8, i, 0), 120 + 10 * i));
        }
        backend.uploaded(StandIn.session("alice", 2, 1, "r-1", "2024-05-20 08:00:00", 160), data);
        signIn("alice", "secret1");
        StandIn.loadDevices();
        BigHistoryActivity history = StandIn.build(BigHistoryActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                BigHistoryActivity.class).putExtra("tag", RuntimeEnvironment.getApplication().getString(R.string.rope_skipping)));
        ViewPager pages = history.findViewById(R.id.viewPager);
        ListView list = ((ViewPagerAdapter) pages.getAdapter()).getFragment(pages.getCurrentItem()).getView().findViewById(R.id.lv_history_list);
        await(() -> list.getAdapter().getCount() == 1);

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        RopeHistoryDetailsActivity detail = StandIn.started();
        await(() -> detail.getBean() != null);
        assertEquals("160", ((TextView) detail.findViewById(R.id.cur_value)).getText().toString());
        assertEquals("2", ((TextView) detail.findViewById(R.id.cur_mix_rope)).getText().toString());
        assertEquals("150", ((TextView) detail.findViewById(R.id.max_frequency)).getText().toString());
        assertEquals(2, ((ListView) detail.findViewById(R.id.mix_rope_list)).getAdapter().getCount());
    }

    /** The sessions a rope synced (and uploaded) in its history, one opened, one deleted. */
    @Test
    public void syncedSessionsListedOpenedAndDeleted() throws Exception {
        backend.link("carl", 2, 1, "stubs/device/rope-history.txt");
        await(() -> backend.store().innings.size() == 2);
        BigHistoryActivity history = StandIn.build(BigHistoryActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                BigHistoryActivity.class).putExtra("tag", RuntimeEnvironment.getApplication().getString(R.string.rope_skipping)));
        ViewPager pages = history.findViewById(R.id.viewPager);
        ListView list = ((ViewPagerAdapter) pages.getAdapter()).getFragment(pages.getCurrentItem()).getView().findViewById(R.id.lv_history_list);
        await(() -> list.getAdapter().getCount() == 2);

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        RopeHistoryDetailsActivity detail = StandIn.started();
        await(() -> detail.getBean() != null);
        assertEquals("160", ((TextView) detail.findViewById(R.id.cur_value)).getText().toString());
        assertEquals(2, ((ListView) detail.findViewById(R.id.mix_rope_list)).getAdapter().getCount()); // its two trips

        // The rope's own history screen, free jumping, the 20 May session picked on its chart: figures and trips.
        RopeSkippingHistoryActivity rope = StandIn.build(RopeSkippingHistoryActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                RopeSkippingHistoryActivity.class).putExtra("inning_mode", 1));
        ((LineChartView) rope.findViewById(R.id.lineChart)).setSelectedIndex(1, false);
        ViewPagerAdapter ropePages = (ViewPagerAdapter) ((ViewPager) rope.findViewById(R.id.viewPager)).getAdapter();
        View summary = ropePages.getFragment(0).getView();
        assertEquals("1", ((TextView) summary.findViewById(R.id.cur_mix_rope)).getText().toString()); // one stumble
        assertEquals("60", ((TextView) summary.findViewById(R.id.cur_continue)).getText().toString());
        assertEquals("100", ((TextView) summary.findViewById(R.id.cur_max_continue)).getText().toString());
        assertEquals("120", ((TextView) summary.findViewById(R.id.max_frequency)).getText().toString());
        assertEquals(2, ((ListView) ropePages.getFragment(1).getView().findViewById(R.id.mix_rope_list)).getAdapter().getCount());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0); // 21 May, 200 jumps
        StandIn.dialog().getActionButton(DialogAction.POSITIVE).performClick();
        await(() -> InningDao.listInningsByDevice("carl", 2).size() == 1);
        assertEquals(1, backend.store().innings.size());
        assertEquals(1, list.getAdapter().getCount());
    }
}

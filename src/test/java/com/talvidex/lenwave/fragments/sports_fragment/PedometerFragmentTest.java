package com.talvidex.lenwave.fragments.sports_fragment;

import static com.talvidex.lenwave.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.activities.BigHistoryActivity;
import com.talvidex.lenwave.activities.MainActivity;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.entities.PedometerEntity;

import host.Sensors;

import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The Sports tab's pedometer page shows today's counted steps and the last days' totals from the server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PedometerFragmentTest {

    @Rule
    public final StandIn backend = new StandIn();

    @Test
    public void todaysStepsAndTheLastDaysShowOnTheSportsTab() throws Exception {
        Sensors.phone(true);
        backend.store().add("alice", "secret");
        StandIn.signIn("alice", "secret");
        Sensors.steps(10000);
        Sensors.steps(10030);
        // Yesterday's total, as the daily upload sent it.
        PedometerEntity yesterday = new PedometerEntity();
        yesterday.date = new Date(DateUtils.today().getTime() - 86_400_000L);
        yesterday.steps = 4000;
        StandIn.uploadSteps(yesterday);

        StandIn.bindSportService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView steps = main.findViewById(R.id.curVal);
        assertEquals("30", steps.getText().toString());
        // The page, made at sign-in, follows the phone's count.
        Sensors.steps(10250);
        await(() -> "250".equals(steps.getText().toString()));
        BarChart chart = main.findViewById(R.id.bar_chart);
        await(() -> chart.getData() != null);
        // Seven bars, the newest day last.
        assertEquals(4000, chart.getData().getDataSets().get(0).getEntryForIndex(6).getY(), 0);
        assertEquals(0, chart.getData().getDataSets().get(0).getEntryForIndex(5).getY(), 0);

        steps.performClick();
        Intent history = shadowOf(main).getNextStartedActivity();
        assertEquals(BigHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(main.getString(R.string.pedometer), history.getStringExtra("tag"));
    }
}

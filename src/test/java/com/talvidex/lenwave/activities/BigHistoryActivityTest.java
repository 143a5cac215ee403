/*
 * Robolectric tests drive BigHistoryActivity, the InningStatisticsActivity it starts, and
 * InningTrendPresenter called directly, all against the StandIn rule's backend. Each test signs in
 * a user through StandIn and seeds devices, step days, sessions or runs. It then reads tab titles,
 * chart bars and text views, or the TrendEntity the presenter's callback delivers. Results arrive
 * asynchronously, so each test seeds, opens or requests, polls with StandIn.await, and only then
 * asserts.
 */
package com.talvidex.lenwave.activities;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.google.gson.JsonParser;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.device.bean.RopeSkippingDataBean;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.entities.PedometerEntity;
import com.talvidex.lenwave.entities.TrendData;
import com.talvidex.lenwave.entities.TrendEntity;
import com.talvidex.lenwave.presenter.InningTrendPresenter;
import com.talvidex.lenwave.views.ViewPagerAdapter;
import com.talvidex.lenwave.views.callback.TrendCallback;

import host.Sensors;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/** The big history's tabs, the trend statistics it opens, and the periods the trend requests ask for. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BigHistoryActivityTest {

    /**
     * JUnit applies this rule around each test. Every user, device, session and run the app reads
     * is seeded through it before any screen opens.
     */
    @Rule
    public final StandIn backend = new StandIn();

    /** The history as My's "user history" opens it. */
    private static BigHistoryActivity history() {
        // The tag extra carries the resolved pedometer string rather than a resource id, so it is
        // read from the same application resources the activity uses.
        return StandIn.build(BigHistoryActivity.class, new Intent(RuntimeEnvironment.getApplication(), BigHistoryActivity.class)
                .putExtra("tag", RuntimeEnvironment.getApplication().getString(R.string.pedometer)));
    }

    @Test
    public void tabsFollowTheBoundDevices() throws Exception {
        Sensors.phone(true);
        backend.store().add("alice", "secret1");
        // Binds devices of types 2 and 3. The titles asserted below expect rope-skipping and
        // ping-pong tabs after the pedometer and sports tabs.
        backend.device("alice", 2, 1);
        backend.device("alice", 3, 1);
        signIn("alice", "secret1");
        // Runs after sign-in and before history(), so the bound devices are in place when the
        // activity builds its pages.
        StandIn.loadDevices();
        BigHistoryActivity history = history();
        ViewPagerAdapter pages = (ViewPagerAdapter) ((ViewPager) history.findViewById(R.id.viewPager)).getAdapter();
        List<String> titles = new ArrayList<>();
        // getPageTitle returns a CharSequence, hence toString before comparing with the getString
        // results.
        for (int i = 0; i < pages.getCount(); i++) titles.add(pages.getPageTitle(i).toString());
        assertEquals(Arrays.asList(history.getString(R.string.pedometer), history.getString(R.string.sports),
                history.getString(R.string.rope_skipping), history.getString(R.string.pingpang)), titles);

        TabLayout tabs = history.findViewById(R.id.tab);
        tabs.getTabAt(3).select();   // no statistics for ping-pong
        assertEquals(View.GONE, history.findViewById(R.id.right_button).getVisibility());
        tabs.getTabAt(2).select();
        // Tab index 2 is rope skipping, the third title above.
        history.findViewById(R.id.right_button).performClick();
        // The started intent must carry deviceType 2. Because the default is 0, a missing extra
        // fails instead of passing.
        assertEquals(2, shadowOf(history).getNextStartedActivity().getIntExtra("deviceType", 0));
    }

    /** The chart's bars, newest first (the padding before the data counts 0). */
    private static List<Integer> bars(InningStatisticsActivity stats) {
        List<Integer> values = new ArrayList<>();
        BarChart chart = stats.findViewById(R.id.bar_chart);
        // Before the data loads the chart has no data. Returning an empty list lets await keep
        // polling instead of throwing.
        if (chart.getData() == null) return values;
        IBarDataSet set = chart.getData().getDataSets().get(0);
        // Walks the entries from last to first, so index 0 is the newest period and matches arrays
        // indexed by periods ago. Each getY is truncated to int.
        for (int i = set.getEntryCount() - 1; i >= 0; i--) values.add((int) set.getEntryForIndex(i).getY());
        return values;
    }

    private static String text(InningStatisticsActivity stats, int id) {
        return ((TextView) stats.findViewById(id)).getText().toString();
    }

    @Test
    public void aWeekOfStepsSummedPerDayWeekAndMonth() throws Exception {
        Sensors.phone(true);
        backend.store().add("alice", "secret1");
        signIn("alice", "secret1");
        // monday is the Monday of the week before the current one, so all seven seeded days fall
        // in the previous week whatever weekday today is.
        LocalDate today = LocalDate.now(), monday = today.with(DayOfWeek.MONDAY).minusWeeks(1);
        // The equality checks below require exactly 20 bars per granularity. Index 0 is the
        // current day, week or month, and each later index is one period older.
        Integer[] days = new Integer[20], weeks = new Integer[20], months = new Integer[20];
        Arrays.fill(days, 0);
        Arrays.fill(weeks, 0);
        Arrays.fill(months, 0);
        for (int k = 0; k < 7; k++) {   // last week, Monday to Sunday: 100, 200 ... 700 steps
            PedometerEntity day = new PedometerEntity();
            day.date = Date.from(monday.plusDays(k).atStartOfDay(ZoneId.systemDefault()).toInstant());
            day.steps = 100 * (k + 1);
            day.data = Collections.nCopies(24, 0);
            StandIn.uploadSteps(day);
            // The day index is the number of days from that day back to today. On a Wednesday,
            // last Monday is 9 days back and holds 100, and last Sunday is 3 days back and holds
            // 700.
            days[(int) ChronoUnit.DAYS.between(monday.plusDays(k), today)] = day.steps;
            // Counts whole calendar months back. A seeded week that straddles a month boundary
            // therefore splits its steps between months[0] and months[1].
            months[(int) ChronoUnit.MONTHS.between(YearMonth.from(monday.plusDays(k)), YearMonth.from(today))] += day.steps;
        }
        // 100 + 200 + ... + 700 = 2800, all in the week before the current one.
        weeks[1] = 2800;

        BigHistoryActivity history = history();
        history.findViewById(R.id.right_button).performClick();
        InningStatisticsActivity stats = StandIn.started();
        // Polls until the day chart matches, because the bars arrive asynchronously.
        await(() -> bars(stats).equals(Arrays.asList(days)));
        assertEquals("2800", text(stats, R.id.tv_total_counts));
        // The daily average divides the total by last week's 7 days plus today's weekday value
        // (Monday 1 ... Sunday 7). On a Wednesday that is 2800 / 10 = 280.
        assertEquals(String.valueOf(2800 / (7 + today.getDayOfWeek().getValue())), text(stats, R.id.tv_ave_counts));
        assertEquals(stats.getString(R.string.step_unit), text(stats, R.id.tv_total_unit));

        stats.findViewById(R.id.tv_type_week).performClick();
        await(() -> bars(stats).equals(Arrays.asList(weeks)));
        // 1400 = 2800 / 2, the total spread over last week and the current week.
        assertEquals("1400", text(stats, R.id.tv_ave_counts));
        stats.findViewById(R.id.tv_type_month).performClick();
        await(() -> bars(stats).equals(Arrays.asList(months)));
        // The month total is 2800 whether the steps fall in one month or in two.
        assertEquals("2800", text(stats, R.id.tv_total_counts));
    }

    /**
     * Runs one presenter request and blocks until onTrendLoaded delivers. onError does nothing, so
     * a failing request leaves answer[0] null and the await never succeeds.
     */
    private static TrendEntity trend(Consumer<InningTrendPresenter> load) throws InterruptedException {
        TrendEntity[] answer = new TrendEntity[1];
        load.accept(new InningTrendPresenter(RuntimeEnvironment.getApplication(), new TrendCallback() {
            @Override
            public void onTrendLoaded(int unit, int mode, String startTime, TrendEntity trend) {
                answer[0] = trend;
            }

            @Override
            public void onError(String message) {
            }
        }));
        await(() -> answer[0] != null);
        return answer[0];
    }

    private static List<String> periods(TrendEntity trend) {
        List<String> periods = new ArrayList<>();
        // Each period becomes its yyyy-MM-dd date part, the first 10 characters, joined to its
        // value, for example 2024-05-20=7.
        for (TrendData d : trend.data) periods.add(d.startTime.substring(0, 10) + "=" + d.value);
        return periods;
    }

    /**
     * Weeks start on Monday 00:00, months on the 1st, days at midnight; startTime asks for the periods before the one
     * that starts there (none past the oldest data: paging ends); the mode picks its sessions or runs.
     */
    @Test
    public void trendPeriodsBeginWhereTheRequestsSay() throws Exception {
        backend.store().add("alice", "secret1");
        signIn("alice", "secret1");
        // r-1 ends one second before Monday 2024-05-20 00:00, so it counts in the week of
        // 2024-05-13. r-2 starts exactly at that Monday and opens the next week.
        backend.uploaded(StandIn.session("alice", 2, 1, "r-1", "2024-05-19 23:59:59", 5), new RopeSkippingDataBean());
        backend.uploaded(StandIn.session("alice", 2, 1, "r-2", "2024-05-20 00:00:00", 7), new RopeSkippingDataBean());
        InningEntity timed = StandIn.session("alice", 2, 1, "r-3", "2024-06-01 08:00:00", 11);
        // Requests with mode 0 still count r-3, as the first assertion shows; the request with
        // mode 0x11 returns it alone.
        timed.Inning_ModeArgs = 0x11;
        backend.uploaded(timed, new RopeSkippingDataBean());
        // With 2 as the second argument, the periods are weeks starting on Mondays, listed newest
        // first before the week of 2024-06-03: r-3's 11, r-2's 7 and r-1's 5.
        assertEquals(Arrays.asList("2024-05-27=11", "2024-05-20=7", "2024-05-13=5"),
                periods(trend(p -> p.loadInningTrend(2, 2, "2024-06-03 00:00:00", 0))));
        // Asking for the periods before the week of the oldest session returns an empty list,
        // which is where paging ends.
        assertEquals(0, trend(p -> p.loadInningTrend(2, 2, "2024-05-13 00:00:00", 0)).data.size());
        // With 3 the periods are months starting on the 1st; only June holds a session with mode
        // 0x11.
        assertEquals(Arrays.asList("2024-06-01=11"), periods(trend(p -> p.loadInningTrend(2, 3, "2024-07-01 00:00:00", 0x11))));

        for (String run : new String[]{"{sno:'a', start_time:'2024-05-31 23:30:00', distance:1000, duration:300, calories:50, mode:5}",
                "{sno:'b', start_time:'2024-06-01 00:10:00', distance:2000, duration:600, calories:90, mode:5}",
                "{sno:'c', start_time:'2024-06-01 07:00:00', distance:9000, duration:900, calories:99, mode:6}"}) {
            // Each run is keyed by the character at index 6 of the literal, its sno letter. Every
            // literal must therefore begin with {sno:'x'.
            backend.store().runs.computeIfAbsent("alice", k -> new LinkedHashMap<>())
                    .put(run.substring(6, 7), JsonParser.parseString(run).getAsJsonObject());
        }
        // Months with mode 5: run c (mode 6) is left out, run a falls in May and run b in June,
        // newest first.
        assertEquals(Arrays.asList("2024-06-01=2000", "2024-05-01=1000"), periods(trend(p -> p.loadRunningTrend(3, "2024-07-01 00:00:00", 5))));
        // With 1 the periods are days and mode 0 counts every run. Before 2024-06-01 00:00 only
        // May 31 remains, holding run a's 1000.
        assertEquals(Arrays.asList("2024-05-31=1000"), periods(trend(p -> p.loadRunningTrend(1, "2024-06-01 00:00:00", 0))));
    }
}

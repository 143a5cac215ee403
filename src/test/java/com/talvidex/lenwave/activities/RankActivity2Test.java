/*
 * Tests the leaderboards by seeding innings straight into the backend store and reading each tab's
 * adapter rows as a nickname and an integer value. Alice has two sessions today, and Bob has one
 * today and one in 2000, which shows which boards are limited by date. The first test checks the
 * four RankActivity2 tabs and alice's rank header. The second checks the three-tab RankActivity
 * and its share action, which earns 5 points. Tabs are instantiated from the pager adapter so that
 * they load even when they are never shown.
 */
package com.talvidex.lenwave.activities;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.entities.RankingEntity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import server.Store;

/**
 * The rope leaderboards (a user with no device gets the rope tabs): month and day totals, speed and keeping on
 * of single sessions, ranked from the sessions the users uploaded, with the user's own rank in the header.
 */
@RunWith(RobolectricTestRunner.class)
public class RankActivity2Test {

    static {
        // A static block runs when the class is initialised, before any rule instance or test
        // exists.
        System.setProperty("stub.content", "stubs/server/content.json");
    }

    @Rule
    public final StandIn backend = new StandIn();

    /**
     * Every seeded inning gets device type 2; the second test changes its only one to type 1.
     */
    private void session(String user, String date, int count, int seconds) {
        Store.Inning i = new Store.Inning();
        i.userName = user;
        i.Inning_DeviceType = 2;
        i.Inning_Date = date;
        i.Inning_Count = count;
        i.Inning_Duration = seconds;
        backend.store().innings.add(i);
    }

    /**
     * The value is cast to int, which truncates any fraction before it reaches the string compared
     * below.
     */
    private static String[] rows(Fragment tab) {
        ListView list = tab.getView().findViewById(R.id.listview);
        String[] rows = new String[list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            RankingEntity row = (RankingEntity) list.getAdapter().getItem(i);
            rows[i] = row.Nick_Name + " " + (int) row.Rank_Value;
        }
        return rows;
    }

    private static String myRank(Fragment tab) {
        return ((TextView) tab.getView().findViewById(R.id.tv_rank)).getText().toString();
    }

    @Test
    public void tabsRankTheUploadedSessions() throws Exception {
        backend.store().add("alice", "secret1").User_LastLoginTime = new Date();
        backend.store().add("bob", "secret2").User_NickName = "Bob";
        // Today's date in the same yyyy-MM-dd form used for the innings. Bob's 2000-01-01 session
        // falls outside the current month and day.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        session("alice", today, 300, 180);
        session("alice", today, 200, 120);
        session("bob", today, 600, 300);
        session("bob", "2000-01-01", 5000, 3000);
        signIn("alice", "secret1");

        RankActivity2 rank = Robolectric.buildActivity(RankActivity2.class).setup().get();
        ViewPager pager = rank.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        // One second of looper time lets the pager set up its first pages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Fragment[] tabs = new Fragment[4];
        // instantiateItem returns the fragment for each position, so all four tabs load without
        // being scrolled to.
        for (int i = 0; i < 4; i++) tabs[i] = (Fragment) pager.getAdapter().instantiateItem(pager, i);
        await(() -> rows(tabs[0]).length == 2 && rows(tabs[1]).length == 2 && rows(tabs[2]).length == 2 && rows(tabs[3]).length == 2);

        // Month totals: alice has 300 + 200 = 500 and Bob 600, because his 2000 session is
        // excluded.
        assertEquals("[Bob 600, alice 500]", Arrays.toString(rows(tabs[0])));
        assertEquals("第2名", myRank(tabs[0]));
        // The day total matches the month, since all current sessions are today.
        assertEquals("[Bob 600, alice 500]", Arrays.toString(rows(tabs[1])));
        // Speed: jumps a minute of the best session (Bob 120, alice 100); keeping on: the longest session's count.
        assertEquals("[Bob 120, alice 100]", Arrays.toString(rows(tabs[2])));
        // Speed traces as 600 in 300 s = 120 a minute for Bob, and 300 in 180 s or 200 in 120 s =
        // 100 for alice. On the keeping-on board Bob's 3000 s session from 2000 counts, giving
        // 5000, so that board has no date limit; alice's longest, 180 s, gives 300.
        assertEquals("[Bob 5000, alice 300]", Arrays.toString(rows(tabs[3])));
        assertEquals("第2名", myRank(tabs[3]));
    }

    /** The older RankActivity (no route reaches it): counts, calories and duration of the month, and sharing it. */
    @Test
    public void olderRankScreenListsAndShares() throws Exception {
        backend.store().add("alice", "secret1").User_LastLoginTime = new Date();
        session("alice", new SimpleDateFormat("yyyy-MM-dd").format(new Date()), 300, 180);
        // The only session is switched to device type 1 before this screen is built.
        backend.store().innings.get(0).Inning_DeviceType = 1;
        signIn("alice", "secret1");
        RankActivity rank = Robolectric.buildActivity(RankActivity.class).setup().get();
        ViewPager pager = rank.findViewById(R.id.pager);
        Fragment[] tabs = new Fragment[3];
        for (int i = 0; i < 3; i++) tabs[i] = (Fragment) pager.getAdapter().instantiateItem(pager, i);
        await(() -> rows(tabs[0]).length == 1 && rows(tabs[2]).length == 1);
        assertEquals("[alice 300]", Arrays.toString(rows(tabs[0])));
        // Tab 2 shows the session's 180 seconds, and tab 0 its 300 count.
        assertEquals("[alice 180]", Arrays.toString(rows(tabs[2])));

        // The share item opens a list dialog, and item 0 picks the first platform.
        rank.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // getOrDefault treats a user with no points entry as 0 until the reward lands.
        await(() -> backend.store().points.getOrDefault("alice", 0) == 5);
    }
}

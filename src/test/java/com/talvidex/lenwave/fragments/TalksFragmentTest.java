package com.talvidex.lenwave.fragments;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.awaitRunning;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.activities.MainActivity;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.ui.TabControl;

import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Store;

/** The two talk feeds, with a like and a follow. */
@RunWith(RobolectricTestRunner.class)
public class TalksFragmentTest {

    @Rule
    public final StandIn backend = new StandIn();

    @Before
    public void setUp() throws Exception {
        StandIn.bindSportService();
    }

    private Store.User user(String name, String nick) {
        Store.User u = backend.store().add(name, "secret");
        u.User_NickName = nick;
        u.User_LastLoginTime = new Date();
        return u;
    }

    private static MainActivity talkTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabControl) main.findViewById(R.id.tabControl)).getTabAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T child = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (child != null) return child;
        }
        return null;
    }

    /** The count of the feed's rows (-1 while the feed is not made yet). */
    private static int count(MainActivity main, Class<? extends Fragment> feed) {
        Fragment f = find(main.getSupportFragmentManager(), feed);
        return f == null || f.getView() == null ? -1 : ((ListView) f.getView().findViewById(R.id.listview)).getCount();
    }

    /** The row the feed's list shows at that position (attached, so that its animations run). */
    private static View row(MainActivity main, Class<? extends Fragment> feed, int position) throws InterruptedException {
        ListView list = find(main.getSupportFragmentManager(), feed).getView().findViewById(R.id.listview);
        await(() -> list.getChildCount() > position);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The row as the feed's list binds it at that position. */
    private static View bound(MainActivity main, Class<? extends Fragment> feed, int position) {
        ListView list = find(main.getSupportFragmentManager(), feed).getView().findViewById(R.id.listview);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A finger down on the view at that time and lifted 50 ms later. */
    private static void tap(View view, long time) {
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void squareShowsTalksAndLikesAndFollowsReachTheRecommendedFeed() throws Exception {
        Store.User alice = user("alice", "Alice");
        user("bob", "Bob");
        Store.Talk talk = new Store.Talk();
        talk.Talk_Id = 1;
        talk.Talk_User = alice;
        talk.Talk_Content = "早上跑了五公里";
        backend.store().talks.add(talk);
        signIn("bob", "secret");

        MainActivity main = talkTab();
        awaitRunning(() -> count(main, MomentSquareFragment.class) == 1);
        assertEquals(0, count(main, RecommendMomentFragment.class));
        View row = bound(main, MomentSquareFragment.class, 0);
        assertEquals("Alice", text(row, R.id.tv_nickname));
        assertEquals("早上跑了五公里", text(row, R.id.tv_text));
        row = row(main, MomentSquareFragment.class, 0);

        row.findViewById(R.id.ll_favour).performClick();
        awaitRunning(() -> "1".equals(text(bound(main, MomentSquareFragment.class, 0), R.id.tv_favorite_count)));
        row.findViewById(R.id.tv_attention).performClick();
        await(() -> AuthSession.getUser().User_Attention_Count == 1); // counted once the server's answer arrives
        assertTrue(backend.store().following(backend.store().find("bob")).contains(alice));

        // Opened again, the liked talk is recommended, liked and its author followed.
        MainActivity again = talkTab();
        awaitRunning(() -> count(again, RecommendMomentFragment.class) == 1);
        View liked = bound(again, RecommendMomentFragment.class, 0);
        assertEquals("1", text(liked, R.id.tv_favorite_count));
        assertEquals(View.GONE, liked.findViewById(R.id.tv_attention).getVisibility());
    }

    @Test
    public void aDoubleTapOnTheOtherTabsTitleLeavesThePageAndASingleTapSwitchesToIt() throws Exception {
        user("bob", "Bob");
        signIn("bob", "secret");
        View talks = find(talkTab().getSupportFragmentManager(), TalksFragment.class).getView();
        ViewPager pages = talks.findViewById(R.id.mViewPager);
        View square = ((ViewGroup) ((ViewGroup) talks.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(1)
                .findViewById(R.id.tv_text);
        assertEquals(0, pages.getCurrentItem());

        long now = SystemClock.uptimeMillis();
        tap(square, now);
        tap(square, now + 150); // a double tap refreshes the Square where it is, out of sight
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(0, pages.getCurrentItem());

        tap(square, SystemClock.uptimeMillis()); // a single tap, once no second one follows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(1, pages.getCurrentItem());
    }
}

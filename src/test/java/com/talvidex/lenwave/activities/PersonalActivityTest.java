/*
 * Seeds the store with two users, alice with a nickname, an address and two talks, then signs in
 * as bob. The My tab is opened before the Square so that its profile view exists and is kept in
 * hand. Clicking the first talk's avatar in the Square opens alice's home page, built from the
 * started intent. The test checks the page's name, address, follow button and talk list. Following
 * her is then checked in the store and in the My view captured at the start, whose count goes from
 * 0 to 1 while the fan count stays 0.
 */
package com.talvidex.lenwave.activities;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.awaitRunning;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.fragments.MomentSquareFragment;
import com.talvidex.lenwave.fragments.MyProfileFragment;
import com.talvidex.lenwave.fragments.PersonalDynamicFragment;
import com.talvidex.lenwave.ui.TabControl;

import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Store;

/** A user's home page from the feed, with their talks; following them updates the My counts. */
@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest {

    @Rule
    public final StandIn backend = new StandIn();

    /**
     * Throws a ClassCastException if the id belongs to a view that is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Depth first: a match at the current level wins over anything nested inside it. Child
     * managers are searched only for fragments that are added. Returns null when no fragment of
     * the type exists.
     */
    private static Fragment fragment(android.support.v4.app.FragmentManager fm, Class<? extends Fragment> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return f;
            Fragment child = f.isAdded() ? fragment(f.getChildFragmentManager(), type) : null;
            if (child != null) return child;
        }
        return null;
    }

    @Test
    public void followingFromTheHomePageUpdatesTheMyCounts() throws Exception {
        StandIn.bindSportService();
        Store.User alice = backend.store().add("alice", "secret");
        alice.User_NickName = "Alice";
        alice.User_Address = "上海";
        backend.store().add("bob", "secret").User_LastLoginTime = new Date();
        // Talk ids 1 and 2 give the Square two rows, and alice's own talk list two as well.
        for (int i = 1; i <= 2; i++) {
            Store.Talk talk = new Store.Talk();
            talk.Talk_Id = i;
            talk.Talk_User = alice;
            talk.Talk_Content = "第" + i + "条";
            backend.store().talks.add(talk);
        }
        signIn("bob", "secret");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabControl tabs = main.findViewById(R.id.tabControl);
        // The fifth tab is clicked first so that MyProfileFragment is created; its view, captured
        // below, is the one checked after the follow. The second tab then shows the Square.
        tabs.getTabAt(4).performClick();
        tabs.getTabAt(1).performClick();
        // Lets pending fragment transactions commit so that the fragments and their views can be
        // found.
        shadowOf(Looper.getMainLooper()).idle();
        View my = fragment(main.getSupportFragmentManager(), MyProfileFragment.class).getView();
        assertEquals("0", text(my, R.id.tv_attention));

        // The author's avatar in the Square opens her page.
        ListView square = fragment(main.getSupportFragmentManager(), MomentSquareFragment.class).getView().findViewById(R.id.listview);
        awaitRunning(() -> square.getCount() == 2);
        square.getAdapter().getView(0, null, square).findViewById(R.id.avatar).performClick();
        // The avatar click starts PersonalActivity, and its intent carries what the page needs to
        // load alice.
        Intent page = shadowOf(main).getNextStartedActivity();
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class, page).setup().get();
        View home = personal.getWindow().getDecorView();
        // The name arrives asynchronously, so the remaining header checks wait on it.
        await(() -> "Alice".equals(text(home, R.id.tv_name)));
        assertEquals("上海", text(home, R.id.tv_address));
        // Before the follow, the button shows the attention string.
        assertEquals(personal.getString(R.string.attention), text(home, R.id.tv_pay_attention));
        Fragment talks = fragment(personal.getSupportFragmentManager(), PersonalDynamicFragment.class);
        await(() -> ((ListView) talks.getView().findViewById(R.id.listview)).getCount() == 2);

        // The button text changes to the attended string only after the follow request completes,
        // which is what the next line waits for.
        personal.findViewById(R.id.tv_pay_attention).performClick();
        await(() -> personal.getString(R.string.attended).equals(text(home, R.id.tv_pay_attention)));
        // The store relation runs from bob, the follower, to alice.
        assertTrue(backend.store().follows(backend.store().find("bob"), alice));
        // The same view captured before navigating now shows 1, so the count updates without
        // rebuilding the fragment. Fans stay 0 because alice follows nobody.
        assertEquals("1", text(my, R.id.tv_attention));
        assertEquals("0", text(my, R.id.tv_fans));
    }
}

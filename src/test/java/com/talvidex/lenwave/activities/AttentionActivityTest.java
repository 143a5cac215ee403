/*
 * Exercises the My tab's following and fans counts and lists against the store. The follow graph
 * is seeded first: alice follows bob and carol, while carol and dave follow alice. Alice then
 * signs in and the My tab is opened. The profile fragment's view stays in use throughout, so its
 * following count is checked after changes made in the list screens. Each list is awaited because
 * it loads asynchronously, and the store is checked to confirm each change reached the server
 * side.
 */
package com.talvidex.lenwave.activities;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.fragments.MyProfileFragment;
import com.talvidex.lenwave.ui.TabControl;

import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.Store;

/** The My header's following and fans lists: unfollow one, follow a fan back. */
@RunWith(RobolectricTestRunner.class)
public class AttentionActivityTest {

    @Rule
    public final StandIn backend = new StandIn();

    /**
     * Returns the store's user so callers can set further fields, such as the last login time.
     */
    private Store.User user(String name, String nick) {
        Store.User u = backend.store().add(name, "secret");
        u.User_NickName = nick;
        return u;
    }

    /** The row as the list binds it at that position. */
    private static View row(ListView list, int position) {
        // A null convertView makes the adapter bind a fresh view, so each call reflects the
        // current data.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void unfollowFromFollowingAndFollowAFanBack() throws Exception {
        StandIn.bindSportService();
        user("alice", "Alice").User_LastLoginTime = new Date();
        Store.User bob = user("bob", "Bob"), carol = user("carol", "Carol"), dave = user("dave", "Dave");
        backend.store().follow("alice", "bob");
        backend.store().follow("alice", "carol");
        backend.store().follow("carol", "alice");
        backend.store().follow("dave", "alice");
        signIn("alice", "secret");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabControl) main.findViewById(R.id.tabControl)).getTabAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View my = null;
        // The last MyProfileFragment in the list supplies the view; it stays null if none is
        // attached.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyProfileFragment) my = f.getView();
        }
        // Following count 2: bob and carol.
        assertEquals("2", text(my, R.id.tv_attention));

        my.findViewById(R.id.attentionView).performClick();
        AttentionActivity following = Robolectric.buildActivity(AttentionActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = following.findViewById(R.id.attentionList);
        await(() -> list.getCount() == 2);
        assertEquals("Bob", text(row(list, 0), R.id.nickName));
        // Bob is followed one way, while carol also follows alice, so her row shows the mutual
        // label.
        assertEquals(following.getString(R.string.attended), text(row(list, 0), R.id.attentionBtn));
        assertEquals(following.getString(R.string.attention_each), text(row(list, 1), R.id.attentionBtn));
        row(list, 0).findViewById(R.id.attentionBtn).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The wait needs both the list shrinking and the store no longer holding alice following
        // bob.
        await(() -> list.getCount() == 1 && !backend.store().follows(backend.store().find("alice"), bob));
        assertEquals("1", text(my, R.id.tv_attention));

        my.findViewById(R.id.fansView).performClick();
        FansActivity fans = Robolectric.buildActivity(FansActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView fanList = fans.findViewById(R.id.fansList);
        await(() -> fanList.getCount() == 2);
        // Row 0 is taken to be carol, already followed, so her button is hidden. Dave's row shows
        // it until alice follows back.
        assertEquals(View.GONE, row(fanList, 0).findViewById(R.id.attentionBtn).getVisibility());
        assertEquals("Dave", text(row(fanList, 1), R.id.nickName));
        row(fanList, 1).findViewById(R.id.attentionBtn).performClick();
        await(() -> backend.store().follows(backend.store().find("alice"), dave));
        assertEquals(View.GONE, row(fanList, 1).findViewById(R.id.attentionBtn).getVisibility());
        // The following count is back to 2: carol and dave.
        assertEquals("2", text(my, R.id.tv_attention));
        assertTrue(backend.store().follows(carol, backend.store().find("alice")));
        assertFalse(backend.store().follows(bob, backend.store().find("alice")));
    }
}

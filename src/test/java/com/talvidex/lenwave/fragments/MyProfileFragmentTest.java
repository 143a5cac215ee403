/*
 * Signs alice in with a known nickname, signature, two follows, one follower and three talks,
 * opens the My tab of MainActivity and checks the header's numbers. It then taps every header view
 * and menu entry through open, which builds each started activity and checks that it does not
 * finish at once. The share entry and the cover picture are tapped through opensDialog instead.
 * open reads the main field, so the test sets main before calling it.
 */
package com.talvidex.lenwave.fragments;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.activities.MainActivity;
import com.talvidex.lenwave.ui.TabControl;
import com.talvidex.lenwave.views.listviews.StaticLinearListView;

import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.Store;

/** The My tab: the header shows the server's numbers, and every entry opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileFragmentTest {

    @Rule
    public final StandIn backend = new StandIn();
    /**
     * Set by the test, and open reads the started intents from it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        StandIn.bindSportService();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the entry and starts the activity it asks for, as Android would; it must open and stay. */
    private void open(View entry) throws Exception {
        entry.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        // An intent with no component must be the market link for the app's own package, and it is
        // not built as an activity.
        if (next.getComponent() == null) {
            assertEquals("market://details?id=com.talvidex.lenwave", next.getDataString());
            return;
        }
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // Building the activity with the same intent runs its setup. If the activity finishes at
        // once, the assertion fails and names its class.
        assertFalse(type.getName(), Robolectric.buildActivity(type, next).setup().get().isFinishing());
    }

    private static void opensDialog(View entry) throws Exception {
        // Clearing earlier dialogs means the latest dialog seen below is the one this tap opened.
        ShadowDialog.reset();
        entry.performClick();
        // The dialog may show only after data loads, so the check waits until it is both present
        // and showing.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void headerShowsTheServersNumbersAndEveryEntryOpens() throws Exception {
        Store.User alice = backend.store().add("alice", "secret1");
        alice.User_NickName = "Alice";
        alice.User_Signature = "每天跳绳";
        alice.User_LastLoginTime = new Date();
        backend.store().add("bob", "secret2");
        backend.store().add("carol", "secret3");
        // Alice follows two users and one user follows her, which gives the 2 and 1 checked below.
        backend.store().follow("alice", "bob");
        backend.store().follow("alice", "carol");
        backend.store().follow("bob", "alice");
        // Three talks by alice become the count of 3 under the dynamic view.
        for (int i = 0; i < 3; i++) {
            Store.Talk talk = new Store.Talk();
            talk.Talk_User = alice;
            backend.store().talks.add(talk);
        }
        signIn("alice", "secret1");

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabControl) main.findViewById(R.id.tabControl)).getTabAt(4).performClick();
        // Idling after the tap on tab 4 lets the My fragment attach and fill its header.
        shadowOf(Looper.getMainLooper()).idle();
        View root = null;
        // The fragment is found by type. If it is not attached, root stays null and the first read
        // fails.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyProfileFragment) root = f.getView();
        }
        assertEquals("Alice", text(root, R.id.tv_name));
        assertEquals("每天跳绳", text(root, R.id.tv_signature));
        assertEquals("3", text(root, R.id.tv_dynamic));
        assertEquals("2", text(root, R.id.tv_attention));
        assertEquals("1", text(root, R.id.tv_fans));

        // Each of these header views must start a screen, and open takes one started intent per
        // tap.
        int[] header = {R.id.dynamicView, R.id.attentionView, R.id.fansView, R.id.tv_integral, R.id.tv_signature,
                R.id.tv_exchange, R.id.llMyCup, R.id.llMyOrders, R.id.rl_edit_user, R.id.riv_avatar, R.id.right_button};
        for (int id : header) {
            open(root.findViewById(id));
        }
        StaticLinearListView menu = root.findViewById(R.id.static_list_view);
        // Menu entries are found by their title string, so their order in the list does not
        // matter.
        int[] entries = {R.string.wallet, R.string.integration, R.string.device_manager, R.string.user_history,
                R.string.mall_addressList, R.string.feedback, R.string.novice_help, R.string.weekly,
                R.string.mall_customer_service, R.string.about_us, R.string.to_score};
        for (int code : entries) {
            open(menu.findItemByTitle(code).getView());
        }
        // Sharing the app first loads the user's activity days (User/Detail2), then shows the platforms.
        opensDialog(menu.findItemByTitle(R.string.share_app).getView());
        // Tapping the cover picture shows a dialog of choices instead of starting a screen.
        opensDialog(root.findViewById(R.id.iv_top_image));
    }
}

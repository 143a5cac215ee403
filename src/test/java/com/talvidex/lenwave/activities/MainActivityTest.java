/*
 * Checks MainActivity for a signed-in user: the startup loads of banner, rope device and wallet,
 * the unread count on the My tab, the five tabs and their fragments, the first-run guide and the
 * double back press to leave. A second test signs out from the My tab and checks that the session,
 * the saved ticket and the server-side token are all gone. setUp binds the sport service before
 * any activity is built, and each test waits with await for work that finishes asynchronously.
 */
package com.talvidex.lenwave.activities;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.core.GuideHelper;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.AccountDao;
import com.talvidex.lenwave.core.db.MessageDao;
import com.talvidex.lenwave.core.db.MyDeviceDao;
import com.talvidex.lenwave.core.util.SettingsPrefs;
import com.talvidex.lenwave.fragments.ConcoursFragment;
import com.talvidex.lenwave.fragments.DiscoveryFragment;
import com.talvidex.lenwave.fragments.MyProfileFragment;
import com.talvidex.lenwave.fragments.SportsFragment;
import com.talvidex.lenwave.fragments.TalksFragment;
import com.talvidex.lenwave.message.models.WeeklyNotification;
import com.talvidex.lenwave.ui.TabControl;
import com.talvidex.lenwave.wallet.WalletManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** The main screen of a signed-in user (tabs, startup loads, back to exit); signing out. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Gives each test its own backend store, seeded before sign-in.
     */
    @Rule
    public final StandIn backend = new StandIn();
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Runs before each test body, so the service is bound before MainActivity is built.
        StandIn.bindSportService();
    }

    @After
    public void tearDown() {
        // The controller stays null if a test fails before building the activity.
        if (controller != null) controller.destroy();
    }

    /**
     * Returns the visibility of the first fragment of the given type; a type with no attached
     * fragment counts as not shown.
     */
    private static boolean shown(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.isVisible();
        }
        return false;
    }

    @Test
    public void signedInUserGetsFiveTabsAndTheStartupData() throws Exception {
        // Seeds a wallet balance, a banner setting and a rope device of type 2, which the startup
        // loads are expected to put into WalletManager, SettingsPrefs and MyDeviceDao.
        Store.User alice = backend.store().add("alice", "secret1");
        backend.store().wallet(alice).money = 1250;
        Store.Setting banner = new Store.Setting();
        banner.Settings_Name = "target_banner_image_url";
        banner.Settings_Value = "http://img.example/banner.png";
        backend.store().settings.add(banner);
        Store.Device rope = new Store.Device();
        rope.Device_UserName = "alice";
        rope.Device_PhoneType = 1;
        rope.Device_Type = 2;
        rope.Device_Identity = "R-1";
        backend.store().devices.add(rope);
        signIn("alice", "secret1");
        WeeklyNotification weekly = new WeeklyNotification();
        weekly.setCategory("profile/weekly");
        weekly.setUserName("alice");
        weekly.endTime = "2024/06/30";
        // Saved locally before the activity starts, so it counts as unread on arrival.
        MessageDao.saveNotification(weekly);

        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TabControl tabs = main.findViewById(R.id.tabControl);
        // The three startup loads have no fixed order, so one wait covers them all.
        await(() -> SettingsPrefs.getBannerImageUrl() != null && MyDeviceDao.getDeviceByType("alice", 2) != null
                && WalletManager.getWallet() != null);
        assertEquals("http://img.example/banner.png", SettingsPrefs.getBannerImageUrl());
        assertEquals("R-1", MyDeviceDao.getDeviceByType("alice", 2).getDevice_Identity());
        assertEquals(1250, WalletManager.getWallet().getMoney());
        // The unread weekly report counts on the My tab.
        TextView myCount = tabs.getTabAt(4).findViewById(R.id.tab_menu_num);
        await(() -> "1".equals(myCount.getText().toString()));

        // Sports is selected once SportService is bound; each tab shows its fragment.
        assertEquals(5, tabs.getChildCount());
        // Index 2 is the middle of the five tabs.
        assertEquals(2, tabs.getSelectedIndex());
        assertTrue(shown(main, SportsFragment.class));
        Class<?>[] fragments = {DiscoveryFragment.class, TalksFragment.class, SportsFragment.class,
                ConcoursFragment.class, MyProfileFragment.class};
        // For each clicked tab i the looper drains the fragment transactions, then only fragment i
        // may be visible; for example, clicking tab 3 must show ConcoursFragment and hide the
        // other four, and the message "i/j" names a failing pair.
        for (int i = 0; i < 5; i++) {
            tabs.getTabAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            for (int j = 0; j < 5; j++) {
                assertEquals(i + "/" + j, i == j, shown(main, fragments[j].asSubclass(Fragment.class)));
            }
        }

        // First run: the user guide covers the screen until touched, once.
        View guide = main.findViewById(R.id.guideView);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // A single ACTION_UP at (10, 10) is the touch that dismisses the guide.
        guide.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(View.GONE, guide.getVisibility());
        // The shown flag is kept, so the guide is not offered again.
        assertTrue(GuideHelper.isAppUserGuideShown(main));

        // Back once warns, twice within two seconds leaves.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first press only toasts; the second, sent right after and well inside the two
        // seconds, finishes.
        assertEquals(main.getString(R.string.exit_prompt), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        // Leaving with back keeps the signed-in user.
        assertNotNull(AuthSession.getUser());
    }

    @Test
    public void signOutFromTheMyTabEndsTheSession() throws Exception {
        backend.store().add("bob", "secret2");
        signIn("bob", "secret2");
        // Kept so the backend can be checked afterwards for the token's removal.
        String token = AuthSession.getAuthToken();
        assertNotNull(backend.store().userOf(token));

        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TabControl tabs = main.findViewById(R.id.tabControl);
        tabs.getTabAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.bt_login_out).performClick();
        // Signing out first asks for confirmation in a MaterialDialog, whose text is checked
        // before confirming.
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.login_out_confirm), confirm.getContentView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        // Drains the work posted by the confirm click before the session is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(AuthSession.isLoggedIn());
        assertNull(AccountDao.getLatestTicket());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The server-side removal of the token happens asynchronously, so it is awaited last.
        await(() -> backend.store().userOf(token) == null);
    }
}

package com.talvidex.lenwave.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.MainActivity;
import com.talvidex.lenwave.presenter.LoginPresenter;
import com.talvidex.lenwave.services.SportService;
import com.talvidex.lenwave.ui.TabControl;
import com.talvidex.lenwave.views.callback.PageActionCallback;
import com.talvidex.lenwave.views.listviews.StaticLinearListView;

import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;
import server.Store;

/** J15: the My tab: the header shows the server's numbers, and every entry opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileFragmentTest {

    private BackendServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer(0);
        server.start();
        System.setProperty("lenwave.server", server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, SportService.class);
        SportService service = Robolectric.buildService(SportService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, SportService.class), service.onBind(intent));
    }

    @After
    public void tearDown() {
        System.clearProperty("lenwave.server");
        server.stop();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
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
        if (next.getComponent() == null) {
            assertEquals("market://details?id=com.talvidex.lenwave", next.getDataString());
            return;
        }
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        assertFalse(type.getName(), Robolectric.buildActivity(type, next).setup().get().isFinishing());
    }

    private static void opensDialog(View entry) throws Exception {
        ShadowDialog.reset();
        entry.performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void headerShowsTheServersNumbersAndEveryEntryOpens() throws Exception {
        Store.User alice = server.store.add("alice", "secret1");
        alice.User_NickName = "Alice";
        alice.User_Signature = "每天跳绳";
        alice.User_LastLoginTime = new Date();
        server.store.add("bob", "secret2");
        server.store.add("carol", "secret3");
        server.store.follow("alice", "bob");
        server.store.follow("alice", "carol");
        server.store.follow("bob", "alice");
        for (int i = 0; i < 3; i++) {
            Store.Talk talk = new Store.Talk();
            talk.Talk_User = alice;
            server.store.talks.add(talk);
        }
        final boolean[] signedIn = new boolean[1];
        new LoginPresenter(RuntimeEnvironment.getApplication(), new PageActionCallback() {
            @Override public void onPageChanged(int rewards) { signedIn[0] = true; }
            @Override public void onPageReset() { }
        }).login("alice", "secret1");
        await(() -> signedIn[0]);

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabControl) main.findViewById(R.id.tabControl)).getTabAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View root = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyProfileFragment) root = f.getView();
        }
        assertEquals("Alice", text(root, R.id.tv_name));
        assertEquals("每天跳绳", text(root, R.id.tv_signature));
        assertEquals("3", text(root, R.id.tv_dynamic));
        assertEquals("2", text(root, R.id.tv_attention));
        assertEquals("1", text(root, R.id.tv_fans));

        int[] header = {R.id.dynamicView, R.id.attentionView, R.id.fansView, R.id.tv_integral, R.id.tv_signature,
                R.id.tv_exchange, R.id.llMyCup, R.id.llMyOrders, R.id.rl_edit_user, R.id.riv_avatar, R.id.right_button};
        for (int id : header) {
            open(root.findViewById(id));
        }
        StaticLinearListView menu = root.findViewById(R.id.static_list_view);
        int[] entries = {R.string.wallet, R.string.integration, R.string.device_manager, R.string.user_history,
                R.string.mall_addressList, R.string.feedback, R.string.novice_help, R.string.weekly,
                R.string.mall_customer_service, R.string.about_us, R.string.to_score};
        for (int code : entries) {
            open(menu.findItemByType(code).getView());
        }
        // Sharing the app first loads the user's activity days (User/Detail2), then shows the platforms.
        opensDialog(menu.findItemByType(R.string.share_app).getView());
        opensDialog(root.findViewById(R.id.iv_top_image));
    }
}

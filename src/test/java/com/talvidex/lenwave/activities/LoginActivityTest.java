/*
 * Exercises LoginActivity's three sign-in paths against the StandIn backend: password, phone
 * number with an SMS code, and a WeChat account through ShareSDK. Each test fills the form or
 * clicks a button, waits with await for the asynchronous reply, and then checks the started
 * MainActivity intent, the AuthSession state, the stored account ticket and the recorded login
 * type. setUp logs out before building the activity so no earlier session carries over, and
 * tearDown clears the system properties that set the stubbed SMS code and WeChat user.
 */
package com.talvidex.lenwave.activities;

import static com.talvidex.lenwave.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.AccountDao;
import com.talvidex.lenwave.core.util.LoginPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Signing in from the sign-in screen against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public final StandIn backend = new StandIn();
    /**
     * Built fresh in setUp for each test and taken through pause, stop and destroy in tearDown.
     */
    private ActivityController<LoginActivity> controller;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        AuthSession.logout();
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        System.clearProperty("stub.sms.code");
        System.clearProperty("stub.auth.Wechat.userId");
    }

    /**
     * Peeks instead of taking, so repeated calls in a wait loop and the later asserts all see the
     * same intent; null while nothing has started.
     */
    private Intent started() {
        return shadowOf(activity).peekNextStartedActivity();
    }

    private void fill(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void passwordSignInStoresTheSessionAndOpensMain() throws Exception {
        backend.store().add("13800000001", "secret1");

        // Empty fields give a toast at once, before any request is made.
        activity.findViewById(R.id.bt_login).performClick();
        assertEquals(activity.getString(R.string.login_input_empty), ShadowToast.getTextOfLatestToast());

        fill(R.id.et_login_username, "13800000001");
        fill(R.id.et_login_password, "wrong");
        activity.findViewById(R.id.bt_login).performClick();
        // A rejected password must leave no started activity and no saved ticket behind.
        await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(started());
        assertNull(AccountDao.getLatestTicket());

        fill(R.id.et_login_password, "secret1");
        activity.findViewById(R.id.bt_login).performClick();
        await(() -> started() != null);

        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(AuthSession.isLoggedIn());
        assertEquals("13800000001", AccountDao.getLatestTicket().Username);
        // LoginPrefs keeps the login type per username, here the one just saved.
        assertEquals("Password", LoginPrefs.getLoginType(LoginPrefs.getUsername()));
    }

    @Test
    public void phoneAndSmsCodeSignIn() throws Exception {
        backend.store().add("13800000002", "secret2");
        // The code the stubbed SMS service accepts; the same digits are typed into the code field
        // below.
        System.setProperty("stub.sms.code", "2468");

        // The number is typed with spaces, while the signed-in username checked below has none.
        fill(R.id.et_login_phone, "138 0000 0002");
        activity.findViewById(R.id.bt_login_get_code).performClick();
        await(() -> activity.getString(R.string.send_success).equals(ShadowToast.getTextOfLatestToast()));
        fill(R.id.et_login_code, "2468");
        activity.findViewById(R.id.bt_login_phone).performClick();
        await(() -> started() != null);

        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("13800000002", AuthSession.getUsername());
        assertEquals("Phone", LoginPrefs.getLoginType("13800000002"));
    }

    /** Third-party sign-in: the ShareSDK account signs in through User/WeChatLogin; its user is made on first use. */
    @Test
    public void weChatSignInThroughShareSdk() throws Exception {
        // Sets the ShareSDK user id; the username that results is this id with the prefix
        // "wechat_".
        System.setProperty("stub.auth.Wechat.userId", "wx-openid-1");

        activity.findViewById(R.id.iv_login_wechat).performClick();
        await(() -> started() != null);

        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("wechat_wx-openid-1", AuthSession.getUsername());
        assertEquals("Wechat", LoginPrefs.getLoginType("wechat_wx-openid-1"));
    }
}

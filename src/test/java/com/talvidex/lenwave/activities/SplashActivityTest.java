/*
 * Tests the launch path of a returning user: setUp runs the splash once, creates carol with 777 in
 * her wallet, signs her in and keeps the token issued. launch() opens a fresh splash, checks that
 * it started MainActivity with autoLogin set, and builds that activity through a stored controller
 * so tearDown can destroy it. One test expects the session refresh to replace the token. The other
 * revokes the token on the server first, expects the sign-in screen, signs in there and waits for
 * the wallet to load.
 */
package com.talvidex.lenwave.activities;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.wallet.WalletManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A launch with a stored session signs in again with User/RefreshToken. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Rule
    public final StandIn backend = new StandIn();
    /**
     * Holds the MainActivity built by launch() so tearDown can destroy it after each test; it
     * stays null if a test fails before launch() builds it.
     */
    private ActivityController<MainActivity> controller;
    private String oldToken;

    @Before
    public void setUp() throws Exception {
        StandIn.bindSportService();
        // Not the first run: the first launch showed the intro guide, and a session is stored.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The 777 set here is the amount the last await checks after signing in again.
        backend.store().wallet(backend.store().add("carol", "secret3")).money = 777;
        signIn("carol", "secret3");
        // The token from this sign-in is the baseline that both tests compare against.
        oldToken = AuthSession.getAuthToken();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.destroy();
    }

    /** The splash opens the main screen, which refreshes the stored session. */
    private MainActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The splash has to mark the start as an automatic sign-in; the test then expects the
        // session refresh from MainActivity.
        assertTrue(main.getBooleanExtra("autoLogin", false));
        controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        return controller.get();
    }

    private static boolean startedSignIn(MainActivity main) {
        // Each getNextStartedActivity call removes one intent from the queue, so the loop drains
        // it and returns true if any of those starts was LoginActivity; when called again inside
        // an await, it sees only starts made since the last call.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (next.getComponent().getClassName().equals(LoginActivity.class.getName())) return true;
        }
        return false;
    }

    @Test
    public void refreshReplacesTheToken() throws Exception {
        MainActivity main = launch();
        // The refresh runs asynchronously, so the test polls until the stored token differs from
        // the one taken in setUp.
        await(() -> !AuthSession.getAuthToken().equals(oldToken));

        // The server maps the new token back to carol, so the refresh kept the same account.
        assertEquals("carol", backend.store().userOf(AuthSession.getAuthToken()).User_UserName);
        assertTrue(AuthSession.isLoggedIn());
        assertFalse(startedSignIn(main));
    }

    @Test
    public void aSessionTheServerEndedLeadsToTheSignInScreen() throws Exception {
        // Revoking before the launch makes the server reject the refresh that MainActivity sends.
        backend.store().revoke(oldToken);
        MainActivity main = launch();
        await(() -> startedSignIn(main));
        // The rejected refresh leaves the old token stored instead of clearing it.
        assertEquals(oldToken, AuthSession.getAuthToken());

        // Signing in there restores the session; the wallet, retried until then, loads.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_username)).setText("carol");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("secret3");
        // A successful sign-in replaces the token, and the wallet that was retried after the
        // failed refresh now loads.
        login.findViewById(R.id.bt_login).performClick();
        await(() -> !AuthSession.getAuthToken().equals(oldToken));
        await(() -> WalletManager.getWallet() != null && WalletManager.getWallet().getMoney() == 777);
    }
}

/*
 * Robolectric tests reach ChangePasswordActivity the way a user does, through SettingActivity's
 * list row. They fill its three fields and submit with the title bar's button. One test signs out
 * and back in with the new password. The other checks that a wrong old password leaves the screen
 * open, shows the server's toast and keeps the stored password.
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
import com.talvidex.lenwave.views.listviews.StaticLinearListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** Settings -> change password (Generation root); the new one signs in, a wrong old one is refused. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    @Rule
    public final StandIn backend = new StandIn();

    /** Opens the screen from the settings list, fills it in and taps the title bar's done button. */
    private static ChangePasswordActivity submit(String oldPass, String newPass) {
        // The password screen is built from whatever intent the row click started, so the settings
        // wiring is exercised too.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((StaticLinearListView) settings.findViewById(R.id.containerView)).findItemByTitle(R.string.change_password)
                .getView().performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class, next).setup().get();
        ((EditText) screen.findViewById(R.id.et_old_pwd)).setText(oldPass);
        ((EditText) screen.findViewById(R.id.et_new_pwd)).setText(newPass);
        ((EditText) screen.findViewById(R.id.et_input_again)).setText(newPass);
        screen.findViewById(R.id.right_button).performClick();
        return screen;
    }

    @Test
    public void theNewPasswordSignsIn() throws Exception {
        Store.User u = backend.store().add("13800000007", "secret1");
        u.User_Phone = "13800000007";
        signIn("13800000007", "secret1");

        ChangePasswordActivity screen = submit("secret1", "secret2");
        // The screen finishing is the success signal; the request completes asynchronously.
        await(screen::isFinishing);
        // Logging out first means the following signIn has to succeed with secret2.
        AuthSession.logout();
        signIn("13800000007", "secret2");
        assertEquals("13800000007", AuthSession.getUsername());
    }

    @Test
    public void aWrongOldPasswordShowsTheServersMessage() throws Exception {
        Store.User u = backend.store().add("13800000008", "secret1");
        u.User_Phone = "13800000008";
        signIn("13800000008", "secret1");

        ChangePasswordActivity screen = submit("wrong", "secret2");
        // The toast text must equal the server's message character for character.
        await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // The stored password is unchanged after the refusal.
        assertTrue(backend.store().checkPassword(u, "secret1"));
    }
}

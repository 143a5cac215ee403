/*
 * Drives the register and forgotten-password screen through Robolectric against the backend rule.
 * Each test opens screens through start, which records their controllers so tearDown can close
 * them. passSmsAndSetPassword runs the shared phone, SMS code and password steps. setUp fixes the
 * SMS code through a system property and logs out any earlier session before a screen starts. One
 * test picks a country through CountryActivity and follows the result into the profile editor; the
 * other resets a stored user's password and then signs in with the new one.
 */
package com.talvidex.lenwave.activities;

import static com.talvidex.lenwave.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.entities.UserEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Register and forgotten password: phone + SMS code step, then the password step. */
@RunWith(RobolectricTestRunner.class)
public class UserRegisterActivityTest {

    @Rule
    public final StandIn backend = new StandIn();
    /**
     * Controllers of every screen opened through start, in the order opened; tearDown walks this
     * list to close each one.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Must equal the code that passSmsAndSetPassword types. It is set before any screen
        // starts.
        System.setProperty("stub.sms.code", "1357");
        // Logs out first, so a session left over from another test cannot change which screens
        // open.
        AuthSession.logout();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            // Pausing, stopping and destroying runs the same lifecycle callbacks Android would
            // call when the screen is left.
            controller.pause().stop().destroy();
        }
        // Cleared so the fixed code does not stay set for later test classes.
        System.clearProperty("stub.sms.code");
    }

    /** Starts a screen; tearDown closes it as Android would once it is left. */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start and resume, so the returned screen is ready for clicks.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    private static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The SMS step: code sent to the phone, typed in, checked; then the password step. */
    private static void passSmsAndSetPassword(UserRegisterActivity activity, String phone, String password)
            throws Exception {
        fill(activity, R.id.et_reg_phone, phone);
        activity.findViewById(R.id.btn_reg_sendcode).performClick();
        // Typing the code only after the send-success toast makes sure the code is checked against
        // a send that has finished.
        await(() -> activity.getString(R.string.send_success).equals(ShadowToast.getTextOfLatestToast()));
        fill(activity, R.id.et_reg_vercode, "1357");
        activity.findViewById(R.id.bt_reg_next).performClick();
        // The password fields are shown only once the code step succeeds, so the test polls until
        // they are visible.
        await(() -> activity.findViewById(R.id.et_reg_pwd).isShown());
        fill(activity, R.id.et_reg_pwd, password);
        fill(activity, R.id.et_reg_confirm, password);
        activity.findViewById(R.id.bt_reg_submit).performClick();
    }

    @Test
    public void registerWithAPickedCountryOpensTheProfileEditor() throws Exception {
        UserRegisterActivity activity = start(UserRegisterActivity.class, null);
        TextView country = activity.findViewById(R.id.tv_country_code);
        // Before any pick, the screen shows +86.
        assertEquals("+86", country.getText().toString());

        country.performClick();
        // pick holds the intent of the request the click started for a result, so the result can
        // be handed back later.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CountryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        CountryActivity picker = start(CountryActivity.class, pick.intent);
        ListView list = picker.findViewById(R.id.listview);
        int row = 0;
        // Scans the adapter until a label starts with the Hong Kong name. The loop has no upper
        // bound, so it relies on that row being present.
        while (!list.getAdapter().getItem(row).toString().startsWith("香港")) {
            row++;
        }
        final int hongKong = row;
        // Polled until the click is handled and the picker is finishing, which is when its result
        // code and intent are set.
        await(() -> list.performItemClick(null, hongKong, hongKong) && picker.isFinishing());
        // Robolectric does not pass the picker's result back on its own, so the picker's code and
        // intent are delivered by hand.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        assertEquals("+852", country.getText().toString());

        passSmsAndSetPassword(activity, "91234567", "secret5");
        // The editor starts asynchronously. peek waits without taking the intent, so the next line
        // can still read it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditUserActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra("registered", false));
        assertEquals("91234567", ((UserEntity) editor.getSerializableExtra("user")).User_UserName);
        // The server stores the picked code as 852, without the plus sign shown on screen.
        assertEquals("852", backend.store().find("91234567").User_countryCode);
        assertTrue(activity.isFinishing());
        // Starting the editor with the exact intent it was given checks that it opens with the
        // registered and user extras.
        start(EditUserActivity.class, editor);
    }

    @Test
    public void forgottenPasswordIsResetAndTheNewOneSignsIn() throws Exception {
        // The user already exists with the old password, so the reset has an account to change.
        backend.store().add("13900000003", "oldpass");
        // With forget_password set, the same screen ends with the reset toast and finishes,
        // instead of opening the profile editor.
        Intent intent = new Intent().putExtra("forget_password", true);
        UserRegisterActivity activity = start(UserRegisterActivity.class, intent);

        passSmsAndSetPassword(activity, "13900000003", "newpass");
        await(activity::isFinishing);
        assertEquals(activity.getString(R.string.reset_password_success), ShadowToast.getTextOfLatestToast());

        // A successful sign-in that reaches MainActivity with the new password shows that the
        // server stored it.
        LoginActivity login = start(LoginActivity.class, null);
        fill(login, R.id.et_login_username, "13900000003");
        fill(login, R.id.et_login_password, "newpass");
        login.findViewById(R.id.bt_login).performClick();
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Checks the first-sign-in profile screen end to end. A user is created in the backend rule and
 * signs in with no last-login time, and MainActivity then starts EditSimpleUserActivity. The test
 * picks the sex, drags three ruler views and leaves with back, which sends the profile to the
 * server. The server's user then replaces the session's, so the stored record holds the new values
 * and a later MainActivity no longer routes to this screen. A second opening shows the saved
 * profile, and one year tick rewrites only the year of the session's birth date.
 */
package com.talvidex.lenwave.activities;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.core.auth.AuthSession;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Store;

/** The first sign-in asks for a basic profile; the one saved reaches the server and the next screens. */
@RunWith(RobolectricTestRunner.class)
public class EditSimpleUserActivityTest {

    /**
     * Users added to this rule's store are the accounts the test then signs in with and inspects.
     */
    @Rule
    public final StandIn backend = new StandIn();

    @Before
    public void setUp() throws Exception {
        StandIn.bindSportService();
    }

    /** Moves the ruler by the given number of ticks (negative: towards smaller values). */
    private static void drag(View ruler, int ticks) {
        // Each tick is 8 dp turned into pixels by the screen density, so at density 1, 70 ticks
        // give dx = 560 px. The finger moves left by dx for positive ticks, which takes the ruler
        // to larger values.
        float dx = ticks * 8 * ruler.getResources().getDisplayMetrics().density;
        // Down, move and up share one timestamp and one y, so only the x position differs between
        // the three events.
        long t = SystemClock.uptimeMillis();
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 300 - dx, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 300 - dx, 10, 0));
    }

    private static String text(EditSimpleUserActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void firstSignInAsksForTheProfileAndSavesIt() throws Exception {
        Store.User stored = backend.store().add("13800000001", "secret1");
        signIn("13800000001", "secret1");
        // The freshly added user has no last-login time, the first-sign-in state the rest of the
        // test relies on.
        assertNull(AuthSession.getUser().getUser_LastLoginTime());

        // Setup runs MainActivity's lifecycle, and the screen it launches is read from its shadow
        // without being run.
        Intent next = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity();
        assertEquals(EditSimpleUserActivity.class.getName(), next.getComponent().getClassName());
        EditSimpleUserActivity edit = Robolectric.buildActivity(EditSimpleUserActivity.class, next).setup().get();
        edit.findViewById(R.id.ll_female).performClick();
        // Starting values: 100 + 70 = 170 for height, 20 + 35 = 55 for weight and 1997 − 7 = 1990
        // for the year, the values checked on the stored user below.
        drag(edit.findViewById(R.id.rv_height), 70);   // from 100
        drag(edit.findViewById(R.id.rv_weight), 35);   // from 20
        drag(edit.findViewById(R.id.rv_born), -7);     // from 1997
        assertEquals("170", text(edit, R.id.tv_height));
        // Back is the save action here; the checks after it wait for the server's copy, not for
        // any button.
        edit.onBackPressed();

        // The server's user replaces the session's: it is no longer a first sign-in.
        await(() -> AuthSession.getUser().getUser_LastLoginTime() != null);
        assertEquals(170f, stored.User_Height, 0f);
        assertEquals(55f, stored.User_Weight, 0f);
        assertEquals(1, stored.User_Sex);
        // Birth is kept as a date-time string, and month and day stay 01-01 because only the year
        // ruler moved.
        assertEquals("1990-01-01 00:00:00", stored.User_Birth);
        Intent later = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity();
        // Either nothing is started or some other screen, now that the session's user has a
        // last-login time.
        assertTrue(later == null || !later.getComponent().getClassName().equals(EditSimpleUserActivity.class.getName()));

        // Opened again, the screen shows the saved profile; a new year keeps the saved month and day.
        EditSimpleUserActivity again = Robolectric.buildActivity(EditSimpleUserActivity.class).setup().get();
        assertEquals("170", text(again, R.id.tv_height));
        assertEquals("55", text(again, R.id.tv_weight));
        assertEquals("1990", text(again, R.id.tv_year));
        // One tick up from 1990 gives 1991, and the session's birth string keeps its saved month,
        // day and time.
        drag(again.findViewById(R.id.rv_born), 1);
        assertEquals("1991-01-01 00:00:00", AuthSession.getUser().getUser_Birth());
    }
}

/*
 * Runs one Robolectric test that walks a pedometer day from history to detail to the share screen,
 * then shares it and checks that the reward notice appears. The backend rule's store is seeded
 * first with a share reward and two share templates, and a user is signed in. One day of steps is
 * uploaded before any activity is built, because every screen reads from that store and that
 * session. Each screen is built from the intent the previous one started. Waits use StandIn.await
 * and main-looper idling because the list contents, templates and reward notice all arrive
 * asynchronously.
 */
package com.talvidex.lenwave.activities;

import static com.talvidex.lenwave.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.core.ShareHelper;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.entities.PedometerEntity;

import host.Sensors;

import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * A day of the pedometer history, its detail, and sharing it on a template: the stand-in's templates, the
 * share card, ShareSDK's platform choice, and the reward for sharing.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PedometerShareActivityTest {

    @Rule
    public final StandIn backend = new StandIn();

    /** Builds the screen the activity started, as Android would. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the oldest intent recorded by the shadow and removes it, so
        // one click can be followed by exactly one call.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checking the class name first turns a wrong navigation into a clear assertion failure
        // instead of building the wrong screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() drives create, start, resume and visible, so the returned activity's views can
        // be found and clicked at once.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static boolean shown(String text) {
        // The private mViews list of WindowManagerGlobal is read by reflection, so every attached
        // window is searched, toasts and dialogs included, not only the activity windows.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View window : windows) {
            // Each window is checked only for a view whose id is R.id.textview; text shown under
            // any other id is never found.
            View view = window.findViewById(R.id.textview);
            // The whole text must match exactly, so the formatted reward string built with 5 has
            // to agree character for character.
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        }
        return false;
    }

    @Test
    public void aDayIsSharedOnATemplateAndEarnsItsReward() throws Exception {
        // Gson's lenient parser accepts the unquoted keys and single-quoted values. The
        // Share/ShareNow reward of 5 is the number awaited later, and the two templates plus the
        // user's own picture make the template list count 3.
        backend.store().content = JsonParser.parseString("{rewards: [{Event: 'Share/ShareNow', Type: 'points', Acquire: 5}],"
                + " shareTemplates: [{Id: 1, OrderIndex: 1, ImageUrl: '/files/a.png'}, {Id: 2, OrderIndex: 2, ImageUrl: '/files/b.png'}]}")
                .getAsJsonObject();
        Sensors.phone(true);
        backend.store().add("alice", "secret");
        StandIn.signIn("alice", "secret");
        PedometerEntity today = new PedometerEntity();
        today.date = DateUtils.today();
        // Steps 250 reappear as the detail and share values, and distance 180 as the row text
        // "180m".
        today.steps = 250;
        today.distance = 180;
        today.data = Collections.nCopies(24, 0);
        StandIn.uploadSteps(today);   // as the daily alarm does

        BigHistoryActivity history = Robolectric.buildActivity(BigHistoryActivity.class,
                new Intent().putExtra("tag", RuntimeEnvironment.getApplication().getString(R.string.pedometer))).setup().get();
        AdapterView<?> days = history.findViewById(R.id.lv_history_list);
        await(() -> days.getCount() == 2);   // the month's header, then the day
        View row = days.getAdapter().getView(1, null, days);   // the day's row shows its distance in metres
        assertEquals("180m", ((TextView) row.findViewById(R.id.tv_duration)).getText().toString());
        // Position 1 is the day; position 0 is the month header.
        days.performItemClick(null, 1, 0);
        PedometerHistoryDetailActivity detail = next(history, PedometerHistoryDetailActivity.class);
        assertEquals("250", ((TextView) detail.findViewById(R.id.tv_curVal)).getText().toString());

        // On the detail screen the right button opens the share screen.
        detail.findViewById(R.id.right_button).performClick();
        PedometerShareActivity share = next(detail, PedometerShareActivity.class);
        assertEquals("250", ((TextView) share.findViewById(R.id.share_data_left_value_big)).getText().toString());
        AdapterView<?> templates = share.findViewById(R.id.hlv_templates);
        await(() -> templates.getAdapter().getCount() == 3);   // the own picture first, then the stand-in's two
        // Position 2 is the second template from the store, since position 0 is the user's own
        // picture.
        templates.performItemClick(null, 2, 0);
        share.findViewById(R.id.right_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();   // the share card is laid out
        // Step two becoming visible means the screen moved on from choosing a template to the
        // share card.
        assertEquals(View.VISIBLE, share.findViewById(R.id.step_2).getVisibility());
        share.findViewById(R.id.tv_share).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);   // the first platform
        shadowOf(Looper.getMainLooper()).idle();
        // Polls the window list until the notice with the formatted count 5 is attached.
        await(() -> shown(share.getString(R.string.rewards, 5)));
        assertTrue(shown(share.getString(R.string.rewards, 5)));

        // A share with no picture shows the platform choice too.
        ShareHelper.share(share, share.getString(R.string.weekly), "250", null);
        // With a null picture the helper still opens the platform dialog, which is now the latest
        // one.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}

/*
 * Opens the Concours tab of MainActivity on a server that holds more competitions than fit on one
 * page. Scrolling to the end loads the next page. The test then posts the payment success event
 * for competition 2. It checks that the paid row opens the competition itself and that the row at
 * position 0 opens the introduction.
 */
package com.talvidex.lenwave.fragments;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.activities.ConcoursDoActivity;
import com.talvidex.lenwave.activities.ConcoursIntroActivity;
import com.talvidex.lenwave.activities.MainActivity;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.ui.TabControl;
import com.talvidex.lenwave.wallet.PayObject;
import com.talvidex.lenwave.wallet.WalletPayResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simple.eventbus.EventBus;

/** The Concours tab pages through the competitions; a paid fee marks one registered. */
@RunWith(RobolectricTestRunner.class)
public class ConcoursFragmentTest {

    @Rule
    public final StandIn backend = new StandIn();

    @Test
    public void scrollingToTheEndLoadsTheNextPageAndAPaidFeeMarksTheCompetitionRegistered() throws Exception {
        // Ten copies of the first competition, with ids 3 to 12 and their own titles, make the
        // server's list run past the first page of 10.
        JsonArray concours = backend.content().getAsJsonArray("concours");
        JsonObject first = concours.get(0).getAsJsonObject();
        for (int id = 3; id <= 12; id++) {
            JsonObject copy = first.deepCopy();
            copy.addProperty("id", id);
            copy.addProperty("title", "第" + id + "场");
            concours.add(copy);
        }
        backend.store().add("alice", "secret1");
        signIn("alice", "secret1");
        StandIn.bindSportService();

        // Tab 3 is Concours, and idling the main looper lets its fragment attach and start
        // loading.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabControl) main.findViewById(R.id.tabControl)).getTabAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.list_view);
        await(() -> list.getCount() == 10);

        // Selecting the last row and laying the list out puts the end of the first page in view.
        // The idle scroll state sent next then loads the following page, and the list grows from
        // 10 to 12.
        list.setSelection(9);
        list.layout(0, 0, 720, 1000);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await(() -> list.getCount() == 12);
        // Row 11 is the last of the copies added above.
        assertEquals("第12场", ((TextView) list.getAdapter().getView(11, null, list).findViewById(R.id.tv_title)).getText());

        // What PayActivity posts once the fee of competition 2 is paid.
        EventBus.getDefault().post(GsonProvider.getGson().fromJson("{\"object\":{\"out_trade_no\":\"concours:2|alice\"}}",
                new TypeToken<WalletPayResponse<PayObject>>() {}.getType()), "onPaySuccess");
        // Idling lets the posted event take effect before the rows are tapped.
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1 holds the competition whose fee was just paid, so it goes straight to
        // ConcoursDoActivity.
        list.performItemClick(null, 1, 0);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ConcoursDoActivity.class.getName(), next.getComponent().getClassName());
        // Position 0 has no paid fee and opens ConcoursIntroActivity instead.
        list.performItemClick(null, 0, 0);
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ConcoursIntroActivity.class.getName(), next.getComponent().getClassName());
    }
}

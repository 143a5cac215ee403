/*
 * Opens the Discovery tab of MainActivity against server content read from the stub file set
 * below. It waits for the banner slider and the event list, then taps the first banner and pulls
 * the list up twice. The first pull adds the next page of events. The second finds nothing more
 * and leaves the count at 5.
 */
package com.talvidex.lenwave.fragments;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.daimajia.slider.library.SliderLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.activities.MainActivity;
import com.talvidex.lenwave.ui.TabControl;

import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The Discovery tab shows the banners (a tap opens the banner's link) and the official events; pulling up loads the next page. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryFragmentTest {

    static {
        // This is set in a static block so the property exists before the StandIn rule is built
        // for any test.
        System.setProperty("stub.content", "stubs/server/content.json");
    }

    @Rule
    public final StandIn backend = new StandIn();

    @Test
    public void bannersAndEventsShowAndPullingUpLoadsMore() throws Exception {
        backend.store().add("alice", "secret1").User_LastLoginTime = new Date();
        signIn("alice", "secret1");
        StandIn.bindSportService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabControl) main.findViewById(R.id.tabControl)).getTabAt(0).performClick();
        // Idling after the tap on tab 0 lets the Discovery fragment attach and request its banners
        // and events.
        shadowOf(Looper.getMainLooper()).idle();

        SliderLayout slider = main.findViewById(R.id.slider);
        RecyclerView events = main.findViewById(R.id.mRecyclerView);
        // Until its slides arrive the slider divides by their count of 0.
        await(() -> events.getAdapter().getItemCount() == 3 && slider.getPagerIndicator().getChildCount() > 0);
        // The slides turn by themselves; the user holds the first one.
        slider.stopAutoCycle();
        // Without a smooth scroll the first slide becomes current at once, so its description can
        // be read right away.
        slider.setCurrentPosition(0, false);
        assertEquals("春季跳绳挑战赛", slider.getCurrentSlider().getDescription());
        slider.getCurrentSlider().getView().performClick();
        // The banner's link is the server's base URL plus the event path, and it is passed on as
        // the url extra.
        assertEquals(backend.baseUrl() + "events/spring", shadowOf(main).getNextStartedActivity().getStringExtra("url"));

        // The pull listener is private to SwipyRefreshLayout, so it is read by reflection from
        // mListener.
        SwipyRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(main.findViewById(R.id.swipyrefreshlayout), "mListener");
        // BOTTOM is a pull up, which asks for the next page: the list grows from 3 to 5 events.
        pull.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        await(() -> events.getAdapter().getItemCount() == 5);
        pull.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        // The short sleep gives the third page's request time to come back before the looper is
        // drained. The count is then checked to be still 5.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, events.getAdapter().getItemCount());
    }
}

/*
 * One Robolectric test registers alice for competition 1 with a fee (items 11 and 12) and for free
 * competition 2. It then walks from MainActivity's fifth tab through the cup button to
 * ConcoursMyActivity. It checks that both competitions are listed, that the unpaid row opens
 * ConcoursIntroActivity and that the other row opens ConcoursDoActivity.
 */
package com.talvidex.lenwave.activities;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.presenter.ConcoursPresenter;
import com.talvidex.lenwave.presenter.ResultCallback;
import com.talvidex.lenwave.ui.TabControl;

import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The My header's cup lists the competitions the user enrolled in; one still unpaid opens its details. */
@RunWith(RobolectricTestRunner.class)
public class ConcoursMyActivityTest {

    @Rule
    public final StandIn backend = new StandIn();

    @Test
    public void cupListsMyCompetitionsAndAnUnpaidOneOpensItsDetails() throws Exception {
        backend.content();
        backend.store().add("alice", "secret1").User_LastLoginTime = new Date();
        signIn("alice", "secret1");
        int[] enrolled = new int[1];
        // One callback counts successes for both registrations. Each registration is awaited
        // before the next starts, so the count shows which one finished.
        ResultCallback counted = new ResultCallback() {
            @Override
            protected void onSuccess(Object data) {
                enrolled[0]++;
            }
        };
        ConcoursPresenter presenter = new ConcoursPresenter(RuntimeEnvironment.getApplication());
        presenter.registerConcours(1, "爱丽丝", 1, "1990-01-01", "13800138000", 1000, new int[] {11, 12}, counted);
        await(() -> enrolled[0] == 1);
        // Fee 0 here, so competition 2 needs no payment.
        presenter.registerConcours(2, "爱丽丝", 1, "1990-01-01", "13800138000", 0, new int[] {21}, counted);
        await(() -> enrolled[0] == 2);

        StandIn.bindSportService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabControl) main.findViewById(R.id.tabControl)).getTabAt(4).performClick();
        // Idles the looper so the tab switch is applied before llMyCup is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.llMyCup).performClick();
        Intent cup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ConcoursMyActivity mine = Robolectric.buildActivity(ConcoursMyActivity.class, cup).setup().get();
        ListView list = mine.findViewById(R.id.list_view);
        // Two rows, one per registration, appear once the list has loaded.
        await(() -> list.getCount() == 2);
        assertEquals("家庭跳绳挑战赛", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_title)).getText());

        // Row 0 is the registration still waiting for payment and starts the intro screen; row 1
        // starts the play screen.
        list.performItemClick(null, 0, 0);
        assertEquals(ConcoursIntroActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        list.performItemClick(null, 1, 1);
        assertEquals(ConcoursDoActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}

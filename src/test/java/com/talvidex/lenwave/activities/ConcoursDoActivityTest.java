/*
 * Robolectric tests exercise item 11 of competition 1. Users enrol and upload scores through
 * ConcoursPresenter, and ConcoursDoActivity shows the items, the user's rank and the ranking rows.
 * The call helper turns each presenter request into a blocking call whose result is either the
 * success data or the failure message. The first test goes from the item list into
 * DetectPlayConditionActivity, binds and connects the rope there and plays. The second checks that
 * enrolment groups users by sex and whole years of age, and that the ranking shows only the user's
 * group.
 */
package com.talvidex.lenwave.activities;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.device.callback.ConcoursScoreUploader;
import com.talvidex.lenwave.entities.ConcoursEntity;
import com.talvidex.lenwave.entities.ConcoursRegResponse;
import com.talvidex.lenwave.presenter.ConcoursPresenter;
import com.talvidex.lenwave.presenter.ResultCallback;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * From the registered items to the play screen's checks, the rope linked there, the item played to the end of
 * its count down and its score in the item's ranking; the ranking is that of the group the user's age and sex put
 * them in.
 */
@RunWith(RobolectricTestRunner.class)
public class ConcoursDoActivityTest {

    @Rule
    public final StandIn backend = new StandIn();
    /**
     * A single presenter, reused by every call in the test instance.
     */
    private final ConcoursPresenter presenter = new ConcoursPresenter(RuntimeEnvironment.getApplication());

    /**
     * Blocks until either callback fires. Success data and a failure message both land in
     * answer[0], so callers tell them apart by type, as enrol does.
     */
    private Object call(java.util.function.Consumer<ResultCallback> request) throws Exception {
        Object[] answer = new Object[1];
        request.accept(new ResultCallback() {
            @Override
            protected void onSuccess(Object data) {
                answer[0] = data;
            }

            @Override
            protected void onFailure(int code, String message) {
                answer[0] = message;
            }
        });
        await(() -> answer[0] != null);
        return answer[0];
    }

    /** Signs the user in and enrols them in item 11 of competition 1 (made free here); the group it put them in. */
    private String enrol(String name, int sex, String birthday) throws Exception {
        backend.store().add(name, "secret1");
        signIn(name, "secret1");
        // Passes fee 0 and items {11}; each test marks the competition free before enrolling.
        Object answer = call(c -> presenter.registerConcours(1, name, sex, birthday, "13800138000", 0, new int[] {11}, c));
        // Returns the group name on success, or the failure message otherwise, so a refused
        // enrolment compares equal to the server's text.
        return answer instanceof ConcoursRegResponse ? ((ConcoursRegResponse) answer).getGroup().getName() : (String) answer;
    }

    private void score(int count) throws Exception {
        call(c -> presenter.uploadScore(1, 11, count, 60, 10f, 0, null, c));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private ConcoursDoActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConcoursDoActivity.class)
                .putExtra("concours", (ConcoursEntity) call(c -> presenter.getConcours(1, c)));
        return Robolectric.buildActivity(ConcoursDoActivity.class, intent).setup().get();
    }

    /** The score text of each row the item's ranking shows. */
    private static String ranks(ConcoursDoActivity page) {
        ListView ranks = page.findViewById(R.id.lv_ranks);
        StringBuilder rows = new StringBuilder();
        // A missing adapter yields an empty string, which keeps await polling.
        for (int i = 0; ranks.getAdapter() != null && i < ranks.getAdapter().getCount(); i++) {
            // Each row is inflated through the adapter without a recycled view; its tv_score text
            // is appended with a ';' separator.
            rows.append(text(ranks.getAdapter().getView(i, null, ranks), R.id.tv_score)).append(';');
        }
        return rows.toString();
    }

    @Test
    public void playChecksTheDeviceAndAnUploadedScoreIsRanked() throws Exception {
        // Sets is_free on the first competition in the backend content before anyone enrols.
        backend.content().getAsJsonArray("concours").get(0).getAsJsonObject().addProperty("is_free", true);
        assertEquals("女子成人组", enrol("alice", 1, "1990-05-01"));
        StandIn.bindSportService();
        ConcoursDoActivity page = open();
        ListView items = page.findViewById(R.id.lv_items);
        await(() -> items.getAdapter().getCount() == 1);
        // The rank reads 0 before any score is uploaded.
        await(() -> "0".equals(text(page.getWindow().getDecorView(), R.id.tv_rank)));

        items.performItemClick(null, 0, 0);
        // Clicking the item starts the play-conditions screen; its extras are checked before the
        // screen is built from that intent.
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DetectPlayConditionActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(ConcoursScoreUploader.class.getName(), play.getStringExtra("uploader"));
        assertEquals(60, play.getIntExtra("modeArgs", 0));
        // The getIntExtra defaults are 0, so a missing extra fails these checks rather than
        // passing.
        assertEquals(3, play.getIntExtra("remanentCount", 0));
        DetectPlayConditionActivity detect = Robolectric.buildActivity(DetectPlayConditionActivity.class, play).setup().get();
        // Built before any rope is bound, so the device row reports the unbound state.
        assertEquals("设备：未绑定，点此绑定", text(detect.getWindow().getDecorView(), R.id.tv_device_state));

        StandIn.ropeBoundOnPhone("alice");
        // Rebuilt after binding so that setup reads the new device state.
        detect = Robolectric.buildActivity(DetectPlayConditionActivity.class, play).setup().get();
        assertEquals("设备：已绑定", text(detect.getWindow().getDecorView(), R.id.tv_device_state));
        assertEquals("蓝牙：已打开", text(detect.getWindow().getDecorView(), R.id.tv_bluetooth_state));
        assertEquals("连接：未连接，点此连接", text(detect.getWindow().getDecorView(), R.id.tv_connect_state));
        assertEquals("剩余次数：3/3", text(detect.getWindow().getDecorView(), R.id.tv_remanent));
        // Start stays disabled until the rope is connected.
        assertFalse(detect.findViewById(R.id.tv_start).isEnabled());

        // the rope links from the play screen, starts the item and ends its count down itself; the score goes up
        System.setProperty("stub.device", "2:Lenwave jump rope:C0:FF:EE:00:00:01:1:stubs/device/rope.txt");
        detect.findViewById(R.id.tv_connect_state).performClick();
        // Advances the main looper by 2 s of virtual time so the connection completes before
        // tv_start is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(detect.findViewById(R.id.tv_start).isEnabled());
        detect.findViewById(R.id.tv_start).performClick();
        // One more second covers the count down. Afterwards the remaining tries drop from 3 to 2
        // and the count reads 130.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("剩余次数：2/3", text(detect.getWindow().getDecorView(), R.id.tv_remanent));
        assertEquals("130", text(detect.getWindow().getDecorView(), R.id.tv_count));
        // The uploaded 130 now heads the ranking, ahead of a row scoring 0.
        await(() -> ranks(page).startsWith("130 次;0 次;"));
        await(() -> "1".equals(text(page.getWindow().getDecorView(), R.id.tv_rank)));
        // The item row in the list shows the same score.
        assertEquals("130", text(items.getAdapter().getView(0, null, items), R.id.tv_score));
    }

    @Test
    public void rankingHoldsTheGroupOfTheUsersSexAndAgeInWholeYears() throws Exception {
        backend.content().getAsJsonArray("concours").get(0).getAsJsonObject().addProperty("is_free", true);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // eighteen is exactly 18 years before today.
        Calendar eighteen = Calendar.getInstance();
        eighteen.add(Calendar.YEAR, -18);
        // Born 18 years ago today, bob is 18 in whole years. dave, born one day later, is still 17
        // and lands in a different group.
        assertEquals("男子成人组", enrol("bob", 0, day.format(eighteen.getTime())));
        score(300);
        eighteen.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals("男子少年组", enrol("dave", 0, day.format(eighteen.getTime())));
        score(250);
        // Born today, the user fits no group, so enrol returns the server's message instead of a
        // group name.
        assertEquals("没有适合您年龄和性别的组别", enrol("tiny", 1, day.format(Calendar.getInstance().getTime())));
        assertEquals("女子成人组", enrol("carol", 1, "1985-01-01"));
        score(150);
        assertEquals("女子成人组", enrol("alice", 1, "1990-05-01"));
        // alice scores 90 and then 120, so the ranking below shows only her higher score.
        score(90);
        score(120);

        ConcoursDoActivity page = open();
        // Only the group shared by carol and alice is ranked: carol's 150, then alice's best 120,
        // then a 0 row. bob's 300 and dave's 250 are absent.
        await(() -> ranks(page).startsWith("150 次;120 次;0 次;"));
        assertEquals("120", text(page.getWindow().getDecorView(), R.id.tv_counts));
        // The rank is 2 because only carol's 150 beats alice's 120 in this group.
        assertEquals("2", text(page.getWindow().getDecorView(), R.id.tv_rank));
    }
}

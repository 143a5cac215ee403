/*
 * Seeds 120 points and two milestones, of 100 and 500 points, into the backend, then opens
 * IntegrationTaskActivity and waits for both to load. Each row's title joins the name, the points
 * and a reached or not-reached mark, so 120 reaches only the 100 milestone. The right button then
 * opens MallWebActivity, whose web view must load the mall address with the URL-encoded auth token
 * in its sn parameter.
 */
package com.talvidex.lenwave.activities;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.core.auth.AuthSession;

import java.net.URLEncoder;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The points page shows the user's points and the milestones reached; exchange opens the points mall. */
@RunWith(RobolectricTestRunner.class)
public class IntegrationTaskActivityTest {

    /**
     * The user's points and the milestone content are set in this rule's store before the screen
     * loads them.
     */
    @Rule
    public final StandIn backend = new StandIn();

    private static String row(ListView list, int position) {
        // Rows are built through the adapter's getView, so titles can be read without laying out
        // the list.
        TextView title = list.getAdapter().getView(position, null, list).findViewById(R.id.tv_title);
        return title.getText().toString();
    }

    @Test
    public void pointsAndMilestones() throws Exception {
        backend.store().add("alice", "secret1");
        backend.store().points.put("alice", 120);
        backend.store().content = JsonParser.parseString("{milestones: [{Milestone_Name: '初出茅庐', Milestone_Points: 100},"
                + " {Milestone_Name: '运动达人', Milestone_Points: 500}]}").getAsJsonObject();
        signIn("alice", "secret1");

        IntegrationTaskActivity tasks = Robolectric.buildActivity(IntegrationTaskActivity.class).setup().get();
        ListView list = tasks.findViewById(R.id.list_view);
        // The rows and the points label are both awaited before any of them is read.
        await(() -> list.getAdapter().getCount() == 2);
        await(() -> "120".equals(((TextView) tasks.findViewById(R.id.tv_integration)).getText().toString()));
        // 120 ≥ 100 marks the first milestone as reached; 120 < 500 leaves the second not reached.
        assertEquals("初出茅庐　100积分　已达成", row(list, 0));
        assertEquals("运动达人　500积分　未达成", row(list, 1));

        tasks.findViewById(R.id.right_button).performClick();
        Intent next = shadowOf(tasks).getNextStartedActivity();
        MallWebActivity mall = Robolectric.buildActivity(MallWebActivity.class, next).setup().get();
        // Half a second of looper time lets the web screen start loading its address.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        String url = shadowOf((WebView) mall.findViewById(R.id.webview)).getLastLoadedUrl();
        // The token is URL-encoded with UTF-8 before it goes into the query.
        assertEquals("https://store.example/?sn=" + URLEncoder.encode(AuthSession.getAuthToken(), "UTF-8"), url);
    }
}

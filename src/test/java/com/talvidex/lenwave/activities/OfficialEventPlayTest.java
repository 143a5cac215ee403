/*
 * Follows an official event from a pushed notice to a ranked score. The notice and the seeded
 * event list lead to CommonWebViewActivity, where a message posted to the page's JavaScript bridge
 * starts DetectPlayConditionActivity with OfficialScoreUploader named as its uploader. A stubbed
 * rope described by a system property is linked and played, and the test then checks the
 * remaining-play label, the count, the result text and the JavaScript callback sent back to the
 * page. The sport service and the rope binding are set up before any screen is built.
 */
package com.talvidex.lenwave.activities;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonParser;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.device.callback.OfficialScoreUploader;
import com.talvidex.lenwave.receivers.jpush.NotificationReceiver;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An official event's page (opened from its pushed notice) starts the play screen; the linked rope plays the
 * event's count down, its uploader ranks the score and the page's callback hears the figures.
 */
@RunWith(RobolectricTestRunner.class)
public class OfficialEventPlayTest {

    @Rule
    public final StandIn backend = new StandIn();

    /**
     * Takes the next intent from the application's shadow, since screens here are started from
     * several different activities.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void pagePlayPlaysTheRopeRanksTheScoreAndCallsThePageBack() throws Exception {
        // Seeds one event with Id 2, the event the play request names later.
        backend.content().add("officialEvents", JsonParser.parseString("[{\"Id\": 2, \"Title\": \"一分钟跳绳赛\"}]"));
        backend.store().add("alice", "secret1");
        signIn("alice", "secret1");
        StandIn.bindSportService();
        StandIn.ropeBoundOnPhone("alice");
        // Delivers the notice straight to the receiver; its url points at the event's page under
        // the backend base URL.
        new NotificationReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                .putExtra(JPushInterface.EXTRA_TITLE, "一分钟跳绳赛").putExtra(JPushInterface.EXTRA_ALERT, "比赛开始了")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"category\":\"OFFICIAL_EVENT\",\"url\":\"" + backend.baseUrl() + "events/2\"}"));
        OfficialEventActivity events = Robolectric.buildActivity(OfficialEventActivity.class).setup().get();
        ListView list = events.findViewById(R.id.listview);
        // Clicking the first row starts the event's page, which is then built from the recorded
        // intent.
        list.performItemClick(null, 0, 0);
        CommonWebViewActivity page = Robolectric.buildActivity(CommonWebViewActivity.class, next()).setup().get();

        // What the page's script does for JSBridge.call("Device", "play", {...}).
        Object bridge = shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("JSBridgeNative");
        // The request allows 3 plays with 2 left, so the play screen shows 2 of 3; callback names
        // the page function to call with the figures.
        bridge.getClass().getMethod("postMessage", String.class).invoke(bridge, "{\"api\":\"Device\",\"method\":\"play\",\"data\":"
                + "{\"game\":1,\"deviceType\":2,\"mode\":2,\"modeArgs\":60,\"force\":true,\"callback\":\"onPlayed\",\"allowCount\":3,"
                + "\"remanentCount\":2,\"event\":{\"title\":\"一分钟跳绳赛\",\"backgroundUrl\":\"\",\"eventId\":2}}}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent play = next();
        assertEquals(DetectPlayConditionActivity.class.getName(), play.getComponent().getClassName());
        // The uploader is passed as a class name in a string extra.
        assertEquals(OfficialScoreUploader.class.getName(), play.getStringExtra("uploader"));
        DetectPlayConditionActivity detect = Robolectric.buildActivity(DetectPlayConditionActivity.class, play).setup().get();
        assertEquals("剩余次数：2/3", ((TextView) detect.findViewById(R.id.tv_remanent)).getText().toString());

        // the rope links from the play screen, plays the event's count down to its end and the score is ranked
        System.setProperty("stub.device", "2:Lenwave jump rope:C0:FF:EE:00:00:01:1:stubs/device/rope.txt");
        detect.findViewById(R.id.tv_connect_state).performClick();
        // Two seconds of idle time give the link time to finish before play starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        detect.findViewById(R.id.tv_start).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One play is used up, so the remaining count drops from 2 to 1 of 3, and the rope's count
        // reads 130.
        assertEquals("剩余次数：1/3", ((TextView) detect.findViewById(R.id.tv_remanent)).getText().toString());
        assertEquals("130", ((TextView) detect.findViewById(R.id.tv_count)).getText().toString());
        TextView result = detect.findViewById(R.id.tv_result);
        // The result string is formatted with the count 130 and the value 1.
        await(() -> result.getText().toString().equals(detect.getString(R.string.detect_result, 130, 1)));
        WebView web = page.findViewById(R.id.webview);
        // The callback reaches the page as evaluated JavaScript naming onPlayed; String.valueOf
        // guards the wait while nothing has run yet.
        await(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("\"handlerName\":\"onPlayed\""));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("\"count\":130"));
    }
}

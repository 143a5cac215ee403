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

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonParser;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.device.callback.OfficialScoreUploader;
import com.talvidex.lenwave.device.callback.UploadCallback;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.receivers.jpush.NotificationReceiver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J58: an official event's page (opened from its pushed notice) starts the play screen, whose uploader ranks the score. */
@RunWith(RobolectricTestRunner.class)
public class OfficialEventPlayTest {

    @Rule
    public final StandIn backend = new StandIn();

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void pagePlayOpensThePlayScreenAndTheUploadedScoreIsRanked() throws Exception {
        backend.content().add("officialEvents", JsonParser.parseString("[{\"Id\": 2, \"Title\": \"一分钟跳绳赛\"}]"));
        backend.store().add("alice", "secret1");
        signIn("alice", "secret1");
        new NotificationReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                .putExtra(JPushInterface.EXTRA_TITLE, "一分钟跳绳赛").putExtra(JPushInterface.EXTRA_ALERT, "比赛开始了")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"category\":\"OFFICIAL_EVENT\",\"url\":\"" + backend.baseUrl() + "events/2\"}"));
        OfficialEventActivity events = Robolectric.buildActivity(OfficialEventActivity.class).setup().get();
        ListView list = events.findViewById(R.id.listview);
        list.performItemClick(null, 0, 0);
        CommonWebViewActivity page = Robolectric.buildActivity(CommonWebViewActivity.class, next()).setup().get();

        // What the page's script does for JSBridge.call("Device", "play", {...}).
        Object bridge = shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("JSBridgeNative");
        bridge.getClass().getMethod("postMessage", String.class).invoke(bridge, "{\"api\":\"Device\",\"method\":\"play\",\"data\":"
                + "{\"game\":1,\"deviceType\":2,\"mode\":2,\"modeArgs\":60,\"force\":true,\"callback\":\"onPlayed\",\"allowCount\":3,"
                + "\"remanentCount\":2,\"event\":{\"title\":\"一分钟跳绳赛\",\"backgroundUrl\":\"\",\"eventId\":2}}}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent play = next();
        assertEquals(DetectPlayConditionActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(OfficialScoreUploader.class.getName(), play.getStringExtra("uploader"));
        DetectPlayConditionActivity detect = Robolectric.buildActivity(DetectPlayConditionActivity.class, play).setup().get();
        assertEquals("剩余次数：2/3", ((TextView) detect.findViewById(R.id.tv_remanent)).getText().toString());

        // The inning the rope would end with, sent through the uploader as the play screen sends it.
        InningEntity inning = new InningEntity();
        inning.setInning_DeviceType(2);
        inning.setInning_Count(180);
        int[] result = new int[2];
        OfficialScoreUploader uploader = new OfficialScoreUploader(detect);
        uploader.setCallback(new UploadCallback() {
            @Override
            public void onSuccess(InningEntity entity, int rank, int score) {
                result[0] = rank;
                result[1] = score;
            }

            @Override
            public void onFailed(String message) {
            }
        });
        uploader.upload(2, 0, inning, null);
        await(() -> result[1] == 180);
        assertEquals(1, result[0]);
    }
}

/*
 * Drives JPush through its test hooks to check the app's push receiver end to end. System
 * properties point JPush at a file of pushes and at a registration id before sign-in, and the id
 * is then expected at the backend. Each delivered push should land as unread for alice in its own
 * DAO and raise the MessageCenter node counts. The first test then opens the talk push over a
 * running MainActivity and follows the forwarded intent to TalkDetailActivity. The second test
 * feeds the receiver a push that has no extras.
 */
package com.talvidex.lenwave.receivers.jpush;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.activities.MainActivity;
import com.talvidex.lenwave.activities.TalkDetailActivity;
import com.talvidex.lenwave.core.db.EventNotificationDao;
import com.talvidex.lenwave.core.db.MessageDao;
import com.talvidex.lenwave.core.db.NewsNotificationDao;
import com.talvidex.lenwave.core.db.TalkNotificationDao;
import com.talvidex.lenwave.message.MessageCenter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.Store;

/**
 * JPush hands its registration id and pushes to the app's receiver: the id reaches the server, each
 * category its store and badge, and an opened talk push shows the talk.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {

    @Rule
    public final StandIn backend = new StandIn();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachCategoryIsStoredAndBadgedAndAnOpenedTalkPushShowsTheTalk() throws Exception {
        // The talk with id 1 belongs to alice, matching talk_id and owner in the TALK push below,
        // so opening that push can load this content.
        Store.User alice = backend.store().add("alice", "secret");
        Store.Talk talk = new Store.Talk();
        talk.Talk_Id = 1;
        talk.Talk_User = alice;
        talk.Talk_Content = "周末一起跳绳";
        backend.store().talks.add(talk);
        File pushes = File.createTempFile("pushes", ".txt");
        // Each line holds pipe-separated fields ending in the extras JSON. There are four lines:
        // news, official event, weekly report and talk.
        Files.write(pushes.toPath(), Arrays.asList(
                "NEWS|新闻|新赛季开始|{\"url\":\"/news/1\"}",
                "OFFICIAL_EVENT|官方活动|跳绳挑战赛|{\"id\":3,\"url\":\"/events/3\"}",
                "SPORT_WEEK_REPORT|运动周报|周报已生成|{\"endTime\":\"2026/12/13\"}",
                "TALK|动态|bob 评论了你的动态|{\"talk_id\":1,\"owner\":\"alice\",\"replier\":\"bob\",\"reply_content\":\"加油\"}"),
                StandardCharsets.UTF_8);
        // Both properties are set before sign-in, so the registration the backend records for
        // alice after sign-in is expected to be reg-alice.
        System.setProperty("stub.jpush.notify", pushes.getPath());
        System.setProperty("stub.jpush.registrationId", "reg-alice");
        signIn("alice", "secret");
        // Once the id has reached the backend, the loop below delivers pushes one at a time and
        // idles the main looper after each, so each pass finishes before the next. It stops when
        // deliver returns false.
        await(() -> "reg-alice".equals(backend.store().registrations.get("alice")));
        while (JPushInterface.deliver(app)) shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, NewsNotificationDao.countUnreadNotifications("messages/news", "alice"));
        assertEquals(1, EventNotificationDao.countUnreadEvents("messages/official_event", "alice"));
        assertEquals(1, MessageDao.countUnread("profile/weekly", "alice"));
        assertEquals(1, TalkNotificationDao.countUnreadTalkNotifications("messages/dynamic/my_dynamic", "alice"));
        // The messages node totals 3: news, official event and talk. The weekly report counts
        // under profile, giving 1 there.
        assertEquals(3, MessageCenter.getInstance().getNode("messages").getTotalCount());
        assertEquals(1, MessageCenter.getInstance().getNode("profile").getTotalCount());

        // The user taps the talk push while the app is open: the main screen hands it on to the talk's screen.
        StandIn.bindSportService();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Clears the activities started during setup, so the next started activity is the one
        // caused by opening the push.
        shadowOf(app).clearNextStartedActivities();
        JPushInterface.open();
        shadowOf(Looper.getMainLooper()).idle();
        // The intent started by the open push is handed to the running MainActivity as a new
        // intent. That activity then starts the screen checked below.
        main.newIntent(shadowOf(app).getNextStartedActivity());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(TalkDetailActivity.class.getName(), app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
        TalkDetailActivity detail = Robolectric.buildActivity(TalkDetailActivity.class, opened).setup().get();
        await(() -> ((TextView) detail.findViewById(R.id.tv_text)).length() > 0);
        assertEquals("周末一起跳绳", ((TextView) detail.findViewById(R.id.tv_text)).getText().toString());
        main.pause().stop().destroy();
    }

    @Test
    public void aPushWithoutExtrasIsLeftAlone() {
        // JPush leaves EXTRA_EXTRA out when a push carries no extras; the receiver must not throw
        new NotificationReceiver().onReceive(app, new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 1));
    }
}

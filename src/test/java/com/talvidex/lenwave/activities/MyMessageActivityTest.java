package com.talvidex.lenwave.activities;

import static com.talvidex.lenwave.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.entities.UserEntity;
import com.talvidex.lenwave.message.MessageCenter;
import com.talvidex.lenwave.receivers.jpush.NotificationReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Talk pushes are stored in the message database and raise the "badge" event; the open
 * message centre shows the unread count, a fresh one reads it from the store, and opening the replies
 * marks them read.
 */
@RunWith(RobolectricTestRunner.class)
public class MyMessageActivityTest {

    @Before
    public void signIn() {
        AuthSession.logout();
        MessageCenter.clearAll();
        UserEntity user = new UserEntity();
        user.setUser_UserName("alice");
        AuthSession.login(user, "token", System.currentTimeMillis() + 3600_000L);
    }

    @After
    public void signOut() {
        AuthSession.logout();
    }

    private static void push(String owner, String reply) {
        Intent intent = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                .putExtra(JPushInterface.EXTRA_TITLE, "动态")
                .putExtra(JPushInterface.EXTRA_ALERT, "bob: " + reply)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"category\":\"TALK\",\"talk_id\":7,\"owner\":\"" + owner
                        + "\",\"replier\":\"bob\",\"replierNick\":\"Bob\",\"reply_content\":\"" + reply + "\"}");
        new NotificationReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
    }

    /** The badge text of the only row, or null while the list has no single row. */
    private static String badge(MyMessageActivity activity) {
        ListView list = activity.findViewById(R.id.messageList);
        if (list.getAdapter().getCount() != 1) {
            return null;
        }
        TextView badge = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_badge);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    @Test
    public void talkPushesCountAsUnreadUntilTheRepliesAreOpened() throws Exception {
        ActivityController<MyMessageActivity> first = Robolectric.buildActivity(MyMessageActivity.class).setup();
        assertEquals(View.VISIBLE, first.get().findViewById(R.id.noDataMsg).getVisibility());

        push("alice", "好球");   // a reply on alice's own talk
        await(() -> "1".equals(badge(first.get())));
        push("carol", "加油");   // a reply to alice on carol's talk
        await(() -> "2".equals(badge(first.get())));
        assertEquals(View.GONE, first.get().findViewById(R.id.noDataMsg).getVisibility());
        first.pause().stop().destroy();

        // A new process has no badges in memory: the message centre reads the unread counts from the store.
        MessageCenter.clearAll();
        ActivityController<MyMessageActivity> again = Robolectric.buildActivity(MyMessageActivity.class).setup();
        MyMessageActivity messages = again.get();
        await(() -> "2".equals(badge(messages)));

        ListView list = messages.findViewById(R.id.messageList);
        list.getAdapter().getView(0, null, list).performClick();
        Intent replies = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TalkDynamicReplyActivity.class.getName(), replies.getComponent().getClassName());
        ActivityController<TalkDynamicReplyActivity> reply =
                Robolectric.buildActivity(TalkDynamicReplyActivity.class, replies).setup();
        ListView replyList = reply.get().findViewById(R.id.listview);
        assertEquals(2, replyList.getAdapter().getCount());

        // Opening the replies marks them read: the row stays, without a badge, also after a restart.
        await(() -> "".equals(badge(messages)));
        reply.pause().stop().destroy();
        again.pause().stop().destroy();
        MessageCenter.clearAll();
        ActivityController<MyMessageActivity> last = Robolectric.buildActivity(MyMessageActivity.class).setup();
        await(() -> "".equals(badge(last.get())));
        last.pause().stop().destroy();
    }

    /** The title and badge text of each row of the message centre, in order. */
    private static String rows(MyMessageActivity messages) {
        ListView list = messages.findViewById(R.id.messageList);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView badge = row.findViewById(R.id.tv_badge);
            rows.append(((TextView) row.findViewById(R.id.tv_title)).getText())
                    .append(badge.getVisibility() == View.VISIBLE ? badge.getText() : "").append(' ');
        }
        return rows.toString().trim();
    }

    @Test
    public void newsAndOfficialEventsCountAsUnreadUntilOpened() throws Exception {
        for (String category : new String[] {"NEWS", "OFFICIAL_EVENT", "NEWS"}) {
            new NotificationReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                    .putExtra(JPushInterface.EXTRA_TITLE, category).putExtra(JPushInterface.EXTRA_ALERT, "新赛季")
                    .putExtra(JPushInterface.EXTRA_EXTRA, "{\"category\":\"" + category + "\",\"url\":\"http://a/1\"}"));
        }
        MessageCenter.clearAll(); // as after a restart: the counts come from the store
        ActivityController<MyMessageActivity> screen = Robolectric.buildActivity(MyMessageActivity.class).setup();
        MyMessageActivity messages = screen.get();
        await(() -> "OFFICIAL_EVENT1 NEWS2".equals(rows(messages)));

        // Opening a category marks its messages read: the rows stay, without a badge.
        ListView list = messages.findViewById(R.id.messageList);
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals(NewsActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        list.getAdapter().getView(0, null, list).performClick();
        Intent events = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OfficialEventActivity.class.getName(), events.getComponent().getClassName());
        await(() -> "OFFICIAL_EVENT NEWS".equals(rows(messages)));
        ListView eventList = Robolectric.buildActivity(OfficialEventActivity.class, events).setup().get().findViewById(R.id.listview);
        assertEquals(1, eventList.getAdapter().getCount());
        screen.pause().stop().destroy();
    }
}

/*
 * Checks that a JPush notice handed to the app is stored, counted and listed. A user session is
 * created directly through AuthSession rather than through a server, and the receiver is called
 * without a broadcast. The flow then runs message centre, then notice list, then detail intent,
 * each screen built from the intent its predecessor started. The JSON extra carries the activity
 * id that the final assertion expects.
 */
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
import com.talvidex.lenwave.receivers.jpush.NotificationReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An activity notice that JPush hands to the app is stored, counted and listed from the message centre's activity row. */
@RunWith(RobolectricTestRunner.class)
public class ActivityNotificationActivityTest {

    /**
     * AuthSession is used through static calls, so the session is cleared after each test to keep
     * this login out of later tests.
     */
    @After
    public void signOut() {
        AuthSession.logout();
    }

    @Test
    public void aPushedNoticeIsCountedAndListedInTheMessageCentreAndOpensItsActivity() throws Exception {
        UserEntity user = new UserEntity();
        user.setUser_UserName("carol");
        // The expiry is one hour ahead: 3,600,000 ms added to the current time.
        AuthSession.login(user, "token", System.currentTimeMillis() + 3600_000L);
        // onReceive is called directly with a received-notification intent, so no broadcast
        // delivery is involved.
        new NotificationReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                .putExtra(JPushInterface.EXTRA_TITLE, "集合时间").putExtra(JPushInterface.EXTRA_ALERT, "周六早上八点南门集合")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"category\":\"ACTIVITY\",\"activity_id\":7,\"noti_type\":\"notify\","
                        + "\"initiator\":\"bob\",\"initiatorNick\":\"Bob\"}"));

        MyMessageActivity messages = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        ListView rows = messages.findViewById(R.id.messageList);
        // The message list fills asynchronously, hence the wait; only one row is expected.
        await(() -> rows.getAdapter().getCount() == 1);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("活动通知", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // The badge shows 1, the one stored notice.
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_badge)).getText().toString());
        row.performClick();
        Intent list = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityNotificationActivity notices = Robolectric.buildActivity(ActivityNotificationActivity.class, list).setup().get();
        ListView items = notices.findViewById(R.id.listview);
        // No wait is needed here: the notice list already has its single item once setup()
        // returns.
        assertEquals(1, items.getAdapter().getCount());
        View item = items.getAdapter().getView(0, null, items);
        assertEquals("周六早上八点南门集合", ((TextView) item.findViewById(R.id.tv_content)).getText().toString());

        item.performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the activity_id from the pushed JSON.
        assertEquals(7, detail.getIntExtra("activityId", 0));
    }
}

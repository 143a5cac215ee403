package com.talvidex.lenwave.activities;

import static com.talvidex.lenwave.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.ActivityNotificationDao;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.entities.UserEntity;
import com.talvidex.lenwave.message.MessageCenter;
import com.talvidex.lenwave.message.models.ActivityNotification;

import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J60: an activity notice, stored as the push receiver stores it, is listed from the message centre's activity row. */
@RunWith(RobolectricTestRunner.class)
public class ActivityNotificationActivityTest {

    @After
    public void signOut() {
        AuthSession.logout();
    }

    @Test
    public void messageCentreOpensTheActivityNoticesAndANoticeOpensItsActivity() throws Exception {
        UserEntity user = new UserEntity();
        user.setUser_UserName("carol");
        AuthSession.login(user, "token", System.currentTimeMillis() + 3600_000L);
        ActivityNotification notice = GsonProvider.getGson().fromJson("{\"category\":\"messages/activity\",\"userName\":\"carol\","
                + "\"activity_id\":7,\"noti_type\":\"notify\",\"initiator\":\"bob\",\"initiatorNick\":\"Bob\"}", ActivityNotification.class);
        notice.setNotiTitle("集合时间");
        notice.setNotiContent("周六早上八点南门集合");
        notice.setNotiTime(new Date());
        ActivityNotificationDao.saveNotification(notice);
        MessageCenter.getInstance().getNode("messages/activity").notifyNewMessage();

        MyMessageActivity messages = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        ListView rows = messages.findViewById(R.id.messageList);
        await(() -> rows.getAdapter().getCount() == 1);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("活动通知", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        row.performClick();
        Intent list = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityNotificationActivity notices = Robolectric.buildActivity(ActivityNotificationActivity.class, list).setup().get();
        ListView items = notices.findViewById(R.id.listview);
        assertEquals(1, items.getAdapter().getCount());
        View item = items.getAdapter().getView(0, null, items);
        assertEquals("周六早上八点南门集合", ((TextView) item.findViewById(R.id.tv_content)).getText().toString());

        item.performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(7, detail.getIntExtra("activityId", 0));
    }
}

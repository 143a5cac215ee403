/*
 * Turns one JPush activity push into a stored notification and a badge increase. onReceive reads
 * the title, alert text and extra JSON from the bundle and parses the JSON into an
 * ActivityNotification. It fills in the fields the JSON lacks and saves the notification through
 * ActivityNotificationDao. It then counts one new message on the "messages/activity" node, which
 * posts that node and its parent "messages" on the "badge" EventBus tag.
 */
package com.talvidex.lenwave.message.activity;

import android.content.Context;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.ActivityNotificationDao;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.message.MessageCenter;
import com.talvidex.lenwave.message.PushMessageReceiver;
import com.talvidex.lenwave.message.models.ActivityNotification;

import java.util.Date;

/**
 * 活动通知: the push's extra JSON (activity_id, noti_type, initiator...) is stored under
 * "messages/activity", as the other categories' receivers store theirs.
 */
public class ActivityReceiver extends PushMessageReceiver {

    @Override
    public synchronized void onReceive(Context context, Bundle extras) {
        String title = extras.getString(JPushInterface.EXTRA_TITLE);
        String data = extras.getString(JPushInterface.EXTRA_EXTRA);
        String content = extras.getString(JPushInterface.EXTRA_ALERT);

        if(title == null) {
            // Used when the bundle has no EXTRA_TITLE, so a push that carries only the
            // notification title still gets one.
            title = extras.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        }

        ActivityNotification notification = parseNotification(data);
        // Missing or unparsable extra JSON gives null, and the push is then dropped: nothing is
        // saved and no badge changes.
        if (notification != null) {
            notification.setNotiContent(content);
            notification.setNotiTitle(title);
            notification.setNotiTime(new Date());
            notification.setUserName(AuthSession.getUsername());
            notification.setCategory("messages/activity");

            // The save comes before the badge increase, so the row is already stored when the
            // badge event is posted.
            ActivityNotificationDao.saveNotification(notification);
            MessageCenter.getInstance().getNode("messages/activity").notifyNewMessage();
        }
    }

    private ActivityNotification parseNotification(String notice) {
        try {
            Gson gson = GsonProvider.getGson();
            return gson.fromJson(notice, new TypeToken<ActivityNotification>(){}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

/*
 * Turns an official-event push into a stored EventNotification for the current user under
 * "messages/official_event". The JSON extra supplies the object, and the alert text, title and
 * arrival time are copied onto it; no icon is set here. The notification is saved through
 * EventNotificationDao, and the node is notified after the save. Unlike NewsReceiver, onReceive is
 * not synchronized.
 */
package com.talvidex.lenwave.message.official;

import android.content.Context;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.db.EventNotificationDao;
import com.talvidex.lenwave.message.MessageCenter;
import com.talvidex.lenwave.message.PushMessageReceiver;
import com.talvidex.lenwave.message.models.EventNotification;

import java.util.Date;

public class OfficialEventReceiver extends PushMessageReceiver {

    @Override
    public void onReceive(Context context, Bundle extras) {
        String title = extras.getString(JPushInterface.EXTRA_TITLE);
        String data = extras.getString(JPushInterface.EXTRA_EXTRA);
        String content = extras.getString(JPushInterface.EXTRA_ALERT);

        // Falls back to the notification-title extra when the plain title extra is missing.
        if(title == null) {
            title = extras.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        }

        EventNotification eventNotification = parseNotification(data);
        if (eventNotification != null) {
            eventNotification.setNotiContent(content);
            eventNotification.setNotiTitle(title);
            eventNotification.setNotiTime(new Date());
            eventNotification.setUserName(AuthSession.getUsername());
            eventNotification.setCategory("messages/official_event");


            // The save comes before the notify so the node's listeners can already read the new
            // row.
            EventNotificationDao.saveNotification(eventNotification);
            MessageCenter.getInstance().getNode("messages/official_event").notifyNewMessage();
        }
    }

    /**
     * Returns null, after logging, for a payload that Gson cannot parse, which makes onReceive
     * ignore the push.
     */
    private EventNotification parseNotification(String notice) {
        try {
            Gson gson = GsonProvider.getGson();
            return gson.fromJson(notice, new TypeToken<EventNotification>(){}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

/*
 * Turns a news push into a stored notification. The JSON extra is parsed into a NewsNotification,
 * and the alert text, title, icon and arrival time are copied onto it. It is then saved for the
 * current user under "messages/news". Only after the save is that node told of the new message, so
 * whatever it triggers finds the row already stored. onReceive holds the receiver's lock for the
 * whole parse and save.
 */
package com.talvidex.lenwave.message.news;

import android.content.Context;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.db.NewsNotificationDao;
import com.talvidex.lenwave.message.MessageCenter;
import com.talvidex.lenwave.message.PushMessageReceiver;
import com.talvidex.lenwave.message.models.NewsNotification;

import java.util.Date;

public class NewsReceiver extends PushMessageReceiver {

    @Override
    public synchronized void onReceive(Context context, Bundle extras) {

        String title = extras.getString(JPushInterface.EXTRA_TITLE);
        String data = extras.getString(JPushInterface.EXTRA_EXTRA);
        String content = extras.getString(JPushInterface.EXTRA_ALERT);

        // Some pushes carry the title only in the notification-title extra, so that extra is used
        // when the plain title is absent.
        if(title == null) {
            title = extras.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        }

        NewsNotification notification = parseNotification(data);
        if (notification != null) {
            notification.setNotiContent(content);
            notification.setNotiTitle(title);
            // The icon comes from the payload's own field and is copied into the shared display
            // field.
            notification.setNotiIcon(notification.getIcon());
            notification.setNotiTime(new Date());

            notification.setUserName(AuthSession.getUsername());
            notification.setCategory("messages/news");

            NewsNotificationDao.saveNotification(notification);
            MessageCenter.getInstance().getNode("messages/news").notifyNewMessage();
        }
    }

    /**
     * If Gson throws on the payload, the exception is logged and null is returned, so onReceive
     * drops the push.
     */
    private NewsNotification parseNotification(String notice) {
        try {
            Gson gson = GsonProvider.getGson();
            return gson.fromJson(notice, new TypeToken<NewsNotification>(){}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

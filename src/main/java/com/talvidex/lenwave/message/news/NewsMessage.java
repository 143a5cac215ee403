/*
 * Backs the news entry in the message list. It reports the newest stored news notification and a
 * count for the current user, and on a tap marks them read before opening the news screen. Every
 * query and update is keyed by the category "messages/news" plus the logged-in username, the same
 * key NewsReceiver writes under.
 */
package com.talvidex.lenwave.message.news;

import android.content.Context;
import android.content.Intent;

import com.talvidex.lenwave.activities.NewsActivity;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.NewsNotificationDao;
import com.talvidex.lenwave.message.MessageCategory;
import com.talvidex.lenwave.message.MessageCenter;
import com.talvidex.lenwave.message.models.NotificationBase;

public class NewsMessage extends MessageCategory {

    public NewsMessage(Context context) {
        super(context);
    }

    @Override
    public void onClick() {
        // 清除通知
        clearNotifications();

        Intent intent = new Intent(getContext(), NewsActivity.class);
        // The context need not be an Activity, and starting an activity from a non-Activity
        // context requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    private void clearNotifications() {
        NewsNotificationDao.markNotificationsRead("messages/news", AuthSession.getUsername());
        // The stored rows and the in-memory node are both reset, so badges driven by either agree.
        MessageCenter.getInstance().getNode("messages/news").clearUnread();
    }

    @Override
    public NotificationBase getNotification() {
        return NewsNotificationDao.findLatestNotification("messages/news", AuthSession.getUsername());
    }

    @Override
    public int getUnreadCount() {
        return (int) NewsNotificationDao.countNotifications("messages/news", AuthSession.getUsername());
    }
}

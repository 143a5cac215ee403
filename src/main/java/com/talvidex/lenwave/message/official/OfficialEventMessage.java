/*
 * Backs the official-event entry of the message list for the logged-in user, keyed by the category
 * "messages/official_event". Its count and latest notification come straight from
 * EventNotificationDao. A tap clears the stored rows and the node's unread state, then opens the
 * events screen.
 */
package com.talvidex.lenwave.message.official;

import android.content.Context;
import android.content.Intent;

import com.talvidex.lenwave.activities.OfficialEventActivity;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.EventNotificationDao;
import com.talvidex.lenwave.message.MessageCategory;
import com.talvidex.lenwave.message.MessageCenter;
import com.talvidex.lenwave.message.models.NotificationBase;

/**
 * Desc: 官方活动
 */
public class OfficialEventMessage extends MessageCategory {

    public OfficialEventMessage(Context context) {
        super(context);
    }

    @Override
    public void onClick() {
        // Clearing runs before the launch, so the read state is already updated when the events
        // screen and the list next query the DAO.
        clearNotifications();

        Intent intent = new Intent(getContext(), OfficialEventActivity.class);
        // A new task is required because the context may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /**
     * 清除消息
     */
    private void clearNotifications() {
        EventNotificationDao.markEventsRead("messages/official_event", AuthSession.getUsername());
        MessageCenter.getInstance().getNode("messages/official_event").clearUnread();
    }

    @Override
    public NotificationBase getNotification() {
        return EventNotificationDao.getLatestEvent("messages/official_event", AuthSession.getUsername());
    }

    @Override
    public int getUnreadCount() {
        // The DAO count is a long, narrowed here to int.
        return (int) EventNotificationDao.countEvents("messages/official_event", AuthSession.getUsername());
    }
}

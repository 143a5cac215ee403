/*
 * Backs the talk-dynamic entry of the message list. The latest notification and the count come
 * from TalkNotificationDao under "messages/dynamic" for the logged-in user, and a tap opens the
 * reply screen. Unlike the other categories, the tap marks nothing read and clears no node.
 */
package com.talvidex.lenwave.message.talk;

import android.content.Context;
import android.content.Intent;

import com.talvidex.lenwave.activities.TalkDynamicReplyActivity;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.TalkNotificationDao;
import com.talvidex.lenwave.message.MessageCategory;
import com.talvidex.lenwave.message.models.NotificationBase;

public class TalkDynamicMessage extends MessageCategory {

    public TalkDynamicMessage(Context context) {
        super(context);
    }

    @Override
    public void onClick() {
        Intent intent = new Intent(getContext(), TalkDynamicReplyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    @Override
    public NotificationBase getNotification() {
        return TalkNotificationDao.findLatestTalkNotification("messages/dynamic", AuthSession.getUsername());
    }

    @Override
    public int getUnreadCount() {
        // Only the "messages/dynamic" category is counted here.
        return (int) TalkNotificationDao.countTalkNotifications("messages/dynamic", AuthSession.getUsername());
    }
}

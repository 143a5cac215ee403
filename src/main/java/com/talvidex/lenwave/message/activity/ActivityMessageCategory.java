/*
 * Backs the activity-notification row of the message list. A tap opens
 * ActivityNotificationActivity, and the row's latest notification and unread count come from
 * ActivityNotificationDao rows under "messages/activity" for the logged-in user, the same category
 * and user that ActivityReceiver writes.
 */
package com.talvidex.lenwave.message.activity;

import android.content.Context;
import android.content.Intent;

import com.talvidex.lenwave.activities.ActivityNotificationActivity;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.ActivityNotificationDao;
import com.talvidex.lenwave.message.MessageCategory;
import com.talvidex.lenwave.message.models.NotificationBase;

/**
 * Desc: 活动通知
 */
public class ActivityMessageCategory extends MessageCategory {

    public ActivityMessageCategory(Context context) {
        super(context);
    }

    @Override
    public void onClick() {
        Intent intent = new Intent(getContext(), ActivityNotificationActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a Context that is not
        // an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    @Override
    public NotificationBase getNotification() {
        return ActivityNotificationDao.queryLatest("messages/activity", AuthSession.getUsername());
    }

    @Override
    public int getUnreadCount() {
        return (int) ActivityNotificationDao.countByCategory("messages/activity", AuthSession.getUsername());
    }
}

package com.talvidex.lenwave.message;

import android.content.Context;

import com.talvidex.lenwave.message.models.NotificationBase;

/**
 * One kind of message in the message list: what its row shows (latest notification, unread count)
 * and what a tap on the row opens.
 */
public abstract class MessageCategory {

    private Context context;

    public MessageCategory(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract void onClick();

    public abstract NotificationBase getNotification();

    public abstract int getUnreadCount();
}

/*
 * Stores a talk-dynamic push for the current user and routes it by the post's owner. The JSON
 * extra is parsed into a TalkNotification and given the alert text, title and arrival time.
 * Notices about the user's own posts go to "messages/dynamic/my_dynamic" and all others to
 * "messages/dynamic". Each is saved first, and then the matching node is notified.
 */
package com.talvidex.lenwave.message.talk;

import android.content.Context;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.db.TalkNotificationDao;
import com.talvidex.lenwave.message.MessageCenter;
import com.talvidex.lenwave.message.PushMessageReceiver;
import com.talvidex.lenwave.message.models.TalkNotification;

import java.util.Date;

public class TalkDynamicReceiver extends PushMessageReceiver {


    @Override
    public synchronized void onReceive(Context context, Bundle extras) {

        // Only the plain title extra is read, so the title stays null when a push carries just the
        // notification title.
        String title = extras.getString(JPushInterface.EXTRA_TITLE);
        String data = extras.getString(JPushInterface.EXTRA_EXTRA);
        String content = extras.getString(JPushInterface.EXTRA_ALERT);

        TalkNotification notification = parseNotification(data);
        if (notification != null) {
            notification.setNotiContent(content);
            notification.setNotiTitle(title);
            notification.setNotiTime(new Date());
            notification.setUserName(AuthSession.getUsername());
            // An owner equal to the logged-in username selects the "my_dynamic" subcategory for
            // both the stored row and the notified node. Any other owner stores and notifies under
            // "messages/dynamic".
            if(notification.getOwner().equals(AuthSession.getUsername())) {
                notification.setCategory("messages/dynamic/my_dynamic");
                TalkNotificationDao.saveTalkNotification(notification);
                MessageCenter.getInstance().getNode("messages/dynamic/my_dynamic").notifyNewMessage();

            } else {
                notification.setCategory("messages/dynamic");
                TalkNotificationDao.saveTalkNotification(notification);
                MessageCenter.getInstance().getNode("messages/dynamic").notifyNewMessage();
            }

        }
    }


    /**
     * A payload that fails to parse is logged and yields null, and onReceive then skips the push.
     */
    private TalkNotification parseNotification(String notice) {
        try {
            Gson gson = GsonProvider.getGson();
            return gson.fromJson(notice, new TypeToken<TalkNotification>(){}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}

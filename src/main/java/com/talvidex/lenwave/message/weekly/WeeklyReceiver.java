/*
 * Stores a weekly-report push. Apart from the arrival time, username and category, everything
 * comes from the JSON in the extra field, because no title or alert extra is read. The parsed
 * WeeklyNotification is saved through MessageDao under "profile/weekly", and that node is then
 * notified. A payload that fails to parse is logged and ignored.
 */
package com.talvidex.lenwave.message.weekly;

import android.content.Context;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.db.MessageDao;
import com.talvidex.lenwave.message.MessageCenter;
import com.talvidex.lenwave.message.PushMessageReceiver;
import com.talvidex.lenwave.message.models.WeeklyNotification;

import java.util.Date;

public class WeeklyReceiver extends PushMessageReceiver {

    @Override
    public void onReceive(Context context, Bundle extras) {
        String data = extras.getString(JPushInterface.EXTRA_EXTRA);

        WeeklyNotification notification = parseNotification(data);
        if (notification != null) {
            notification.setNotiTime(new Date());

            notification.setUserName(AuthSession.getUsername());
            notification.setCategory("profile/weekly");

            // Saving before notifying means the node's listeners can already read the new row.
            MessageDao.saveNotification(notification);
            MessageCenter.getInstance().getNode("profile/weekly").notifyNewMessage();
        }
    }

    private WeeklyNotification parseNotification(String notice) {
        try {
            Gson gson = GsonProvider.getGson();
            return gson.fromJson(notice, new TypeToken<WeeklyNotification>(){}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

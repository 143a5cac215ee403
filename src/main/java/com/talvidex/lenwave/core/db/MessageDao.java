/*
 * Stores weekly notifications per user and category in the message database and tracks a read
 * flag, where 0 means unread and 1 means read. Saving, lookup, deletion and marking as read match
 * categories by prefix with LIKE, while the unread count matches the category exactly. Every
 * method catches its own exceptions, prints the stack trace, and then returns false, null or 0, or
 * does nothing.
 */
package com.talvidex.lenwave.core.db;

import com.talvidex.lenwave.SportApplication;
import com.talvidex.lenwave.core.db.access.DbFactory;
import com.talvidex.lenwave.message.models.WeeklyNotification;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ColumnsValue;

import java.util.List;

/**
 * Weekly notification storage and read-status access.
 */
public class MessageDao extends BaseDao {

    /**
     * Builds the LiteOrm handle through DbFactory on every call, using the application instance as
     * context.
     */
    private static LiteOrm getMessageDb() {
        return DbFactory.createMessageDb(SportApplication.getInstance());
    }

    /**
     * Save a weekly notification, replacing any existing notifications whose
     * category starts with the same value for the same user.
     */
    public static boolean saveNotification(WeeklyNotification notification) {
        try {
            // The lookup only decides whether a delete is needed. deleteNotifications removes
            // every prefix match, not just the latest one, so a new notification with category run
            // also clears that user's rows in a category such as runweek.
            WeeklyNotification existing = findLatestNotification(
                notification.category, notification.getUserName());
            if (existing != null) {
                deleteNotifications(notification.category, notification.getUserName());
            }
            // The generated row id is narrowed to int and stored as the notification's number.
            long genId = getMessageDb().insert(notification);
            notification.setNum((int) genId);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static WeeklyNotification findLatestNotification(String category, String userName) {
        QueryBuilder query = QueryBuilder.create(WeeklyNotification.class)
                .where("[category] like ? and [userName]=?", new Object[]{category + "%", userName})
                .appendOrderDescBy("notiTime")
                .limit("1");
        try {
            List<WeeklyNotification> results = getMessageDb().query(query);
            // An empty result makes get(0) throw, and the catch turns that into a null return.
            return results.get(0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void deleteNotifications(String category, String userName) {
        WhereBuilder where = WhereBuilder.create(WeeklyNotification.class)
                .where("[category] like ? and [userName]=?",
                        new Object[]{category + "%", userName});
        try {
            getMessageDb().delete(where);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts rows whose flag is 0 for the exact category, so unlike the other methods a prefix
     * does not match here.
     */
    public static long countUnread(String category, String userName) {
        QueryBuilder query = QueryBuilder.create(WeeklyNotification.class)
                .where("[category]=? and [userName]=? and [flag]=?",
                        new Object[]{category, userName, 0});
        try {
            return getMessageDb().queryCount(query);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static void markAsRead(String category, String userName) {
        try {
            WhereBuilder where = WhereBuilder.create(WeeklyNotification.class)
                    .where("[category] like ? and [userName]=?",
                            new Object[]{category + "%", userName});
            ColumnsValue columns = new ColumnsValue(new String[]{"[flag]"}, new Object[]{1});
            // Sets flag to 1 on every prefix-matching row for the user, which drops them from
            // countUnread when their category is exact.
            getMessageDb().update(where, columns, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

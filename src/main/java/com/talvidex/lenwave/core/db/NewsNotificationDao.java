/*
 * Stores and queries news notifications in the message database through LiteOrm, fetching the
 * database from DbFactory on every call. Lookups filter by user name and a category prefix, except
 * countUnreadNotifications, which needs the exact category. Every operation catches exceptions,
 * prints them and falls back to false, null, zero or nothing.
 */
package com.talvidex.lenwave.core.db;

import com.talvidex.lenwave.SportApplication;
import com.talvidex.lenwave.core.db.access.DbFactory;
import com.talvidex.lenwave.message.models.NewsNotification;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ColumnsValue;

import java.util.List;

public class NewsNotificationDao extends BaseDao {

    /**
     * Every method calls this afresh rather than keeping a field.
     */
    private static LiteOrm getDatabase() {
        return DbFactory.createMessageDb(SportApplication.getInstance());
    }

    public static boolean saveNotification(NewsNotification notification) {
        try {
            // An id above zero counts as an existing row and succeeds only on a positive code.
            // Otherwise a successful insert's value, cast to int, becomes the id; a failed one
            // reports false.
            if (notification.getId() > 0) {
                long orm_code = getDatabase().update(notification);
                return (orm_code > 0);
            } else {
                long rstId = getDatabase().insert(notification);
                if (rstId < 0) {
                    return false;
                }
                notification.setId((int) rstId);
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Appending % makes category a prefix, so matching categories are all searched and the newest
     * notiTime wins.
     */
    public static NewsNotification findLatestNotification(String category, String owner) {
        QueryBuilder query = QueryBuilder.create(NewsNotification.class)
                .where("[category] like ? and [userName]=?", new Object[]{category + "%", owner})
                .appendOrderDescBy("notiTime")
                .limit("1");
        try {
            List<NewsNotification> newsNotificationList = getDatabase().query(query);
            // On an empty result get(0) throws; the catch prints it and the method returns null.
            return newsNotificationList.get(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Sets flag to 1, marking read, on every notification whose category starts with the given
     * text for that user.
     */
    public static void markNotificationsRead(String category, String owner) {
        try {
            WhereBuilder where = WhereBuilder.create(NewsNotification.class)
                    .where("[category] like ? and [userName]=?", new Object[]{category + "%", owner});
            ColumnsValue assignItems = new ColumnsValue(new String[]{"[flag]"}, new Object[]{1});
            getDatabase().update(where, assignItems, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Counts read and unread notifications alike under the category prefix; returns 0 if the query
     * throws.
     */
    public static long countNotifications(String category, String owner) {
        QueryBuilder query = QueryBuilder.create(NewsNotification.class)
                .where("[category] like ? and [userName]=?", new Object[]{category + "%", owner});
        try {
            return getDatabase().queryCount(query);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return 0;
    }

    /**
     * Flag 0 marks unread. The category is compared exactly here, so a prefix that
     * countNotifications accepts can count zero unread.
     */
    public static long countUnreadNotifications(String category, String owner) {
        QueryBuilder query = QueryBuilder.create(NewsNotification.class)
                .where("[category]=? and [userName]=? and [flag]=?", new Object[]{category, owner, 0});
        try {
            return getDatabase().queryCount(query);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return 0;
    }
}

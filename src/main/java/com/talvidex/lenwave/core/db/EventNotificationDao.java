/*
 * Keeps event notifications in the message database through LiteOrm, filtered by a category prefix
 * (the category plus a percent sign in a LIKE) and the current user name. Callers save events,
 * read the newest one or the full list newest first by notiTime, count all or only unread rows,
 * and mark rows read by writing flag 1 or a given value. Unread means flag 0, so markEventsRead
 * clears what countUnreadEvents reports for the same category and user. Each method catches its
 * own exceptions and falls back to null, zero, false or no effect.
 */
package com.talvidex.lenwave.core.db;

import com.talvidex.lenwave.SportApplication;
import com.talvidex.lenwave.core.db.access.DbFactory;
import com.talvidex.lenwave.message.models.EventNotification;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ColumnsValue;

import java.util.List;

public class EventNotificationDao extends BaseDao{

    /**
     * Fetches the message database through DbFactory on every call instead of holding it.
     */
    private static LiteOrm getDatabase(){
        return DbFactory.createMessageDb(SportApplication.getInstance());
    }

    /**
     * Keyed on num rather than id. A positive num takes the first path and succeeds only on a
     * positive result. Otherwise a successful insert's result becomes the new num, and a failed
     * insert reports false.
     */
    public static boolean saveNotification(EventNotification notification) {
        try {
            if (notification.getNum() > 0) {
                long rstId = getDatabase().update(notification);
                return rstId > 0;
            } else {
                long rstId = getDatabase().insert(notification);
                if (rstId < 0) {
                    return false;
                }
                notification.setNum((int) rstId);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static EventNotification getLatestEvent(String category, String currentUser) {

        // Ordering by notiTime descending and limiting to one row yields the latest event. An
        // empty result makes get(0) throw, and the catch returns null.
        QueryBuilder query = QueryBuilder.create(EventNotification.class)
                .where("[category] like ? and [userName]=?", new Object[]{category +
                        "%", currentUser}).appendOrderDescBy("notiTime").limit("1");

        try {
            List<EventNotification> temp = getDatabase().query(query);
            return temp.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void markEventsRead(String category, String currentUser) {

        try {
            // Marks every event matching the category prefix and user as read by writing 1 to
            // flag, whatever its prior value.
            WhereBuilder update = WhereBuilder.create(EventNotification.class)
                    .where("[category] like ? and [userName]=?", new Object[]{category + "%",
                            currentUser});
            ColumnsValue newValues = new ColumnsValue(new String[]{ "[flag]"}, new Object[]{1});
            getDatabase().update(update, newValues, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static long countEvents(String category, String currentUser) {

        // Counts all matching events, read or unread, and returns 0 on error.
        QueryBuilder query = QueryBuilder.create(EventNotification.class)
                .where("[category] like ? and [userName]=?", new Object[]{category + "%",
                        currentUser});

        try {
            return getDatabase().queryCount(query);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /** The events still unread (flag 0); 0 on error. */
    public static long countUnreadEvents(String category, String currentUser) {
        QueryBuilder query = QueryBuilder.create(EventNotification.class)
                .where("[category] like ? and [userName]=? and [flag]=?", new Object[]{category + "%", currentUser, 0});
        try {
            return getDatabase().queryCount(query);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static List<EventNotification> queryEvents(String category, String currentUser) {
        // There is no limit here, so the whole matching history is loaded into one list. Returns
        // null on error.
        QueryBuilder query = QueryBuilder.create(EventNotification.class)
                .where("[category] like ? and [userName]=?", new Object[]{category + "%",
                        currentUser}).appendOrderDescBy("notiTime");

        try {
            return getDatabase().query(query);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void markEventRead(int id, int readFlag, String category, String currentUser) {
        // The id is also checked against the category prefix and the user, so an id that belongs
        // to another user or category changes nothing. readFlag is stored as given; 1 is the value
        // markEventsRead uses for read.
        WhereBuilder update = WhereBuilder.create(EventNotification.class)
                .where("[id]=? and [category] like ? and [userName]=? ", new Object[]{id
                        , category + "%", currentUser});
        ColumnsValue newValues = new ColumnsValue(new String[]{"[flag]"}, new Object[]{readFlag});

        try {
            getDatabase().update(update, newValues, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

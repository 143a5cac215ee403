/*
 * Stores, lists, counts, updates and deletes talk notifications in the message database through
 * LiteOrm, fetching the database from DbFactory on each call. Most filters match the user name and
 * treat category as a prefix, while countUnreadTalkNotifications needs the exact category and
 * unread flag 0. markTalkNotificationsRead sets that flag to 1, and updateReplierInfo copies a
 * user's nickname and avatar onto rows that user replied to. Every operation catches exceptions,
 * prints them and falls back to null, zero, false or nothing.
 */
package com.talvidex.lenwave.core.db;

import com.talvidex.lenwave.SportApplication;
import com.talvidex.lenwave.core.db.access.DbFactory;
import com.talvidex.lenwave.entities.UserEntity;
import com.talvidex.lenwave.message.models.TalkNotification;
import com.talvidex.lenwave.utils.Validator;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ColumnsValue;

import java.util.List;

public class TalkNotificationDao extends BaseDao {
    private static LiteOrm getDatabase() { return DbFactory.createMessageDb(SportApplication.getInstance()); }

    /**
     * An empty owner drops the owner condition; either way results come newest notiTime first, and
     * a failed query returns null rather than an empty list.
     */
    public static List<TalkNotification> listNotifications(String filter, String userName, String owner) {
        QueryBuilder query = Validator.isEmpty(owner)
                ? QueryBuilder.create(TalkNotification.class)
                .where("[category] like ? and [userName]=?", new Object[]{filter + "%", userName}).appendOrderDescBy("notiTime")
                : QueryBuilder.create(TalkNotification.class)
                .where("[category] like ? and [userName]=? and [owner]=?", new Object[]{filter + "%", userName, owner}).appendOrderDescBy("notiTime");
        try {
            return getDatabase().query(query);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Counts every notification under the category prefix, read or not; returns 0 on failure.
     */
    public static long countTalkNotifications(String category, String owner) {
        QueryBuilder query =
                QueryBuilder.create(TalkNotification.class)
                        .where("[category] like ? and [userName]=?", new Object[]{category + "%", owner});
        try {
            return getDatabase().queryCount(query);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Only exact category matches with flag 0 count, unlike the prefix match used elsewhere.
     */
    public static long countUnreadTalkNotifications(String category, String owner) {
        QueryBuilder query =
                QueryBuilder.create(TalkNotification.class)
                        .where("[category]=? and [userName]=? and [flag]=?", new Object[]{category, owner, 0});
        try {
            return getDatabase().queryCount(query);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Writes flag 1 to every prefix-matching row for the user, so later unread counts skip them.
     */
    public static void markTalkNotificationsRead(String category, String owner) {
        try {
            WhereBuilder where = WhereBuilder.create(TalkNotification.class)
                    .where("[category] like ? and [userName]=?", new Object[]{category + "%", owner});
            ColumnsValue assignItems = new ColumnsValue(new String[]{"[flag]"}, new Object[]{1});
            getDatabase().update(where, assignItems, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * An id above zero succeeds only on a positive code. Otherwise a non-negative returned value,
     * cast to int, is stored as the id.
     */
    public static boolean saveTalkNotification(TalkNotification notification) {
        try {
            if (notification.getId() > 0) {
                long orm_code = getDatabase().update(notification);
                return (orm_code > 0);
            } else {
                long rowId = getDatabase().insert(notification);
                if (rowId < 0) {
                    return false;
                }
                notification.setId((int) rowId);
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Removes the row with this id; a failure is printed and otherwise ignored.
     */
    public static void deleteTalkNotification(int id) {
        WhereBuilder builder = WhereBuilder.create(TalkNotification.class).where("[id]=?", new Object[]{id});
        try {
            getDatabase().delete(builder);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the newest prefix-matching row; an empty result throws in get(0) and comes back as
     * null.
     */
    public static TalkNotification findLatestTalkNotification(String category, String owner) {
        QueryBuilder query =
                QueryBuilder.create(TalkNotification.class)
                        .where("[category] like ? and [userName]=?", new Object[]{category + "%", owner})
                        .appendOrderDescBy("notiTime")
                        .limit("1");
        try {
            List<TalkNotification> talkNotifications = getDatabase().query(query);
            return talkNotifications.get(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Rows whose replier is this user's name get the current nickname and avatar, keeping stored
     * replier details in step with the profile.
     */
    public static void updateReplierInfo(String category, UserEntity userEntity) {
        try {
            WhereBuilder where = WhereBuilder.create(TalkNotification.class)
                    .where("[category] like ? and [replier]=?", new Object[]{category + "%", userEntity.getUser_UserName()});
            ColumnsValue assignItems = new ColumnsValue(new String[]{"[replierNick]", "[replierAvatar]"}, new Object[]{userEntity.getUser_NickName(), userEntity.getUser_Head()});
            getDatabase().update(where, assignItems, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

/*
 * Stores and reads activity notifications in the message database through LiteOrm, each scoped by
 * a category and the current user name. Most reads treat the category as a prefix by appending a
 * percent sign to a LIKE pattern, while findNotification and countUnread compare it exactly. Lists
 * come back newest first by notiTime, and queryRecent and queryBefore return at most twenty rows
 * each. Every method catches its own exceptions, prints the stack trace and falls back to null,
 * zero, false or no effect, so callers see failure only through those values.
 */
package com.talvidex.lenwave.core.db;

import com.talvidex.lenwave.SportApplication;
import com.talvidex.lenwave.core.db.access.DbFactory;
import com.talvidex.lenwave.entities.UserEntity;
import com.talvidex.lenwave.message.models.ActivityNotification;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ColumnsValue;

import java.util.List;

public class ActivityNotificationDao extends BaseDao {

    /**
     * Each operation fetches the database through DbFactory with the application instance, so this
     * class keeps no handle between calls.
     */
    private static LiteOrm getDatabase() {
        return DbFactory.createMessageDb(SportApplication.getInstance());
    }

    /**
     * An id above zero takes the first path, which succeeds only when the returned value is
     * positive. Otherwise a successful insert writes the returned value back as the entity's id
     * and reports success, while a failed insert reports false. Any exception yields false.
     */
    public static boolean saveNotification(ActivityNotification notification) {
        try {
            if (notification.getId() > 0) {
                long rstId = getDatabase().update(notification);
                return rstId > 0;
            } else {
                long rstId = getDatabase().insert(notification);
                if (rstId < 0) {
                    return false;
                }
                notification.setId((int) rstId);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static List<ActivityNotification> queryRecent(String category, String currentUser) {

        // A category of "run" becomes the pattern "run%", which matches both "run" and "running";
        // the newest 20 matching rows by notiTime are returned.
        QueryBuilder query = QueryBuilder.create(ActivityNotification.class)
                   .where("[category] like ? and [userName]=?", new Object[]{category +
                           "%", currentUser}).limit("20").appendOrderDescBy("notiTime");

        try {
            return getDatabase().query(query);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static List<ActivityNotification> queryBefore(String category, String currentUser, int id) {

        // Rows qualify only when their id is below the given id, so passing the lowest id already
        // shown returns the next rows with smaller ids, up to 20 and newest first by notiTime.
        QueryBuilder query = QueryBuilder.create(ActivityNotification.class).where("[category] like ? and [userName]=? and [id]<?",
                new Object[]{category + "%", currentUser, id}).limit("20").appendOrderDescBy("notiTime");

        try {
            return getDatabase().query(query);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static long countByCategory(String category, String currentUser) {

        // Uses the same prefix filter as queryRecent but has no limit, so the total can exceed 20.
        // An error reports 0, which looks the same as an empty result.
        QueryBuilder query = QueryBuilder.create(ActivityNotification.class)
                   .where("[category] like ? and [userName]=?", new Object[]{category + "%",
                           currentUser});

        try {
            return getDatabase().queryCount(query);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static ActivityNotification findNotification(String category, String currentUser, int activityId, String notiType) {

        // Unlike the listing methods, this matches the category exactly, together with the
        // activity id and notification type.
        QueryBuilder query = QueryBuilder.create(ActivityNotification.class)
                   .where("[category]=? and [userName]=? and [activity_id]=? and [noti_type]=?",
                           new Object[]{category, currentUser, activityId, notiType});

        try {
            List<ActivityNotification> list = getDatabase().query(query);
            // An empty result makes get(0) throw, and the catch turns that into a null return.
            // With several matches, only the first is returned.
            return list.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void deleteById(int id) {

        // The builder is named update but is passed to delete, removing the rows whose id equals
        // the given value.
        WhereBuilder update = WhereBuilder.create(ActivityNotification.class).where("[id]=?", new Object[]{id});

        try {
            getDatabase().delete(update);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateFlag(int id, int flagRead) {

        WhereBuilder update = WhereBuilder.create(ActivityNotification.class).where("[id]=?", new Object[]{id});
        // Only the flag column is rewritten with flagRead. countUnread treats flag 0 as unread.
        ColumnsValue newValues = new ColumnsValue(new String[]{"[flag]"}, new Object[]{flagRead});

        try {
            getDatabase().update(update, newValues, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static long countUnread(String category, String currentUser) {

        // Matches the category exactly rather than as a prefix, and counts the rows whose flag is
        // 0.
        QueryBuilder query = QueryBuilder.create(ActivityNotification.class)
                   .where("[category]=? and [userName]=? and [flag]=?", new Object[]{category,
                           currentUser, 0});

        try {
            return getDatabase().queryCount(query);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static ActivityNotification queryLatest(String category, String currentUser) {

        // Uses the same prefix filter as queryRecent but limits the result to the single newest
        // row. An empty result makes get(0) throw, and the catch returns null.
        QueryBuilder query = QueryBuilder.create(ActivityNotification.class)
                   .where("[category] like ? and [userName]=?", new Object[]{category + "%",
                           currentUser}).appendOrderDescBy("notiTime").limit("1");

        try {
            List<ActivityNotification> list = getDatabase().query(query);
            return list.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void updateUserInfo(String category, UserEntity user) {

        try {
            // Refreshes the stored nickname and avatar on rows where this user is the initiator.
            WhereBuilder update = WhereBuilder.create(ActivityNotification.class)
                        .where("[category] like ? and [initiator]=?", new Object[]{category + "%",
                                user.getUser_UserName()});
            ColumnsValue newValues = new ColumnsValue(new String[]{"[initiatorNick]", "[initiatorAvatar]"},
                    new Object[]{user.getUser_NickName(), user.getUser_Head()});
            getDatabase().update(update, newValues, null);

            // A second pass does the same for rows where the user is the participant. Both updates
            // share one try, so if the first throws, the second never runs.
            update = WhereBuilder.create(ActivityNotification.class)
                        .where("[category] like ? and [participant]=?", new Object[]{category + "%",
                                user.getUser_UserName()});
            newValues = new ColumnsValue(new String[]{"[participantNick]", "[participantAvatar]"},
                    new Object[]{user.getUser_NickName(), user.getUser_Head()});
            getDatabase().update(update, newValues, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

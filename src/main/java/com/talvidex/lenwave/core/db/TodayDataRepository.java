/*
 * Reads and writes per-day activity totals in the bluetooth database, keyed by date text in
 * yyyy-MM-dd form, user, device type and device level. Level 0 selects rows whose level is 0,
 * while any other level selects every nonzero level. The inning methods build the same bean by
 * summing InningEntity rows per date with raw SQL over a cursor. Date comparisons rely on that
 * text format sorting in date order.
 */
package com.talvidex.lenwave.core.db;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.talvidex.lenwave.bean.TodayDataBean;
import com.talvidex.lenwave.core.db.access.BluetoothDb;
import com.talvidex.lenwave.core.db.access.DbAccessor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Data access for daily aggregated sport statistics.
 */
public class TodayDataRepository {

    /**
     * Shared accessor. Its queryFirst and queryListOrdered return null on failure, and queryFirst
     * also returns null when nothing matches.
     */
    private static final DbAccessor dao = new BluetoothDb();
    /**
     * Used only by getOrCreateToday to fill in a new row's date text.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private static String quote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Returns up to seven rows on or before today with a positive beat count, newest first,
     * because the limit is carried in the order clause. The result is null if the query fails.
     */
    public static List<TodayDataBean> listRecentToday(String userName, int deviceType) {
        // Fetch the 7 most-recent days with activity (up to today as ceiling)
        return dao.queryListOrdered(
                TodayDataBean.class,
                "[todayDate]<= '" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "' and [todayBeatTimes]>0 "
                        + "AND [deviceType]=" + deviceType + " AND [userId]=" + quote(userName),
                "[todayDate] desc limit 7"
        );
    }

    /**
     * Days with a zero or negative beat count are never written and report false. A positive count
     * inserts or updates by id.
     */
    public static boolean saveIfActive(TodayDataBean data) {
        int beatTimes = data.getTodayBeatTimes();
        if (beatTimes > 0) {
            return dao.saveOrUpdate(data);
        }
        return false;
    }

    public static TodayDataBean getOrCreateToday(String userName, int deviceType, int level) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date now = new Date();
        // Date.getYear counts from 1900 and getMonth counts from zero, so these adjustments give
        // the calendar year and a 1-based month.
        int year = now.getYear() + 1900;
        int month = now.getMonth() + 1;
        int day = now.getDate();

        // With level 0 the filter is deviceLevel = 0. With level 2 it is deviceLevel <> 0, so a
        // row stored at level 1 also matches.
        String levelCondition = level == 0
                ? " and [deviceLevel] = " + level
                : " and [deviceLevel] <> 0";

        TodayDataBean result = dao.queryFirst(
                TodayDataBean.class,
                "[todayDate]='" + sdf.format(now) + "' "
                        + "and [userId]=" + quote(userName) + " "
                        + "and [deviceType]=" + deviceType
                        + levelCondition
        );

        // When no row exists for today, a new unsaved bean is filled with today's date parts and
        // keys. Callers must save it themselves, for example through saveIfActive.
        if (result == null) {
            result = new TodayDataBean();
            result.setYear(year);
            result.setMonth(month);
            result.setUserId(userName);
            result.setDeviceType(deviceType);
            result.setDay(day);
            result.setTodayDate(dateFormat.format(new Date()));
            result.setDeviceLevel(level);
        }
        return result;
    }

    /**
     * Matches the numeric year, month and day columns rather than todayDate, and returns the first
     * match or null.
     */
    public static TodayDataBean findByDate(int year, int month, int day, String userName,
                                           int deviceType, int level) {
        String levelCondition = level == 0
                ? " and [deviceLevel] = " + level
                : " and [deviceLevel]<>0";
        return dao.queryFirst(
                TodayDataBean.class,
                "year=" + year + " and month=" + month + " and day=" + day
                        + " and userId=" + quote(userName) + " and deviceType=" + deviceType
                        + levelCondition
        );
    }

    /**
     * Returns the latest row on or before today for the user, device type and level class, or null
     * when none exists.
     */
    public static TodayDataBean findLatest(String userName, int deviceType, int level) {
        Date now = new Date();
        String levelCondition = level == 0
                ? " and [deviceLevel] = " + level
                : " and [deviceLevel]<>0";
        return dao.queryFirst(
                TodayDataBean.class,
                "[todayDate]<= '" + new SimpleDateFormat("yyyy-MM-dd").format(now) + "' and [deviceType]=" + deviceType
                        + levelCondition + " and [userId]=" + quote(userName),
                "[todayDate] desc limit 1"
        );
    }

    /**
     * Inning totals per day, summed and grouped by date, up to and including the given date.
     */
    public static List<TodayDataBean> listInningStats(Date fromDate, int gameType, String userName,
                                                      int deviceType, int level) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Sums count, calorie and duration per Inning_Date, so two innings on one day with counts
        // 30 and 50 yield one row with Count1 80. Only dates up to fromDate are included, newest
        // first.
        String sql = "SELECT sum(Inning_Count) as Count1, sum(Inning_Calorie) as Calorie1, "
                + "sum(Inning_Duration) as Duration1, Inning_Date FROM "
                + "[com_talvidex_lenwave_entities_InningEntity] WHERE "
                + "Inning_Game=" + gameType
                + " and Inning_DeviceType=" + deviceType
                + (level == 0 ? " and [Inning_DeviceLevel] = " + level : " and [Inning_DeviceLevel]<>0")
                + " and [userName]=" + quote(userName)
                + " and Inning_Date<='" + sdf.format(fromDate) + "'"
                + " group by Inning_Date order by Inning_Date desc";

        List<TodayDataBean> results = new ArrayList<>();
        // A null orderBy adds no clause, so ordering comes from the SQL itself. A null cursor
        // means the query failed, and an empty list is returned.
        Cursor cursor = dao.queryCursor(sql, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    TodayDataBean item = new TodayDataBean();
                    item.setTodayBeatTimes(cursor.getInt(cursor.getColumnIndex("Count1")));
                    item.setTodayKaluli(cursor.getDouble(cursor.getColumnIndex("Calorie1")));
                    item.setTodayDuration(cursor.getInt(cursor.getColumnIndex("Duration1")));
                    item.setTodayDate(cursor.getString(cursor.getColumnIndex("Inning_Date")));
                    results.add(item);
                }
            } catch (Exception e) {
                // A read error ends the loop, and rows already added stay in the returned list.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return results;
    }

    /**
     * Today's inning stats with date equality filter.
     */
    public static TodayDataBean findTodayInningStats(int gameType, String userName,
                                                     int deviceType, int level) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String todayStr = sdf.format(new Date());

        // Uses the same aggregation restricted to today's date, so at most one group can exist.
        String sql = "SELECT sum(Inning_Count) as Count1, sum(Inning_Calorie) as Calorie1, "
                + "sum(Inning_Duration) as Duration1, Inning_Date FROM "
                + "[com_talvidex_lenwave_entities_InningEntity] WHERE "
                + "Inning_Game=" + gameType
                + " and Inning_DeviceType=" + deviceType
                + (level == 0 ? " and [Inning_DeviceLevel] = " + level : " and [Inning_DeviceLevel]<>0")
                + " and [userName]=" + quote(userName)
                + " and Inning_Date='" + todayStr + "'"
                + " group by Inning_Date order by Inning_Date desc limit 1";

        // Stays null when there were no innings today, because grouping an empty set yields no
        // rows. It also stays null when the query or the read fails.
        TodayDataBean result = null;
        Cursor cursor = dao.queryCursor(sql, null);
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    result = new TodayDataBean();
                    result.setTodayBeatTimes(cursor.getInt(cursor.getColumnIndex("Count1")));
                    result.setTodayKaluli(cursor.getDouble(cursor.getColumnIndex("Calorie1")));
                    result.setTodayDuration(cursor.getInt(cursor.getColumnIndex("Duration1")));
                    result.setTodayDate(cursor.getString(cursor.getColumnIndex("Inning_Date")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Both the date text and the user name are escaped and quoted. The date must use yyyy-MM-dd
     * form to match stored rows.
     */
    public static TodayDataBean findByDateAndUser(String date, String userName, int deviceType, int level) {
        String levelCondition = level == 0
                ? " and [deviceLevel] = " + level
                : " and [deviceLevel]<>0";
        return dao.queryFirst(
                TodayDataBean.class,
                "todayDate= " + quote(date) + " and userId=" + quote(userName) + " and deviceType="
                        + deviceType + levelCondition
        );
    }
}

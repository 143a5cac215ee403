/*
 * Reads and writes per-day activity records: daily totals (TodayDataBean), innings, history caches
 * and real-time snapshots. Most methods read the current device from the DeviceInfoHolder
 * singleton and the username from AuthSession on each call, so results follow whichever device and
 * account are active at that moment. Each query builds a SQL where clause as text and hands it to
 * one DbAccessor shared by all instances. Most queries on daily totals and innings split rows by
 * device level: a level 0 device sees only level 0 rows, and any other device sees all non-zero
 * levels. String values pass through quote, while numbers are concatenated directly.
 */
package com.talvidex.lenwave.core.db.dao;

import android.content.Context;
import android.database.DatabaseUtils;

import com.talvidex.lenwave.bean.TodayDataBean;
import com.talvidex.lenwave.core.DateFormatter;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.TodayDataRepository;
import com.talvidex.lenwave.core.db.access.BluetoothDb;
import com.talvidex.lenwave.core.db.access.DbAccessor;
import com.talvidex.lenwave.device.DeviceInfoHolder;
import com.talvidex.lenwave.entities.G_HistoryCacheEntity;
import com.talvidex.lenwave.entities.G_RealTimeEntity;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.utils.SportUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DailyDataDao {
    /**
     * Static, so all instances share one BluetoothDb accessor created when the class loads.
     */
    private static final DbAccessor dataAccess = new BluetoothDb();
    private final DateFormatter dateProvider = new DateFormatter();

    /**
     * The context is neither kept nor used; all storage goes through the static accessor.
     */
    public DailyDataDao(Context context) {

    }

    /**
     * Turns a value into a single-quoted SQL literal with inner quotes doubled, so O'Neil becomes
     * 'O''Neil'. String.valueOf maps null to the text null, so a null user matches the string
     * 'null' rather than SQL NULL.
     */
    private static String quote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    public List<TodayDataBean> getDailyData(int year, int month, int date, String userId, int deviceType) {
        int deviceLevel = DeviceInfoHolder.getInstance().getCurrentDevice().getLevel();
        // This default serves devices above level 0, where any non-zero level matches; a level 0
        // device instead matches only level 0 rows, which keeps the two groups of records apart.
        String levelClause = " and [deviceLevel]<>0";
        if (deviceLevel == 0) {
            levelClause = " and [deviceLevel] = " + deviceLevel;
        }

        // Year, month and day are separate numeric columns; for a level 2 device of type 1 the
        // clause ends with deviceType=1 and [deviceLevel]<>0.
        String selection = "year=" + year + " and month=" + month + " and day=" + date +
                " and userId=" + quote(userId) + " and deviceType=" + deviceType + levelClause;
        List<TodayDataBean> todayDataList = dataAccess.queryList(TodayDataBean.class, selection);
        return todayDataList;
    }

    public List<InningEntity> getInningsByDate(int year, int month, int date, String userId, int deviceType) {
        int deviceLevel = DeviceInfoHolder.getInstance().getCurrentDevice().getLevel();
        String levelClause =" AND [Inning_DeviceLevel] <> 0";
        if (deviceLevel == 0) {
            levelClause = " and [Inning_DeviceLevel] = " + deviceLevel;
        }
        // Innings are matched on a date string formatted by SportUtils rather than on numeric
        // columns, and the highest Inning_Index comes first.
        String dateString = SportUtils.formatDate(year, month, date);
        List<InningEntity> inningsList = dataAccess.queryList(InningEntity.class, "Inning_Date='" + dateString +
                "' and userName=" + quote(userId) + " and Inning_DeviceType=" + deviceType + levelClause + " order by Inning_Index desc");
        return inningsList;
    }

    public TodayDataBean getTodayData() {
        TodayDataBean todayData;
        Date currentTime = new Date();
        // Today's date as yyyy-MM-dd is matched against todayDate; the year, month and day
        // computed below only fill a new bean.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = formatter.format(currentTime);

        String username = AuthSession.getUsername();
        int deviceType = DeviceInfoHolder.getInstance().getCurrentDevice().getDeviceType();
        // Date.getYear counts from 1900 and getMonth from 0, so these offsets give the calendar
        // year and a 1-based month.
        int year = currentTime.getYear() + 1900;
        int month = currentTime.getMonth() + 1;
        int day = currentTime.getDate();
        int deviceLevel = DeviceInfoHolder.getInstance().getCurrentDevice().getLevel();
        String levelClause = " and [deviceLevel] <> 0";
        if (deviceLevel == 0) {
            levelClause = " and [deviceLevel] = " + deviceLevel;
        }
        todayData = dataAccess.queryFirst(TodayDataBean.class, "[todayDate]='" + dateString +
                "' and [userId]=" + quote(username) + " and [deviceType]=" + deviceType + levelClause);
        // When no row is stored, a fresh bean for today is built and returned without being
        // written here; it reaches the database only if the caller saves it.
        if (todayData == null) {
            todayData = new TodayDataBean();
            todayData.setYear(year);
            todayData.setMonth(month);
            todayData.setUserId(username);
            todayData.setDeviceType(deviceType);
            todayData.setDay(day);
            // todayDate is filled from DateFormatter here, not from the yyyy-MM-dd formatter used
            // in the query above.
            todayData.setTodayDate(dateProvider.getCurrentDate());
            todayData.setDeviceLevel(deviceLevel);
        }
        return todayData;
    }

    public InningEntity getLatestInning() {
        String date = dateProvider.getCurrentDate();
        int deviceLevel = DeviceInfoHolder.getInstance().getCurrentDevice().getLevel();
        // This is the same level split written the other way round: level 0 matches only level 0
        // rows, and any other level matches any non-zero level.
        String levelClause = " AND [Inning_DeviceLevel]=0";
        if (deviceLevel != 0) {
            levelClause = " AND [Inning_DeviceLevel] <>0";
        }
        // Ordering by [Inning_Index] desc yields today's inning with the highest index;
        // getTodayData's null check shows queryFirst can give null, and that null is passed
        // through when no inning exists today.
        return dataAccess.queryFirst(InningEntity.class, "Inning_Date='" + date +
                        "' AND [userName]=" + quote(AuthSession.getUsername()) + " AND [Inning_DeviceType]=" + DeviceInfoHolder.getInstance().getCurrentDevice().getDeviceType() + levelClause,
                "[Inning_Index] desc");
    }

    public List<Integer> getDaysWithRounds(int year, int month) {
        List<Integer> days = new ArrayList<Integer>();
        String userId = AuthSession.getUsername();
        int deviceType = DeviceInfoHolder.getInstance().getCurrentDevice().getDeviceType();
        int deviceLevel = DeviceInfoHolder.getInstance().getCurrentDevice().getLevel();
        String levelClause = " and [deviceLevel] <> 0";
        if (deviceLevel == 0) {
            levelClause = " and [deviceLevel] =" + deviceLevel;
        }
        // Rows come back latest day first, so the returned day numbers are in descending order.
        List<TodayDataBean> beans = dataAccess.queryListOrdered(TodayDataBean.class, "year =" + year + " and month = " +
                month + " and [userId] =" + quote(userId) + " and [deviceType] =" + deviceType + levelClause, "[day] desc");
        if (beans != null && beans.size() > 0) {
            for (int i = 0; i < beans.size(); i++) {
                // A day counts only with at least one round and a positive beat count; rows for
                // day 12 (round 2, beats 40) and day 9 (round 0) give [12]. A null or empty result
                // gives an empty list.
                if (beans.get(i).getRound() > 0 && beans.get(i).getTodayBeatTimes() > 0) {
                    days.add(beans.get(i).getDay());
                }
            }
        }
        return days;
    }

    public void saveTodayData(TodayDataBean todayData) {
        TodayDataRepository.saveIfActive(todayData);
    }

    public void saveInning(InningEntity inning) {
        dataAccess.saveOrUpdate(inning);
    }

    public List<TodayDataBean> getRecentTodayData() {
        int deviceLevel = DeviceInfoHolder.getInstance().getCurrentDevice().getLevel();
        int deviceType = DeviceInfoHolder.getInstance().getCurrentDevice().getDeviceType();
        String userName = AuthSession.getUsername();
        // Unlike the other queries, the level is matched exactly here, so a level 2 device does
        // not see level 1 rows.
        List<TodayDataBean> beans = dataAccess.queryList(TodayDataBean.class
                , "[userId]=" + quote(userName) + " and [deviceType]=" + deviceType + " and [deviceLevel] =" + deviceLevel + " order by todayDate desc");
        if (beans != null && beans.size() > 0) {
            List<TodayDataBean> beanArrayList = new ArrayList<TodayDataBean>();
            // Only the newest seven rows are examined; rows without rounds are dropped rather than
            // replaced by older ones, so fewer than seven may come back.
            int count = Math.min(beans.size(), 7);
            for (int i = 0; i < count; i++) {
                if (beans.get(i).getRound() > 0) {
                    // Inserting at index 0 reverses the newest-first order, so the result runs
                    // oldest to newest: rows for days 7, 6, 5 come out as 5, 6, 7.
                    beanArrayList.add(0, beans.get(i));
                }
            }
            return beanArrayList;
        }
        // Reached when the query gives null or an empty list, which is returned unchanged.
        return beans;
    }

    public List<TodayDataBean> getTodayDataSorted(int deviceType, String sortField) {
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String username = AuthSession.getUsername();
        // The date bound is a text comparison, so it orders like dates only when todayDate is
        // stored zero-padded as yyyy-MM-dd. sortField follows order by todayDate directly, so it
        // is expected to be a direction such as asc or desc. No device level filter applies here.
        List<TodayDataBean> dataList = dataAccess.queryList(TodayDataBean.class
                , "[todayDate]<= '" + date + "' and [userId]=" + quote(username) + " and [deviceType]=" +
                        deviceType + " and round <> 0 order by todayDate " + sortField);
        return dataList;
    }

    public G_HistoryCacheEntity getHistoryCache(int year, int month, int day) {
        String address = DeviceInfoHolder.getInstance().getCurrentDevice().getAddress();
        String userName = AuthSession.getUsername();
        int deviceType = DeviceInfoHolder.getInstance().getCurrentDevice().getDeviceType();

        // Virtual devices are looked up by device type and real devices by address, so two real
        // devices of the same type keep separate records.
        if (DeviceInfoHolder.getInstance().getCurrentDevice().isVirtual()) {
            return dataAccess.queryFirst(G_HistoryCacheEntity.class, "year = " + year + " and month =" +
                    month + " and day =" + day + " and userName=" + quote(userName) + " and deviceType = " + deviceType);
        }
        String where = "year = " + year + " and month =" + month + " and day =" + day + " and userName=" + quote(userName) + " and deviceAddress = " + quote(address);
        return dataAccess.queryFirst(G_HistoryCacheEntity.class, where);
    }

    public G_RealTimeEntity getRealTime(int year, int month, int day) {
        String address = DeviceInfoHolder.getInstance().getCurrentDevice().getAddress();
        String userName = AuthSession.getUsername();
        int deviceType = DeviceInfoHolder.getInstance().getCurrentDevice().getDeviceType();

        if (DeviceInfoHolder.getInstance().getCurrentDevice().isVirtual()) {
            return dataAccess.queryFirst(G_RealTimeEntity.class, "year = " + year + " and month =" +
                    month + " and day =" + day + " and userName=" + quote(userName) + " and deviceType = " + deviceType);
        }
        // This is the same virtual or address split as getHistoryCache, applied to real-time rows.
        return dataAccess.queryFirst(G_RealTimeEntity.class, "year = " + year + " and month =" +
                month + " and day =" + day + " and userName=" + quote(userName) + " and deviceAddress = " + quote(address));
    }

    public void saveHistoryCaches(List<G_HistoryCacheEntity> caches) {
        String address = DeviceInfoHolder.getInstance().getCurrentDevice().getAddress();
        String userName = AuthSession.getUsername();
        int deviceType = DeviceInfoHolder.getInstance().getCurrentDevice().getDeviceType();

        // Each incoming cache replaces what was stored for its day under the current address, even
        // for a virtual device. If the list holds two caches for one day, the later one remains.
        for (G_HistoryCacheEntity cache : caches) {
            // Drop the stored real-time and history rows of that day before saving the new one.
            dataAccess.deleteWhere(G_RealTimeEntity.class, "year = " + cache.year + " and month =" + cache.month + " and day =" + cache.day + " and userName=" + quote(userName) + " and deviceAddress = " + quote(address));
            dataAccess.deleteWhere(G_HistoryCacheEntity.class, "year = " + cache.year + " and month =" + cache.month + " and day =" + cache.day + " and userName=" + quote(userName) + " and deviceAddress = " + quote(address));

            // The owner fields are stamped from the current session and device before saving,
            // overwriting whatever the caller set.
            cache.setUserName(userName);
            cache.setDeviceType(deviceType);
            cache.setDeviceAddress(address);
            dataAccess.saveOrUpdate(cache);
        }
    }

    public void saveRealTime(G_RealTimeEntity liveData) {
        String address = DeviceInfoHolder.getInstance().getCurrentDevice().getAddress();
        String userName = AuthSession.getUsername();
        int deviceType = DeviceInfoHolder.getInstance().getCurrentDevice().getDeviceType();

        if (liveData == null) return;
        int year = liveData.getYear();
        int month = liveData.getMonth();
        int day = liveData.getDay();
        // Looks for an already stored row for the same day, user and address.
        G_RealTimeEntity find = dataAccess.queryFirst(G_RealTimeEntity.class, "year = " + year + " and month =" + month + " and day =" + day + " and userName=" + quote(userName) + " and deviceAddress = " + quote(address));

        liveData.setUserName(userName);
        liveData.setDeviceType(deviceType);
        liveData.setDeviceAddress(address);
        if (find != null) {
            // liveData takes the stored row's id, so saveOrUpdate receives the existing key for
            // that day instead of a new one.
            liveData.setId(find.getId());
        }

        dataAccess.saveOrUpdate(liveData);
    }

    public TodayDataBean getLatestTodayData(int deviceType, String orderField) {
        String userName = AuthSession.getUsername();
        String where = "[userId] =" + quote(userName) + " and [deviceType]=" + deviceType;
        // orderField is followed by desc limit 1, so the row with the largest value in that column
        // is taken; with no rows a new empty bean is returned, never null.
        TodayDataBean todayDataBean = dataAccess
                .queryFirst(TodayDataBean.class, where, orderField + " desc limit 1");
        return todayDataBean == null ? new TodayDataBean() : todayDataBean;

    }
}

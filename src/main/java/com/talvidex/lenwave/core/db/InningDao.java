/*
 * Reads and writes workout inning rows through one shared BluetoothDb accessor, building each SQL
 * condition as a string in which text values pass through quote. Most lookups narrow rows by
 * owner, device type and a level test that only tells level zero apart from any nonzero level,
 * then add date, game, mode, family, guid or index filters. Upload tracking runs on the
 * Inning_Uploaded flag: findNotUploaded fetches rows flagged 0, setUploaded writes 1 or 0 per
 * guid, and hasNotUploaded moves rows flagged 9 back to 0. getRopeSummary and getTodayData turn
 * SQL sums into result beans.
 */
package com.talvidex.lenwave.core.db;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.talvidex.lenwave.bean.TodayDataBean;
import com.talvidex.lenwave.core.db.access.BluetoothDb;
import com.talvidex.lenwave.core.db.access.DbAccessor;
import com.talvidex.lenwave.device.DeviceDataStorage;
import com.talvidex.lenwave.device.bean.DeviceDataBean;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.entities.RopeDataEntity;
import com.talvidex.lenwave.utils.SportUtils;
import com.talvidex.lenwave.utils.Validator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.db.sqlite.DbModel;
import net.tsz.afinal.utils.ClassUtils;

public class InningDao {
    /**
     * Produces dash-separated year-month-day text, the same form compared against Inning_Date in
     * findLatestInning.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * One accessor shared by every method here; all queries, updates and deletes go through it.
     */
    private static final DbAccessor dbAccess = new BluetoothDb();

    /**
     * String.valueOf turns a null argument into the text null, so a null owner matches rows whose
     * userName is the word null. sqlEscapeString wraps the value in single quotes and doubles
     * inner quotes, so it's becomes 'it''s'.
     */
    private static String quote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Returns rows still flagged 0 for the owner that have a non-empty guid and at least one
     * positive calorie, count or duration value, so empty sessions are never offered for upload.
     */
    public static List<InningEntity> findNotUploaded(String owner) {
        // The trailing limit 50 sits inside the condition text, capping each batch at 50 rows.
        String sds = "[Inning_Guid]<>'' AND ([Inning_Calorie]>0 OR [Inning_Count]>0 OR [Inning_Duration]>0) AND [Inning_Uploaded]=0 AND [userName]=" + quote(owner) + " limit 50";
        return dbAccess.queryList(InningEntity.class, sds);
    }

    public static boolean hasNotUploaded() {
        // Reset rows flagged 9 back to not uploaded.
        return dbAccess.executeSql("UPDATE " + ClassUtils.getTableName(InningEntity.class)
                + " SET [Inning_Uploaded]=0 WHERE [Inning_Uploaded]=9");
    }

    /**
     * Device data is stored first when given; the returned result reflects only the inning's save
     * or update.
     */
    public static boolean saveInning(InningEntity inning, DeviceDataBean deviceData) {
        if (deviceData != null) {
            DeviceDataStorage.saveDeviceData(deviceData);
        }
        return dbAccess.saveOrUpdate(inning);
    }

    /**
     * Matches on guid alone, so every row sharing that guid gets the same flag, whatever its owner
     * or device.
     */
    public static boolean setUploaded(InningEntity inning, boolean uploaded) {
        String sql = "UPDATE " + ClassUtils.getTableName(InningEntity.class) + " SET [Inning_Uploaded]=" + (uploaded ? 1 : 0)
                + " WHERE [Inning_Guid]=" + quote(inning.Inning_Guid);
        return dbAccess.executeSql(sql);
    }

    /**
     * The date is today in the device's default time zone. deviceLevel only selects level zero versus
     * any nonzero level. The latest end time wins.
     */
    public static InningEntity findLatestInning(String owner, int deviceType, int deviceLevel) {
        String date = dateFormat.format(new Date());
        String levelClause = " AND [Inning_DeviceLevel]=0";
        if (deviceLevel != 0) {
            levelClause = " AND [Inning_DeviceLevel] <>0";
        }
        // The condition and the ordering are passed separately; limit 1 rides on the ordering text
        // so only the newest row is read.
        return dbAccess.queryFirst(InningEntity.class, "Inning_Date=" + quote(date) + " AND [userName]=" + quote(owner) + " AND [Inning_DeviceType]=" + deviceType + levelClause, "[Inning_EndTime] desc limit 1");
    }

    /**
     * deviceLevel 0 gives level = 0. Any other deviceLevel matches every nonzero level, not that exact
     * value. The highest Inning_Index wins.
     */
    public static InningEntity findInningByStartTime(String startTime, String owner, int deviceType, int deviceLevel) {
        // With deviceLevel 0 this clause becomes level = 0; any other value is replaced by the
        // nonzero test below.
        String levelClause = " and [Inning_DeviceLevel] = " + deviceLevel;
        if (deviceLevel != 0) {
            levelClause = " AND [Inning_DeviceLevel] <> 0";
        }
        return dbAccess.queryFirst(InningEntity.class,
                "Inning_StartTime =" + quote(startTime) + " and userName=" + quote(owner) + " and Inning_DeviceType=" + deviceType + levelClause, "Inning_Index desc  limit 1");
    }

    /**
     * Same level rule as findInningByStartTime; the date text comes from SportUtils.formatDate,
     * and the row with the highest Inning_Index that day is returned.
     */
    public static InningEntity findInningByDate(int year, int month, int day, String owner, int deviceType, int deviceLevel) {
        String levelClause = " and [Inning_DeviceLevel] = " + deviceLevel;
        if (deviceLevel != 0) {
            levelClause = " AND [Inning_DeviceLevel] <> 0";
        }
        String date = SportUtils.formatDate(year, month, day);
        return dbAccess.queryFirst(InningEntity.class,
                "Inning_Date=" + quote(date) + " and userName=" + quote(owner) + " and Inning_DeviceType=" + deviceType + levelClause, "Inning_Index desc  limit 1");
    }

    /**
     * game filters Inning_Game and mode filters Inning_Mode. deviceLevel only chooses level
     * zero versus nonzero. If several rows match, the newest start time wins.
     */
    public static InningEntity findInningByGameMode(int game, int mode, int year, int month, int day, String owner, int deviceType, int deviceLevel,  String deviceUuid, int index) {
        String levelClause = " and [Inning_DeviceLevel] = " + deviceLevel;
        if (deviceLevel != 0) {
            levelClause = " AND [Inning_DeviceLevel] <> 0";
        }
        String date = SportUtils.formatDate(year, month, day);
        // Besides game and mode, the row must match the exact Inning_Index and the device UUID, so
        // the date, owner and device pin a single inning slot.
        return dbAccess.queryFirst(InningEntity.class, " [Inning_Game]=" + game + " AND [Inning_Mode]=" + mode + " and [Inning_Index]=" + index + " AND Inning_Date=" + quote(date) + " and userName=" + quote(owner) + " and [Inning_DeviceUUID]=" + quote(deviceUuid) + " and Inning_DeviceType=" + deviceType + levelClause, "Inning_StartTime desc  limit 1");
    }

    /**
     * Like findLatestInning but for a caller-supplied date, and it ranks by Inning_Index rather
     * than end time.
     */
    public static InningEntity findLastInningByDate(String date, String owner, int deviceType, int deviceLevel) {
        String levelClause = " AND [Inning_DeviceLevel]=0";
        if (deviceLevel != 0) {
            levelClause = " AND [Inning_DeviceLevel] <>0";
        }
        return dbAccess.queryFirst(InningEntity.class, "Inning_Date=" + quote(date) + " AND [userName]=" + quote(owner) + " AND [Inning_DeviceType]=" + deviceType + levelClause, " [Inning_Index] desc  limit 1");
    }

    /**
     * mode filters Inning_Mode, and game filters Inning_Game. With no
     * GROUP BY, SQLite returns one row, and the non-summed columns come from some matching row.
     */
    public static RopeDataEntity getRopeSummary(String date, String owner, int deviceType, int deviceLevel, int mode, int game, String familyName) {
        String levelClause = " AND [Inning_DeviceLevel]=0";
        if (deviceLevel != 0) {
            levelClause = " AND [Inning_DeviceLevel] <>0";
        }
        // COUNT(*) becomes round, the number of matching innings. Three innings with counts 100,
        // 150 and 50 give count 300 and round 3.
        String sql = "select SUM(Inning_Count) as count,SUM(Inning_Calorie) as calories,SUM(Inning_Duration) as duration,Inning_Date as date,Inning_DeviceType as deviceType,Inning_Mode as mode,Inning_DeviceLevel as deviceLevel,userName as userName,COUNT(*) as round from " + ClassUtils.getTableName(InningEntity.class) + " where [Inning_Date] = " + quote(date) + " AND [userName]=" + quote(owner) + " AND [Inning_DeviceType]=" + deviceType + " AND [Inning_Mode] = " + mode + levelClause + " AND [Inning_Game]=" + game;

        String value = "";
        // A non-empty familyName must match exactly; otherwise rows count if their family equals
        // the owner or was never set.
        if (!Validator.isEmpty(familyName)) {
            value = " AND [Inning_FamilyName]=" + quote(familyName);
        } else {
            value = " AND ([Inning_FamilyName]=" + quote(owner) + " OR [Inning_FamilyName] IS NULL)";
        }
        sql += value;
        sql += " order by [Inning_Index] desc";
        DbModel model = dbAccess.queryModel(sql);
        // SUM yields NULL when no row matches. The empty case therefore falls to new
        // RopeDataEntity(mode) instead of zeros read from the model.
        if (model != null && model.get("count") != null) {
            // Only reached when at least one row matched, so the summed columns hold real totals.
            RopeDataEntity rope = new RopeDataEntity();
            rope.count = model.getInt("count");
            rope.calories = model.getDouble("calories");
            rope.duration = model.getInt("duration");
            rope.date = model.getString("date");
            rope.deviceType = model.getInt("deviceType");
            rope.mode = model.getInt("mode");
            rope.deviceLevel = model.getInt("deviceLevel");
            rope.userName = model.getString("userName");
            rope.round = model.getInt("round");
            return rope;
        } else {
            return new RopeDataEntity(mode);
        }
    }

    /**
     * Returns every matching inning, newest start time first, using the same family rule as
     * getRopeSummary.
     */
    public static List<InningEntity> listInnings(String owner, int deviceType, int deviceLevel, int mode, int game, String familyName, int modeArgs) {
        String selection = "[userName]=" + quote(owner) + " AND [Inning_DeviceType]=" + deviceType + " AND [Inning_Mode] = " + mode;
        if (deviceLevel == 0) {
            selection += " AND [Inning_DeviceLevel]=0";
        } else {
            selection += " AND [Inning_DeviceLevel] <>0";
        }
        selection += " AND [Inning_Game]=" + game;
        if (!Validator.isEmpty(familyName)) {
            selection += " AND [Inning_FamilyName]=" + quote(familyName);
        } else {
            selection += " AND ([Inning_FamilyName]=" + quote(owner) + " OR [Inning_FamilyName] IS NULL)";
        }
        // A modeArgs of 0 or below leaves Inning_ModeArgs unfiltered.
        if (modeArgs > 0) {
            selection += " AND [Inning_ModeArgs]=" + modeArgs;
        }
        return dbAccess.queryListOrdered(InningEntity.class, selection, "Inning_StartTime desc");
    }

    /**
     * Unlike getRopeSummary, the family must match exactly with no null fallback, and only nonzero
     * device levels count.
     */
    public static TodayDataBean getTodayData(String date, String owner, String familyName, int deviceType) {
        String sql = "SELECT SUM(Inning_Count) AS Count1, SUM(Inning_Duration) AS Duration1, SUM(Inning_Calorie) AS Calories1 FROM " + ClassUtils.getTableName(InningEntity.class) + " WHERE [Inning_Date]=" + quote(date) + " AND [Inning_FamilyName]=" + quote(familyName) + " AND [userName]=" + quote(owner) + " AND [Inning_DeviceLevel] <> 0 AND [Inning_DeviceType]=" + deviceType;
        DbModel model = dbAccess.queryModel(sql);
        TodayDataBean dataBean = new TodayDataBean();
        // A null Count1 means no row matched; the bean is then returned as freshly constructed.
        if (model != null && model.get("Count1") != null) {
            dataBean.setTodayBeatTimes(model.getInt("Count1"));
            dataBean.setTodayDuration(model.getInt("Duration1"));
            dataBean.setTodayKaluli(model.getDouble("Calories1"));
        }
        return dataBean;
    }


    /**
     * Returns each distinct Inning_Date for the user, game and device type, counting only nonzero
     * levels.
     */
    public static List<String> listInningDates(String userName, int game, int deviceType) {
        String sql = "select DISTINCT Inning_Date from " + ClassUtils.getTableName(InningEntity.class) + " WHERE [Inning_Game]= " + game + " AND [userName]= " + quote(userName) + " AND [Inning_DeviceLevel] <> 0 AND [Inning_DeviceType]= " + deviceType + " order by Inning_StartTime desc";
        Cursor cursor = dbAccess.queryCursor(sql, null);
        List<String> list = new ArrayList<>();
        // The finally block closes the cursor on every path, including when reading a row throws.
        try {
            if (cursor == null) {
                return list;
            } else {
                while (cursor.moveToNext()) {
                    list.add(cursor.getString(0));
                }
                return list;
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * An empty familyName adds no family filter at all, unlike listInnings, which falls back to
     * the owner or null.
     */
    public static List<InningEntity> listInningsByFamily(String date, String owner, int deviceType, int deviceLevel, int game, String familyName) {
        String selection = "[userName]=" + quote(owner) + " AND [Inning_DeviceType]=" + deviceType;
        if (deviceLevel == 0) {
            selection += " AND [Inning_DeviceLevel]=0";
        } else {
            selection += " AND [Inning_DeviceLevel] <>0";
        }
        selection += " AND [Inning_Game]=" + game;
        selection += " AND [Inning_Date]=" + quote(date);
        if (!Validator.isEmpty(familyName)) {
            selection += " AND [Inning_FamilyName]=" + quote(familyName);
        }
        return dbAccess.queryListOrdered(InningEntity.class, selection, "Inning_StartTime desc");
    }

    /**
     * Returns modeArgs when any row matches, otherwise -1. If modeArgs is itself -1, both
     * outcomes return the same value.
     */
    public static int checkInningExists(String owner, int deviceType, int deviceLevel, int mode, int game, int modeArgs) {
        String selection = "[userName]=" + quote(owner) + " AND [Inning_DeviceType]=" + deviceType + " AND [Inning_Mode] = " + mode;
        if (deviceLevel == 0) {
            selection += " AND [Inning_DeviceLevel]=0";
        } else {
            selection += " AND [Inning_DeviceLevel] <>0";
        }
        selection += " AND [Inning_Game]=" + game;
        // A modeArgs of 0 or below leaves Inning_ModeArgs unfiltered, as in listInnings; no family
        // filter applies here.
        if (modeArgs > 0) {
            selection += " AND [Inning_ModeArgs]=" + modeArgs;
        }
        List<InningEntity> innings = dbAccess.queryList(InningEntity.class, selection);
        if (innings != null && innings.size() > 0) {
            return modeArgs;
        }
        return -1;
    }

    /**
     * Deletes only rows with this guid inside the owner, device type and level group, so a guid
     * stored under another owner stays.
     */
    public static void deleteInning(String owner, int deviceType, int deviceLevel, String guid) {
        String selection = "[userName]=" + quote(owner) + " AND [Inning_DeviceType]=" + deviceType;
        if (deviceLevel == 0) {
            selection += " AND [Inning_DeviceLevel]=0";
        } else {
            selection += " AND [Inning_DeviceLevel] <>0";
        }
        selection += " AND [Inning_Guid]= " + quote(guid);

        dbAccess.deleteWhere(InningEntity.class, selection);
    }

    /**
     * Covers all levels, games and modes; the ordering is written inside the condition string,
     * newest start first.
     */
    public static List<InningEntity> listInningsByDevice(String userName, int deviceType) {
        return dbAccess.queryList(InningEntity.class, "[userName]=" + quote(userName) + " AND [Inning_DeviceType]=" + deviceType + " order by [Inning_StartTime] desc");
    }
}

/*
 * Reads and writes competitive-mode device info, per-inning device data and innings in the
 * Bluetooth database, passing raw where clauses to a DbAccessor. String values are quoted with
 * DatabaseUtils.sqlEscapeString, and integers are concatenated as they are. Lookups by device type
 * and inning listings are limited to the session user, while the address and inning-data lookups
 * are not.
 */
package com.talvidex.lenwave.core.db;

import android.database.DatabaseUtils;

import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.access.BluetoothDb;
import com.talvidex.lenwave.core.db.access.DbAccessor;
import com.talvidex.lenwave.entities.CompetitiveDeviceData;
import com.talvidex.lenwave.entities.CompetitiveDeviceInfo;
import com.talvidex.lenwave.entities.CompetitiveInning;

import java.util.List;

public class CompetitiveDao {

    private static final DbAccessor store = new BluetoothDb();

    public static List<CompetitiveDeviceInfo> getDeviceInfosByType(int deviceType) {
        // AuthSession supplies the user. After String.valueOf, a null name becomes the literal
        // text null.
        String username = AuthSession.getUsername();
        return store.queryList(CompetitiveDeviceInfo.class,
                "deviceType = " + deviceType + " and userName = " + DatabaseUtils.sqlEscapeString(String.valueOf(username)));
    }

    public static List<CompetitiveDeviceInfo> getDeviceInfosByAddress(String address) {
        return store.queryList(CompetitiveDeviceInfo.class, "address = " + DatabaseUtils.sqlEscapeString(String.valueOf(address)));
    }

    public static boolean replaceDeviceInfos(List<CompetitiveDeviceInfo> infoList, int deviceType) {
        // Removes every stored info of this device type, with no user filter, and then inserts the
        // new list. The delete result is ignored, so the return value reflects only the insert.
        store.deleteWhere(CompetitiveDeviceInfo.class,
                "deviceType = " + deviceType);
        return store.insertAll(infoList);
    }

    public static boolean saveDeviceData(List<CompetitiveDeviceData> dataList) {
        return store.insertAll(dataList);
    }

    public static List<CompetitiveDeviceData> getDeviceDataByInning(String inningUuid) {
        return store.queryList(CompetitiveDeviceData.class, "inningUuid = " + DatabaseUtils.sqlEscapeString(String.valueOf(inningUuid)));
    }

    public static boolean saveInning(CompetitiveInning inning) {
        return store.saveOrUpdate(inning);
    }

    public static List<CompetitiveInning> getInnings(int deiceType, int pageIndex, int pageSize, String competitiveUUID) {
        String username = AuthSession.getUsername();
        // The order clause is startTime, then the competitiveUUID text, then the offset and row
        // count. pageIndex is used directly as the row offset, so pageIndex 20 with pageSize 10
        // gives LIMIT 20,10, which is rows 21 to 30.
        return store.queryListOrdered(CompetitiveInning.class, "deviceType = " + deiceType + " and userName = "
                        + DatabaseUtils.sqlEscapeString(String.valueOf(username)),
                "startTime " + competitiveUUID + " LIMIT " + pageIndex + "," + pageSize);

    }

    public static boolean deleteDeviceInfo (CompetitiveDeviceInfo info) {
        // Deletes every info row that shares this address.
        return store.deleteWhere(CompetitiveDeviceInfo.class, "address = " + DatabaseUtils.sqlEscapeString(String.valueOf(info.getAddress())));
    }

}

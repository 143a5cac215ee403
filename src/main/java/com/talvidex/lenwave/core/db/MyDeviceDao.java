/*
 * Manages the user's devices in the Bluetooth database: MyDeviceEntity rows keyed by identity,
 * type and owning user, and DeviceInfo rows keyed by address. Writes go through updateColumns or
 * saveOrUpdate, using where clauses whose string values are quoted by
 * DatabaseUtils.sqlEscapeString. Reads return first matches, plain lists, or lists ordered by last
 * sync time, id or stored time.
 */
package com.talvidex.lenwave.core.db;

import android.database.DatabaseUtils;

import com.talvidex.lenwave.core.db.access.BluetoothDb;
import com.talvidex.lenwave.core.db.access.DbAccessor;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.entities.MyDeviceEntity;

import java.util.Date;
import java.util.List;

public class MyDeviceDao {

    private static final DbAccessor store = new BluetoothDb();

    public static boolean upsertDevice(MyDeviceEntity device) {
        // Only updates the columns of rows with the same Device_Identity. No row is inserted here,
        // so the result shows only whether that update succeeded.
        String where = "[Device_Identity]=" + DatabaseUtils.sqlEscapeString(String.valueOf(device.getDevice_Identity()));
        return store.updateColumns(device, where);
    }

    public static List<MyDeviceEntity> getDevicesByUser(String userName) {
        String where = "[Device_UserName]=" + DatabaseUtils.sqlEscapeString(String.valueOf(userName));
        return store.queryList(MyDeviceEntity.class, where);
    }

    public static List<MyDeviceEntity> getSortedDevicesByUser(String userName) {
        String where = "[Device_UserName]=" + DatabaseUtils.sqlEscapeString(String.valueOf(userName));
        // The most recently synced devices come first.
        String orderby = "[Device_LastSyncTime] desc";
        return store.queryListOrdered(MyDeviceEntity.class, where,orderby);
    }

    public static MyDeviceEntity getDeviceByType(String userName, int deviceType) {
        String where = "[Device_Type]=" + deviceType + " AND [Device_UserName]=" + DatabaseUtils.sqlEscapeString(String.valueOf(userName));
        return store.queryFirst(MyDeviceEntity.class, where);
    }

    public static boolean deleteDeviceByType(String userName, int deviceType){
        // DeviceInfo rows of this type are deleted for every user, and that result is ignored. The
        // returned value comes from deleting this user's MyDeviceEntity rows only.
        store.deleteWhere(DeviceInfo.class,"[deviceType]="+deviceType);
        return store.deleteWhere(MyDeviceEntity.class,
                "[Device_Type]="+deviceType+" AND [Device_UserName]= "+DatabaseUtils.sqlEscapeString(String.valueOf(userName)));
    }

    public static boolean insertDevice(MyDeviceEntity deviceEntity) {
        return store.saveOrUpdate(deviceEntity);
    }

    public static DeviceInfo getDeviceInfoByAddress(String address) {
        return store.queryFirst(DeviceInfo.class,"[address]="+DatabaseUtils.sqlEscapeString(String.valueOf(address)));
    }

    public static List<DeviceInfo> getAllDeviceInfos() {
        // An empty where clause selects every DeviceInfo row, with the oldest stored time first.
        return store.queryListOrdered(DeviceInfo.class,"","time asc");
    }

    public static boolean saveDeviceInfo(DeviceInfo info) {
        // The time is set before either write, so both the update and the fallback save record it.
        info.setTime(new Date());
        // Tries an update by address first and falls back to saveOrUpdate whenever updateColumns
        // reports false.
        if (!store.updateColumns(info,"address=" + DatabaseUtils.sqlEscapeString(String.valueOf(info.getAddress())))) {
            return store.saveOrUpdate(info);
        }
        return true;
    }
    
    public static MyDeviceEntity getLatestDevice(String name){
        // The row with the highest id is treated as the latest device. Returns null when the user
        // has none.
        List<MyDeviceEntity> entities = store.queryListOrdered(MyDeviceEntity.class, "[Device_UserName]=" + DatabaseUtils.sqlEscapeString(String.valueOf(name)), "[id] desc");
        if (entities == null || entities.size() == 0) {
            return null;
        }
        return entities.get(0);
    }
}

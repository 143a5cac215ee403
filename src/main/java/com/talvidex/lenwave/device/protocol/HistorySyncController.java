/*
 * Downloads stored activity records from a connected device, one recorded day at a time, and
 * reports progress through the session callback. onStop opens the handshake by sending the user
 * profile. Replies reach the listener adapter: device info is saved and the profile is resent, a
 * duration reply triggers a time sync, and a flag reply requests the list of recorded days. One
 * second after the flag reply, the handler walks historyStates through requestNextGroup. Each day
 * is configured on the controller and its records are collected in onGeneration until the day's
 * active count is reached. A handler message acts as a watchdog that aborts the sync after more
 * than 10 idle seconds. finishSync unregisters the listeners and reports completion.
 */
package com.talvidex.lenwave.device.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.talvidex.lenwave.core.Logger;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.access.DbFactory;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.device.DeviceController;
import com.talvidex.lenwave.device.DeviceEventListener;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.device.DeviceInfoHolder;
import com.talvidex.lenwave.device.DeviceListenerAdapter;
import com.talvidex.lenwave.device.DeviceSession;
import com.talvidex.lenwave.device.bean.GenerationActionBean;
import com.talvidex.lenwave.device.bean.GenerationHistoryState;
import com.talvidex.lenwave.device.bean.HistoryDataBean;
import com.talvidex.lenwave.entities.UserEntity;
import com.talvidex.lenwave.utils.Validator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.simple.eventbus.EventBus;

/**
 * 下载历史运动数据控制器
 */
public class HistorySyncController extends DeviceSession {

    /**
     * Opened in the constructor and opened again by saveDeviceInfo on every device-info reply.
     */
    private FinalDb database;
    /**
     * Days reported through onRecord, in arrival order. requestNextGroup walks this list with
     * historyIndex. Both lists are wrapped with Collections.synchronizedList, so single adds and
     * clears are synchronized, but iteration is not.
     */
    private List<GenerationHistoryState> historyStates;
    private int initialGroupCount = 0;
    /**
     * Size of historyStates when requestNextGroup last ran. It is used as the group total in
     * progress callbacks.
     */
    private int totalGroups = 0;
    /**
     * One-based count of groups started in this walk. It also counts days skipped because their
     * active count is zero.
     */
    private int groupIndex = 0;
    /**
     * Wall-clock milliseconds of the last progress. It is refreshed on each new record and
     * whenever the watchdog is reset or armed. isTimedOut measures against it.
     */
    private long lastActivityTime;
    private int currentYear;
    private int currentMonth;
    private int currentDay;
    /**
     * The active_cnt of the day being downloaded, which is the number of distinct records expected
     * before moving on.
     */
    private int currentActiveCount;
    /**
     * Index of the next day in historyStates to request.
     */
    private int historyIndex = 0;
    /**
     * Distinct records received for the current day. Duplicates are not counted.
     */
    private int receivedCount;
    private String logTag = HistorySyncController.class.getSimpleName();
    private boolean stopped;
    /**
     * Once true, neither the watchdog handler nor the command-timeout listener will abort the
     * sync.
     */
    private boolean syncDone;
    private DeviceInfo deviceInfo;
    /**
     * Records of the current day only. It is used for duplicate checks and cleared whenever a new
     * day starts.
     */
    private List<GenerationActionBean> actionBeans;

    /**
     * Listeners are registered before anything is requested, so no early reply is missed.
     */
    public HistorySyncController(Context context, DeviceController targetDevice) {
        super(context, targetDevice);
        historyStates = Collections.synchronizedList(new ArrayList<GenerationHistoryState>());
        actionBeans = Collections.synchronizedList(new ArrayList<GenerationActionBean>());
        deviceInfo = targetDevice.getDeviceInfo();
        registerListeners();
        initCurrentDate();
        initDatabase();
    }

    public void registerListeners() {
        getController().addDataListener(listener);
        getController().addUpgradeListener(listener);
        getController().addHistoryListener(listener);
        getController().addFailureListener(commandTimeoutListener);
    }

    /**
     * Removes the same listener instances that registerListeners added. After this, later device
     * events no longer reach this controller.
     */
    public void unregisterListeners() {
        getController().removeDataListener(listener);
        getController().removeUpgradeListener(listener);
        getController().removeHistoryListener(listener);
        getController().removeFailureListener(commandTimeoutListener);
    }


    /**
     * Clearing historyStates means the next requestNextGroup call finds no days and finishes. The
     * watchdog is then armed in case no further reply arrives.
     */
    public void stopSync() {
        stopped = true;
        historyStates.clear();
        getController().requestData();
        scheduleTimeout();
    }

    @Override
    protected void onStart() {
        resetTimeout();
    }

    /**
     * The difference is in whole seconds and must be strictly above 10. An elapsed time of 10.9 s
     * gives 10 and does not time out, while 11 s does.
     */
    private boolean isTimedOut() {
        long diff = (System.currentTimeMillis() - lastActivityTime) / 1000L;
        return diff > 10;
    }


    /**
     * Marks the sync done before calling onTimeout, so a pending watchdog message cannot abort it
     * a second time.
     */
    private synchronized void abortSync() {
        resetTimeout();
        syncDone = true;
        if (getCallback() != null) {
            getCallback().onTimeout();
        }
        getController().requestData();
    }

    /**
     * Cancels any pending watchdog message and restamps lastActivityTime.
     */
    private void resetTimeout() {
        lastActivityTime = System.currentTimeMillis();
        timeoutHandler.removeMessages(0);
        lastActivityTime = System.currentTimeMillis();
    }

    /**
     * Arms the watchdog to fire in 5 s. It does nothing while isRunning() returns true.
     */
    private void scheduleTimeout() {
        if (isRunning()) {
            return;
        }
        lastActivityTime = System.currentTimeMillis();
        timeoutHandler.removeMessages(0);
        timeoutHandler.sendEmptyMessageDelayed(0, 5 * 1000);
    }

    /**
     * Notifications and indications are switched off before the profile is sent. onFlag switches
     * notifications back on later.
     */
    @Override
    public void onStop() {
        getController().enableNotify(false);
        getController().enableIndicate(false);
        if (getCallback() != null) {
            getCallback().onBegin();
        }
        sendUserProfile();
    }

    /**
     * Message 0 is the watchdog. With no activity after it is armed at 0 s, it fires at 5 s and 10
     * s, where elapsed is not above 10, and re-posts each time. At 15 s it aborts. Message 1
     * starts the day-by-day download.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (!isRunning() && !syncDone) {
                    if (isTimedOut()) {
                        abortSync();
                    } else {
                        this.sendEmptyMessageDelayed(0, 5 * 1000);
                    }
                }
            } else if (msg.what == 1) {
                // Both cursors are reset, so the walk begins at the first recorded day.
                groupIndex = 0;
                historyIndex = 0;
                requestNextGroup();
            }
        }
    };

    private DeviceListenerAdapter listener = new DeviceListenerAdapter() {

        // Days with year 0 are dropped. Every other reported day is appended.
        @Override
        public void onRecord(DeviceEventListener state) {
            if (state instanceof GenerationHistoryState) {
                GenerationHistoryState temp = (GenerationHistoryState) state;
                if (temp.year > 0) {
                    historyStates.add(temp);
                }
            }
        }

        @Override
        public void onGeneration(GenerationActionBean action) {
            // A record matching one already received for this day, by date and by start and end
            // times, is ignored without refreshing activity or counting.
            if (isDuplicate(action)) {
                return;
            }
            actionBeans.add(action);
            lastActivityTime = System.currentTimeMillis();
            receivedCount++;
            // Finishes instead of reporting once more groups have been started than the list held.
            if (totalGroups < groupIndex) {
                finishSync();
                return;
            }
            // Progress is reported only up to the expected count for the day.
            if (getCallback() != null && receivedCount <= currentActiveCount) {
                getCallback().onGeneration(totalGroups, groupIndex, currentActiveCount, receivedCount, action);
            }
            // With an active count of 3, the third distinct record requests the next day.
            if (receivedCount >= currentActiveCount) {
                requestNextGroup();
            }
        }

        @Override
        public void onHistory(HistoryDataBean history) {
            if (getCallback() != null) {
                getCallback().onHistoryData(totalGroups, groupIndex, history);
            }
        }

        @Override
        public void onDeviceInfo(int battery, int hardVersion, int deviceType,
                                         int level, String uniqueId, int firmwareVersion, int softVersion, int softSubVersion) {
            super.onDeviceInfo(battery, hardVersion, deviceType, level, uniqueId, firmwareVersion,
                    softVersion, softSubVersion);
            // Copies the reported values into the holder's current device, storing the device type
            // after mapDeviceType. It then persists the device and posts it on the event bus under
            // "device_switch".
            DeviceInfo info = DeviceInfoHolder.getInstance().getCurrentDevice();
            info.setLevel(level);
            info.setDeviceType(mapDeviceType(deviceType));
            info.setFirmwareVersion(firmwareVersion);
            info.setSoftVersion(softVersion);
            info.setSoftSubVersion(softSubVersion);
            saveDeviceInfo();
            EventBus.getDefault().post(DeviceInfoHolder.getInstance().getCurrentDevice(), "device_switch");
            UserEntity entity = AuthSession.getUser();
            if (entity != null) {
                try {
                    // Sex 1 is sent as 0 and anything else as 1. Age is whole years since the
                    // parsed birth date, and height and weight are truncated to int. Any exception
                    // is printed and the profile is skipped.
                    getController().setSchedule(entity.getUser_Sex() == 1 ? 0 : 1,
                            DateUtils.yearsSince(Validator.parseDate(entity.User_Birth)),
                            (int) entity.getUser_Height(), (int) entity.getUser_Weight(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onDuration(int error) {
            getController().syncTime();
        }

        @Override
        public void onFailure(int command) {
            // A failure reply from the device ends the walk through stopSync.
            stopSync();
        }

        @Override
        public void onFlag(int type) {
            getController().enableNotify(true);
            // 时间已设置：请求有记录的日期列表，1秒后逐日下载
            getController().requestData();
            // If no day has been collected by the time message 1 fires, requestNextGroup finds the
            // list empty and finishes at once.
            timeoutHandler.sendEmptyMessageDelayed(1, 1000);
        }
    };

    private DeviceController.FailureListener commandTimeoutListener = new DeviceController.FailureListener() {

        @Override
        public void onExhausted() {
            // 超时则中止同步
            if (!isRunning() && !syncDone && isTimedOut()) {
                Logger.d(logTag, "Command Time Out.");
                abortSync();
            }
        }
    };

    /**
     * Given days with active counts [0, 4]: the first call skips day 0 with groupIndex 1, then
     * starts day 1 with groupIndex 2, expects 4 records and leaves historyIndex at 2. After the
     * fourth record, the next call finds the index at the end and finishes.
     */
    private void requestNextGroup() {
        if (historyStates.size() > 0 && historyIndex < historyStates.size()) {
            scheduleTimeout();
            // Recomputed on each call because onRecord may still be adding days.
            totalGroups = historyStates.size();
            currentActiveCount = historyStates.get(historyIndex).active_cnt;
            groupIndex++;
            receivedCount = 0;
            if (currentActiveCount == 0) {
                // 为保证游标正常移动，需要进行单独处理
                historyIndex++;
                // Recursion goes one level deeper for each consecutive empty day.
                requestNextGroup();
                return;
            }
            actionBeans.clear();
            if (getCallback() != null) {
                getCallback().onInning(totalGroups, groupIndex, currentActiveCount);
            }
            // The year is passed as the device reported it, with no offset added.
            getController().configure(
                    historyStates.get(historyIndex).year,
                    historyStates.get(historyIndex).month, historyStates.get(historyIndex).day, 0);
            historyIndex++;
        } else {
            // 没有更多分组时结束同步
            finishSync();
        }
    }

    private void finishSync() {
        // Listeners are removed first so late replies cannot start another group. resetTimeout
        // then cancels the pending watchdog.
        unregisterListeners();
        syncDone = true;
        resetTimeout();
        if (getCallback() != null) {
            getCallback().onCompleted();
        }
    }

    /**
     * 将设备信息更新到本地数据库
     */
    private void saveDeviceInfo() {
        DeviceInfo currentInfo = DeviceInfoHolder.getInstance().getCurrentDevice();
        // Virtual devices are never stored.
        if (currentInfo.isVirtual()) {
            return;
        }
        try {
            currentInfo.setTime(new Date());
            database = DbFactory.createBluetoothDb(this);
            // Single quotes are doubled so the address stays inside the SQL string literal of the
            // where clause. The first matching row is updated, or a new row is saved when none
            // matches. Any exception is silently dropped.
            String address = String.valueOf(currentInfo.getAddress()).replace("'", "''");
            List<DeviceInfo> objects = database.findAllByWhere(DeviceInfo.class,
                    "[address]='" + address + "'");
            if (objects != null && objects.size() > 0) {
                DeviceInfo temp = objects.get(0);
                temp.setName(currentInfo.getName());
                temp.setState(currentInfo.getState());
                temp.setDeviceType(currentInfo.getDeviceType());
                temp.setFirmwareVersion(currentInfo.getFirmwareVersion());
                temp.setSoftSubVersion(currentInfo.getSoftSubVersion());
                temp.setSoftVersion(currentInfo.getSoftVersion());
                temp.setTime(currentInfo.getTime());
                temp.setLevel(currentInfo.getLevel());
                database.update(temp);
            } else {
                database.saveBindId(currentInfo);
            }
        } catch (Exception e) {
        }
    }

    // 设置 当前年月日
    private void initCurrentDate() {
        Calendar c = Calendar.getInstance();
        currentYear = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to get 1 to 12.
        currentMonth = c.get(Calendar.MONTH) + 1;
        currentDay = c.get(Calendar.DAY_OF_MONTH);
    }

    // 获取本地数据库
    private void initDatabase() {
        database = DbFactory.createBluetoothDb(getBaseContext());
    }

    private boolean isDuplicate(GenerationActionBean action) {
        // A linear scan over the current day's records. Count, calories and duration are not
        // compared, only the date and the start and end times.
        for (GenerationActionBean bean : actionBeans) {
            if (bean.year == action.year && bean.month == action.month
                    && bean.day == action.day && bean.startHour == action.startHour
                    && bean.startMin == action.startMin && bean.startSec == action.startSec
                    && (bean.endHour == action.endHour) && bean.endMin == action.endMin
                    && bean.endSec == action.endSec) {
                return true;
            }
        }
        return false;
    }

    private void sendUserProfile() {
        UserEntity entity = AuthSession.getUser();
        try {
            if (entity != null) {
                // Uses the same profile mapping as the device-info handler.
                getController().setSchedule(entity.getUser_Sex() == 1 ? 0 : 1,
                        DateUtils.yearsSince(Validator.parseDate(entity.User_Birth)),
                        (int) entity.getUser_Height(), (int) entity.getUser_Weight(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Raw code 7 maps to 2, 2 to 3 and 3 to 4, and any other code maps to 1. ResponseParser's
     * duration rule tests the stored type 2, which comes from raw code 7.
     */
    private int mapDeviceType(int type) {
        switch (type) {
            case 7:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;
            default:
                return 1;
        }
    }
}

/*
 * Shared state and helpers for month-by-month history loaders. The current device, the signed-in
 * user and a daily-data DAO are all captured once at construction, along with the progress
 * callback that subclasses report through. Subclasses call getCallback without a null check, so
 * setCallback must come before syncMonth.
 */
package com.talvidex.lenwave.device.history;

import android.content.Context;

import com.talvidex.lenwave.bean.TodayDataBean;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.dao.DailyDataDao;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.device.DeviceInfoHolder;
import com.talvidex.lenwave.entities.UserEntity;

import java.util.List;

public abstract class HistorySyncBase {
    protected DeviceInfo deviceInfo;
    protected UserEntity user;
    protected DailyDataDao database;

    private HistoryCallback callback;

    public HistorySyncBase(Context context){
        deviceInfo = DeviceInfoHolder.getInstance().getCurrentDevice();
        user = AuthSession.getUser();
        database = new DailyDataDao(context);
    }

    public void setCallback(HistoryCallback callback) {
        this.callback = callback;
    }

    public HistoryCallback getCallback() {
        return callback;
    }

    /**
     * lastDate is the final day of the month to process; subclasses name it dayInMonth.
     */
    public abstract void syncMonth(int year, int month, int lastDate);

    public interface HistoryCallback {
        void showMessage(int resId);
        void onProgress(int num, int dayInMonth);
        void onMonthLoaded(int year, int month);
        void onMonthCompleted(int year, int month);
    }

    /**
     * Returns the first stored row for the day, user and device type, or a new bean when none
     * exists. Callers tell the two apart by whether the id is above zero.
     */
    public TodayDataBean loadTodayData(int year, int month, int day){
        TodayDataBean daily = new TodayDataBean();
        List<TodayDataBean> list = database.getDailyData(year, month, day, user.User_UserName, deviceInfo.getDeviceType());
        if(list != null && list.size() > 0){
            daily = list.get(0);
        }
        return daily;
    }
}

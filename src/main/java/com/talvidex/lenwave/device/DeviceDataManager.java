/*
 * Prepares today's activity summary for the current device. At construction it reads today's
 * record and the latest inning through DailyDataDao, then fills today's goals from the target
 * stored for the current device type. It also registers an action listener on the
 * DeviceController, and flushData only forwards a version query to that controller.
 */
package com.talvidex.lenwave.device;

import android.content.Context;
import android.content.ContextWrapper;

import com.talvidex.lenwave.bean.TodayDataBean;
import com.talvidex.lenwave.core.DateFormatter;
import com.talvidex.lenwave.core.db.dao.DailyDataDao;
import com.talvidex.lenwave.core.db.access.DbFactory;
import com.talvidex.lenwave.device.bean.ActionBean;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.entities.TargetEntity;
import com.talvidex.lenwave.presenter.DevicePresenter;

import java.text.SimpleDateFormat;

import net.tsz.afinal.FinalDb;

/**
 * 数据管理器
 */
public class DeviceDataManager extends ContextWrapper {
    private TodayDataBean today;
    private InningEntity inning;
    private FinalDb db;
    private DailyDataDao dataHelper;
    private DateFormatter tracker;
    private SimpleDateFormat dateFormat;
    private DeviceController deviceCallback;

    public DeviceDataManager(Context context) {
        super(context);
        // The context passed in must implement DeviceController, or this cast throws
        // ClassCastException.
        this.deviceCallback = (DeviceController) context;
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.tracker = new DateFormatter();
        this.db = DbFactory.createBluetoothDb(this);
        this.dataHelper = new DailyDataDao(this);
        // The listener's methods have empty bodies, so incoming actions change nothing here.
        deviceCallback.addActionListener(new DeviceActionListener());
        // loadData must run before applyTargets, because applyTargets writes goal values into the
        // loaded today object.
        loadData();
        applyTargets();
    }

    private void loadData() {
        this.today = dataHelper.getTodayData();
        this.inning = dataHelper.getLatestInning();
    }

    private void applyTargets() {
        // When no device has been selected, DeviceInfoHolder returns its default device, so the
        // target lookup uses that device's type.
        DeviceInfo info = DeviceInfoHolder.getInstance().getCurrentDevice();

        TargetEntity targetEntity = new DevicePresenter(this).getTarget(info.getDeviceType());
        // When no target exists for the type, today keeps the goals it was loaded with.
        if (targetEntity != null) {
            this.today.setGoalBeatTimes(targetEntity.getDevice_CountTarget());
            this.today.setGoalDuration(targetEntity.getDevice_TimeTarget());
            this.today.setGoalKaluli(targetEntity.getDevice_CalorieTarget());
            this.today.setDeviceType(info.getDeviceType());
        }
    }

    /**
     * 冲洗数据
     */
    public void flushData() {
        // Only asks the controller to query the version; nothing is written here.
        deviceCallback.sendQueryVersion();
    }

    class DeviceActionListener implements DeviceController.ActionListener {

        @Override
        public synchronized void onAction(ActionBean data) {
        }


        @Override
        public void onActionDone() {
        }
    }
}

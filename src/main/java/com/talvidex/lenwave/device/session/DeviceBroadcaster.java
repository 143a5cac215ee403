package com.talvidex.lenwave.device.session;

import android.content.Intent;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.SportApplication;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.InningDao;
import com.talvidex.lenwave.core.db.MyDeviceDao;
import com.talvidex.lenwave.core.db.TodayDataRepository;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.device.SyncStats;
import com.talvidex.lenwave.device.bean.ActionBean;
import com.talvidex.lenwave.device.bean.GenerationActionBean;
import com.talvidex.lenwave.device.bean.HistoryDataBean;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.entities.MyDeviceEntity;
import com.talvidex.lenwave.entities.TodayActivityInfoEntity;
import com.talvidex.lenwave.utils.FormulaCalculator;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.FrozenToast;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class DeviceBroadcaster extends DeviceSession {

	public int savedInningIndex;
	protected int syncProgress;
	protected int totalCount;

	public DeviceBroadcaster(DeviceInfo param) {
		super(param);
		FormulaCalculator.loadFormulas(param.getDeviceType());
	}

	@Override
	protected void onSessionEnded() {// 局数据
		controller = null;
		if(currentInning != null && currentInning.getInning_Count() > 0) {
			currentInning.Inning_Uploaded = 0;
			InningDao.saveInning(currentInning, getDeviceData());
			saveInning(currentInning);
		}
		TodayDataRepository.saveIfActive(getTodayData());
		Intent i = new Intent("bluetooth_state_changed");
		i.putExtra("state", 3);
		sendBroadcast(i);

	}

	@Override
	protected void onReconnectGaveUp() {
		Intent i = new Intent("bluetooth_state_changed");
		i.putExtra("state", -1);
		sendBroadcast(i);
	}

	@Override
	protected void onReadyState() {
		Intent i3 = new Intent("bluetooth_state_changed");
		i3.putExtra("state", 9);
		sendBroadcast(i3);
	}

	@Override
	protected void onConnectingState() {
		Intent i3 = new Intent("bluetooth_state_changed");
		i3.putExtra("state", 8);
		sendBroadcast(i3);
	}

	@Override
	protected void onProtocolReady() {
		Intent i1 = new Intent("bluetooth_state_changed");
		i1.putExtra("state", 10);
		sendBroadcast(i1);
	}

	@Override
	protected void onBatteryChanged(int level) {// 电量变化
		DeviceInfo info = getDevice();
		info.setBatteryPercent(level);
		Intent i2 = new Intent("bluetooth_battery_changed");
		i2.putExtra("value", level);
		sendBroadcast(i2);
	}

	@Override
	protected void onAction(ActionBean data) {// 实时动作数据
		currentAction = data;
		Intent i3 = new Intent("bluetooth_gsensor_data");
		i3.putExtra("data", data);
		sendBroadcast(i3);
	}

	@Override
	protected void onNameChanged(String name) {// 设备名
		Intent i5 = new Intent("bluetooth_device_name_changed");
		i5.putExtra("device_name", name);
		sendBroadcast(i5);
	}

	@Override
	protected void onSyncBegin() {// 根据历史数据开始同步中
		int inningCount = 0;
		if(currentInning != null) {
			inningCount = currentInning.Inning_Index;
		}

		savedInningIndex = inningCount == 0 ? savedInningIndex : inningCount;
		syncProgress = 0;
		totalCount = 0;
		Intent i4 = new Intent("bluetooth_history_sync");
		i4.putExtra("state", 1);
		sendBroadcast(i4);
	}

	@Override
	protected void onSyncCompleted() {// 完成

		if(currentInning == null
			|| !currentInning.getInning_Date().equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()))) {
			currentInning = null;
			savedInningIndex = 0;
		} else {
			int inningCount = 0;
			if(currentInning != null) {
				inningCount = currentInning.Inning_Index;
			}
			savedInningIndex = inningCount == 0 ? savedInningIndex : inningCount;
		}

		currentAction = null;
		loadCurrentInning();

		Intent i6 = new Intent("bluetooth_history_sync");
		i6.putExtra("state", 2);
		sendBroadcast(i6);

	}

	@Override
	protected void onSyncTimeout() {// 无历史数据

		if(currentInning == null
			|| !currentInning.getInning_Date().equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()))) {
			currentInning = null;
			savedInningIndex = 0;
		} else {
			int inningCount = 0;
			if(currentInning != null) {
				inningCount = currentInning.Inning_Index;
			}
			savedInningIndex = inningCount == 0 ? savedInningIndex : inningCount;
		}

		currentAction = null;

		loadCurrentInning();

		Intent i6 = new Intent("bluetooth_history_sync");
		i6.putExtra("state", 4);
		sendBroadcast(i6);

	}

	@Override
	protected void onHistorySynced(int remainingInningCount, int remainingActionCount, int totalActionCount,
		int c, HistoryDataBean data) {// 同步中
		Intent i5 = new Intent("bluetooth_history_sync");
		i5.putExtra("state", 3);
		i5.putExtra("total", totalActionCount);
		i5.putExtra("progress", c);
		sendBroadcast(i5);

	}

	@Override
	protected void onActionSynced(int remainingInningCount, int remainingActionCount, int totalActionCount,
		int c, ActionBean data) {// 同步中

	}

	@Override
	protected void onGenerationSynced(int remainingInningCount, int remainingActionCount, int totalActionCount,
		int c, GenerationActionBean data) {// 同步中

	}

	@Override
	protected void onTargetsLoaded() {
		Intent i = new Intent("bluetooth_internet_data");
		sendBroadcast(i);
	}

	@Override
	protected void onTodayActivity(TodayActivityInfoEntity entity) {
		Intent i = new Intent("bluetooth_internet_data");
		sendBroadcast(i);
	}

	@Override
	protected void onTaskProgress(String taskName, int taskProgress) {
		if(taskProgress > 0) {
			FrozenToast
				.makeText(
					SportApplication.getInstance(),
					String.format(SportApplication.getInstance().getString(R.string.task_completed), taskName, taskProgress))
				.show();
		}

	}

	@Override
	protected void onUpgradeNeeded() {// 固件丢失
		Intent i = new Intent("bluetooth_firmware_loss");
		i.putExtra("firmware", 0);
		sendBroadcast(i);
	}

	@Override
	protected void onFirmwareReady() {
		if(getDevice().requiredAuthorization()) {
			connector.startAuthorization();
		} else {
			connector.skipAuthorization();
		}
	}

	private void loadCurrentInning() {

		DeviceInfo info = connector.getCurrentDeviceInfo();
		MyDeviceEntity device = MyDeviceDao.getDeviceByType(AuthSession.getUsername(), getDevice().getDeviceType());
		if(device != null) {
			device.setDevice_FirmwareVersion(info.getFirmwareVersion());
			device.setDevice_SoftVersion(info.getSoftVersion());
			device.setDevice_SoftSubVersion(info.getSoftSubVersion());
			device.setDevice_LastSyncTime(new Date());
			MyDeviceDao.upsertDevice(device);
			if(!Validator.isEmpty(device.getDevice_Remark()) && !device.getDevice_Remark().equals(info.getName())) {
				setDeviceName(device.getDevice_Remark());
			}
		}

	}

	@Override
	protected void onGameState(int mode, int state) {
		Intent i3 = new Intent("bluetooth_game_state");
		i3.putExtra("mode", mode);
		i3.putExtra("state", state);
		sendBroadcast(i3);
	}

	@Override
	public SyncStats getSettings() {
		SyncStats state = new SyncStats();
		state.setTotalCount(totalCount);
		state.setSyncProgress(syncProgress);
		return state;
	}

	@Override
	protected void onAuthenticateResult(int result) {
		Intent i = new Intent("bluetooth_authenticate");
		i.putExtra("errorCode", result);
		sendBroadcast(i);
	}
	
	@Override
	protected void onMatchResult(int result) {
		Intent i = new Intent("bluetooth_match");
		i.putExtra("errorCode", result);
		sendBroadcast(i);
	}
	
	@Override
	protected void onUpgradeDone() {
		sendBroadcast(new Intent("bluetooth_Switch_mode_warring"));
	}
	
	@Override
	protected void onCritCoefficient(int coefficient) {
		Intent i=new Intent("bluetooth_speed_ball_crit");
		i.putExtra("critCoefficient", coefficient);
		sendBroadcast(i);
	}

	protected void markInningUnuploaded() {
		if(currentInning != null) {
			currentInning.setInning_Uploaded(0);
			InningDao.saveInning(currentInning, getDeviceData());
			saveInning(currentInning);
		}
	}

}

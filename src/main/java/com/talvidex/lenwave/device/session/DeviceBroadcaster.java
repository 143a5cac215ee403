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

	public DeviceBroadcaster(DeviceInfo device) {
		super(device);
		FormulaCalculator.loadFormulas(device.getDeviceType());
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
		Intent intent = new Intent("bluetooth_state_changed");
		intent.putExtra("state", 3);
		sendBroadcast(intent);

	}

	@Override
	protected void onReconnectGaveUp() {
		Intent intent = new Intent("bluetooth_state_changed");
		intent.putExtra("state", -1);
		sendBroadcast(intent);
	}

	@Override
	protected void onReadyState() {
		Intent intent = new Intent("bluetooth_state_changed");
		intent.putExtra("state", 9);
		sendBroadcast(intent);
	}

	@Override
	protected void onConnectingState() {
		Intent intent = new Intent("bluetooth_state_changed");
		intent.putExtra("state", 8);
		sendBroadcast(intent);
	}

	@Override
	protected void onControllerReady() {
		Intent intent = new Intent("bluetooth_state_changed");
		intent.putExtra("state", 10);
		sendBroadcast(intent);
	}

	@Override
	protected void onBatteryChanged(int level) {// 电量变化
		DeviceInfo info = getDevice();
		info.setBatteryPercent(level);
		Intent intent = new Intent("bluetooth_battery_changed");
		intent.putExtra("value", level);
		sendBroadcast(intent);
	}

	@Override
	protected void onAction(ActionBean data) {// 实时动作数据
		currentAction = data;
		Intent intent = new Intent("bluetooth_gsensor_data");
		intent.putExtra("data", data);
		sendBroadcast(intent);
	}

	@Override
	protected void onNameChanged(String name) {// 设备名
		Intent intent = new Intent("bluetooth_device_name_changed");
		intent.putExtra("device_name", name);
		sendBroadcast(intent);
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
		Intent intent = new Intent("bluetooth_history_sync");
		intent.putExtra("state", 1);
		sendBroadcast(intent);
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

		Intent intent = new Intent("bluetooth_history_sync");
		intent.putExtra("state", 2);
		sendBroadcast(intent);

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

		Intent intent = new Intent("bluetooth_history_sync");
		intent.putExtra("state", 4);
		sendBroadcast(intent);

	}

	@Override
	protected void onHistorySynced(int totalInning, int inningIndex, int totalAction,
		int actionIndex, HistoryDataBean data) {// 同步中
		Intent intent = new Intent("bluetooth_history_sync");
		intent.putExtra("state", 3);
		intent.putExtra("total", totalAction);
		intent.putExtra("progress", actionIndex);
		sendBroadcast(intent);

	}

	@Override
	protected void onActionSynced(int totalInning, int inningIndex, int totalAction,
		int actionIndex, ActionBean data) {// 同步中

	}

	@Override
	protected void onGenerationSynced(int totalInning, int inningIndex, int totalAction,
		int actionIndex, GenerationActionBean data) {// 同步中

	}

	@Override
	protected void onTargetsLoaded() {
		sendBroadcast(new Intent("bluetooth_internet_data"));
	}

	@Override
	protected void onTodayActivity(TodayActivityInfoEntity entity) {
		sendBroadcast(new Intent("bluetooth_internet_data"));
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
		Intent intent = new Intent("bluetooth_firmware_loss");
		intent.putExtra("firmware", 0);
		sendBroadcast(intent);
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
		Intent intent = new Intent("bluetooth_game_state");
		intent.putExtra("mode", mode);
		intent.putExtra("state", state);
		sendBroadcast(intent);
	}

	@Override
	public SyncStats getSyncStats() {
		SyncStats state = new SyncStats();
		state.setTotalCount(totalCount);
		state.setSyncProgress(syncProgress);
		return state;
	}

	@Override
	protected void onAuthenticateResult(int result) {
		Intent intent = new Intent("bluetooth_authenticate");
		intent.putExtra("errorCode", result);
		sendBroadcast(intent);
	}
	
	@Override
	protected void onMatchResult(int result) {
		Intent intent = new Intent("bluetooth_match");
		intent.putExtra("errorCode", result);
		sendBroadcast(intent);
	}
	
	@Override
	protected void onSwitchModeWarning() {
		sendBroadcast(new Intent("bluetooth_Switch_mode_warring"));
	}
	
	@Override
	protected void onCritCoefficient(int coefficient) {
		Intent intent=new Intent("bluetooth_speed_ball_crit");
		intent.putExtra("critCoefficient", coefficient);
		sendBroadcast(intent);
	}

	protected void markInningUnuploaded() {
		if(currentInning != null) {
			currentInning.setInning_Uploaded(0);
			InningDao.saveInning(currentInning, getDeviceData());
			saveInning(currentInning);
		}
	}

}

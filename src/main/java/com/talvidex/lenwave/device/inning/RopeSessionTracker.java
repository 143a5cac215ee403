package com.talvidex.lenwave.device.inning;

import com.talvidex.lenwave.core.Logger;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.InningDao;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.device.bean.GsensorRopeSkippingActionBean;
import com.talvidex.lenwave.device.bean.HistoryRopeSkippingDataBean;
import com.talvidex.lenwave.device.session.RopeSkippingDevice;
import com.talvidex.lenwave.device.sound.RopeSkippingSession;
import com.talvidex.lenwave.entities.RopeDataEntity;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RopeSessionTracker extends BaseInningSet {

	private SimpleDateFormat dateFormat3 = new SimpleDateFormat("yyyy-MM-dd");
	private DailyLevelSet dailyLevels;

	public RopeSessionTracker(RopeSkippingDevice connection, RopeSkippingSession controller) {
		super(connection, controller);
		getListener();
	}

	@Override
	protected void onStarted() {
		getListener();
	}

	@Override
	public void reset() {
		super.reset();
		getListener();
	}

	private void getListener() {

		if (dailyLevels == null) {
			dailyLevels = new DailyLevelSet(new Date());
		} else if (!dailyLevels.isToday()) {
			dailyLevels = new DailyLevelSet(new Date());
		}
	}

	@Override
	public void onAction(GsensorRopeSkippingActionBean gsensorRopeSkippingActionBean) {
		super.onAction(gsensorRopeSkippingActionBean);
		if (inning == null) {
			return;
		}
		if (!inning.isToday()) {
			return;
		}

		if (dailyLevels == null || !dailyLevels.isToday()) {
			getListener();
		} else {
			RopeDataEntity ropeDataEntity = dailyLevels.getData(inning.getLevel());
			if (ropeDataEntity != null) {
				if (inning != null && inning.isToday()) {
					Logger.log("mInningSet ropeDataEntity", "last = " + ropeDataEntity.count + " ,inscrease = "
							+ inning.getIncrement().count + " inningCount = " + inning.getCount());
					ropeDataEntity.count += inning.getIncrement().count;
					ropeDataEntity.calories += inning.getIncrement().calories;
					ropeDataEntity.duration += inning.getIncrement().duration;
				}
			}
		}
	}

	@Override
	public boolean onHistory(int remainingInningDatas, int remainingActionDatas,
			int totalActionDatas, HistoryRopeSkippingDataBean ropeSkippingDataBean) {
		if (!super.onHistory(remainingInningDatas, remainingActionDatas, totalActionDatas,
				ropeSkippingDataBean)) {
			return false;
		}

		if (dailyLevels != null && dailyLevels.isToday() && inning != null && inning.isToday()) {
			RopeDataEntity ropeDataEntity = dailyLevels.getData(inning.getLevel());
			if (ropeDataEntity != null) {
				if (inning != null) {
					ropeDataEntity.count += inning.getIncrement().count;
					ropeDataEntity.calories += inning.getIncrement().calories;
					ropeDataEntity.duration += inning.getIncrement().duration;
				}
			}
		}
		return true;
	}

	public RopeDataEntity onModeChanged(int level) {
		if (dailyLevels == null) {
			dailyLevels = new DailyLevelSet(new Date());
		} else if (!dailyLevels.isToday()) {
			dailyLevels = new DailyLevelSet(new Date());
		}
		return dailyLevels.getData(level);
	}

	public void onSyncFinished(int level) {
		if (dailyLevels == null) {
			dailyLevels = new DailyLevelSet(new Date());
		} else if (!dailyLevels.isToday()) {
			dailyLevels = new DailyLevelSet(new Date());
		}
		dailyLevels.reload(level);
	}

	class DailyLevelSet {
		Map<String, RopeDataEntity> levelData = Collections.synchronizedMap(new HashMap<String, RopeDataEntity>());
		Date recordDate;

		public DailyLevelSet(Date date) {
			DeviceInfo info= connection.getDevice();
			String today = dateFormat3.format(date);
			levelData.clear();
			levelData.put(String.valueOf(1),
					InningDao.getRopeSummary(today, AuthSession.getUsername(),
							info.getDeviceType(), info.getLevel(), 1, 1, null));
			levelData.put(String.valueOf(2),
					InningDao.getRopeSummary(today, AuthSession.getUsername(),
							info.getDeviceType(), info.getLevel(), 2, 1, null));
			levelData.put(String.valueOf(3),
					InningDao.getRopeSummary(today, AuthSession.getUsername(),
							info.getDeviceType(), info.getLevel(), 3, 1, null));
			this.recordDate = date;
		}

		public boolean isToday() {
			Date date = new Date();
			int year = date.getYear();
			int month = date.getMonth();
			int day = date.getDate();
			return year == this.recordDate.getYear() && month == this.recordDate.getMonth()
					&& day == this.recordDate.getDate();
		}

		public RopeDataEntity getData(int level) {
			return levelData.get(String.valueOf(level));
		}

		public void reload(int level) {
			DeviceInfo info= connection.getDevice();
			String today = dateFormat3.format(recordDate);
			levelData.put(String.valueOf(1),
					InningDao.getRopeSummary(today, AuthSession.getUsername(),
							info.getDeviceType(), info.getLevel(), 1, 1, null));
			levelData.put(String.valueOf(2),
					InningDao.getRopeSummary(today, AuthSession.getUsername(),
							info.getDeviceType(), info.getLevel(), 2, 1, null));
			levelData.put(String.valueOf(3),
					InningDao.getRopeSummary(today, AuthSession.getUsername(),
							info.getDeviceType(), info.getLevel(), 3, 1, null));
		}
	}

}

package com.talvidex.lenwave.device.inning;

import com.talvidex.lenwave.bean.TodayDataBean;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.FamilyDao;
import com.talvidex.lenwave.core.db.InningDao;
import com.talvidex.lenwave.core.util.SportPrefs;
import com.talvidex.lenwave.device.bean.GsensorRopeSkippingActionBean;
import com.talvidex.lenwave.device.bean.HistoryRopeSkippingDataBean;
import com.talvidex.lenwave.device.session.RopeSkippingDevice;
import com.talvidex.lenwave.device.sound.RopeSkippingSession;
import com.talvidex.lenwave.entities.FamilyMember;
import com.talvidex.lenwave.entities.RopeDataEntity;
import com.talvidex.lenwave.entities.UserEntity;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MemberRopeTracker extends BaseInningSet {

	private Map<String, DailyRecord> dailyRecords = Collections.synchronizedMap(new HashMap<String, DailyRecord>());
	private SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");

	public MemberRopeTracker(RopeSkippingDevice connection, RopeSkippingSession controller) {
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
		FamilyMember familyMember = getFamilyMember();

		if (familyMember != null) {
			DailyRecord daily = dailyRecords.get(familyMember.getName());
			if (daily == null) {
				createRecord(new Date(), familyMember);
			} else if (!daily.isToday()) {
				createRecord(new Date(), familyMember);
			}
		}


	}

	@Override
	public FamilyMember getFamilyMember() {
		FamilyMember member = this.member;
		if (member == null) {
			member = FamilyDao.getFamilyMemberByName(SportPrefs.getFamilyName());
		}
		if (member == null) {
			member = FamilyDao.getFamilyMemberByName(AuthSession.getUsername());
			if (member != null) {
				SportPrefs.setFamilyName(member.getName());
			} else {
				UserEntity auth = AuthSession.getUser();
				if (auth != null) {
					member = new FamilyMember();
					member.setName(auth.getUser_UserName());
					member.setNickName(auth.getUser_NickName());
					member.setBirth(auth.getUser_Birth());
					member.setHeight(auth.getUser_Height());
					member.setWeight(auth.getUser_Weight());
					member.setHead(auth.getUser_Head());
					member.setRole(1);
					member.setSex(auth.getUser_Sex());
					member.setOwner(auth.getUser_UserName());
				}

			}
		}
		this.member = member;
		return member;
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
		FamilyMember family = getFamilyMember();
		if (family == null) {
			return;
		}

		DailyRecord daily = dailyRecords.get(family.getName());

		if (daily == null || !daily.isToday()) {
			getListener();
		} else {
			RopeDataEntity ropeDataEntity = daily.entity;
			if (ropeDataEntity != null) {
				if (inning != null) {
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

		if (inning == null) {
			return true;
		}

		if (!inning.isToday()) {
			return true;
		}

		FamilyMember family = getFamilyMember();
		if (family == null) {
			return true;
		}
		DailyRecord daily = dailyRecords.get(family.getName());
		if (daily != null && daily.isToday()) {
			RopeDataEntity	ropeDataEntity = daily.entity;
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

	public RopeDataEntity getRopeData(FamilyMember familyMember) {
		if(familyMember == null) {
			return null;
		}
		DailyRecord daily = dailyRecords.get(familyMember.getName());

		if (daily == null) {
			daily = createRecord(new Date(), familyMember);
		} else if(!daily.isToday()) {
			daily = createRecord(new Date(), familyMember);
		}

		return daily.entity;
	}

	private DailyRecord createRecord(Date date, FamilyMember familyMember) {
		String today = dateFormat2.format(date);

		RopeDataEntity ropeDataEntity = new RopeDataEntity();
		TodayDataBean data = InningDao.getTodayData(today, AuthSession.getUsername(), familyMember.getName(),
				connection.getDevice().getDeviceType());
		if (data != null) {
			ropeDataEntity.count = data.getTodayBeatTimes();
			ropeDataEntity.duration = data.getTodayDuration();
			ropeDataEntity.calories = data.getTodayKaluli();
		}

		DailyRecord daily = new DailyRecord(ropeDataEntity, familyMember, date);
		dailyRecords.put(familyMember.getName(), daily);
		return daily;
	}

	public DailyRecord loadRecord(Date date, FamilyMember familyMember) {
		String today = dateFormat2.format(date);

		RopeDataEntity ropeDataEntity = new RopeDataEntity();
		TodayDataBean data = InningDao.getTodayData(today, AuthSession.getUsername(), familyMember.getName(),
				connection.getDevice().getDeviceType());
		if (data != null) {
			ropeDataEntity.count = data.getTodayBeatTimes();
			ropeDataEntity.duration = data.getTodayDuration();
			ropeDataEntity.calories = data.getTodayKaluli();
		}

		DailyRecord daily = new DailyRecord(ropeDataEntity, familyMember, date);
		dailyRecords.put(familyMember.getName(), daily);
		return daily;
	}

	@Override
	protected void notifyFinished(InningSet inningSet) {

	}

	public class DailyRecord {
		RopeDataEntity entity;
		FamilyMember member;
		Date date;

		public DailyRecord(RopeDataEntity entity, FamilyMember member, Date date) {
			this.entity = entity;
			this.member = member;
			this.date = date;
		}

		public boolean isToday() {
			Date date = new Date();
			int year = date.getYear();
			int month = date.getMonth();
			int day = date.getDate();
			return year == this.date.getYear() && month == this.date.getMonth()
					&& day == this.date.getDate();
		}
	}

	@Override
	protected boolean shouldSaveToday() {
		return false;
	}

}

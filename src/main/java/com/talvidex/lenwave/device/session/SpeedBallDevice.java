/*
 * Tracks a speed-ball device by folding live hits and synced history records into two places: a
 * per-inning record (an InningEntity plus a SpeedBallDataBean detail sharing one Guid) and the day
 * totals from getTodayData. onAction handles each live hit in a fixed order. It finds or starts
 * the inning, decides once whether a save is due, updates the day from deltas against the inning,
 * then updates the inning, checks goals, plays voice and refreshes the notification. For each
 * non-empty history record, onHistorySynced calls restoreFromHistory, which matches the record to
 * an inning by start time, adds only its increase to the matching day, saves both and counts sync
 * statistics. Sync begin clears the per-date map, and sync completion or timeout reloads the
 * inning detail.
 */
package com.talvidex.lenwave.device.session;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.SportApplication;
import com.talvidex.lenwave.bean.TodayDataBean;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.calorie.BodyProfile;
import com.talvidex.lenwave.core.calorie.CalorieCalculator;
import com.talvidex.lenwave.core.db.InningDao;
import com.talvidex.lenwave.core.db.TodayDataRepository;
import com.talvidex.lenwave.core.db.VoiceDao;
import com.talvidex.lenwave.core.task.TaskTracker.ValueMatcher;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.core.util.SoundPrefs;
import com.talvidex.lenwave.core.util.SpringPrefs;
import com.talvidex.lenwave.core.voice.VoicePlayer.PromptBuilder;
import com.talvidex.lenwave.device.DeviceDataStorage;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.device.SyncStats;
import com.talvidex.lenwave.device.bean.ActionBean;
import com.talvidex.lenwave.device.bean.DeviceDataBean;
import com.talvidex.lenwave.device.bean.GsensorSpeedBallActionBean;
import com.talvidex.lenwave.device.bean.HistoryDataBean;
import com.talvidex.lenwave.device.bean.HistorySpeedBallDataBean;
import com.talvidex.lenwave.device.bean.SpeedBallDataBean;
import com.talvidex.lenwave.device.bean.SpeedBarAction;
import com.talvidex.lenwave.device.sound.PlayDataSet;
import com.talvidex.lenwave.device.sound.PlayDataSetPlayer;
import com.talvidex.lenwave.device.sound.PlayList;
import com.talvidex.lenwave.device.sound.SoundController;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.entities.TodayActivityInfoEntity;
import com.talvidex.lenwave.entities.VoiceEntity;
import com.talvidex.lenwave.utils.SportUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * 高速球
 */
public class SpeedBallDevice extends DeviceBroadcaster {

	/**
	 * Formats today's calories in the notification text with at most one decimal, for example
	 * 12.34 becomes 12.3.
	 */
	private static final DecimalFormat dec = new DecimalFormat("#.#");

	/**
	 * Wall-clock format for the inning start and end times stamped by startNewInning and
	 * accumulateInning.
	 */
	private SimpleDateFormat sdf6 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Per-date hit and duration totals that accumulateDay builds from history records during one
	 * sync; cleared in onSyncBegin.
	 */
	private HashMap<String, TodayDataBean> mToDayMaps = new HashMap<String, TodayDataBean>();
	/**
	 * Sum of the durations of restored history records, reported by getSyncStats.
	 */
	private int totalDuration;
	private GsensorSpeedBallActionBean lastAction;
	/**
	 * Time of the last save decision in milliseconds. It starts at zero, so the first isSaveDue
	 * call returns true unless startNewInning or restoreFromHistory has set it first.
	 */
	private long lastActionTime;

	/**
	 * Builds and plays the critical-hit prompt; the constructor switches its sound path to the
	 * active voice pack when one is stored.
	 */
	private SoundController soundPlayer;

	private BodyProfile bodyInfo;
	// 每局数据
	private SpeedBallDataBean speedBallData;
	/**
	 * Shared calculator; each call site chains its setter values immediately before estimatePower
	 * or calculate.
	 */
	private CalorieCalculator mCalorie;

	public SpeedBallDevice(DeviceInfo deviceInfo) {
		super(deviceInfo);
		// Body profile made by the factory from null, used in every calorie calculation in this
		// class.
		bodyInfo = new BodyProfile.Factory().create(null);
		mCalorie = new CalorieCalculator.Builder().setDeviceInfo(getInfo())
				.build();

		soundPlayer = new SoundController(SportApplication.getInstance(),
				deviceInfo.getDeviceType());

		// With no active voice stored for this device type, the controller keeps the path it was
		// built with.
		VoiceEntity voice = VoiceDao.findActiveVoice(deviceInfo.getDeviceType());
		if (voice != null) {
			soundPlayer.changePath(voice.getPath().getAbsolutePath());
		}
	}

	@Override
	protected void onSyncBegin() {
		super.onSyncBegin();
		// Drops the per-date totals of the previous sync so accumulateDay starts each sync from
		// empty.
		mToDayMaps.clear();
	}

	@Override
	protected void onSyncCompleted() {
		super.onSyncCompleted();

		// Completion and timeout both reload the inning detail, so getDeviceData sees the stored
		// detail of currentInning whether or not the sync finished.
		controller.onTargetsLoaded();
		loadInningData();
	}

	@Override
	protected void onSyncTimeout() {
		super.onSyncTimeout();
		controller.onTargetsLoaded();
		loadInningData();
	}

	@Override
	protected void onHistorySynced(int totalInning, int inningIndex, int totalAction,
			int actionIndex, HistoryDataBean mCurrentData) {

		// Records with zero hits are skipped entirely, including the superclass callback.
		if (mCurrentData != null && mCurrentData.counts > 0) {

			// The restore must finish first so reportCompletion and refreshNotification read the
			// updated day totals.
			restoreFromHistory(mCurrentData);

			reportCompletion();

			refreshNotification();

			applyTargets();

			super.onHistorySynced(totalInning, inningIndex, totalAction, actionIndex, mCurrentData);
		}
	}

	@Override
	protected void onAction(ActionBean action) {

		if (action == null) {
			return;
		}

		// The cast throws ClassCastException if the device delivers any other action type.
		GsensorSpeedBallActionBean speedBallAction = (GsensorSpeedBallActionBean) action;

		if (currentInning == null) {
			currentInning = InningDao.findInningByDate(speedBallAction.year,
					speedBallAction.month, speedBallAction.day,
					AuthSession.getUsername(), getInfo().getDeviceType(),
					getInfo().getLevel());
			// The next inning number is one past the latest inning stored for the hit's date, or 1
			// when that date has none; for example, a stored inning 3 gives 4.
			savedInningIndex = currentInning == null ? 1 : (currentInning
					.getInning_Index() + 1);

			// loadInningData loads the stored detail for the found inning. If none is stored,
			// it starts an empty one carrying the same Guid.
			if (currentInning != null) {
				loadInningData();
			}
		} else {
			savedInningIndex = currentInning.getInning_Index() + 1;
		}

		// A count of 1 means the device started a new inning. startNewInning then replaces
		// currentInning, and its start, end and date are reset to the device timestamp.
		// markInningUnuploaded runs first, while currentInning is still the previous inning.
		if (speedBallAction.counts == 1 || currentInning == null) {
			markInningUnuploaded();

			startNewInning();

			currentInning.Inning_StartTime = SportUtils.formatDateTime(
					speedBallAction.year, speedBallAction.month,
					speedBallAction.day, speedBallAction.hour,
					speedBallAction.min, speedBallAction.sec);
			currentInning.Inning_EndTime = SportUtils.formatDateTime(
					speedBallAction.year, speedBallAction.month,
					speedBallAction.day, speedBallAction.hour,
					speedBallAction.min, speedBallAction.sec);
			currentInning.Inning_Date = SportUtils.formatDate(
					speedBallAction.year, speedBallAction.month,
					speedBallAction.day);
		}

		// The save decision is taken once and passed to both updateToday and accumulateInning, so
		// the day and the inning are saved on the same hit. updateToday must run first because it
		// takes its deltas from the inning's previous count, duration and crit count. It also
		// converts the action's strength values in place, and accumulateInning then reads those
		// converted values.
		boolean updateAt = isSaveDue();

		// Device crit counts are running totals, so a hit is critical when the device total
		// exceeds the inning's stored total; for example, stored 4 and device 5 mark a crit. This
		// is read before accumulateInning stores the new total.
		boolean critcal = (speedBallAction.critical_hit_fre - speedBallData
				.getInning_CritCount()) > 0;

		// 累加到每日数据方法
		updateToday(speedBallAction, updateAt);

		// 累加到每局数据方法
		accumulateInning(speedBallAction, updateAt);

		reportCompletion();

		// 播放声音
		playVoice(critcal);

		lastAction = speedBallAction;// 最后一次处理的数据

		refreshNotification();

		super.onAction(action);
	}

	@Override
	protected void reportCompletion() {

		final TodayDataBean today = getTodayData();

		// Goal checks are skipped while any of the three day goals is zero.
		if (today.getGoalKaluli() == 0 || today.getGoalDuration() == 0
				|| today.getGoalBeatTimes() == 0) {
			return;
		}

		// 监听完成的击球个数
		analytics.completeIfReached("complete_count", today.getTodayBeatTimes());

		// 完成目标次数
		analytics.completeIfMatches("complete_target_count",
				today.getTodayBeatTimes(), new ValueMatcher<Integer>() {

					@Override
					public boolean test(Integer value) {
						// A goal of 500 is met from the hit that brings today's count to 500 or
						// more.
						return today.getGoalBeatTimes() <= value;
					}
				});
	}

	@Override
	public DeviceDataBean getDeviceData() {
		// Lazily loads the detail for currentInning; with no current inning this still returns
		// null.
		if (speedBallData == null) {
			loadInningData();
		}
		return speedBallData;
	}

	private boolean isSaveDue() {
		// Returns true at most once per 60 seconds, and that gates saving. Whole seconds are
		// compared, so at least 61 seconds must pass. startNewInning and restoreFromHistory
		// reset the clock.
		long currentTime = System.currentTimeMillis();
		long duration = (currentTime - lastActionTime) / 1000;
		if (duration > 60) {
			lastActionTime = currentTime;
			return true;
		}

		return false;
	}

	private void accumulateInning(GsensorSpeedBallActionBean action,
			boolean updateAt) {

		// Count and duration are the device's running totals for the inning, so they replace the
		// stored values rather than add to them.
		int count = action.counts;
		currentInning.Inning_Count = count;

		int duration = action.duration;

		// Calorie is recomputed for the whole inning from the running totals and replaces the
		// previous value; the strength used here has already been converted by updateToday.
		double kaluli = mCalorie.setCount(action.duration)
				.setDistance((float) action.now_str_value)
				.setDuration(action.counts).calculate(bodyInfo);

		currentInning.Inning_Duration = duration;
		currentInning.Inning_Calorie = kaluli;

		/** 打击强度 **/
		speedBallData.Inning_MaxPower = Math.max(
				speedBallData.Inning_MaxPower, action.max_str_value);
		// Total power sums each hit's strength, the maximum keeps the larger of the stored and
		// device maximum, and the average is taken straight from the device.
		speedBallData.Inning_TotalPower += action.now_str_value;
		speedBallData.Inning_AvePower = action.average_str_value;

		// 速度值
		speedBallData.setInning_MaxFrequency(action.max_fre);
		speedBallData.setInning_Power(action.now_str_value);
		speedBallData.setInning_AveFrequency(action.average_fre);

		// The end time is the phone's clock when the hit is processed, not the device timestamp.
		currentInning.Inning_EndTime = sdf6.format(new Date());

		// 单球记录
		SpeedBarAction barAction = new SpeedBarAction();
		barAction.setInning_Power(action.now_str_value);
		// The bar's crit flag compares against the stored crit total before that total is updated
		// just below; reversing the two steps would make the difference always zero.
		barAction.setCrit((action.critical_hit_fre - speedBallData
				.getInning_CritCount()) > 0);
		barAction.setInning_Index(action.counts);
		speedBallData.getInning_Details().add(barAction);

		speedBallData.setInning_CritCount(action.critical_hit_fre);

		// Inning changes are persisted only on hits where isSaveDue fired.
		if (updateAt) {
			markInningUnuploaded();
		}
	}

	private void updateToday(GsensorSpeedBallActionBean action, boolean updateAt) {
		// Deltas are taken against the inning's previous totals; for example, device count 15
		// after stored 12 gives 3 new hits. Right after startNewInning the stored values are zero,
		// so the whole running total counts.
		int duration = action.duration - currentInning.getInning_Duration();
		int deltaBeat = action.counts - currentInning.getInning_Count();

		// Each strength value goes through estimatePower and is truncated to int. It is
		// then scaled by SpringPrefs.defaultFactor unless the spring preference equals the first
		// entry of spring_array.
		action.now_str_value = (int) mCalorie
				.setDistance((float) action.now_str_value)
				.estimatePower();

		action.max_str_value = (int) mCalorie
				.setDistance((float) action.max_str_value)
				.estimatePower();
		action.average_str_value = (int) mCalorie
				.setDistance((float) action.average_str_value)
				.estimatePower();

		String[] spring = SportApplication.getInstance().getResources()
				.getStringArray(R.array.spring_array);
		action.average_str_value = (int) (spring[0]
				.equals(SpringPrefs.getSpringFactor()) ? action.average_str_value
				: action.average_str_value * SpringPrefs.defaultFactor);
		action.max_str_value = (int) (spring[0]
				.equals(SpringPrefs.getSpringFactor()) ? action.max_str_value
				: action.max_str_value * SpringPrefs.defaultFactor);
		action.now_str_value = (int) (spring[0]
				.equals(SpringPrefs.getSpringFactor()) ? action.now_str_value
				: action.now_str_value * SpringPrefs.defaultFactor);

		// Day calorie is computed from the duration delta, the converted strength and the running
		// hit count.
		double kaluli = mCalorie.setCount(duration)
				.setDistance((float) action.now_str_value)
				.setDuration(action.counts).calculate(bodyInfo);

		TodayDataBean today = getTodayData();

		// Day totals grow by the deltas, so each hit adds only its increase.
		today.setTodayBeatTimes(today.getTodayBeatTimes() + deltaBeat);
		today.setTodayDuration(today.getTodayDuration() + duration);
		today.setTodayKaluli(today.getTodayKaluli() + kaluli);

		today.setMaxPower(Math.max(today.getMaxPower(), action.max_str_value));
		today.setSumPower(today.getSumPower() + action.now_str_value);

		today.setAvePower(today.getSumPower() / today.getTodayBeatTimes());

		today.setPower(action.now_str_value);
		// This is a running mean of per-inning average frequency over rounds. startNewInning has
		// already counted the current round. For example, round 3, mean 100 and new 130 give
		// (100*2+130)/3 = 110.
		today.setAveFrequency(((today.getAveFrequency() * (today.getRound() - 1)) + action.average_fre)
				/ (today.getRound()));

		today.setMaxFrequency(Math.max(today.getMaxFrequency(),
				action.max_fre));

		// The crit delta is taken before accumulateInning stores the device's new crit total.
		today.setCritCount(today.getCritCount()
				+ (action.critical_hit_fre - speedBallData
						.getInning_CritCount()));

		today.setDeviceLevel(getInfo().getLevel());

		// 设置更新数据中
		if (updateAt) {
			// The day record goes to the repository only when isSaveDue fired.
			TodayDataRepository.saveIfActive(today);
		}
	}

	private void startNewInning() {
		// Uses the index worked out in onAction; restoreFromHistory builds its innings without
		// this method.
		int inning_Index = savedInningIndex;
		speedBallData = new SpeedBallDataBean();
		currentInning = new InningEntity();
		currentInning.Inning_Index = inning_Index;

		speedBallData.setInning_AvePower(0);
		speedBallData.setInning_MaxPower(0);
		currentInning.setInning_Calorie(0);
		currentInning.setInning_Count(0);
		currentInning.setInning_Duration(0);
		speedBallData.setInning_Power(0);
		speedBallData.setInning_CritCount(0);
		speedBallData.setInning_AveFrequency(0);
		speedBallData.setInning_MaxFrequency(0);
		speedBallData.setInning_TotalPower(0);

		currentInning.Inning_DeviceType = getInfo().getDeviceType();
		currentInning.setUserName(AuthSession.getUsername());
		// A fresh Guid links the new inning to its detail bean, which receives it below.
		currentInning.Inning_Guid = UUID.randomUUID().toString();
		currentInning.Inning_StartTime = sdf6.format(new Date());
		currentInning.Inning_EndTime = sdf6.format(new Date());
		currentInning.Inning_Date = dateFormat.getCurrentDate();
		currentInning.Inning_Uploaded = 9;
		currentInning.Inning_DeviceLevel = getInfo().getLevel();

		speedBallData.setInning_Guid(currentInning.Inning_Guid);

		TodayDataBean today = getTodayData();
		// Counting the round here is what lets updateToday divide its running frequency mean by
		// the round number.
		today.setRound(today.getRound() + 1);

		// Restarts the save clock, so the new inning's first save comes no sooner than 61 seconds
		// later.
		lastActionTime = System.currentTimeMillis();
		lastAction = null;
	}

	private void accumulateDay(HistorySpeedBallDataBean history) {

		if (history == null) {
			return;
		}

		TodayDataBean mOrigin = null;

		// Keys are not zero-padded, for example "2024-3-7". The map is cleared in onSyncBegin.
		String mapKey = history.getYear() + "-" + history.getMonth() + "-"
				+ history.getDay();

		if (mToDayMaps.containsKey(mapKey)) {
			mOrigin = mToDayMaps.get(mapKey);
		}

		// The first record of a date seeds its entry; later records of the same date add their
		// hits and duration.
		if (mOrigin == null) {

			mOrigin = new TodayDataBean();

			mOrigin.setTodayDate(SportUtils.formatDate(history.getYear(),
					history.getMonth(), history.getDay()));

			mOrigin.setTodayBeatTimes(history.getCounts());

			mOrigin.setTodayDuration(history.getDuration());

			mToDayMaps.put(mapKey, mOrigin);

		} else {
			// 设置单日总运动时间
			mOrigin.setTodayDuration(mOrigin.getTodayDuration()
					+ history.getDuration());

			mOrigin.setTodayBeatTimes(mOrigin.getTodayBeatTimes()
					+ history.getCounts());
		}
	}

	/**
	 * 播放声音
	 * 
	 * @param isCrit
	 *            是否为暴击
	 */
	private void playVoice(boolean isCrit) {

		// Nothing plays while sound is off for this device type.
		if (!SoundPrefs.isSoundOpened(getInfo().getDeviceType())) {
			return;
		}

		// A crit plays the full prompt built from today's hits, duration and calories.
		if (isCrit) {
			soundPlayer.setParams(getTodayData().getTodayBeatTimes(),
					getTodayData().getTodayDuration(), (float) getTodayData()
							.getTodayKaluli(), isCrit);
			soundPlayer.reload();
			PlayDataSetPlayer.playAll(soundPlayer.getPlayLists());
		} else {
			// 默认是5的倍数播放
			int default_broadcast_type = SoundPrefs.getBroadcastType(5);
			// Otherwise the inning's hit count is announced on multiples of the broadcast setting,
			// default 5. With 5, counts 5, 10 and 15 are spoken and count 0 is not.
			int count = currentInning.getInning_Count();
			if (count % default_broadcast_type == 0 && count > 0) {
				PlayDataSet playDataSet = new PlayDataSet();

				playDataSet.add(new PlayList(
						new PromptBuilder().appendNumber(count)
								.getParts(), false));
				PlayDataSetPlayer.playAll(playDataSet);
			}
		}
	}

	@Override
	public SyncStats getSyncStats() {
		// Record count, summed hits and summed duration all come from restoreFromHistory.
		SyncStats svps = new SyncStats();
		svps.setTotalCount(totalCount);
		svps.setSyncProgress(syncProgress);
		svps.setTotalDuration(totalDuration);
		return svps;
	}

	@Override
	protected NotificationData getNotificationData() {
		NotificationData notificationData = new NotificationData();
		notificationData.setTitle(String.format(
				getString(R.string.notification_play_speedball_title),
				getTodayData().getTodayBeatTimes()));
		// Calories are shown with one decimal, and the duration goes through formatDurationUnits.
		notificationData.setText(String.format(
				getString(R.string.notification_play_content),
				dec.format(getTodayData().getTodayKaluli()),
				DateUtils.formatDurationUnits((long) getTodayData().getTodayDuration())));

		return notificationData;
	}

	private void restoreFromHistory(HistoryDataBean history) {

		HistorySpeedBallDataBean mCurrentData = (HistorySpeedBallDataBean) history;

		String startTime = SportUtils.formatDateTime(mCurrentData.year,
				mCurrentData.month, mCurrentData.day, mCurrentData.hour,
				mCurrentData.min, mCurrentData.sec);

		// The inning is looked up by the record's start time. If the current inning already has
		// that start time, it is reused without a lookup.
		if (currentInning == null) {
			currentInning = InningDao.findInningByStartTime(startTime,
					AuthSession.getUsername(), getInfo().getDeviceType(), getInfo()
							.getLevel());

		} else {

			if (!currentInning.getInning_StartTime().equals(startTime)) {
				currentInning = InningDao.findInningByStartTime(startTime,
						AuthSession.getUsername(), getInfo().getDeviceType(),
						getInfo().getLevel());
			}
		}

		// A matched inning gets its stored detail. With no match the detail is cleared, so later
		// steps treat the record as a new inning.
		if (currentInning != null) {
			loadInningData();
		} else {
			speedBallData = null;
		}

		InningEntity mTodyaInning = InningDao
				.findInningByDate(mCurrentData.year, mCurrentData.month,
						mCurrentData.day, AuthSession.getUsername(),
						getInfo().getDeviceType(), getInfo().getLevel());

		// A matched inning keeps its own index; otherwise the index is one past the latest inning
		// of that date, or 1. For example, a latest stored inning 2 gives 3.
		int inning_Index = (currentInning != null) ? currentInning
				.getInning_Index()
				: (mTodyaInning != null ? (mTodyaInning.getInning_Index() + 1)
						: 1);

		// Strength conversion and spring scaling match updateToday, so history records and live
		// hits share one scale.
		mCurrentData.average_str_value = (int) mCalorie
				.setDistance((float) mCurrentData.average_str_value)
				.estimatePower();

		mCurrentData.max_str_value = (int) mCalorie
				.setDistance((float) mCurrentData.max_str_value)
				.estimatePower();

		mCurrentData.now_str_value = (int) mCalorie
				.setDistance((float) mCurrentData.now_str_value)
				.estimatePower();

		String[] spring = SportApplication.getInstance().getResources()
				.getStringArray(R.array.spring_array);
		mCurrentData.average_str_value = (int) (spring[0]
				.equals(SpringPrefs.getSpringFactor()) ? mCurrentData.average_str_value
				: mCurrentData.average_str_value * SpringPrefs.defaultFactor);
		mCurrentData.max_str_value = (int) (spring[0]
				.equals(SpringPrefs.getSpringFactor()) ? mCurrentData.max_str_value
				: mCurrentData.max_str_value * SpringPrefs.defaultFactor);
		mCurrentData.now_str_value = (int) (spring[0]
				.equals(SpringPrefs.getSpringFactor()) ? mCurrentData.now_str_value
				: mCurrentData.now_str_value * SpringPrefs.defaultFactor);

		// Calorie for the whole record, from its full duration and count.
		float kaluli = (float) mCalorie.setCount(mCurrentData.duration)
				.setDistance((float) mCurrentData.now_str_value)
				.setDuration(mCurrentData.counts).calculate(bodyInfo);

		// Sync statistics count every non-empty record once, even when its inning was restored
		// before.
		totalCount++;
		syncProgress += mCurrentData.counts;
		totalDuration += mCurrentData.duration;

		accumulateDay(mCurrentData);

		TodayDataBean today;

		// A record for today uses getTodayData; a record for another date is looked up in the
		// repository.
		if (mCurrentData.isToday()) {

			today = getTodayData();

			// A bar is added only for today's records and only when an inning matched. It is
			// tagged with data source 1 and carries the record's average strength.
			if (speedBallData != null) {
				SpeedBarAction action = new SpeedBarAction();
				action.setInning_Power(mCurrentData.getAverage_str_value());
				action.setData_Source(1);
				speedBallData.getInning_Details().add(action);
			}
		} else {
			today = TodayDataRepository.findByDate(mCurrentData.year,
					mCurrentData.month, mCurrentData.day, AuthSession.getUsername(),
					getInfo().getDeviceType(), getInfo().getLevel());
		}

		// A date with no stored day record starts from an empty one.
		if (today == null) {
			today = new TodayDataBean();
			today.setYear(mCurrentData.year);
			today.setMonth(mCurrentData.month);

			today.setUserId(AuthSession.getUsername());
			today.setDay(mCurrentData.day);
			today.setTodayDate(SportUtils.formatDate(mCurrentData.year,
					mCurrentData.month, mCurrentData.day));
			today.setGoalDuration(today.getGoalDuration());
			today.setGoalBeatTimes(today.getGoalBeatTimes());
			today.setGoalKaluli(today.getGoalKaluli());
		}

		// When an inning matched, only the increase over its stored totals is added, so a record
		// already restored adds nothing again. For example, stored 40 hits and a record of 50 add
		// 10.
		today.setTodayBeatTimes(today.getTodayBeatTimes()
				+ (currentInning == null ? mCurrentData.counts
						: (mCurrentData.counts - currentInning.getInning_Count())));
		today.setTodayDuration(today.getTodayDuration()
				+ (currentInning == null ? mCurrentData.duration
						: (mCurrentData.duration - currentInning
								.getInning_Duration())));

		today.setTodayKaluli(today.getTodayKaluli()
				+ (currentInning == null ? kaluli : kaluli - currentInning
						.getInning_Calorie()));

		today.setMaxPower(Math.max(today.getMaxPower(), mCurrentData.max_str_value));

		// The power sum adds the record's average strength times the added hits.
		today.setSumPower(today.getSumPower()
				+ mCurrentData.average_str_value
				* (currentInning == null ? mCurrentData.counts
						: (mCurrentData.counts - currentInning
								.getInning_Count())));
		today.setAvePower(today.getSumPower() / today.getTodayBeatTimes());

		// The crit delta uses the detail bean, which has a zero crit total when a matched inning
		// had no stored detail.
		today.setCritCount(today.getCritCount()
				+ (speedBallData == null ? mCurrentData.critical_hit_fre
						: (mCurrentData.critical_hit_fre - speedBallData
								.getInning_CritCount())));

		today.setPower(mCurrentData.now_str_value);

		// For a new inning, the record's average joins a mean weighted by rounds: round 2, mean
		// 100 and average 130 give (100*2+130)/3 = 110. For a matched inning, the divisor stays at
		// the round and only the change in the inning's average is added.
		today.setAveFrequency(((today.getAveFrequency() * today.getRound()) + (speedBallData == null ? mCurrentData.average_fre
				: (mCurrentData.average_fre - speedBallData
						.getInning_AveFrequency())))
				/ (today.getRound() + (currentInning == null ? 1 : 0)));

		today.setMaxFrequency(Math.max(today.getMaxFrequency(),
				mCurrentData.max_fre));

		today.setDeviceLevel(getInfo().getLevel());
		today.setDeviceType(getInfo().getDeviceType());

		// 设置局数
		today.setRound(today.getRound() + (currentInning != null ? 0 : 1));

		// The round count grows only for a new inning, matching the divisor above, and the day
		// record is then saved at once.
		TodayDataRepository.saveIfActive(today);

		// With no match, a new inning is built from the record's own timestamp, with a fresh Guid
		// shared by a new detail bean.
		if (currentInning == null) {
			speedBallData = new SpeedBallDataBean();
			currentInning = new InningEntity();
			currentInning.Inning_DeviceType = getInfo().getDeviceType();
			currentInning.setUserName(AuthSession.getUsername());
			currentInning.Inning_Guid = UUID.randomUUID().toString();
			currentInning.Inning_StartTime = SportUtils.formatDateTime(
					mCurrentData.year, mCurrentData.month, mCurrentData.day,
					mCurrentData.getHour(), mCurrentData.getMin(),
					mCurrentData.getSec());
			currentInning.Inning_EndTime = SportUtils.formatDateTime(
					mCurrentData.year, mCurrentData.month, mCurrentData.day,
					mCurrentData.getHour(), mCurrentData.getMin(),
					mCurrentData.getSec());
			currentInning.Inning_Date = SportUtils.formatDate(mCurrentData.year,
					mCurrentData.month, mCurrentData.day);
			currentInning.Inning_Uploaded = 0;
			currentInning.Inning_DeviceLevel = getInfo().getLevel();
			speedBallData.setInning_Guid(currentInning.Inning_Guid);
		}

		currentInning.Inning_Index = inning_Index;

		// The inning takes the record's totals as they stand, replacing any stored values.
		speedBallData.setInning_MaxPower(mCurrentData.max_str_value);
		speedBallData.setInning_AvePower(mCurrentData.average_str_value);

		currentInning.setInning_Calorie(kaluli);
		currentInning.setInning_Count(mCurrentData.counts);
		currentInning.setInning_Duration(mCurrentData.duration);

		// Total power is rebuilt as average times count; for example, 30 over 50 hits gives 1500.
		speedBallData.setInning_TotalPower(mCurrentData.average_str_value
				* mCurrentData.counts);
		speedBallData.setInning_CritCount(mCurrentData.critical_hit_fre);
		speedBallData.setInning_MaxFrequency(mCurrentData.max_fre);
		speedBallData.setInning_AveFrequency(mCurrentData.average_fre);
		speedBallData.setInning_Power(mCurrentData.now_str_value);

		// Both the inning and its detail are saved for every restored record, and saveInning then
		// receives the inning.
		InningDao.saveInning(currentInning, speedBallData);
		saveInning(currentInning);

		// Restarts the save clock, so a live hit right after a restore does not save at once.
		lastActionTime = System.currentTimeMillis();
		lastAction = null;

	}

	@Override
	protected void applyTodayActivity(TodayActivityInfoEntity info) {

		super.applyTodayActivity(info);

		if (info == null) {
			return;
		}

		// Loading first makes the four inning fields land on the stored detail instead of a
		// missing one.
		if (speedBallData == null) {
			loadInningData();
		}

		// Frequency, crit count and power of the detail are replaced by the values in the activity
		// info's inning.
		if (info.Inning != null && speedBallData != null) {
			speedBallData.Inning_AveFrequency = info.Inning.Inning_AveFrequency;
			speedBallData.Inning_MaxFrequency = info.Inning.Inning_MaxFrequency;
			speedBallData.Inning_CritCount = info.Inning.Inning_CritCount;
			speedBallData.Inning_Power = info.Inning.Inning_Power;
		}
	}

	private void loadInningData() {
		// Without a current inning nothing changes, and speedBallData keeps its value.
		if (currentInning != null) {

			speedBallData = (SpeedBallDataBean) DeviceDataStorage
					.loadDeviceData(
							currentInning.Inning_Guid,
							currentInning.getInning_DeviceType());

			// With no stored detail, an empty bean gets the same Guid, so a later save pairs it
			// with the inning.
			if (speedBallData == null) {
				speedBallData = new SpeedBallDataBean();
				speedBallData.setInning_Guid(currentInning.Inning_Guid);
			}
		}
	}

}

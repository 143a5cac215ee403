/*
 * Turns ping-pong sensor readings into per-inning and per-day statistics. There are two inputs:
 * live strokes, handled one at a time by onAction, and per-inning summaries replayed during
 * history sync, handled by onHistorySynced. Both paths share currentInning, the pingPongData
 * detail bean that is linked to it by a GUID, and lastAction. Each live action runs through
 * updateToday and then updateInning, in that order, before it is saved and announced. Writing
 * today's totals and marking the inning unuploaded are throttled by isSaveDue, and when a sync
 * completes or times out the detail bean is reloaded from storage.
 */
package com.talvidex.lenwave.device.session;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.bean.TodayDataBean;
import com.talvidex.lenwave.core.Logger;
import com.talvidex.lenwave.core.calorie.BodyProfile;
import com.talvidex.lenwave.core.calorie.CalorieCalculator;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.InningDao;
import com.talvidex.lenwave.core.db.TodayDataRepository;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.core.util.SoundPrefs;
import com.talvidex.lenwave.core.voice.VoicePlayer;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.device.DeviceDataStorage;
import com.talvidex.lenwave.device.bean.ActionBean;
import com.talvidex.lenwave.device.bean.DeviceDataBean;
import com.talvidex.lenwave.device.bean.GsensorPingPongActionBean;
import com.talvidex.lenwave.device.bean.HistoryDataBean;
import com.talvidex.lenwave.device.bean.HistoryPingPongDataBean;
import com.talvidex.lenwave.device.bean.PingPongAction;
import com.talvidex.lenwave.device.bean.PingPongDataBean;
import com.talvidex.lenwave.device.sound.PlayDataSet;
import com.talvidex.lenwave.device.sound.PlayDataSetPlayer;
import com.talvidex.lenwave.device.sound.PlayList;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.utils.SportUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class PingPongDevice extends DeviceBroadcaster {

    /**
     * Wall-clock format with a four-digit year and a 24-hour clock. It is used for inning start
     * and end times that do not come from the device.
     */
    private SimpleDateFormat dateFormat5 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Body profile passed to every calorie calculation in this class.
     */
    private BodyProfile calorieParams = new BodyProfile.Factory().create(null);
    /**
     * Configured from the device info. It converts raw power and speed readings and estimates
     * calories, with its setters chained before each estimate.
     */
    private CalorieCalculator calculator;

    /**
     * Detail bean for currentInning, sharing its GUID with the entity. It stays null until an
     * inning is started, loaded or synced.
     */
    protected PingPongDataBean pingPongData;

    /**
     * Previous live action, used only to measure elapsed seconds. It is reset to null whenever an
     * inning starts or a summary is applied, so the next action counts zero seconds.
     */
    private GsensorPingPongActionBean lastAction;
    /**
     * Shows calories with at most one decimal: 12.34 becomes "12.3" and 12.0 becomes "12".
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat("#.#");

    public PingPongDevice(DeviceInfo info) {
        super(info);
        calculator = new CalorieCalculator.Builder().setDeviceInfo(info).build();
    }

    @Override
    protected void onAction(ActionBean bean) {
        if (bean == null) {
            return;
        }
        // The cast assumes this device only delivers this action type.
        GsensorPingPongActionBean action = (GsensorPingPongActionBean) bean;
        // The year arrives as an offset from 2000, so 24 becomes 2024 before any date lookup or
        // formatting below.
        action.year = action.year + 2000;
        Logger.debug("onSensorAction", action.toString());
        // On the first action since loading, the latest inning stored for that day, user, device
        // type and level is resumed. savedInningIndex becomes its index plus one, or 1 when the
        // day has no inning yet.
        if (currentInning == null) {
            currentInning = InningDao.findInningByDate(action.year, action.month, action.day, AuthSession.getUsername(), getDevice().getDeviceType(), getDevice().getLevel());
            savedInningIndex = currentInning == null ? 1 : (currentInning.getInning_Index() + 1);
            if (currentInning != null) {
                loadInningData();
            }
        } else {
            // savedInningIndex always holds the number that a newly started inning would get.
            savedInningIndex = currentInning.getInning_Index() + 1;
        }
        action.setInning_val(savedInningIndex);
        // An action index of 1 means the device restarted its count, so a fresh inning begins. The
        // device's own timestamp then replaces the wall-clock start and end set by
        // startNewInning.
        if (action.index == 1 || currentInning == null) {
            markInningUnuploaded();
            startNewInning();
            currentInning.Inning_StartTime = SportUtils.formatDateTime(action.year, action.month, action.day, action.hour, action.min, action.sec);
            currentInning.Inning_EndTime = SportUtils.formatDateTime(action.year, action.month, action.day, action.hour, action.min, action.sec);
            currentInning.Inning_Date = SportUtils.formatDate(action.year, action.month, action.day);
        }

        // Evaluated once, so both updates below agree on whether this action is persisted.
        boolean shouldUpload = isSaveDue();

        // updateToday must run first for two reasons. It adds the action index minus the inning's
        // stored count to today's beats, and updateInning then overwrites that count. It also
        // rewrites action.power and action.speed, and updateInning uses the rewritten values.
        // Example: stored count 40 and index 41 add 1 beat to today.
        updateToday(action, shouldUpload);
        updateInning(action, shouldUpload);

        saveProgress();
        refreshNotification();

        // Runs after updateInning, so the announcement uses the new stroke count.
        playInningSound(action);

        // Set only at the end, so both updates measured time against the previous action rather
        // than this one.
        lastAction = action;
        super.onAction(bean);
    }

    @Override
    protected synchronized void onHistorySynced(int totalInning, int inningIndex, int totalAction, int actionIndex, HistoryDataBean bean) {
        if (bean == null
                || bean.counts <= 0) {
            return;
        }
        // The summary is applied and saved before the notification and targets refresh, so both
        // show the merged totals.
        applyHistory(bean);
        saveProgress();
        refreshNotification();
        applyTargets();

        super.onHistorySynced(totalInning, inningIndex, totalAction, actionIndex, bean);
    }


    @Override
    protected void onControllerReady() {
        // Starts the save window at connection, so the first action that persists arrives more
        // than 10 seconds later.
        lastUpdateTime = System.currentTimeMillis();
        reportFirstConnect();
        // Pushes the current battery level once at connection.
        onBatteryChanged(getDevice().getBatteryPercent());
        super.onControllerReady();
    }

    /**
     * Time of the last save that came due. It is also reset by startNewInning, applyHistory and
     * onControllerReady.
     */
    private long lastUpdateTime;

    // True at most once every 10 seconds
    private boolean isSaveDue() {
        long current = System.currentTimeMillis();
        // Whole seconds come from integer division, so the check only passes after at least 11
        // full seconds: 10.9 s gives 10 and returns false.
        long interval = (current - lastUpdateTime) / 1000;
        if (interval > 10) {
            lastUpdateTime = current;
            return true;
        } else {
            return false;
        }
    }

    protected void startNewInning() {
        // Takes the index prepared by onAction rather than reading it from storage.
        int inning = savedInningIndex;
        pingPongData = new PingPongDataBean();
        currentInning = new InningEntity();
        currentInning.Inning_Index = inning;
        pingPongData.setInning_AvePower(0);
        pingPongData.setInning_AveSpeed(0);
        pingPongData.setInning_MaxPower(0);
        pingPongData.setInning_MaxPower(0);
        currentInning.setInning_Calorie(0);
        currentInning.setInning_Count(0);
        currentInning.setInning_Duration(0);
        pingPongData.setInning_TotalPower(0);
        pingPongData.setInning_TotalSpeed(0);
        pingPongData.setInning_BackhandCount(0);
        pingPongData.setInning_DownhandCount(0);
        pingPongData.setInning_ForehandCount(0);
        pingPongData.setInning_UphandCount(0);
        pingPongData.setInning_HangCount(0);
        pingPongData.setInning_JumpCount(0);
        pingPongData.setInning_PickCount(0);
        pingPongData.setInning_SmallCount(0);
        pingPongData.setInning_SmoothCount(0);
        pingPongData.setInning_SpikeCount(0);
        currentInning.Inning_DeviceType = getDevice().getDeviceType();
        currentInning.setUserName(AuthSession.getUsername());
        // A fresh GUID links the entity to its detail bean; loadInningData later finds the bean by
        // this GUID and the device type.
        currentInning.Inning_Guid = UUID.randomUUID().toString();
        // Wall-clock placeholders for start, end and date. onAction replaces them with the
        // device's timestamp straight after this call.
        currentInning.Inning_StartTime = dateFormat5.format(new Date());
        currentInning.Inning_EndTime = dateFormat5.format(new Date());
        currentInning.Inning_Date = dateFormat.getCurrentDate();
        currentInning.Inning_Uploaded = 9;
        currentInning.Inning_DeviceLevel = getDevice().getLevel();
        pingPongData.Inning_Guid = currentInning.Inning_Guid;
        TodayDataBean todayDataBean = getTodayData();
        // Each new inning adds one round to today's data.
        todayDataBean.setRound(todayDataBean.getRound() + 1);
        lastUpdateTime = System.currentTimeMillis();
        // Clearing lastAction makes the first action of the inning add zero seconds of duration.
        lastAction = null;
    }

    private void updateInning(GsensorPingPongActionBean action, boolean update) {
        // The count is set to the device's running index, not incremented, so the averages below
        // divide by the strokes the device has counted in this inning. Example: total power 300 at
        // index 3 gives an average of 100.
        currentInning.Inning_Count = action.getIndex();
        int duration = elapsedSeconds(action);
        int count = currentInning.Inning_Count;
        double calorie = calculator
                .setSpeed((float) action.getSpeed())
                .setDistance((float) action.getPower())
                .setCount(duration)
                .calculate(calorieParams);
        // Duration and calories accumulate across actions, while the max values keep the highest
        // reading seen.
        currentInning.Inning_Duration += duration;
        currentInning.Inning_Calorie += calorie;
        pingPongData.Inning_MaxPower = Math.max(pingPongData.Inning_MaxPower, action.power);
        pingPongData.Inning_MaxSpeed = Math.max(pingPongData.Inning_MaxSpeed, action.speed);

        pingPongData.Inning_Power = action.power;
        pingPongData.Inning_Speed = action.speed;

        pingPongData.Inning_TotalPower += action.power;
        pingPongData.Inning_AvePower = pingPongData.Inning_TotalPower / count;
        pingPongData.Inning_TotalSpeed += action.speed;
        pingPongData.Inning_AveSpeed = pingPongData.Inning_TotalSpeed / count;
        // Maps action codes to counters: 2 spike, 3 hang, 4 jump, 5 pick, 6 small, 7 smooth, and
        // other codes add to none. action_lr 0 or 1 counts as forehand or backhand, and action_ud
        // 0 or 1 counts as up or down.
        pingPongData.Inning_SmallCount += (action.action == 6 ? 1 : 0);
        pingPongData.Inning_HangCount += (action.action == 3 ? 1 : 0);
        pingPongData.Inning_JumpCount += (action.action == 4 ? 1 : 0);
        pingPongData.Inning_PickCount += (action.action == 5 ? 1 : 0);
        pingPongData.Inning_SpikeCount += (action.action == 2 ? 1 : 0);
        pingPongData.Inning_SmoothCount += (action.action == 7 ? 1 : 0);
        pingPongData.Inning_ForehandCount += (action.action_lr == 0 ? 1 : 0);
        pingPongData.Inning_BackhandCount += (action.action_lr == 1 ? 1 : 0);
        pingPongData.Inning_UphandCount += (action.action_ud == 0 ? 1 : 0);
        pingPongData.Inning_DownhandCount += (action.action_ud == 1 ? 1 : 0);
        pingPongData.Inning_LastAction = action.action;
        // End time comes from the phone clock, while onAction takes the start time from the
        // device.
        currentInning.Inning_EndTime = dateFormat5.format(new Date());

        // Adds one detail entry per live action, in arrival order.
        PingPongAction detail = new PingPongAction();
        detail.setInning_Action(action.action);
        detail.setInning_Action_LR(action.action_lr);
        detail.setInning_Action_UD(action.action_ud);
        detail.setInning_Power(action.power);
        detail.setInning_Speed(action.speed);
        detail.setInning_Index(action.index);
        pingPongData.getInning_Details().add(detail);

        // Marked for upload only on actions where the save window has passed.
        if (update) {
            markInningUnuploaded();
        }
    }


    private void updateToday(GsensorPingPongActionBean action, boolean update) {
        int duration = elapsedSeconds(action);
        // Rewrites the raw readings in place. Every later reader of this action, including
        // updateInning, lastAction and the broadcaster, sees the estimated values.
        action.power = (int) calculator.setDistance((float) action.getPower()).estimatePower();
        action.speed = (int) calculator.setSpeed((float) action.getSpeed()).estimateSpeed();
        double calorie = calculator
                .setSpeed((float) action.getSpeed())
                .setDistance((float) action.getPower())
                .setCount(duration)
                .setDuration(action.getIndex())
                .calculate(calorieParams);
        TodayDataBean today = getTodayData();
        // Adds the index gap since the last recorded count, so skipped indexes still count: count
        // 40 and index 43 add 3 beats.
        today.setTodayBeatTimes(today.getTodayBeatTimes() + (action.getIndex() - currentInning.getInning_Count()));
        today.setTodayDuration(today.getTodayDuration() + duration);
        today.setTodayKaluli(today.getTodayKaluli() + calorie);
        today.setMaxPower(Math.max(today.getMaxPower(), action.power));
        today.setMaxSpeed(Math.max(today.getMaxSpeed(), action.speed));
        today.setSumPower(today.getSumPower() + action.power);
        today.setSumSpeed(today.getSumSpeed() + action.speed);
        // Averages are recomputed from the running sums over all of today's beats.
        today.setAvePower(today.getSumPower() / today.getTodayBeatTimes());
        today.setAveSpeed(today.getSumSpeed() / today.getTodayBeatTimes());
        // Uses the same code mapping as the inning counters, stored under the today bean's own
        // counter names.
        today.setXiaoqiuCount(today.getXiaoqiuCount() + (action.action == 6 ? 1 : 0));
        today.setDiaoqiuCount(today.getDiaoqiuCount() + (action.action == 3 ? 1 : 0));
        today.setGaoyuanCount(today.getGaoyuanCount() + (action.action == 4 ? 1 : 0));
        today.setTiaoqiuCount(today.getTiaoqiuCount() + (action.action == 5 ? 1 : 0));
        today.setKoushaCount(today.getKoushaCount() + (action.action == 2 ? 1 : 0));
        today.setPingchouCount(today.getPingchouCount() + (action.action == 7 ? 1 : 0));
        today.setShangCount(today.getShangCount() + (action.action_ud == 0 ? 1 : 0));
        today.setXiaCount(today.getXiaCount() + (action.action_ud == 1 ? 1 : 0));
        today.setZhengCount(today.getZhengCount() + (action.action_lr == 0 ? 1 : 0));
        today.setFanCount(today.getFanCount() + (action.action_lr == 1 ? 1 : 0));
        today.setDeviceLevel(getDevice().getLevel());
        // Today's totals go to the repository only when the save window has passed; in between
        // they stay in memory.
        if (update) {
            TodayDataRepository.saveIfActive(today);
        }
    }

    // Seconds since the previous action, capped at 60
    private int elapsedSeconds(GsensorPingPongActionBean action) {
        // With no previous action, the duration is zero.
        if (lastAction == null) {
            return 0;
        }
        // Only time of day is compared. Example: 10:00:00 then 10:00:45 gives 45. Crossing
        // midnight, 23:59:50 then 00:00:05 gives |5 − 86390| = 86385, which is capped to 60.
        long now = action.getHour() * 3600 + action.getMin() * 60 + action.getSec();
        long last = lastAction.getHour() * 3600 + lastAction.getMin() * 60 + lastAction.getSec();
        // The absolute value keeps an out-of-order timestamp from producing a negative duration.
        long elapsed = Math.abs(now - last);
        if (elapsed > 60) {
            elapsed = 60;
        }
        return (int) elapsed;
    }

    private void playInningSound(GsensorPingPongActionBean action) {
        if (!SoundPrefs.isSoundOpened(getDevice().getDeviceType())) {
            return;
        }
        // Announces the count every broadcastType strokes. With 10, counts 10, 20 and 30 are
        // spoken, and a count of 0 never is.
        int broadcastType = SoundPrefs.getBroadcastType(3);
        int count = currentInning.getInning_Count();
        if (count % broadcastType == 0 && count > 0) {
            PlayDataSet dataSet = new PlayDataSet();
            dataSet.add(new PlayList(new VoicePlayer.PromptBuilder()
                    .appendNumber(count)
                    .getParts(), false));
            PlayDataSetPlayer.playAll(dataSet);
        }
    }

    @Override
    protected NotificationData getNotificationData() {
        NotificationData data = new NotificationData();
        TodayDataBean todayDataBean = getTodayData();
        // Title shows today's beat count; the text shows today's calories and duration, with the
        // duration passed as whole units after the cast.
        data.setTitle(String.format(getString(R.string.notification_play_pingpong_title), todayDataBean.getTodayBeatTimes()));
        data.setText(String.format(getString(R.string.notification_play_content),
                decimalFormat.format(todayDataBean.getTodayKaluli()),
                DateUtils.formatDurationUnits((long) todayDataBean.getTodayDuration())));
        return data;
    }

    @Override
    public DeviceDataBean getDeviceData() {
        // Loads lazily. It still returns null when no inning exists, because loadInningData does
        // nothing without currentInning.
        if (pingPongData == null) {
            loadInningData();
        }
        return pingPongData;
    }

    private void applyHistory(HistoryDataBean historyData) {
        // The local pingPongData is the device's summary of one inning and shadows the field;
        // this.pingPongData is the stored detail bean.
        HistoryPingPongDataBean pingPongData = (HistoryPingPongDataBean) historyData;
        // An inning is identified by its device start time.
        String start = SportUtils.formatDateTime(pingPongData.year, pingPongData.month, pingPongData.day, pingPongData.hour, pingPongData.min, pingPongData.sec);
        // currentInning is reused when it is the same inning. Otherwise the inning is looked up by
        // start time, and the detail bean is cleared when none is stored, so the deltas below take
        // the whole summary.
        if (currentInning == null || !currentInning.getInning_StartTime().equals(start)) {
            currentInning = InningDao.findInningByStartTime(start, AuthSession.getUsername(), getDevice().getDeviceType(), getDevice().getLevel());
            if (currentInning != null) {
                loadInningData();
            } else {
                this.pingPongData = null;
            }
        }
        // Index for a new inning: one past the day's latest stored inning, or 1 when the day has
        // none.
        InningEntity lastInning = InningDao.findInningByDate(pingPongData.year, pingPongData.month, pingPongData.day, AuthSession.getUsername(), getDevice().getDeviceType(), getDevice().getLevel());
        int inning = currentInning != null ? currentInning.getInning_Index() :
                (lastInning != null ? (lastInning.getInning_Index() + 1) : 1);
        // Converts the summary's values in place, using the same estimates that live actions get.
        pingPongData.power_ave = (int) calculator.setDistance((float) pingPongData.power_ave).estimatePower();
        pingPongData.power_max = (int) calculator.setDistance((float) pingPongData.power_max).estimatePower();
        pingPongData.speed_ave = (int) calculator.setSpeed((float) pingPongData.speed_ave).estimateSpeed();
        pingPongData.speed_max = (int) calculator.setSpeed((float) pingPongData.speed_max).estimateSpeed();
        float calorie = (float) calculator.setSpeed((float) pingPongData.speed_ave)
                .setDistance((float) pingPongData.power_ave)
                .setCount(pingPongData.duration)
                .setDuration(pingPongData.counts)
                .calculate(calorieParams);
        // Progress counters advance by one inning and its strokes per summary.
        totalCount++;
        syncProgress += pingPongData.counts;
        TodayDataBean todayDataBean = null;
        // Today's summaries use the in-memory bean. Other days use that day's stored record, or a
        // new one with only its date fields set when none exists.
        if (pingPongData.isToday()) {
            todayDataBean = getTodayData();
        } else {
            todayDataBean = TodayDataRepository.findByDate(pingPongData.year, pingPongData.month, pingPongData.day, AuthSession.getUsername(), getDevice().getDeviceType(), getDevice().getLevel());
        }
        if (todayDataBean == null) {
            todayDataBean = new TodayDataBean();
            todayDataBean.setYear(pingPongData.year);
            todayDataBean.setMonth(pingPongData.month);
            todayDataBean.setUserId(AuthSession.getUsername());
            todayDataBean.setDay(pingPongData.day);
            todayDataBean.setTodayDate(SportUtils.formatDate(pingPongData.year, pingPongData.month, pingPongData.day));
            todayDataBean.setGoalDuration(todayDataBean.getGoalDuration());
            todayDataBean.setGoalBeatTimes(todayDataBean.getGoalBeatTimes());
            todayDataBean.setGoalKaluli(todayDataBean.getGoalKaluli());
        }
        // Only the part of the summary not already counted for this inning is added, so syncing
        // the same inning again adds nothing. Example: stored count 40 and summary count 55 add 15
        // beats, and the power sum grows by power_ave × 15.
        todayDataBean.setTodayBeatTimes(todayDataBean.getTodayBeatTimes()
                + (currentInning == null
                ? pingPongData.counts
                : (pingPongData.counts - currentInning.getInning_Count())));
        todayDataBean.setTodayDuration(todayDataBean.getTodayDuration() + (currentInning == null
                ? pingPongData.duration
                : (pingPongData.duration - currentInning.getInning_Duration())));
        todayDataBean.setTodayKaluli(todayDataBean.getTodayKaluli() + (currentInning == null ? calorie : (calorie - currentInning.getInning_Calorie())));
        todayDataBean.setMaxPower(Math.max(todayDataBean.getMaxPower(), pingPongData.power_max));
        todayDataBean.setMaxSpeed(Math.max(todayDataBean.getMaxSpeed(), pingPongData.speed_max));
        todayDataBean.setSumPower(todayDataBean.getSumPower() + pingPongData.power_ave * (currentInning == null ? pingPongData.counts : (pingPongData.counts - currentInning.getInning_Count())));
        todayDataBean.setSumSpeed(todayDataBean.getSumSpeed() + pingPongData.speed_ave * (currentInning == null ? pingPongData.counts : (pingPongData.counts - currentInning.getInning_Count())));
        todayDataBean.setAvePower(todayDataBean.getSumPower() / todayDataBean.getTodayBeatTimes());
        todayDataBean.setAveSpeed(todayDataBean.getSumSpeed() / todayDataBean.getTodayBeatTimes());
        todayDataBean.setXiaoqiuCount(todayDataBean.getXiaoqiuCount() + (this.pingPongData == null ? pingPongData.action_small : (pingPongData.action_small - this.pingPongData.getInning_SmallCount())));
        todayDataBean.setDiaoqiuCount(todayDataBean.getDiaoqiuCount() + (this.pingPongData == null ? pingPongData.action_hang : (pingPongData.action_hang - this.pingPongData.getInning_HangCount())));
        todayDataBean.setGaoyuanCount(todayDataBean.getGaoyuanCount() + (this.pingPongData == null ? pingPongData.action_farwary : (pingPongData.action_farwary - this.pingPongData.getInning_JumpCount())));
        todayDataBean.setTiaoqiuCount(todayDataBean.getTiaoqiuCount() + (this.pingPongData == null ? pingPongData.action_raiseup : (pingPongData.action_raiseup - this.pingPongData.getInning_PickCount())));
        todayDataBean.setKoushaCount(todayDataBean.getKoushaCount() + (this.pingPongData == null ? pingPongData.action_smash : (pingPongData.action_smash - this.pingPongData.getInning_SpikeCount())));
        todayDataBean.setPingchouCount(todayDataBean.getPingchouCount() + (this.pingPongData == null ? pingPongData.action_smooth : (pingPongData.action_smooth - this.pingPongData.getInning_SmoothCount())));
        todayDataBean.setShangCount(todayDataBean.getShangCount() + (this.pingPongData == null ? pingPongData.action_up : (pingPongData.action_up - this.pingPongData.getInning_UphandCount())));
        // Down and backhand counts are not in the summary. They are derived as new strokes minus
        // new up or forehand strokes, floored at 0. Example: 15 new strokes with 9 new up strokes
        // add 6 down.
        todayDataBean.setXiaCount(todayDataBean.getXiaCount() + Math.max(0, (this.pingPongData == null || currentInning == null ? pingPongData.counts : (pingPongData.counts - currentInning.getInning_Count()))
                        - (this.pingPongData == null || currentInning == null ? pingPongData.action_up : (pingPongData.action_up - this.pingPongData.getInning_UphandCount()))));
        todayDataBean.setZhengCount(todayDataBean.getZhengCount() + (this.pingPongData == null ? pingPongData.action_forcehand : (pingPongData.action_forcehand - this.pingPongData.getInning_ForehandCount())));
        todayDataBean.setFanCount(todayDataBean.getFanCount() + Math.max(0, (this.pingPongData == null || currentInning == null ? pingPongData.counts : (pingPongData.counts - currentInning.getInning_Count()))
                        - (this.pingPongData == null || currentInning == null ? pingPongData.action_forcehand : (pingPongData.action_forcehand - this.pingPongData.getInning_ForehandCount()))));
        todayDataBean.setDeviceLevel(getDevice().getLevel());
        todayDataBean.setDeviceType(getDevice().getDeviceType());
        // A round is added only for an inning that was not stored yet.
        todayDataBean.setRound(todayDataBean.getRound() + (currentInning != null ? 0 : 1));
        TodayDataRepository.saveIfActive(todayDataBean);
        // For an unknown inning, a new entity and bean are created from the device start time,
        // with the GUID shared between them.
        if (currentInning == null) {
            this.pingPongData = new PingPongDataBean();
            currentInning = new InningEntity();
            currentInning.Inning_DeviceType = getDevice().getDeviceType();
            currentInning.setUserName(AuthSession.getUsername());
            currentInning.Inning_Guid = UUID.randomUUID().toString();
            currentInning.Inning_StartTime = SportUtils.formatDateTime(pingPongData.year, pingPongData.month, pingPongData.day, pingPongData.getHour(), pingPongData.getMin(), pingPongData.getSec());
            currentInning.Inning_EndTime = SportUtils.formatDateTime(pingPongData.year, pingPongData.month, pingPongData.day, pingPongData.getHour(), pingPongData.getMin(), pingPongData.getSec());
            currentInning.Inning_Date = SportUtils.formatDate(pingPongData.year, pingPongData.month, pingPongData.day);
            currentInning.Inning_Uploaded = 0;
            currentInning.Inning_DeviceLevel = getDevice().getLevel();
            this.pingPongData.setInning_Guid(currentInning.Inning_Guid);
        }
        // For today's summaries, one detail entry tagged with data source 1 records the summary
        // averages next to the per-action entries.
        if (pingPongData.isToday() && this.pingPongData != null) {
            PingPongAction detail = new PingPongAction();
            detail.setInning_Power(pingPongData.getPower_ave());
            detail.setInning_Speed(pingPongData.getSpeed_ave());
            detail.setData_Source(1);
            this.pingPongData.getInning_Details().add(detail);
        }
        // The inning's fields are then overwritten with the summary rather than added to, because
        // the summary covers the whole inning. Totals are average × count: 55 strokes at an
        // average of 100 give 5500.
        currentInning.Inning_Index = inning;
        this.pingPongData.setInning_MaxPower(pingPongData.power_max);
        this.pingPongData.setInning_AvePower(pingPongData.power_ave);
        this.pingPongData.Inning_Power = 0;
        this.pingPongData.Inning_Speed = 0;
        this.pingPongData.setInning_AveSpeed(pingPongData.speed_ave);
        this.pingPongData.setInning_MaxSpeed(pingPongData.speed_max);
        currentInning.setInning_Calorie(calorie);
        currentInning.setInning_Count(pingPongData.counts);
        currentInning.setInning_Duration(pingPongData.duration);
        this.pingPongData.setInning_TotalPower(pingPongData.power_ave * pingPongData.counts);
        this.pingPongData.setInning_TotalSpeed(pingPongData.speed_ave * pingPongData.counts);
        // Backhand and downhand are counts minus forehand or up, floored at 0, matching the
        // derivation for today's data.
        this.pingPongData.setInning_BackhandCount(Math.max(0, pingPongData.counts - pingPongData.action_forcehand));
        this.pingPongData.setInning_DownhandCount(Math.max(0, pingPongData.counts - pingPongData.action_up));
        this.pingPongData.setInning_ForehandCount(pingPongData.action_forcehand);
        this.pingPongData.setInning_UphandCount(pingPongData.action_up);
        this.pingPongData.setInning_HangCount(pingPongData.action_hang);
        this.pingPongData.setInning_JumpCount(pingPongData.action_farwary);
        this.pingPongData.setInning_PickCount(pingPongData.action_raiseup);
        this.pingPongData.setInning_SmallCount(pingPongData.action_small);
        this.pingPongData.setInning_SmoothCount(pingPongData.action_smooth);
        this.pingPongData.setInning_SpikeCount(pingPongData.action_smash);
        // Persists the entity and bean together, then passes the inning to the broadcaster's own
        // saveInning.
        InningDao.saveInning(currentInning, this.pingPongData);
        saveInning(currentInning);
        // Restarts the save window and clears lastAction, so the next live action starts from zero
        // elapsed time.
        lastUpdateTime = System.currentTimeMillis();
        lastAction = null;
    }

    @Override
    protected void onSyncCompleted() {
        super.onSyncCompleted();
        // Runs after the base handling, replacing the detail bean with the stored copy for the
        // current inning.
        loadInningData();
    }

    @Override
    protected void onSyncTimeout() {
        super.onSyncTimeout();
        // A timeout reloads the bean in the same way as completion.
        loadInningData();
    }

    private void loadInningData() {
        // Does nothing when currentInning is null. Otherwise it loads the bean by GUID and device
        // type, falling back to an empty bean with that GUID, so pingPongData is non-null whenever
        // an inning exists.
        if (currentInning != null) {
            pingPongData = (PingPongDataBean) DeviceDataStorage.loadDeviceData(currentInning.Inning_Guid, currentInning.getInning_DeviceType());
            if (pingPongData == null) {
                pingPongData = new PingPongDataBean();
                pingPongData.setInning_Guid(currentInning.Inning_Guid);
            }
        }
    }
}

/*
 * Turns badminton swing events and synced history records from a sensor into per-inning statistics
 * and per-day totals, saves both, and keeps a notification and voice count prompts up to date.
 * Live swings enter through onAction, which finds or starts the inning, then runs updateToday
 * before updateInning, then saves and notifies. History records enter through onHistorySynced and
 * go to applyHistory, which sets a whole inning from the record's totals and adds only the unseen
 * difference to that day's totals. currentInning, badmintonData, lastAction and lastActionTime are
 * shared by both paths, and each path resets lastAction so elapsed time restarts.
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
import com.talvidex.lenwave.device.DeviceDataStorage;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.device.bean.ActionBean;
import com.talvidex.lenwave.device.bean.BadmintonAction;
import com.talvidex.lenwave.device.bean.BadmintonDataBean;
import com.talvidex.lenwave.device.bean.DeviceDataBean;
import com.talvidex.lenwave.device.bean.GsensorBadmintonActionBean;
import com.talvidex.lenwave.device.bean.HistoryBadmintonDataBean;
import com.talvidex.lenwave.device.bean.HistoryDataBean;
import com.talvidex.lenwave.device.sound.PlayDataSet;
import com.talvidex.lenwave.device.sound.PlayDataSetPlayer;
import com.talvidex.lenwave.device.sound.PlayList;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.utils.SportUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class BadmintonDevice extends DeviceBroadcaster {
    /**
     * Formats today's calories in the notification with at most one decimal, so 12.34 shows as
     * "12.3" and 12.0 shows as "12".
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat("#.#");

    /**
     * Used for the wall-clock start and end times that resetInning and updateInning write, as
     * opposed to the device-clock times written from action and history records.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Body profile passed to every calorie calculation, built once from a null argument.
     */
    private BodyProfile calorieContext = new BodyProfile.Factory().create(null);

    /**
     * One long-lived calculator reused for every power, speed and calorie estimate, configured
     * through chained setters before each call.
     */
    private CalorieCalculator calorieCalculator;

    /**
     * Wall-clock milliseconds that isSaveDue measures its save interval from; it is reset on
     * connect, on each due save, on a new inning and after a history record.
     */
    private long lastActionTime;

    /**
     * Previous live action, which elapsedSeconds measures against; it is null at the start of an
     * inning and after a history record, so the next action counts 0 seconds.
     */
    private GsensorBadmintonActionBean lastAction;

    /**
     * The calculator is bound to this device's info once here, and every later estimate uses it.
     */
    public BadmintonDevice(DeviceInfo deviceInfo) {
        super(deviceInfo);
        calorieCalculator = new CalorieCalculator.Builder().setDeviceInfo(deviceInfo).build();
    }

    @Override
    protected void onAction(ActionBean data) {
        if (data == null) {
            return;
        }
        // The cast assumes that live actions for this device are always
        // GsensorBadmintonActionBean.
        final GsensorBadmintonActionBean actionData = (GsensorBadmintonActionBean) data;
        // The device sends the year as an offset from 2000, so 24 becomes 2024; the bean is
        // changed in place, so the same bean must not pass through here twice.
        actionData.year += 2000;
        Logger.debug("onSensorAction", actionData.toString());
        // When no inning is in memory, today's latest stored inning for this user, device type and
        // level is loaded with its details, and the next index is one past it, or 1 if the day has
        // none. savedInningIndex is only applied to a new inning through resetInning.
        if (currentInning == null) {
            currentInning = InningDao.findInningByDate(actionData.year, actionData.month, actionData.day, AuthSession.getUsername(), getDevice().getDeviceType(), getDevice().getLevel());//从数据库中查找当天的纪录
            if (currentInning != null) {
                savedInningIndex = currentInning.getInning_Index() + 1;
                loadInningData();
            } else {
                savedInningIndex = 1;
            }
        } else {
            savedInningIndex = currentInning.getInning_Index() + 1;
        }
        actionData.setInning_val(savedInningIndex);
        // A device index of 1 marks the first swing of a new round; a missing inning also forces a
        // fresh one. The outgoing inning is marked before resetInning replaces it, and the start
        // and end times are then taken from the device clock instead of the wall-clock times
        // resetInning set.
        if (actionData.index == 1 || currentInning == null) {//判断是否为新局
            markInningUnuploaded();
            resetInning();
            currentInning.Inning_StartTime = SportUtils.formatDateTime(actionData.year, actionData.month, actionData.day,
                    actionData.hour, actionData.min, actionData.sec);
            currentInning.Inning_EndTime = SportUtils.formatDateTime(actionData.year, actionData.month, actionData.day,
                    actionData.hour, actionData.min, actionData.sec);
            currentInning.Inning_Date = SportUtils.formatDate(actionData.year, actionData.month, actionData.day);
        }

        // Computed once so that today's totals and the inning are saved on the same actions;
        // calling isSaveDue twice would reset lastActionTime and make the second answer false.
        boolean needUploadInning = isSaveDue();

        // updateToday must run first: it takes the swing delta from the inning count before
        // updateInning overwrites it, and it replaces actionData.power and speed with estimated
        // values that updateInning then accumulates.
        updateToday(actionData, needUploadInning);
        updateInning(actionData, needUploadInning);

        saveProgress();
        //更新通知
        refreshNotification();
        //播放声音
        playInningSound(actionData);
        // Stored only after both updates, so that during them elapsedSeconds still measures
        // against the previous swing.
        lastAction = actionData;
        super.onAction(data);
    }

    @Override
    protected synchronized void onHistorySynced(int totalInning, int inningIndex, int totalAction, int actionIndex, HistoryDataBean history) {
        // Records that are null or have no swings are dropped before anything is changed or
        // counted toward sync progress.
        if (history == null || history.counts <= 0) {
            return;
        }
        applyHistory(history);
        saveProgress();
        refreshNotification();
        applyTargets();
        super.onHistorySynced(totalInning, inningIndex, totalAction, actionIndex, history);
    }

    @Override
    protected void onControllerReady() {
        // Starting the save window at connect time means the first save comes after more than 10
        // seconds of activity, not on the first swing.
        lastActionTime = System.currentTimeMillis();
        reportFirstConnect();
        onBatteryChanged(getDevice().getBatteryPercent());
        super.onControllerReady();
    }

    private boolean isSaveDue() {
        boolean needUploadInning = false;
        // 距上次保存超过10秒时才需要保存
        long currentTime = System.currentTimeMillis();

        // Integer division drops partial seconds, so it is due only from 11 whole seconds: 10,999
        // ms gives 10 (not due) and 11,000 ms gives 11 (due). The timestamp moves forward only
        // when a save is due.
        if ((currentTime - lastActionTime) / 1000 > 10) {
            needUploadInning = true;
            lastActionTime = currentTime;
        }
        return needUploadInning;
    }

    protected void resetInning() {
        // A local copy of the inherited next index, taken before currentInning is replaced.
        int savedInningIndex = this.savedInningIndex;
        badmintonData = new BadmintonDataBean();
        currentInning = new InningEntity();
        currentInning.Inning_Index = savedInningIndex;//局次

        badmintonData.setInning_AvePower(0);
        badmintonData.setInning_AveSpeed(0);
        badmintonData.setInning_MaxPower(0);
        badmintonData.setInning_MaxPower(0);

        currentInning.setInning_Calorie(0);//卡路里
        currentInning.setInning_Count(0);
        currentInning.setInning_Duration(0);

        badmintonData.setInning_TotalPower(0);
        badmintonData.setInning_TotalSpeed(0);

        //动作计数
        badmintonData.setInning_BackhandCount(0);
        badmintonData.setInning_DownhandCount(0);
        badmintonData.setInning_ForehandCount(0);
        badmintonData.setInning_UphandCount(0);
        badmintonData.setInning_HangCount(0);
        badmintonData.setInning_JumpCount(0);
        badmintonData.setInning_PickCount(0);
        badmintonData.setInning_SmallCount(0);
        badmintonData.setInning_SmoothCount(0);
        badmintonData.setInning_SpikeCount(0);

        // Ownership fields come from the current device and login, and a fresh GUID ties the
        // inning row to its detail bean.
        currentInning.Inning_DeviceType = getDevice().getDeviceType();//设备类型
        currentInning.setUserName(AuthSession.getUsername());//谁在打球哦
        currentInning.Inning_Guid = UUID.randomUUID().toString();//全局唯一标识符
        // Wall-clock placeholders; onAction overwrites start, end and date with the device time
        // right after this call.
        currentInning.Inning_StartTime = timeFormat.format(new Date());
        currentInning.Inning_EndTime = timeFormat.format(new Date());
        currentInning.Inning_Date = dateFormat.getCurrentDate();
        currentInning.Inning_Uploaded = 9;

        currentInning.Inning_DeviceLevel = getDevice().getLevel();

        badmintonData.Inning_Guid = currentInning.Inning_Guid;//同一局的全局唯一标识符相同

        //最后,记录打了N局球
        TodayDataBean todayData = getTodayData();
        // Each new inning counts one more round for today.
        todayData.setRound(todayData.getRound() + 1);

        // Restarting the save window and clearing lastAction makes the first swing of the new
        // inning count zero elapsed seconds.
        lastActionTime = System.currentTimeMillis();
        lastAction = null;
    }

    private void updateInning(GsensorBadmintonActionBean actionData, boolean needUploadInning) {//累计当前一局的统计
        // The count is set from the device's running swing index, not incremented, so skipped
        // swings still raise it; for example, index 8 after 5 gives a count of 8.
        currentInning.Inning_Count = actionData.getIndex();
        // Gives the same value updateToday got, because lastAction does not change between the two
        // calls.
        int timeDiff = elapsedSeconds(actionData);
        int inning_Count = currentInning.Inning_Count;
        double calories = calorieCalculator.setSpeed(actionData.getSpeed())
                .setDistance(actionData.getPower())
                .setCount(timeDiff)
                .calculate(calorieContext);//计算消耗的热量

        // Duration grows by the capped seconds since the previous swing, so a long pause adds at
        // most 60 seconds.
        currentInning.Inning_Duration += timeDiff;//运动总时长
        currentInning.Inning_Calorie += calories;//运动消耗的卡路里

        //最大力量与速度
        badmintonData.Inning_MaxPower = Math.max(badmintonData.Inning_MaxPower, actionData.power);
        badmintonData.Inning_MaxSpeed = Math.max(badmintonData.Inning_MaxSpeed, actionData.speed);

        badmintonData.Inning_Power = actionData.power;
        badmintonData.Inning_Speed = actionData.speed;

        badmintonData.Inning_TotalPower += actionData.power;
        // Averages are the running total over the device index, for example a total of 300 after
        // index 3 gives 100.
        badmintonData.Inning_AvePower = badmintonData.Inning_TotalPower / inning_Count;

        badmintonData.Inning_TotalSpeed += actionData.speed;
        badmintonData.Inning_AveSpeed = badmintonData.Inning_TotalSpeed / inning_Count;

        // Each action code from 2 to 7 adds to exactly one type counter, and other codes add to
        // none; left/right and up/down use separate fields where 0 and 1 pick a side, and any
        // other value is counted in neither.
        badmintonData.Inning_SmallCount += actionData.action == 6 ? 1 : 0;
        badmintonData.Inning_HangCount += actionData.action == 3 ? 1 : 0;
        badmintonData.Inning_JumpCount += actionData.action == 4 ? 1 : 0;
        badmintonData.Inning_PickCount += actionData.action == 5 ? 1 : 0;
        badmintonData.Inning_SpikeCount += actionData.action == 2 ? 1 : 0;
        badmintonData.Inning_SmoothCount += actionData.action == 7 ? 1 : 0;
        badmintonData.Inning_ForehandCount += actionData.action_lr == 0 ? 1 : 0;
        badmintonData.Inning_BackhandCount += actionData.action_lr == 1 ? 1 : 0;
        badmintonData.Inning_UphandCount += actionData.action_ud == 0 ? 1 : 0;
        badmintonData.Inning_DownhandCount += actionData.action_ud == 1 ? 1 : 0;
        badmintonData.Inning_LastAction = actionData.action;

        // End time is wall-clock time at processing, not the swing's device time.
        currentInning.Inning_EndTime = timeFormat.format(new Date());//记录最后一条数据

        // One detail entry is appended per live swing, so the detail list grows with the inning.
        BadmintonAction action = new BadmintonAction();
        action.setInning_Action(actionData.action);
        action.setInning_Action_LR(actionData.action_lr);
        action.setInning_Action_UD(actionData.action_ud);
        action.setInning_Power(actionData.power);
        action.setInning_Speed(actionData.speed);
        action.setInning_Index(actionData.index);

        badmintonData.getInning_Details().add(action);

        // Only flags the inning when a save is due, which limits how often it is written.
        if (needUploadInning) {
            markInningUnuploaded();
        }
    }

    private void updateToday(GsensorBadmintonActionBean actionData, boolean needUploadInning) {//主页数据变化
        int timeDiff = elapsedSeconds(actionData);

        // Power and speed are replaced in the bean by their estimated values, and every later use
        // in this call and in updateInning sees the converted numbers.
        actionData.power = (int) calorieCalculator.setDistance(actionData.getPower()).estimatePower();//运动的功率
        actionData.speed = (int) calorieCalculator.setSpeed(actionData.getSpeed()).estimateSpeed();//运动的速度

        double calories = calorieCalculator.setSpeed(actionData.getSpeed())
                .setDistance(actionData.getPower())
                .setCount(timeDiff)
                .setDuration(actionData.getIndex())
                .calculate(calorieContext);//计算消耗的热量


        TodayDataBean todayData = getTodayData();//主页数据(这一天)

        // Adds the gap between the device index and the inning's stored count: a count of 5 and
        // index 8 adds 3, and just after resetInning (count 0) index 1 adds 1.
        todayData.setTodayBeatTimes(todayData.getTodayBeatTimes() + (actionData.getIndex() - currentInning.getInning_Count()));//全局运动数累计/总的运动台数
        todayData.setTodayDuration(todayData.getTodayDuration() + timeDiff);//总的运动时长
        todayData.setTodayKaluli(todayData.getTodayKaluli() + calories);//基于距离和时间计算的累计卡路里
        todayData.setMaxPower(Math.max(todayData.getMaxPower(), actionData.power));//最大功率
        todayData.setMaxSpeed(Math.max(todayData.getMaxSpeed(), actionData.speed));//最大速度
        todayData.setSumPower(todayData.getSumPower() + actionData.power);//累计功率
        todayData.setSumSpeed(todayData.getSumSpeed() + actionData.speed);//累计速度
        // Day averages divide the day's running sums by the day's swing total, not by this
        // inning's count.
        todayData.setAvePower(todayData.getSumPower() / todayData.getTodayBeatTimes());//平均功率
        todayData.setAveSpeed(todayData.getSumSpeed() / todayData.getTodayBeatTimes());//平均速度

        // Uses the same action codes as updateInning's inning counters, so day and inning counts
        // rise together.
        todayData.setXiaoqiuCount(todayData.getXiaoqiuCount() + (actionData.action == 6 ? 1 : 0));
        todayData.setDiaoqiuCount(todayData.getDiaoqiuCount() + (actionData.action == 3 ? 1 : 0));
        todayData.setGaoyuanCount(todayData.getGaoyuanCount() + (actionData.action == 4 ? 1 : 0));
        todayData.setTiaoqiuCount(todayData.getTiaoqiuCount() + (actionData.action == 5 ? 1 : 0));
        todayData.setKoushaCount(todayData.getKoushaCount() + (actionData.action == 2 ? 1 : 0));
        todayData.setPingchouCount(todayData.getPingchouCount() + (actionData.action == 7 ? 1 : 0));
        todayData.setShangCount(todayData.getShangCount() + (actionData.action_ud == 0 ? 1 : 0));
        todayData.setXiaCount(todayData.getXiaCount() + (actionData.action_ud == 1 ? 1 : 0));
        todayData.setZhengCount(todayData.getZhengCount() + (actionData.action_lr == 0 ? 1 : 0));
        todayData.setFanCount(todayData.getFanCount() + (actionData.action_lr == 1 ? 1 : 0));

        todayData.setDeviceLevel(getDevice().getLevel());//设备级别

        // Today's totals change in memory on every swing but are saved only when isSaveDue allowed
        // it.
        if (needUploadInning) {
            TodayDataRepository.saveIfActive(todayData);//保存数据
        }

    }

    private int elapsedSeconds(GsensorBadmintonActionBean actionData) {//与上一动作的间隔秒数,最多60秒
        int timeDiff;
        if (lastAction == null) {
            timeDiff = 0;
        } else {
            // Compares seconds since midnight and ignores the date; 10:00:50 to 10:01:05 gives
            // 36065 − 36050 = 15. The absolute value makes order irrelevant, and crossing midnight
            // (23:59:59 to 00:00:01 gives 86398) falls to the 60-second cap.
            long sub = (actionData.getHour() * 3600 + actionData.getMin() * 60 + actionData.getSec())
                    - (lastAction.getHour() * 3600 + lastAction.getMin() * 60 + lastAction.getSec());
            timeDiff = (int) Math.abs(sub);
            timeDiff = timeDiff > 60 ? 60 : timeDiff;
        }
        return timeDiff;
    }

    //每打够设定的球数播报一次
    private void playInningSound(GsensorBadmintonActionBean actionData) {
        if (!SoundPrefs.isSoundOpened(getDevice().getDeviceType())) {
            return;
        }

        // The stored broadcast setting is used as the interval N, and the running count is spoken
        // at each multiple of N.
        int playIndex = SoundPrefs.getBroadcastType(1);
        int inning_count = currentInning.getInning_Count();

        // With N = 10 the count is announced at 10, 20 and 30; the positive check keeps a zero
        // count from being announced.
        if (inning_count % playIndex == 0 && inning_count > 0) {
            PlayDataSet set = new PlayDataSet();
            set.add(new PlayList(new VoicePlayer.PromptBuilder().appendNumber(inning_count).getParts(), false));
            PlayDataSetPlayer.playAll(set);
        }
    }

    @Override
    protected NotificationData getNotificationData() {
        NotificationData notificationData = new NotificationData();
        TodayDataBean todayData = getTodayData();
        // The title shows today's swing total, and the text shows calories and formatted duration
        // from the same today bean.
        notificationData.setTitle(String.format(
                getString(R.string.notification_play_badminton_title), todayData.getTodayBeatTimes()));
        notificationData.setText(String.format(
                getString(R.string.notification_play_content),
                decimalFormat.format(todayData.getTodayKaluli()),
                DateUtils.formatDurationUnits((long) todayData.getTodayDuration())));
        return notificationData;
    }

    @Override
    public DeviceDataBean getDeviceData() {
        // Loads details lazily; if no inning is current, badmintonData stays null and null is
        // returned.
        if (badmintonData == null) {
            loadInningData();
        }
        return badmintonData;
    }


    /**
     * Detail bean for currentInning, replaced together with it by resetInning, loadInningData and
     * applyHistory.
     */
    protected BadmintonDataBean badmintonData;


    //处理同步的历史数据
    private void applyHistory(HistoryDataBean data) {
        double costCalories;

        // The cast assumes that history records for this device are always
        // HistoryBadmintonDataBean.
        HistoryBadmintonDataBean dataBean = (HistoryBadmintonDataBean) data;

        String startTime = SportUtils.formatDateTime(dataBean.year, dataBean.month, dataBean.day,
                dataBean.hour, dataBean.min, dataBean.sec);

        // A record belongs to the in-memory inning only if the start times match; otherwise the
        // stored inning with that exact start time is loaded, and if none exists badmintonData is
        // cleared so the record is treated as a new inning.
        if (currentInning == null || !currentInning.getInning_StartTime().equals(startTime)) {
            currentInning = InningDao.findInningByStartTime(startTime, AuthSession.getUsername(),//根据起始时间查找同一局
                    getDevice().getDeviceType(), getDevice().getLevel());
            if (currentInning != null) {
                loadInningData();
            } else {
                badmintonData = null;
            }
        }

        // The day's latest stored inning is needed only to number a new inning one past it.
        InningEntity dbInning = InningDao.findInningByDate(dataBean.year, dataBean.month, dataBean.day,
                AuthSession.getUsername(), getDevice().getDeviceType(), getDevice().getLevel());//获取数据库中当天的数据

        // A known inning keeps its index, a new one follows the day's last, and the first of a day
        // gets 1.
        int savedInningIndex;
        if (currentInning != null) {
            savedInningIndex = currentInning.getInning_Index();
        } else if (dbInning != null) {
            savedInningIndex = dbInning.getInning_Index() + 1;
        } else {
            savedInningIndex = 1;
        }

        // Raw values are converted before they feed the calorie estimate and before they are
        // stored, matching what live swings store.
        dataBean.power_ave = (int) calorieCalculator.setDistance(dataBean.power_ave).estimatePower();
        dataBean.power_max = (int) calorieCalculator.setDistance(dataBean.power_max).estimatePower();

        dataBean.speed_ave = (int) calorieCalculator.setSpeed(dataBean.speed_ave).estimateSpeed();
        dataBean.speed_max = (int) calorieCalculator.setSpeed(dataBean.speed_max).estimateSpeed();

        costCalories = (float) calorieCalculator.setSpeed(dataBean.speed_ave)
                .setDistance(dataBean.power_ave)
                .setCount(dataBean.duration)
                .setDuration(dataBean.counts)
                .calculate(calorieContext);

        // Sync progress counts records in totalCount and swings in syncProgress.
        totalCount++;

        syncProgress += dataBean.counts;//同步的数量

        TodayDataBean todayData;
        // Today's records update the in-memory today bean; other days are read from storage and
        // created empty if absent.
        if (dataBean.isToday()) {
            todayData = getTodayData();
        } else {
            todayData = TodayDataRepository.findByDate(dataBean.year, dataBean.month, dataBean.day,
                    AuthSession.getUsername(),
                    getDevice().getDeviceType(),
                    getDevice().getLevel());
        }

        if (todayData == null) {
            todayData = new TodayDataBean();
            todayData.setYear(dataBean.year);
            todayData.setMonth(dataBean.month);
            todayData.setUserId(AuthSession.getUsername());
            todayData.setDay(dataBean.day);
            todayData.setTodayDate(SportUtils.formatDate(dataBean.year,
                    dataBean.month, dataBean.day));
            todayData.setGoalDuration(todayData.getGoalDuration());
            todayData.setGoalBeatTimes(todayData.getGoalBeatTimes());
            todayData.setGoalKaluli(todayData.getGoalKaluli());
        }
        // Records carry whole-inning totals, so only the part not yet counted is added: an inning
        // stored with 40 swings and a record of 55 adds 15, and a new inning adds all 55.
        // Duration, calories and the power and speed sums use the same difference.
        todayData.setTodayBeatTimes(todayData.getTodayBeatTimes()//累计运动数量
                + (currentInning == null ? dataBean.counts : dataBean.counts - currentInning.getInning_Count()));
        todayData.setTodayDuration(todayData.getTodayDuration()//总的时长
                + (currentInning == null ? dataBean.duration : dataBean.duration - currentInning.getInning_Duration()));
        todayData.setTodayKaluli(todayData.getTodayKaluli()
                + (currentInning == null ? costCalories : costCalories - currentInning.getInning_Calorie()));
        todayData.setMaxPower(Math.max(todayData.getMaxPower(), dataBean.power_max));//最大力量
        todayData.setMaxSpeed(Math.max(todayData.getMaxSpeed(), dataBean.speed_max));//最大速度
        todayData.setSumPower(todayData.getSumPower()//累计力量
                + dataBean.power_ave * (currentInning == null ? dataBean.counts : dataBean.counts - currentInning.getInning_Count()));
        todayData.setSumSpeed(todayData.getSumSpeed()//累计速度
                + dataBean.speed_ave * (currentInning == null ? dataBean.counts : dataBean.counts - currentInning.getInning_Count()));
        todayData.setAvePower(todayData.getSumPower() / todayData.getTodayBeatTimes());
        todayData.setAveSpeed(todayData.getSumSpeed() / todayData.getTodayBeatTimes());
        todayData.setXiaoqiuCount(todayData.getXiaoqiuCount()
                + (badmintonData == null ? dataBean.action_small : dataBean.action_small - badmintonData.getInning_SmallCount()));
        todayData.setDiaoqiuCount(todayData.getDiaoqiuCount()
                + (badmintonData == null ? dataBean.action_hang : dataBean.action_hang - badmintonData.getInning_HangCount()));
        todayData.setGaoyuanCount(todayData.getGaoyuanCount()
                + (badmintonData == null ? dataBean.action_farwary : dataBean.action_farwary - badmintonData.getInning_JumpCount()));
        todayData.setTiaoqiuCount(todayData.getTiaoqiuCount()
                + (badmintonData == null ? dataBean.action_raiseup : dataBean.action_raiseup - badmintonData.getInning_PickCount()));
        todayData.setKoushaCount(todayData.getKoushaCount()
                + (badmintonData == null ? dataBean.action_smash : dataBean.action_smash - badmintonData.getInning_SpikeCount()));
        todayData.setPingchouCount(todayData.getPingchouCount()
                + (badmintonData == null ? dataBean.action_smooth : dataBean.action_smooth - badmintonData.getInning_SmoothCount()));

        todayData.setShangCount(todayData.getShangCount()
                + (badmintonData == null ? dataBean.action_up : dataBean.action_up - badmintonData.getInning_UphandCount()));
        // Down and backhand counts are derived as swings minus up or forehand swings and floored
        // at 0, for example 55 swings with 30 up adds 25 down for a new inning.
        todayData.setXiaCount(todayData.getXiaCount()
                + Math.max(0, badmintonData == null || currentInning == null ? dataBean.counts - dataBean.action_up
                : dataBean.counts - currentInning.getInning_Count() - (dataBean.action_up - badmintonData.getInning_UphandCount())));
        todayData.setZhengCount(todayData.getZhengCount()
                + (badmintonData == null ? dataBean.action_forcehand : dataBean.action_forcehand - badmintonData.getInning_ForehandCount()));
        todayData.setFanCount(todayData.getFanCount()
                + Math.max(0, badmintonData == null || currentInning == null ? dataBean.counts - dataBean.action_forcehand
                : dataBean.counts - currentInning.getInning_Count() - (dataBean.action_forcehand - badmintonData.getInning_ForehandCount())));

        todayData.setDeviceLevel(getDevice().getLevel());



        todayData.setDeviceType(getDevice().getDeviceType());//设备类型

        // Only a record that opens a new inning adds a round.
        todayData.setRound(todayData.getRound() + (currentInning != null ? 0 : 1));//新开一局,轮次自增

        TodayDataRepository.saveIfActive(todayData);

        // Creates the inning from the record's device time; unlike resetInning, its upload flag
        // starts at 0 and today's round was already counted above.
        if (currentInning == null) {
            badmintonData = new BadmintonDataBean();
            currentInning = new InningEntity();

            currentInning.Inning_DeviceType = getDevice().getDeviceType();
            currentInning.setUserName(AuthSession.getUsername());
            currentInning.Inning_Guid = UUID.randomUUID().toString();
            currentInning.Inning_StartTime = SportUtils.formatDateTime(dataBean.year, dataBean.month, dataBean.day,
                    dataBean.getHour(), dataBean.getMin(), dataBean.getSec());
            currentInning.Inning_EndTime = SportUtils.formatDateTime(dataBean.year, dataBean.month, dataBean.day,
                    dataBean.getHour(), dataBean.getMin(), dataBean.getSec());
            currentInning.Inning_Date = SportUtils.formatDate(dataBean.year, dataBean.month, dataBean.day);
            currentInning.Inning_Uploaded = 0;

            currentInning.Inning_DeviceLevel = getDevice().getLevel();
            badmintonData.setInning_Guid(currentInning.Inning_Guid);
        }

        // For today's records, one summary detail entry is appended with the average power and
        // speed, marked as data source 1.
        if (dataBean.isToday() && badmintonData != null) {
            BadmintonAction action = new BadmintonAction();
            action.setInning_Power(dataBean.getPower_ave());
            action.setInning_Speed(dataBean.getSpeed_ave());
            action.setData_Source(1);

            badmintonData.getInning_Details().add(action);
        }

        currentInning.Inning_Index = savedInningIndex;//局次

        // The inning's statistics are overwritten with the record's totals rather than added to,
        // because the record describes the whole inning so far; the last-swing power and speed are
        // zeroed because a summary has no single swing.
        badmintonData.setInning_MaxPower(dataBean.power_max);
        badmintonData.setInning_AvePower(dataBean.power_ave);
        badmintonData.Inning_Power = 0;
        badmintonData.Inning_Speed = 0;
        badmintonData.setInning_AveSpeed(dataBean.speed_ave);
        badmintonData.setInning_MaxSpeed(dataBean.speed_max);

        currentInning.setInning_Calorie(costCalories);//卡路里
        currentInning.setInning_Count(dataBean.counts);
        currentInning.setInning_Duration(dataBean.duration);

        // Totals are rebuilt as average times count, so later live swings continue the running
        // averages from here.
        badmintonData.setInning_TotalPower(dataBean.power_ave * dataBean.counts);
        badmintonData.setInning_TotalSpeed(dataBean.speed_ave * dataBean.counts);

        //动作计数
        badmintonData.setInning_BackhandCount(Math.max(0, dataBean.counts - dataBean.action_forcehand));
        badmintonData.setInning_DownhandCount(Math.max(0, dataBean.counts - dataBean.action_up));
        badmintonData.setInning_ForehandCount(dataBean.action_forcehand);
        badmintonData.setInning_UphandCount(dataBean.action_up);
        badmintonData.setInning_HangCount(dataBean.action_hang);
        badmintonData.setInning_JumpCount(dataBean.action_farwary);
        badmintonData.setInning_PickCount(dataBean.action_raiseup);
        badmintonData.setInning_SmallCount(dataBean.action_small);
        badmintonData.setInning_SmoothCount(dataBean.action_smooth);
        badmintonData.setInning_SpikeCount(dataBean.action_smash);

        // The inning and its details are written together, then passed to saveInning.
        InningDao.saveInning(currentInning, badmintonData);
        saveInning(currentInning);

        // Clearing lastAction and restarting the save window keep the first live swing after a
        // sync from counting the gap since the last live swing.
        lastActionTime = System.currentTimeMillis();
        lastAction = null;
    }

    @Override
    protected void onSyncCompleted() {
        super.onSyncCompleted();

        // Reloads details from storage after sync so that the in-memory bean matches what
        // applyHistory saved.
        loadInningData();
    }

    @Override
    protected void onSyncTimeout() {
        super.onSyncTimeout();
        loadInningData();
    }

    /**
     * Loads details by the inning's GUID and device type, or starts an empty bean with the same
     * GUID; with no current inning, badmintonData is left unchanged.
     */
    private void loadInningData() {
        if (currentInning != null) {
            badmintonData = (BadmintonDataBean) DeviceDataStorage.loadDeviceData(
                    currentInning.Inning_Guid,
                    currentInning.getInning_DeviceType());
            if (badmintonData == null) {
                badmintonData = new BadmintonDataBean();

                badmintonData.setInning_Guid(currentInning.Inning_Guid);
            }
        }
    }
}

/*
 * Tracks a connected sport device's activity and turns its reports into stored innings, per-day
 * totals and a real-time record for the day. Live reports arrive in onAction as running totals.
 * They are turned into increments against the last* baselines and added, in a fixed order, to the
 * current inning, the real-time entity and today's data, with database writes throttled by
 * isSaveDue. During a history sync, onHistorySynced zeroes the session sums and onGenerationSynced
 * adds each record to them. On the last record, recordHistory stores only the part not yet held in
 * the day's cache and real-time rows, and queues cache entries that onSyncCompleted writes. Each
 * live report also updates a recorder, a spoken count prompt and the notification built from
 * today's data.
 */
package com.talvidex.lenwave.device.session;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.SportApplication;
import com.talvidex.lenwave.bean.TodayDataBean;
import com.talvidex.lenwave.core.calorie.BodyProfile;
import com.talvidex.lenwave.core.calorie.CalorieCalculator;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.InningDao;
import com.talvidex.lenwave.core.db.TodayDataRepository;
import com.talvidex.lenwave.core.db.dao.DailyDataDao;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.core.util.SoundPrefs;
import com.talvidex.lenwave.core.voice.VoicePlayer;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.device.bean.ActionBean;
import com.talvidex.lenwave.device.bean.BadmintonDataBean;
import com.talvidex.lenwave.device.bean.DeviceDataBean;
import com.talvidex.lenwave.device.bean.GenerationActionBean;
import com.talvidex.lenwave.device.bean.HistoryDataBean;
import com.talvidex.lenwave.device.sound.PlayDataSet;
import com.talvidex.lenwave.device.sound.PlayDataSetPlayer;
import com.talvidex.lenwave.device.sound.PlayList;
import com.talvidex.lenwave.device.sound.PlaySession;
import com.talvidex.lenwave.entities.G_HistoryCacheEntity;
import com.talvidex.lenwave.entities.G_RealTimeEntity;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.presenter.DevicePresenter;
import com.talvidex.lenwave.utils.SportUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class SportSession extends DeviceBroadcaster {
    /**
     * Sums of the generation records received since onHistorySynced last zeroed them;
     * recordHistory reads them as the device's totals for the synced day.
     */
    private int sessionCount, sessionDuration, sessionCalories;
    private GenerationActionBean lastAction;
    private BadmintonDataBean inningData;
    private DailyDataDao dao;
    /**
     * Real-time totals for the day loaded by loadRealTime; kept in memory and written on throttled
     * saves, on disconnect and when the day rolls over.
     */
    private G_RealTimeEntity realTimeEntity;
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private CalorieCalculator sessionManager;
    private PlaySession soundPlayer;
    private com.talvidex.lenwave.device.sport.SportSession recordSaver;
    /**
     * lastDuration, lastCalories and lastBeatCount hold the running totals from the previous live
     * report, so each new report adds only its difference; resetBaselines zeroes them.
     */
    private int lastDuration;
    private int lastCalories, lastBeatCount;
    /**
     * Set when recordHistory stored any data; together with pendingHistory it decides whether
     * onSyncCompleted writes the queued cache entries.
     */
    private boolean historyDirty = false;
    private List<G_HistoryCacheEntity> pendingHistory = new ArrayList<>();
    /**
     * Time in milliseconds of the last throttled save or inning start; isSaveDue measures the
     * interval from it.
     */
    private long lastActionTime;
    private BodyProfile bodyProfile = new BodyProfile.Factory().create(null);


    /**
     * Builds the calorie calculator, sound session and record saver from the device and its type,
     * and the daily-data DAO on the application instance.
     */
    public SportSession(DeviceInfo device) {
        super(device);
        sessionManager = new CalorieCalculator.Builder().setDeviceInfo(device).build();
        soundPlayer = new PlaySession.Builder().setType(device.getDeviceType()).build();
        recordSaver = new com.talvidex.lenwave.device.sport.SportSession.Builder().setType(device.getDeviceType()).build();
        dao = new DailyDataDao(SportApplication.getInstance());
    }

    @Override
    protected void onFirmwareReady() {
        connector.startWatchdog();
    }

    /**
     * Reloads the real-time row and empties the history queue and its flag before the sync starts,
     * so recordHistory compares against current stored totals and onSyncCompleted only writes
     * entries from this sync.
     */
    @Override
    protected void onSyncBegin() {
        loadRealTime();
        pendingHistory.clear();
        historyDirty = false;
        //自动同步配置
        new DevicePresenter(SportApplication.getInstance()).syncTargetConfigs(getDevice().getDeviceType());
        super.onSyncBegin();
    }

    /**
     * Flushes the queued history caches before the base class handles completion.
     */
    @Override
    protected void onSyncCompleted() {
        savePendingHistory();
        super.onSyncCompleted();
    }

    @Override
    protected void onSyncTimeout() {
        super.onSyncTimeout();
    }

    /**
     * Writes the in-memory real-time totals after disconnecting, so amounts added since the last
     * throttled save are kept.
     */
    @Override
    public void disconnectDevice() {
        super.disconnectDevice();
        if (realTimeEntity != null) {
            dao.saveRealTime(realTimeEntity);
        }
    }

    @Override
    public DeviceDataBean getDeviceData() {
        return inningData;
    }

    /**
     * Handles one live report holding running totals: makes sure a current inning for today
     * exists, converts the totals into increments and adds them, then updates the recorder, the
     * sound prompt and the notification.
     */
    @Override
    protected void onAction(ActionBean actionData) {
        if (actionData != null) {
            GenerationActionBean actionDeviceBean = (GenerationActionBean) actionData;
            // If currentInning is null, openNewInning replaces it here, so the isToday check
            // below always has an inning to read. A count of 1 also opens a fresh inning.
            if (actionDeviceBean.count == 1 || currentInning == null) {
                openNewInning();
            }
            // When the day has changed, the finished inning is saved with upload flag 0 if it
            // holds any count, the old day's real-time row is written, a new one is loaded, and a
            // fresh inning is opened numbered savedInningIndex + 1.
            if (!currentInning.isToday()) {
                currentInning.setInning_Uploaded(0);
                if (currentInning.getInning_Count() > 0) {
                    InningDao.saveInning(currentInning, inningData);
                }
                if (realTimeEntity != null) {
                    dao.saveRealTime(realTimeEntity);
                }
                loadRealTime();
                currentInning = null;
                openNewInning();
            }
            // Every device type except 2 has its duration multiplied by 60 before use, e.g. a
            // reported 3 becomes 180; the scaled value is also what becomes the new duration
            // baseline.
            if (getDevice().getDeviceType() != 2) {
                actionDeviceBean.duration *= 60;
            }
            // One throttle check is shared by all three accumulators so the inning, real-time and
            // today rows are saved together. The order matters: accumulateInning and
            // accumulateRealTime subtract the old baselines, and accumulateToday then replaces
            // them with this report's totals; calling it first would make the others add zero.
            // E.g. baseline count 10 and report 15 add 5 to each.
            boolean loadStatus = isSaveDue();
            accumulateInning(actionDeviceBean, loadStatus, 1);
            accumulateRealTime(actionDeviceBean, loadStatus);
            accumulateToday(actionDeviceBean, loadStatus, 1);
            saveProgress();
            lastAction = actionDeviceBean;
            reportToRecorder(actionDeviceBean);
            playProgressSound(actionDeviceBean);
            refreshNotification();
            super.onAction(actionDeviceBean);
        }
    }

    /**
     * Each history record zeroes the session sums, so the sums seen by recordHistory cover only
     * the generation records that follow the latest history record.
     */
    @Override
    protected void onHistorySynced(int totalInning, int inningIndex, int totalAction, int actionIndex, HistoryDataBean data) {
        sessionCount = 0;
        sessionCalories = 0;
        sessionDuration = 0;
    }

    /**
     * Sync records are summed straight into the session fields rather than through the live
     * baselines, so the live inning and today data are not changed here.
     */
    @Override
    protected void onGenerationSynced(int totalInning, int inningIndex, int totalAction, int actionIndex, GenerationActionBean dataBean) {
        if (dataBean == null) return;
        sessionDuration += dataBean.duration;
        sessionCalories += dataBean.calories;
        sessionCount += dataBean.count;
        lastAction = dataBean;
        // recordHistory runs only when totalAction equals actionIndex, after the session sums include
        // that record.
        if (actionIndex == totalAction) {
            recordHistory(dataBean);
        }
        refreshNotification();
        super.onGenerationSynced(totalInning, inningIndex, totalAction, actionIndex, dataBean);
    }

    @Override
    protected void onControllerReady() {
        // Setting the timer before the rest of onControllerReady defers the first database save by more than a
        // minute.
        lastActionTime = System.currentTimeMillis();
        // Reports the first connection and pushes the current battery level before the base class
        // continues.
        reportFirstConnect();
        onBatteryChanged(getDevice().getBatteryPercent());
        if (soundPlayer != null) {
            soundPlayer.reset();
        }
        super.onControllerReady();
    }

    /**
     * Resets the sound player, as onControllerReady also does, before the base class ends the
     * session.
     */
    @Override
    protected void onSessionEnded() {
        if (soundPlayer != null) {
            soundPlayer.reset();
        }
        super.onSessionEnded();
    }


    // true at most once a minute, to throttle database saves
    private boolean isSaveDue() {
        boolean loadStatus = false;
        long now = System.currentTimeMillis();
        // Whole seconds since the last save; integer division drops the fraction, so with delta >
        // 60 a save needs at least 61 seconds, e.g. 60.9 s gives 60 and returns false. A true
        // result also restarts the interval.
        long delta = (now - lastActionTime) / 1000;
        if (delta > 60) {
            loadStatus = true;
            lastActionTime = now;
        }
        return loadStatus;
    }


    // flag 0: values are increments; flag 1: values are running totals since the last reset
    private void accumulateInning(GenerationActionBean actionDeviceBean, boolean loadStatus, int flag) {
        //累积数据
        if (flag == 0) {
            currentInning.Inning_Count += actionDeviceBean.count;
        } else {
            // With running totals the increment is the report minus the last total, e.g. inning
            // count 20, baseline 10 and report 15 give 25.
            currentInning.Inning_Count += actionDeviceBean.count - lastBeatCount;
        }
        int count = currentInning.Inning_Count;
        // An inning count of exactly 1 with a nonzero baseline zeroes the baselines, so the
        // duration and calorie lines below, and accumulateRealTime after this, add the report's
        // full totals instead of differences.
        if (lastBeatCount != 0 && count == 1) {
            resetBaselines();
        }
        // Clamped to at least 1 only for the average-power division below; the stored inning count
        // keeps its value.
        if (count <= 0) {
            count = 1;
        }
        if (flag == 0) {
            currentInning.Inning_Duration += actionDeviceBean.duration;
        } else {
            currentInning.Inning_Duration += actionDeviceBean.duration - lastDuration;
        }
        if (flag == 0) {
            currentInning.Inning_Calorie += actionDeviceBean.calories;
        } else {
            currentInning.Inning_Calorie += actionDeviceBean.calories - lastCalories;
        }
        // Power is not a running total: each report's power is added whole, and the average is
        // total power over the inning count, e.g. a total of 300 over 4 counts gives 75.
        if (inningData != null ) {

            inningData.Inning_MaxPower = Math.max(inningData.Inning_MaxPower, actionDeviceBean.power);

            inningData.Inning_TotalPower += actionDeviceBean.power;

            inningData.Inning_AvePower = inningData.Inning_TotalPower / count;

        }
        currentInning.Inning_DeviceLevel = getDevice().getLevel();
        // The inning is written only when isSaveDue allowed it, and never while it is
        // empty.
        if (loadStatus) {
            if (currentInning.getInning_Count() > 0) {
                InningDao.saveInning(currentInning, inningData);
            }
        }
    }


    /**
     * Adds the same increments to today's totals; flag 0 adds the values as given, flag 1
     * subtracts the baselines and then stores this report's totals as the new baselines, which is
     * why onAction calls it after the inning and real-time updates.
     */
    private void accumulateToday(GenerationActionBean actionDeviceBean, boolean loadStatus, int flag) {
        TodayDataBean todayDataBean = getTodayData();
        int duration;
        int calories;
        int counts;
        if (flag == 0) {
            duration = actionDeviceBean.duration;
            calories = actionDeviceBean.calories;
            counts = actionDeviceBean.count;
        } else {
            duration = (actionDeviceBean.duration - lastDuration);
            calories = actionDeviceBean.calories - lastCalories;
            counts = actionDeviceBean.count - lastBeatCount;
        }
        todayDataBean.setTodayBeatTimes(todayDataBean.getTodayBeatTimes() + counts);
        todayDataBean.setTodayDuration(todayDataBean.getTodayDuration() + duration);
        todayDataBean.setTodayKaluli(todayDataBean.getTodayKaluli() + calories);
        todayDataBean.setMaxPower(Math.max(todayDataBean.getMaxPower(), actionDeviceBean.power));
        todayDataBean.setSumPower(todayDataBean.getSumPower() + actionDeviceBean.power);
        todayDataBean.setAvePower(todayDataBean.getSumPower() / todayDataBean.getTodayBeatTimes());
        todayDataBean.setDeviceLevel(getDevice().getLevel());
        todayDataBean.setDeviceType(getDevice().getDeviceType());
        // Apart from resetBaselines, which zeroes them, this is the only place the baselines
        // change.
        if (flag == 1) {
            lastDuration = actionDeviceBean.duration;
            lastCalories = actionDeviceBean.calories;
            lastBeatCount = actionDeviceBean.count;
        }
        // Today's data is passed to saveIfActive only on a due save and once it has a positive
        // count.
        if (loadStatus) {
            if (todayDataBean.getTodayBeatTimes() > 0) {
                TodayDataRepository.saveIfActive(todayDataBean);
            }
        }
    }

    /**
     * Replaces the current inning and its detail bean with zeroed ones, numbered one above the
     * current inning, or above savedInningIndex when there is none, and stores that number in
     * savedInningIndex. It also adds a round to today's data, restarts the save interval so the
     * first save is a minute away, clears lastAction and zeroes the baselines so the next report's
     * full totals are added.
     */
    private void openNewInning() {
        int index = currentInning == null ? savedInningIndex + 1 : currentInning.Inning_Index + 1;
        savedInningIndex = index;
        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        currentInning = new InningEntity();
        inningData = new BadmintonDataBean();
        currentInning.Inning_Index = index;
        inningData.setInning_AvePower(0);
        inningData.setInning_AveSpeed(0);
        inningData.setInning_MaxPower(0);
        inningData.setInning_MaxPower(0);
        currentInning.setInning_Calorie(0.0);
        currentInning.setInning_Count(0);
        currentInning.setInning_Duration(0);
        inningData.setInning_TotalPower(0);
        inningData.setInning_TotalSpeed(0);
        inningData.setInning_BackhandCount(0);
        inningData.setInning_DownhandCount(0);
        inningData.setInning_ForehandCount(0);
        inningData.setInning_UphandCount(0);
        inningData.setInning_HangCount(0);
        inningData.setInning_JumpCount(0);
        inningData.setInning_PickCount(0);
        inningData.setInning_SmallCount(0);
        inningData.setInning_SmoothCount(0);
        inningData.setInning_SpikeCount(0);
        currentInning.Inning_DeviceType = getDevice().getDeviceType();
        currentInning.setUserName(AuthSession.getUsername());
        currentInning.Inning_Guid = UUID.randomUUID().toString();
        currentInning.Inning_StartTime = mDateFormat.format(new Date());
        currentInning.Inning_EndTime = mDateFormat.format(new Date());
        currentInning.Inning_Date = dateFormat.getCurrentDate();
        // Live innings start with upload flag 9; onAction sets 0 when it closes an inning at a day
        // change, and history innings from buildInningEntity start at 0.
        currentInning.Inning_Uploaded = 9;
        currentInning.Inning_DeviceLevel = getDevice().getLevel();
        inningData.setInning_Guid(currentInning.Inning_Guid);

        TodayDataBean todayDataBean = getTodayData();
        todayDataBean.setRound(todayDataBean.getRound() + 1);
        lastActionTime = System.currentTimeMillis();
        lastAction = null;

        resetBaselines();
    }

    /**
     * Same steps as openNewInning; recordHistory uses it so today's recovered history amounts form
     * their own inning.
     */
    private void startNewInning(GenerationActionBean actionDeviceBean) {
        int index;
        if (currentInning == null) {
            index = savedInningIndex + 1;
        } else {
            index = currentInning.Inning_Index + 1;
        }
        savedInningIndex = index;
        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        inningData = new BadmintonDataBean();
        currentInning = new InningEntity();
        currentInning.Inning_Index = index;
        inningData.setInning_AvePower(0);
        inningData.setInning_AveSpeed(0);
        inningData.setInning_MaxPower(0);
        inningData.setInning_MaxPower(0);
        currentInning.setInning_Calorie(0.0);
        currentInning.setInning_Count(0);
        currentInning.setInning_Duration(0);
        inningData.setInning_TotalPower(0);
        inningData.setInning_TotalSpeed(0);
        inningData.setInning_BackhandCount(0);
        inningData.setInning_DownhandCount(0);
        inningData.setInning_ForehandCount(0);
        inningData.setInning_UphandCount(0);
        inningData.setInning_HangCount(0);
        inningData.setInning_JumpCount(0);
        inningData.setInning_PickCount(0);
        inningData.setInning_SmallCount(0);
        inningData.setInning_SmoothCount(0);
        inningData.setInning_SpikeCount(0);
        currentInning.Inning_DeviceType = getDevice().getDeviceType();
        currentInning.setUserName(AuthSession.getUsername());
        currentInning.Inning_Guid = UUID.randomUUID().toString();
        currentInning.Inning_StartTime = mDateFormat.format(new Date());
        currentInning.Inning_EndTime = mDateFormat.format(new Date());
        currentInning.Inning_Date = dateFormat.getCurrentDate();
        currentInning.Inning_Uploaded = 9;
        currentInning.Inning_DeviceLevel = getDevice().getLevel();
        inningData.setInning_Guid(currentInning.Inning_Guid);

        TodayDataBean todayDataBean = getTodayData();
        todayDataBean.setRound(todayDataBean.getRound() + 1);
        lastActionTime = System.currentTimeMillis();
        lastAction = null;

        resetBaselines();
    }

    /**
     * With zero baselines the next running-total report is counted in full.
     */
    private void resetBaselines() {
        lastDuration = 0;
        lastCalories = 0;
        lastBeatCount = 0;
    }

    //实时
    private void accumulateRealTime(GenerationActionBean actionData, boolean loadStatus) {
        if (realTimeEntity != null) {
            realTimeEntity.TotalCalories += actionData.calories - lastCalories;
            realTimeEntity.TotalCount += actionData.count - lastBeatCount;
            realTimeEntity.TotalDuration += actionData.duration - lastDuration;
        }
        if (loadStatus) {
            dao.saveRealTime(realTimeEntity);
        }
    }

    /**
     * Finds the real-time row for the date held in today's data, or starts a new in-memory one for
     * that date that is stored on the next save.
     */
    private void loadRealTime() {
        TodayDataBean todayDataBean = getTodayData();
        realTimeEntity = dao.getRealTime(todayDataBean.getYear(),
                todayDataBean.getMonth(), todayDataBean.getDay());
        if (realTimeEntity == null) {
            realTimeEntity = new G_RealTimeEntity();
            realTimeEntity.setYear(todayDataBean.getYear());
            realTimeEntity.setMonth(todayDataBean.getMonth());
            realTimeEntity.setDay(todayDataBean.getDay());
        }
    }

    //建立历史缓存
    private void recordHistory(GenerationActionBean generationActionBean) {
        int calories = sessionCalories;
        int counts = sessionCount;
        int duration = sessionDuration;
        int noSavedCalories = calories;
        int noSavedCounts = counts;
        int noSavedDuration = duration;

        G_HistoryCacheEntity g_historyCacheEntity = dao.getHistoryCache(
                generationActionBean.year, generationActionBean.month, generationActionBean.day);
        G_RealTimeEntity g_realTimeEntity = dao
                .getRealTime(generationActionBean.year, generationActionBean.month, generationActionBean.day);

        //历史数据缓存
        if (g_historyCacheEntity != null) {
            noSavedCalories -= g_historyCacheEntity.getTotalCalories();
            noSavedCounts -= g_historyCacheEntity.getTotalCount();
            noSavedDuration -= g_historyCacheEntity.getTotalDuration();
        }
        //实时记录
        if (g_realTimeEntity != null) {
            noSavedCalories -= g_realTimeEntity.getTotalCalories();
            noSavedCounts -= g_realTimeEntity.getTotalCount();
            noSavedDuration -= g_realTimeEntity.getTotalDuration();
        }

        G_HistoryCacheEntity newCache = new G_HistoryCacheEntity();
        newCache.setYear(generationActionBean.year);
        newCache.setMonth(generationActionBean.month);
        newCache.setDay(generationActionBean.day);

        GenerationActionBean action = new GenerationActionBean();
        action.year = generationActionBean.year;
        action.month = generationActionBean.month;
        action.day = generationActionBean.day;

        // The new cache entry takes the larger of the session totals and the old cache, so a day's
        // cached totals never go down; e.g. a session count of 280 against a cached 300 keeps 300.
        newCache.setTotalCalories(Math.max(calories, g_historyCacheEntity == null ? 0 : g_historyCacheEntity.getTotalCalories()));
        newCache.setTotalCount(Math.max(counts, g_historyCacheEntity == null ? 0 : g_historyCacheEntity.getTotalCount()));
        newCache.setTotalDuration(Math.max(duration, g_historyCacheEntity == null ? 0 : g_historyCacheEntity.getTotalDuration()));

        if (noSavedCalories >= 0 && noSavedCounts > 0 && noSavedDuration > 0) {

            action.calories = noSavedCalories;
            action.count = noSavedCounts;
            action.duration = noSavedDuration;

            // Today's remainder goes into a new live inning with flag 0, so the values are added
            // as increments; it is saved at once because loadStatus is passed as true.
            if (generationActionBean.isToday()) {

                startNewInning(generationActionBean);
                accumulateInning(action, true, 0);
                accumulateToday(action, true, 0);
                saveProgress();

            } else {
                // Earlier days get their own inning and that day's TodayDataBean, both updated
                // directly and saved without touching the live inning or the baselines.
                TodayDataBean todayDataBean = loadTodayData(generationActionBean.year,
                        generationActionBean.month, generationActionBean.day);
                InningEntity newInning = buildInningEntity(action);
                BadmintonDataBean newGenerationData = new BadmintonDataBean();
                newGenerationData.setInning_Guid(newInning.getInning_Guid());

                //histroy inning calculate
                newInning.Inning_Count += action.count;
                newInning.Inning_Duration += action.duration;
                newInning.Inning_Calorie += action.calories;

                newGenerationData.Inning_MaxPower = Math.max(newGenerationData.Inning_MaxPower, action.power);
                newGenerationData.Inning_TotalPower += action.power;
                // Inning_Count is positive here because this block runs only when noSavedCounts >
                // 0.
                newGenerationData.Inning_AvePower = newGenerationData.Inning_TotalPower / (newInning.Inning_Count);

                //history todayData calculate
                todayDataBean.setTodayBeatTimes(todayDataBean.getTodayBeatTimes() + action.count);
                todayDataBean.setTodayDuration(todayDataBean.getTodayDuration() + action.duration);
                todayDataBean.setTodayKaluli(todayDataBean.getTodayKaluli() + action.calories);

                todayDataBean.setMaxPower(Math.max(todayDataBean.getMaxPower(), action.power));
                todayDataBean.setSumPower(todayDataBean.getSumPower() + action.power);
                todayDataBean.setAvePower(todayDataBean.getSumPower() / todayDataBean.getTodayBeatTimes());
                // Each stored remainder counts as one more round for that day.
                todayDataBean.setRound(todayDataBean.getRound() + 1);

                TodayDataRepository.saveIfActive(todayDataBean);
                InningDao.saveInning(newInning, newGenerationData);
            }
            historyDirty = true;
        }
        // The cache entry is queued even when nothing was stored. onSyncCompleted writes the queue only if
        // some call here did store data.
        pendingHistory.add(newCache);
    }

    /**
     * Writes the whole queue in one call, including entries from records that stored nothing, but
     * only if at least one recordHistory call in this sync stored data.
     */
    private void savePendingHistory() {
        if (pendingHistory.size() > 0 && historyDirty) {
            dao.saveHistoryCaches(pendingHistory);
        }
    }

    /**
     * When sound is on for this device type, announces the inning count each time it is a multiple
     * of the broadcast interval, e.g. with interval 50 at counts 50, 100 and 150; a count of 0 is
     * never announced.
     */
    private void playProgressSound(GenerationActionBean actionDeviceBean) {

        if (!SoundPrefs.isSoundOpened(getDevice().getDeviceType())) {
            return;
        }
        getTodayData();
        int broadcastType = SoundPrefs.getBroadcastType(getDevice().getDeviceType());

        int totalRop = currentInning.getInning_Count();

        if (totalRop % broadcastType == 0 && totalRop > 0) {
            PlayDataSet playDataSet = new PlayDataSet();
            PlayList playList = new PlayList(new VoicePlayer.PromptBuilder().appendNumber(totalRop).getParts(), false);
            playDataSet.add(playList);
            PlayDataSetPlayer.playAll(playDataSet);
        }

    }


    /**
     * Hands the current inning's id, totals and times plus the latest report to the recorder and
     * starts it; an inning with no positive id yet is saved first, so the id is read after a save.
     */
    private void reportToRecorder(GenerationActionBean actionDeviceBean) {
        if (recordSaver != null) {
            if (currentInning.getId() <= 0) {
                InningDao.saveInning(currentInning, inningData);
            }

            recordSaver.init(currentInning.getId(), currentInning.getInning_Count(),
                    (float) currentInning.getInning_Calorie(), currentInning.getInning_Duration(),
                    currentInning.getInning_StartTime(), currentInning.getInning_EndTime());
            recordSaver.setAction(actionDeviceBean);
            recordSaver.start();
        }
    }

//load por day TodayDataBean
    private TodayDataBean loadTodayData(int year, int month, int day) {
        TodayDataBean src = getTodayData();
        TodayDataBean actionHistoryEntity = TodayDataRepository.findByDate(year,
                month,day, AuthSession.getUsername(), getDevice().getDeviceType(), getDevice().getLevel());

        if (actionHistoryEntity == null) {
            actionHistoryEntity = new TodayDataBean();
            actionHistoryEntity.setYear(year);
            actionHistoryEntity.setMonth(month);
            actionHistoryEntity.setUserId(AuthSession.getUsername());
            actionHistoryEntity.setDeviceType(getDevice().getDeviceType());
            actionHistoryEntity.setDay(day);
            actionHistoryEntity.setTodayDate(SportUtils.formatDate(year, month, day));
            actionHistoryEntity.setDeviceLevel(getDevice().getLevel());
            actionHistoryEntity.setGoalKaluli(src.getGoalKaluli());
            actionHistoryEntity.setGoalBeatTimes(src.getGoalBeatTimes());
            actionHistoryEntity.setGoalDuration(src.getGoalDuration());
        }
        return actionHistoryEntity;
    }

    /**
     * Builds an inning with upload flag 0 for a past day, numbered one above the inning
     * findInningByDate returns for that day, or 1 if none. Start and end time are both the
     * record's start time, and the totals are left for the caller to add.
     */
    private InningEntity buildInningEntity(GenerationActionBean actionDeviceBean) {
        int year = actionDeviceBean.year;
        int month = actionDeviceBean.month;
        int day = actionDeviceBean.day;
        InningEntity inningEntity = new InningEntity();
        InningEntity oldData = InningDao.findInningByDate(year, month, day,
                AuthSession.getUsername(), getDevice().getDeviceType(), getDevice().getLevel());
        int index = (oldData == null) ? 1 : oldData.getInning_Index() + 1;
        inningEntity.Inning_Index = index;
        inningEntity.Inning_DeviceType = getDevice().getDeviceType();
        inningEntity.setUserName(AuthSession.getUsername());
        inningEntity.Inning_Guid = UUID.randomUUID().toString();
        inningEntity.Inning_StartTime = SportUtils.formatDateTime(year, month, day,
                actionDeviceBean.startHour, actionDeviceBean.startMin, actionDeviceBean.startSec);
        inningEntity.Inning_EndTime = SportUtils.formatDateTime(year, month, day,
                actionDeviceBean.startHour, actionDeviceBean.startMin, actionDeviceBean.startSec);
        inningEntity.Inning_Date = SportUtils.formatDate(actionDeviceBean.year, actionDeviceBean.month, actionDeviceBean.day);
        inningEntity.Inning_Uploaded = 0;
        inningEntity.Inning_DeviceLevel = getDevice().getLevel();
        return inningEntity;

    }

    /**
     * The title shows today's count with a text chosen by device type 1 to 4; any other type
     * leaves the title unset. The text line shows today's calories and formatted duration.
     */
    @Override
    protected DeviceSession.NotificationData getNotificationData() {
        TodayDataBean todayDataBean = getTodayData();
        DeviceSession.NotificationData notificationData = new DeviceSession.NotificationData();
        if (getDevice().getDeviceType() == 1) {
            notificationData.setTitle(String.format(getString(R.string.notification_play_badminton_title), todayDataBean.getTodayBeatTimes()));
        } else if (getDevice().getDeviceType() == 2) {
            notificationData.setTitle(String.format(getString(R.string.notification_play_rope_skipping_title), todayDataBean.getTodayBeatTimes()));
        } else if (getDevice().getDeviceType() == 4) {
            notificationData.setTitle(String.format(getString(R.string.notification_play_tenis_title), todayDataBean.getTodayBeatTimes()));
        } else if (getDevice().getDeviceType() == 3) {
            notificationData.setTitle(String.format(getString(R.string.notification_play_pingpong_title), todayDataBean.getTodayBeatTimes()));
        }
        notificationData.setText(String.format(getString(R.string.notification_play_content),
                calorieFormat.format(todayDataBean.getTodayKaluli()), DateUtils.formatDurationUnits((long) todayDataBean.getTodayDuration())));

        return notificationData;
    }

    /**
     * At most one decimal and no trailing zero, e.g. 12.34 gives 12.3 and 12.0 gives 12.
     */
    private static final DecimalFormat calorieFormat = new DecimalFormat("#.#");

}

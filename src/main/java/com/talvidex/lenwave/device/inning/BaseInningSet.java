/*
 * Tracks one rope-skipping session on the device, turning live G-sensor action beans (onAction)
 * and synced history beans (onHistory) into InningSet records. Both paths drop beans whose match
 * id is 0 or whose year is 2000. They rewrite the stumble value or duration as the mode's reward
 * minus the reported value, pick or create the current InningSet, record the bean, add its
 * increment to the per-day totals, and end the inning once it reports ended, posting EventBus
 * events along the way. The fields inning, status, skipType, mode, lastSaveTime and currentAction2
 * are shared by both paths, and onAction, onHistory and onSyncEnd are synchronized on the
 * instance. Subclasses supply onStarted and may override shouldSaveToday and getHistoryMember.
 */
package com.talvidex.lenwave.device.inning;

import com.talvidex.lenwave.bean.TodayDataBean;
import com.talvidex.lenwave.core.ListenerDispatcher;
import com.talvidex.lenwave.core.Logger;
import com.talvidex.lenwave.core.calorie.BodyProfile;
import com.talvidex.lenwave.core.db.GameDao;
import com.talvidex.lenwave.core.db.TodayDataRepository;
import com.talvidex.lenwave.core.util.RopePrefs;
import com.talvidex.lenwave.core.util.SoundPrefs;
import com.talvidex.lenwave.core.util.SportPrefs;
import com.talvidex.lenwave.core.voice.VoicePlayer;
import com.talvidex.lenwave.device.BleConnectionManager;
import com.talvidex.lenwave.device.DeviceController;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.device.bean.GsensorRopeSkippingActionBean;
import com.talvidex.lenwave.device.bean.HistoryDataBean;
import com.talvidex.lenwave.device.bean.HistoryRopeSkippingDataBean;
import com.talvidex.lenwave.device.bean.RopeSkippingDataBean;
import com.talvidex.lenwave.device.session.RopeSkippingDevice;
import com.talvidex.lenwave.device.sound.PlayDataSetPlayer;
import com.talvidex.lenwave.device.sound.RopeSkippingSession;
import com.talvidex.lenwave.entities.FamilyMember;
import com.talvidex.lenwave.entities.GameEntity;
import com.talvidex.lenwave.entities.InningEntity;

import org.simple.eventbus.EventBus;

/**
 * BaseInningSet - 一个运动的蓝牙数据记录类，包括Gsensor和History方式，只适用于一个运动会话
 */
public abstract class BaseInningSet {
    /**
     * Running totals that only endInning adds to, summed over every inning it closes on this
     * object; reset does not clear them.
     */
    int finishedInnings;
    int totalBeats;
    int totalDuration;
    /**
     * The inning currently being recorded. It is null before the first bean and after release, and
     * it is replaced when a bean belongs to a different inning.
     */
    InningSet inning;
    /**
     * Count of history beans dropped for their year-2000 date; reset clears it and getInvalidCount
     * exposes it.
     */
    int invalidCount;
    /**
     * Level group of the session. handleAction overwrites it from each action's mode, and isActive
     * and isDone compare against it.
     */
    int skipType=1;
    int mode;
    int status = 0; // 2：运动中，4：已结束

    FamilyMember member;
    int gameType;
    RopeSkippingDevice connection;
    RopeSkippingSession soundPlayer;

    /**
     * Wall-clock millis of the last periodic save. shouldSave compares against it, and stopInning
     * and endInning refresh it.
     */
    long lastSaveTime;

    /**
     * gameType starts as the connection's current game until start replaces it.
     */
    public BaseInningSet(RopeSkippingDevice connection, RopeSkippingSession soundPlayer) {
        this.connection = connection;
        this.soundPlayer = soundPlayer;
        gameType = connection.getCurrentGame();
    }

    private DeviceController getController() {
        return BleConnectionManager.getInstance().getProtocol();
    }

    public DeviceInfo getDeviceInfo() {
        return connection.getDevice();
    }

    /**
     * When the requested type differs from skipType, the open inning and today's data are saved
     * first, so data recorded under the old type is persisted before the fields change. The
     * controller, if present, then receives the mode with 1.
     */
    public void start(int type, int mode, FamilyMember member, int gameType) {
        if (type != skipType) {
            saveInning(true);
        }
        skipType = type;
        this.mode = mode;
        this.gameType = gameType;
        status = 2;
        this.member = member;
        soundPlayer.reset();
        VoicePlayer.clearQueue();
        onStarted();
        if (getController() != null) {
            getController().sendParams(mode, 1);
        }
    }

    /**
     * Marks the session finished (status 4) and sends the mode with 5 to the controller; the
     * inning itself is not saved here.
     */
    public void finish() {
        status = 4;
        soundPlayer.reset();
        if (getController() != null) {
            getController().sendParams(mode, 5);
        }
    }

    public int getSkipType() {
        return skipType;
    }

    public int getMode() {
        return mode;
    }

    public void setSkipType(int skipType) {
        this.skipType = skipType;
    }

    /**
     * Collapses any input into 1, 2, 3 or 4: both 4 and 5 become 4, while 1 and 3 are kept.
     * Anything else, such as 0 or 6, becomes 2.
     */
    public void setStatus(int status) {
        if (status == 4 || status == 5) {
            this.status = 4;
        } else if (status == 3) {
            this.status = 3;
        } else if (status == 1) {
            this.status = 1;
        } else {
            this.status = 2;
        }
    }

    public void setCurrentInning(InningSet inning) {
        this.inning = inning;
    }

    public InningSet getCurrentInning() {
        return inning;
    }

    /**
     * 运动会话类型必须一致，且正在运动中
     * @param type skipType
     * @return true: running
     */
    public boolean isActive(int type) {
        return status == 2 && skipType == type;
    }

    public boolean isActiveOrDone(int type) {
        return isActive(type) || isDone(type);
    }

    public boolean isRunning() {
        return status == 2;
    }

    public boolean isDone(int skipType) {
        return status == 4 && this.skipType == skipType;
    }

    public int getGameType() {
        return this.gameType;
    }

    abstract protected void onStarted();

    // 发送局完成事件
    protected void notifyFinished(InningSet inning) {
        EventBus.getDefault().post(inning.getInning(), "onBleFinished");
    }

    /**
     * Hook for subclasses; when it returns false, saveToday adds nothing to the per-day totals.
     */
    protected boolean shouldSaveToday() {
        return true;
    }

    /**
     * Synchronized so that live actions don't interleave with history or sync-end handling on this
     * object. The bean is logged and dispatched before it is recorded.
     */
    public synchronized void onAction(GsensorRopeSkippingActionBean action) {
        Logger.debug("InningSet", action.toString());
        ListenerDispatcher.dispatch(action.toString());
        handleAction(action);
        // Checked after handleAction, so a state-8 action is still recorded before status is
        // forced back to 2 and the sound and voice queues are cleared.
        if (action.getState() == 8) {
            status = 2;
            soundPlayer.reset();
            VoicePlayer.clearQueue();
        }
    }

    /**
     * Gives the sound session the inning's count, calories and duration, plus the day's totals and
     * goals. It then plays at most one prompt. In level group 2 or 3 a remaining-value prompt
     * returns early if it fires; otherwise a progress step plays when the inning count is a
     * multiple of the broadcast frequency.
     */
    private void updateSound(GsensorRopeSkippingActionBean action, InningSet inning) {
        if (!SoundPrefs.isSoundOpened(getDeviceInfo().getDeviceType())) {
            return;
        }
        if (soundPlayer != null) {
            int increment = this.inning.getIncrement().count;
            soundPlayer.setBaseValues(this.inning.getCount(), (float) this.inning.getCalorie(), this.inning.getDuration());
            TodayDataBean data = connection.getTodayData();
            if (data != null) {
                soundPlayer.setTargets(data.getTodayBeatTimes(), (float)data.getTodayKaluli(), data.getTodayDuration(), data.getGoalBeatTimes(), (float)data.getGoalKaluli(), data.getGoalDuration());
            }
            soundPlayer.onAction(action);
            if (isCountMode(action)) {
                if (soundPlayer.onRopeCount(getRemainingCount(action), inning.getInning().Inning_State)) {
                    if (SoundPrefs.isSoundOpened(getDeviceInfo().getDeviceType())) {
                        PlayDataSetPlayer.playAll(soundPlayer.getPlayDataSet());
                    }
                    return;
                }
            } else if (isStumbleMode(action)) {
                if (soundPlayer.onDuration(getRemainingBeats(currentAction2), inning.getInning().Inning_State)) {
                    if (SoundPrefs.isSoundOpened(getDeviceInfo().getDeviceType())) {
                        PlayDataSetPlayer.playAll(soundPlayer.getPlayDataSet());
                    }
                    return;
                }
            }
            // Example: with a frequency of 10, counts of 10, 20 and 30 add progress but 25 does
            // not. Nothing plays when the increment is 0.
            int frequency = SoundPrefs.getBroadcastType(2);
            if (this.inning.getCount() % frequency == 0) {
                soundPlayer.addProgress(increment);
                if (SoundPrefs.isSoundOpened(getDeviceInfo().getDeviceType()) && increment > 0) {
                    PlayDataSetPlayer.playAll(soundPlayer.getPlayDataSet());
                }
            }
        }
    }

    private boolean isCountMode(GsensorRopeSkippingActionBean action) {
        return RopeSkippingDevice.getLevelGroup(action.getMode()) == 2;
    }

    private boolean isStumbleMode(GsensorRopeSkippingActionBean action) {
        return RopeSkippingDevice.getLevelGroup(action.getMode()) == 3;
    }

    /**
     * Returns the tier-two reward minus the inning duration only once that value is at or below
     * the time-down remind threshold, and -1 otherwise. With a reward of 60 and a threshold of 10,
     * a duration of 50 gives 10 and a duration of 45 gives -1.
     */
    private int getRemainingCount(GsensorRopeSkippingActionBean action) {
        int count = RopeSkippingDevice.getTierTwoReward(action.getMode()) - inning.getDuration();
        return count <= SportPrefs.getTimeDownRemind() ? count : -1;
    }

    /**
     * Applies the same rule using the tier-three reward minus the inning count and the count-down
     * remind threshold.
     */
    private int getRemainingBeats(GsensorRopeSkippingActionBean action) {
        int beats = RopeSkippingDevice.getTierThreeReward(action.getMode()) - inning.getCount();
        return beats <= SportPrefs.getCountDownRemind() ? beats : -1;
    }

    public FamilyMember getFamilyMember() {
        return null;
    }

    /**
     * Last adjusted history bean, set in handleHistory and cleared by reset.
     */
    HistoryRopeSkippingDataBean historyData;
    /**
     * Last adjusted live action. updateSound reads it for the remaining-beats prompt, and
     * endInning clears it.
     */
    GsensorRopeSkippingActionBean currentAction2;

    public void reset() {
        historyData = null;
        invalidCount = 0;
        soundPlayer.reset();
    }

    /**
     * Returns false without recording when the match id is 0 or the year is 2000; only the
     * year-2000 case counts toward invalidCount.
     */
    public synchronized boolean onHistory(int totalInning, int index, int total,
                              HistoryRopeSkippingDataBean dataBean) {
        Logger.debug("InningSet", dataBean.toString());
        ListenerDispatcher.dispatch(dataBean.toString());
        if (dataBean.getMatchId() == 0) {
            Logger.debug("PlayGame", "无效的Match Id");
            return false;
        }
        if(isDefaultDate(dataBean)){
            invalidCount ++;
            return false;
        }
        GameEntity gameEntity = connection.getGameEntity();
        // History for the current game's match re-tags the bean with a fresh game from getCurrentGame.
        if (gameEntity != null && gameEntity.getMatchId() == dataBean.getMatchId()) {
            connection.isDone(gameEntity.getGameMode());
            dataBean.setGame(connection.getCurrentGame());
        }
        Logger.debug("PlayGame", "match id: " + dataBean.getMatchId() + ", state: " + dataBean.getState()
                + ", index:" + dataBean.getStumbleIndex() + ", count: " + dataBean.getStumbleVal());

        handleHistory(dataBean);
        return true;
    }

    /**
     * When an inning is still open, its inning index is written to the game entity as the match
     * id, the entity is saved, and the inning is ended. The sync end is then posted even when no
     * inning exists.
     */
    public synchronized void onSyncEnd() {
        soundPlayer.reset();
        if (inning != null) {
            if (!inning.isEnded()) {
                // 未结束的局：记录比赛编号后结束该局
                GameEntity gameEntity = this.connection.getGameEntity();
                if (gameEntity != null) {
                    gameEntity.setMatchId(inning.getInningIndex());
                    GameDao.saveGame(gameEntity);
                }
                endInning(true);
            }
        }
        EventBus.getDefault().post(getDeviceInfo(), "onBleSyncEnd");
    }

    public int getInvalidCount() {
        return invalidCount;
    }

    /**
     * Saves the open inning and today's data, then drops the inning so the next bean starts a
     * fresh one; status is left unchanged.
     */
    public void release() {
        soundPlayer.reset();
        if (inning != null) {
            inning.save(true);
        }
        saveTodayData();
        inning = null;
    }

    private boolean isDefaultDate(HistoryRopeSkippingDataBean history) {
        return history.year == 2000;
    }

    private boolean isDefaultDate(GsensorRopeSkippingActionBean action) {
        return action.year == 2000;
    }

    /**
     * Allows a save only when more than 15 whole seconds have passed, and records the time when it
     * does. Because of integer division, a gap of 15999 ms gives 15 and is refused, while 16000 ms
     * passes. A lastSaveTime of 0 lets the first call through.
     */
    private boolean shouldSave() {
        long now = System.currentTimeMillis();
        if ((now - lastSaveTime) / 1000 > 15) {
            lastSaveTime = now;
            return true;
        }
        return false;
    }

    public InningEntity getInningEntity() {
        return inning != null ? inning.getInning() : null;
    }

    /**
     * Creates a new InningSet when none exists or when the action belongs to a different inning,
     * saving the old inning through stopInning first. A state-5 action is always attached to the
     * current inning, so it never splits one.
     */
    private InningSet getOrCreateInning(GsensorRopeSkippingActionBean action) {
        if (inning == null) {
            Logger.debug("InningSet", "初始化局数据");
            soundPlayer.reset();
            inning = new InningSet(this, action.getDate(true), gameType, RopeSkippingDevice.getLevelGroup(action.getMode()), getDeviceInfo(), getFamilyMember());
        } else if (action.getState() != 5 && !inning.isSameInning(action)) {
            Logger.debug("InningSet", "不同局的数据" + inning.toString() + "新数据：" + action.toString());
            soundPlayer.reset();
            stopInning(true);
            inning = new InningSet(this, action.getDate(true), gameType, RopeSkippingDevice.getLevelGroup(action.getMode()), getDeviceInfo(), getFamilyMember());
        }
        return inning;
    }

    /**
     * Works like getOrCreateInning for history beans, except that a different inning is closed
     * through endInning, which adds it to the running totals. The member comes from
     * getHistoryMember.
     */
    private InningSet getOrCreateHistoryInning(HistoryRopeSkippingDataBean history) {
        if (inning == null) {
            Logger.debug("InningSet", "初始化历史局数据");
            inning = new InningSet(this, history.getDate(true), gameType, RopeSkippingDevice.getLevelGroup(history.getMode()), getDeviceInfo(), getHistoryMember(history));
        } else {
            if (!inning.isSameInningHistory(history)) {
                Logger.debug("InningSet", "不同局的历史数据" + inning.toString());
                endInning(true);
                inning = new InningSet(this, history.getDate(true), gameType, RopeSkippingDevice.getLevelGroup(history.getMode()), getDeviceInfo(), getHistoryMember(history));
            }
        }
        return inning;
    }

    /**
     * Only game type 3 gets a member, taken from the connection's handler for that type; other
     * types record without one.
     */
    protected FamilyMember getHistoryMember(HistoryRopeSkippingDataBean history) {
        if (gameType == 3) {
            return connection.getHandler(3).getFamilyMember();
        }
        return null;
    }

    /**
     * Sets status to 2 only when the inning is today's, and to 4 when it has also ended, so
     * past-day history leaves status alone. An ended inning is announced and closed in either
     * case.
     */
    private void handleHistory(HistoryDataBean data) {
        HistoryRopeSkippingDataBean history = (HistoryRopeSkippingDataBean) data;
        HistoryRopeSkippingDataBean fixed = fixHistoryBean(data);
        historyData = fixed;

        InningSet inning = getOrCreateHistoryInning(fixed);
        inning.recordHistory(fixed);
        saveToday(inning);
        boolean isToday = this.inning.isToday();

        if (isToday) {
            status = 2;
        }
        Logger.debug("InningSet", "局总次数：" + (this.inning.getCount()));
        if (inning.isEnded()) {
            if (isToday) {
                status = 4;
            }
            notifyFinished(this.inning);
            endInning(true);
        }
    }

    /**
     * Mutates the bean in place. In level group 3 the stumble value becomes the tier-three reward
     * minus the reported value; in group 2 the duration becomes the tier-two reward minus the
     * reported duration. For example, a reward of 100 and a reported 30 give 70; other groups pass
     * through unchanged.
     */
    private HistoryRopeSkippingDataBean fixHistoryBean(HistoryDataBean historyBean) {
        HistoryRopeSkippingDataBean history = (HistoryRopeSkippingDataBean) historyBean;
        //反向数据
        if (RopeSkippingDevice.getLevelGroup(history.getMode()) == 3) {
            history.setStumbleVal(RopeSkippingDevice.getTierThreeReward(history.getMode()) - history.getStumbleVal());
        } else if (RopeSkippingDevice.getLevelGroup(history.getMode()) == 2) {
            history.setTimeDuration(RopeSkippingDevice.getTierTwoReward(history.getMode()) - history.getTimeDuration());
        }
        return history;
    }

    /**
     * Applies the same in-place adjustment as fixHistoryBean to the live action's fields.
     */
    private GsensorRopeSkippingActionBean fixActionBean(GsensorRopeSkippingActionBean bean) {
        if (RopeSkippingDevice.getLevelGroup(bean.getMode()) == 3) {
            bean.setStumble_val(RopeSkippingDevice.getTierThreeReward(bean.getMode()) - bean.getStumble_val());
        } else if (RopeSkippingDevice.getLevelGroup(bean.getMode()) == 2) {
            bean.setTime_duration(RopeSkippingDevice.getTierTwoReward(bean.getMode()) - bean.getTime_duration());
        }
        return bean;
    }

    /**
     * Stores the action's match id on the game entity. If a game with that match is already
     * stored, connection.isDone is called and the action is re-tagged with the current game;
     * otherwise the entity is saved. The adjusted action then sets skipType, mode and status
     * before it goes into the inning.
     */
    private void handleAction(GsensorRopeSkippingActionBean data) {
        if (data.getMatch_id() == 0)
            return;
        if(isDefaultDate(data)) {
            return;
        }
        GameEntity gameEntity = connection.getGameEntity();
        if (gameEntity != null) {
            gameEntity.setMatchId(data.getMatch_id());
            GameEntity existing = GameDao.getGameByMatch(data.getMatch_id());
            if (existing != null) {
                connection.isDone(gameEntity.getGameMode());
                data.setGame(connection.getCurrentGame());
            } else {
                GameDao.saveGame(gameEntity);
            }
        }

        GsensorRopeSkippingActionBean fixed = fixActionBean(data);
        currentAction2 = fixed;
        skipType = RopeSkippingDevice.getLevelGroup(fixed.getMode());
        mode = fixed.getMode();
        status = 2;
        InningSet inning = getOrCreateInning(fixed);
        inning.recordGsensor(fixed);
        saveToday(inning);
        // Computed once, so that the game save and the partial inning save below share one
        // 15-second decision.
        boolean periodicSave = shouldSave();
        if (periodicSave) {
            if (gameEntity != null) {
                GameDao.saveGame(gameEntity);
                Logger.info("gameEntity", "saved " + gameEntity.getMatchId());
            }
        }
        updateSound(fixed, inning);
        Logger.debug("InningSet", "局总次数：" + (inning.getCount()));
        // Posted for every recorded action, before the end check.
        EventBus.getDefault().post(inning.getInning(), "onBleData");
        // An ended inning is saved with closeBle true through stopInning rather than endInning, so
        // it does not add to finishedInnings or the totals here. If the inning has not ended but a
        // periodic save is due, it is saved with closeBle false.
        if (inning.isEnded()) {
            status = 4;
            soundPlayer.reset();
            notifyFinished(inning);
            stopInning(true);
            lastSaveTime = System.currentTimeMillis();
        } else if (periodicSave) {
            stopInning(false);
        }
    }

    /**
     * Saves today's data and the inning, then restarts the periodic-save timer. Unlike endInning,
     * it leaves the running totals and currentAction2 untouched.
     */
    private void stopInning(boolean closeBle) {
        saveTodayData();
        if (inning != null) {
            inning.save(closeBle);
        }
        lastSaveTime = System.currentTimeMillis();
    }

    /**
     * Public save that, unlike stopInning, does not restart the periodic-save timer.
     */
    public void saveInning(boolean closeBle) {
        saveTodayData();
        if (inning != null) {
            inning.save(closeBle);
        }
    }

    /**
     * Saves with closeBle true and sets the rope-data reset flag in RopePrefs.
     */
    public void finishSession() {
        stopInning(true);
        RopePrefs.setResetRopeData(true);
    }

    /**
     * Adds the inning's current increment count and duration to the running totals, then saves the
     * inning and today's data. It restarts the timer and clears currentAction2, but keeps the
     * inning reference.
     */
    private void endInning(boolean closeBle) {
        if (inning == null) {
            return;
        }
        finishedInnings ++;
        totalBeats += inning.getIncrement().count;
        totalDuration += inning.getIncrement().duration;
        if (inning != null) {
            inning.save(closeBle);
        }
        saveTodayData();
        lastSaveTime = System.currentTimeMillis();
        currentAction2 = null;
    }

    /**
     * Adds the inning's increment to the day record for the inning's start time. A past day's
     * record is persisted at once when it has beats, while today's record is left for
     * saveTodayData.
     */
    private void saveToday(InningSet inning) {
        if (shouldSaveToday()) {
            TodayDataBean todayData = connection.getDataForDate(inning.getStartTime());
            if (todayData != null) {
                todayData.setTodayBeatTimes(todayData.getTodayBeatTimes() + inning.getIncrement().count);
                todayData.setTodayDuration(todayData.getTodayDuration() + inning.getIncrement().duration);
                todayData.setTodayKaluli(todayData.getTodayKaluli() + inning.getIncrement().calories);
                if (todayData.getTodayBeatTimes() > 0 && !todayData.isToday()) {
                    TodayDataRepository.saveIfActive(todayData);
                }
            }
        }
    }

    /**
     * Persists the connection's today record only when it has at least one beat.
     */
    private void saveTodayData() {
        TodayDataBean todayData = connection.getTodayData();
        if (todayData != null && todayData.getTodayBeatTimes() > 0) {
            Logger.info("TodayStatistic", "save TodayDataBean " + todayData.getTodayBeatTimes());
            TodayDataRepository.saveIfActive(todayData);
        }
    }

    /**
     * Returns false when no inning is open; otherwise defers to InningSet.isSameInning.
     */
    public boolean belongsTo(GsensorRopeSkippingActionBean action) {
        if (inning == null) {
            return false;
        }
        return inning.isSameInning(action);
    }

    public RopeSkippingDataBean getRopeData() {
        if (inning != null) {
            return inning.getInningData();
        }
        return null;
    }

    /**
     * Builds a body profile from getFamilyMember and lets the connection compute calories for the
     * given type and time or count.
     */
    protected double calcKaluli(int type, int timeOrCount) {
        return connection.calculateCalories(new BodyProfile.Factory().create(getFamilyMember()), type, timeOrCount);
    }
}

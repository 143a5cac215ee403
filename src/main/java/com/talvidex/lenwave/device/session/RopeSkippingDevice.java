package com.talvidex.lenwave.device.session;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.bean.TodayDataBean;
import com.talvidex.lenwave.core.calorie.BodyProfile;
import com.talvidex.lenwave.core.calorie.CalorieCalculator;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.device.DeviceDataStorage;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.device.bean.ActionBean;
import com.talvidex.lenwave.device.bean.DeviceDataBean;
import com.talvidex.lenwave.device.bean.GsensorRopeSkippingActionBean;
import com.talvidex.lenwave.device.bean.HistoryDataBean;
import com.talvidex.lenwave.device.bean.HistoryRopeSkippingDataBean;
import com.talvidex.lenwave.device.bean.RopeSkippingDataBean;
import com.talvidex.lenwave.device.inning.BaseInningSet;
import com.talvidex.lenwave.device.inning.MemberRopeTracker;
import com.talvidex.lenwave.device.inning.RopeSessionStub;
import com.talvidex.lenwave.device.inning.RopeSessionTracker;
import com.talvidex.lenwave.device.sound.RopeSkippingSession;
import com.talvidex.lenwave.entities.FamilyMember;
import com.talvidex.lenwave.entities.GameEntity;
import com.talvidex.lenwave.entities.InningEntity;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Rope-skipping session. Live packets and synced history go to the inning handler of the current
 * game: 1 own play (RopeSessionTracker), 2 contest play (RopeSessionStub, kept out of today's
 * totals), 3 a family member's play (MemberRopeTracker). currentInning follows the handler's
 * inning, so the base class saves and uploads it with its rope data.
 */
public class RopeSkippingDevice extends DeviceBroadcaster {

    private static final DecimalFormat decimalFormat = new DecimalFormat("#.#");

    private Map<Integer, BaseInningSet> handlers = new HashMap<Integer, BaseInningSet>();
    private int gameType = 1;
    private GameEntity gameEntity;
    private CalorieCalculator calculator;
    /** Stored data of a currentInning that no handler holds. */
    private RopeSkippingDataBean storedData;

    public RopeSkippingDevice(DeviceInfo info) {
        super(info);
        calculator = new CalorieCalculator.Builder().setDeviceInfo(info).build();
    }

    /**
     * 1 free jumping, 2 count down by time, 3 count down by jumps (see CoreUtils).
     */
    public static int getLevelGroup(int mode) {
        return CoreUtils.getGameMode(mode);
    }

    /**
     * Target seconds of a count-down-by-time mode.
     */
    public static int getTierTwoReward(int mode) {
        return CoreUtils.getTargetDuration(mode);
    }

    /**
     * Target jumps of a count-down-by-jumps mode.
     */
    public static int getTierThreeReward(int mode) {
        return CoreUtils.getTargetCount(mode);
    }

    /**
     * The inning handler of a game type, made on first use.
     */
    public synchronized BaseInningSet getHandler(int game) {
        BaseInningSet handler = handlers.get(game);
        if (handler == null) {
            RopeSkippingSession sound = new RopeSkippingSession(getDevice().getDeviceType());
            if (game == 1) {
                handler = new RopeSessionTracker(this, sound);
            } else if (game == 3) {
                handler = new MemberRopeTracker(this, sound);
            } else {
                handler = new RopeSessionStub(this, sound);
            }
            handlers.put(game, handler);
        }
        return handler;
    }

    /**
     * Starts a game: skipType 1 free, 2 time, 3 count; modeArgs the mode code sent to the rope;
     * member the family member playing (game 3), else null.
     */
    public void startGame(int game, int skipType, int modeArgs, FamilyMember member) {
        gameType = game;
        gameEntity = new GameEntity();
        gameEntity.setGameMode(game);
        getHandler(game).start(skipType, modeArgs, member, game);
    }

    /**
     * The current game type.
     */
    public int getCurrentGame() {
        return gameType;
    }

    public GameEntity getGameEntity() {
        return gameEntity;
    }

    /**
     * Whether the inning of that game type has ended.
     */
    public boolean isDone(int game) {
        BaseInningSet handler = handlers.get(game);
        return handler != null && handler.isDone(handler.getSkipType());
    }

    /**
     * The skip type (1 free, 2 time, 3 count) of the current game.
     */
    public int getSkipType() {
        return getHandler(gameType).getSkipType();
    }

    /**
     * The latest live packet, or null.
     */
    public GsensorRopeSkippingActionBean getLatestAction() {
        return currentAction instanceof GsensorRopeSkippingActionBean ? (GsensorRopeSkippingActionBean) currentAction : null;
    }

    /**
     * The family member of the family game.
     */
    public FamilyMember getFamilyMember() {
        return getHandler(3).getFamilyMember();
    }

    public boolean isConnecting() {
        return isStarted() && getDevice().getState() == 8;
    }

    public double calculateCalories(BodyProfile profile, int count, int duration) {
        return calculator.setCount(count).setDuration(duration).calculate(profile);
    }

    @Override
    protected void onAction(ActionBean bean) {
        if (bean instanceof GsensorRopeSkippingActionBean) {
            BaseInningSet handler = getHandler(gameType);
            handler.onAction((GsensorRopeSkippingActionBean) bean);
            followInning(handler);
            refreshNotification();
        }
        super.onAction(bean);
    }

    @Override
    protected synchronized void onHistorySynced(int totalInning, int inningIndex, int totalAction, int actionIndex, HistoryDataBean data) {
        if (data instanceof HistoryRopeSkippingDataBean) {
            BaseInningSet handler = getHandler(gameType);
            if (handler.onHistory(totalInning, inningIndex, totalAction, (HistoryRopeSkippingDataBean) data)) {
                totalCount++;
                if (handler.getCurrentInning() != null) {
                    syncProgress += handler.getCurrentInning().getIncrement().count;
                }
                followInning(handler);
                refreshNotification();
            }
        }
        super.onHistorySynced(totalInning, inningIndex, totalAction, actionIndex, data);
    }

    @Override
    protected void onSyncBegin() {
        // sync begins
        getHandler(gameType).reset();
        super.onSyncBegin();
    }

    @Override
    protected void onSyncCompleted() {
        endSync();
        super.onSyncCompleted();
    }

    @Override
    protected void onSyncTimeout() {
        endSync();
        super.onSyncTimeout();
    }

    private void endSync() {
        BaseInningSet handler = getHandler(gameType);
        handler.onSyncEnd();
        followInning(handler);
    }

    @Override
    protected void onControllerReady() {
        reportFirstConnect();
        super.onControllerReady();
    }

    private void followInning(BaseInningSet handler) {
        InningEntity inning = handler.getInningEntity();
        if (inning != null) {
            currentInning = inning;
        }
    }

    @Override
    protected NotificationData getNotificationData() {
        NotificationData data = new NotificationData();
        TodayDataBean today = getTodayData();
        data.setTitle(String.format(getString(R.string.notification_play_rope_skipping_title), today.getTodayBeatTimes()));
        data.setText(String.format(getString(R.string.notification_play_content),
                decimalFormat.format(today.getTodayKaluli()),
                DateUtils.formatDurationUnits((long) today.getTodayDuration())));
        return data;
    }

    /**
     * The rope data of currentInning: the handler's while it builds that inning, else the stored
     * copy. Null without a current inning.
     */
    @Override
    public DeviceDataBean getDeviceData() {
        BaseInningSet handler = handlers != null ? handlers.get(gameType) : null;
        if (handler != null && handler.getInningEntity() != null && handler.getInningEntity() == currentInning) {
            return handler.getRopeData();
        }
        if (currentInning == null) {
            return null;
        }
        if (storedData == null || !currentInning.Inning_Guid.equals(storedData.getInning_Guid())) {
            storedData = (RopeSkippingDataBean) DeviceDataStorage.loadDeviceData(currentInning.Inning_Guid, currentInning.getInning_DeviceType());
        }
        return storedData;
    }
}

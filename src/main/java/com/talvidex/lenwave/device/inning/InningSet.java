package com.talvidex.lenwave.device.inning;

import com.talvidex.lenwave.SportApplication;
import com.talvidex.lenwave.bean.TodayDataBean;
import com.talvidex.lenwave.core.Logger;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.InningDao;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.core.util.IdentityEncoder;
import com.talvidex.lenwave.core.util.ListUtils;
import com.talvidex.lenwave.device.DeviceDataStorage;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.device.InningSyncService;
import com.talvidex.lenwave.device.constants.DeviceConstants;
import com.talvidex.lenwave.device.bean.GsensorRopeSkippingActionBean;
import com.talvidex.lenwave.device.bean.HistoryRopeSkippingDataBean;
import com.talvidex.lenwave.device.bean.RopeSkippingDataBean;
import com.talvidex.lenwave.device.session.RopeSkippingDevice;
import com.talvidex.lenwave.entities.FamilyMember;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.entities.RopeTripEntity;
import com.talvidex.lenwave.entities.SportFrequencyEntity;
import com.talvidex.lenwave.utils.SportUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Builds one inning from device records, either history records or gsensor actions. It keeps the
 * trips and frequency samples in memory, copies them into inningData after each record, and
 * persists the inning through save.
 */
public class InningSet {

    private BaseInningSet calorieCalculator;
    private RopeStats increment;
    /**
     * Each single call is synchronized, but sequences such as indexOf followed by add are not
     * atomic together.
     */
    private List<RopeTripEntity> trips = Collections.synchronizedList(new ArrayList());
    private List<SportFrequencyEntity> frequencies = Collections.synchronizedList(new ArrayList());
    public InningEntity inning = null;
    /**
     * Starts as the constructor timestamp. When a stored inning is resumed it becomes the time of
     * that inning's first trip. getStartTime and isToday read it.
     */
    private Date lastTripTime;
    private String deviceUuid;
    private DeviceInfo device;
    private int gameType;
    private String familyName;
    private RopeSkippingDataBean inningData;
    private int state;
    private int deviceLevel;

    public InningSet(BaseInningSet calorieCalculator, Date timeStamp, int game, int level, DeviceInfo d, FamilyMember bindMem) {
        lastTripTime = timeStamp;
        this.calorieCalculator = calorieCalculator;
        this.gameType = game;
        this.deviceLevel = level;
        this.device = d;
        this.familyName = bindMem != null ? bindMem.getName() : null;
        // Stored innings are matched on this encoded address, so d must not be null here.
        this.deviceUuid = IdentityEncoder.encode(d.getAddress());
        this.increment = new RopeStats();
    }

    /**
     * Looks up a stored inning for the same game, mode group, date, user, device type, level,
     * device and match id. Returns true only if that inning has at least one trip and
     * continuesFromHistory accepts the record. On false the caller builds a fresh inning, which
     * replaces any fields loaded here.
     */
    private boolean loadHistoryInning(HistoryRopeSkippingDataBean bean) {
        int game = this.gameType;
        int mode = RopeSkippingDevice.getLevelGroup(bean.getMode());
        int year = bean.year;
        int month = bean.month;
        int day = bean.day;
        int matchId = bean.getMatchId();
        this.inning = InningDao.findInningByGameMode(game, mode, year, month, day, 
                AuthSession.getUsername(), this.device.getDeviceType(), 
                this.device.getLevel(), this.deviceUuid, matchId);
        
        if (this.inning != null) {
            this.inningData = (RopeSkippingDataBean) DeviceDataStorage.loadDeviceData(this.inning.Inning_Guid, this.inning.getInning_DeviceType());
            List storedTrips = this.inningData.Inning_Trips;

            if (ListUtils.isEmpty(storedTrips)) {
                return false;
            }

            this.trips.addAll(storedTrips);
            this.lastTripTime = ((RopeTripEntity) storedTrips.get(0)).getMixTime();
            // Rejected trips are cleared so the fresh inning does not inherit them.
            if (!this.continuesFromHistory(bean)) {
                this.inning = null;
                this.trips.clear();
                return false;
            }

            List storedFrequencies = this.inningData.Inning_FreqsList;
            if (!ListUtils.isEmpty(storedFrequencies)) {
                this.frequencies.addAll(storedFrequencies);
            }

            return true;
        }
        return false;
    }

    /**
     * Same as loadHistoryInning, but it decides with the stricter continuesFromGsensor check.
     */
    private boolean loadGsensorInning(GsensorRopeSkippingActionBean bean) {
        int game = this.gameType;
        int mode = RopeSkippingDevice.getLevelGroup(bean.getMode());
        int year = bean.year;
        int month = bean.month;
        int day = bean.day;
        int matchId = bean.getMatch_id();
        this.inning = InningDao.findInningByGameMode(game, mode, year, month, day, 
                AuthSession.getUsername(), this.device.getDeviceType(), 
                this.device.getLevel(), this.deviceUuid, matchId);
        
        if (this.inning != null) {
            this.inningData = (RopeSkippingDataBean) 
                    DeviceDataStorage.loadDeviceData(this.inning.Inning_Guid, this.inning.getInning_DeviceType());
            List storedTrips = this.inningData.Inning_Trips;

            if (ListUtils.isEmpty(storedTrips)) {
                return false;
            }
            this.trips.addAll(storedTrips);
            this.lastTripTime = ((RopeTripEntity) storedTrips.get(0)).getMixTime();
            if (!this.continuesFromGsensor(bean)) {
                this.inning = null;
                this.trips.clear();
                return false;
            }
            List storedFrequencies = this.inningData.Inning_FreqsList;
            if (!ListUtils.isEmpty(storedFrequencies)) {
                this.frequencies.addAll(storedFrequencies);
            }

            return true;
        }
        return false;
    }

    /**
     * History values are cumulative within one stumble index segment. If a record has the same
     * index as the last trip, it replaces a truncated trip. A lower index is a rewind and is
     * inserted after the trip at or before that index. A higher index appends a new trip.
     */
    public void recordHistory(HistoryRopeSkippingDataBean bean) {
        int diffTime;

        if (this.inning == null && !this.loadHistoryInning(bean)) {
            Logger.d("InningSet", "创建历史局数据");
            this.initHistoryInning(bean);
        }

        int lastRopeCount = this.inningData.getInning_LastRopeCount();
        RopeTripEntity lastTrip = this.getLastTrip();
        Date tripTime = DateUtils.toDate(bean.year, bean.month, bean.day, bean.getHour(), bean.getMin(), bean.getSec());
        int ropeCount;
        boolean isRewind = false;
        
        if (lastTrip != null) {
            // Once trips exist, a record with zero count is dropped before any total changes.
            if (0 == bean.getStumbleVal()) {
                return;
            }
            
            // The removed trip is re-inserted at its old position, so diffTime holds that index
            // here. The increment is the difference from the removed trip, e.g. 150 reported
            // against 120 stored gives 30.
            if (lastTrip.getStumbleIndex() == bean.getStumbleIndex()) {
                //上一trip数据被截断
                int index = this.trips.indexOf(lastTrip);
                this.trips.remove(lastTrip);
                int countDelta = bean.getStumbleVal() - lastTrip.getCurrentCount();
                int durationDelta = bean.getTimeDuration() - lastTrip.getCurrentDuration();
                //增量
                this.applyIncrement(countDelta, durationDelta, (float) this.calorieCalculator.calcKaluli(countDelta, durationDelta));
                // The new trip's delta is taken against the trip before the removed one. If there
                // is none, a zero base with the same time and index is used, so the delta equals
                // the full cumulative value.
                RopeTripEntity last = getLastTrip();
                if (last == null) {
                    last = new RopeTripEntity(lastTrip.getMatchId(), lastTrip.mixTime, 
                            0, 0, lastTrip.getStumbleIndex(), lastTrip.getSourceFrom(), 0, 0);
                }
                lastTrip = last;
                ropeCount = countDelta;
                diffTime = index;
            } else if (lastTrip.getStumbleIndex() > bean.getStumbleIndex()) {
                //回退
                diffTime = -1;
                // A rewind adds nothing to the totals, and the last rope count is kept unchanged.
                this.applyIncrement(0, 0, 0);
                lastTrip = findTripAtOrBefore(bean);
                isRewind = true;
                ropeCount = lastRopeCount;
            } else {
                // -1 means insert right after lastTrip.
                diffTime = -1;
                // E.g. last trip at 200 count and 100 duration, record at 260 and 130, gives 60
                // and 30.
                ropeCount = bean.getStumbleVal() - lastTrip.getCurrentCount();
                int durationDelta = bean.getTimeDuration() - lastTrip.getCurrentDuration();
                this.applyIncrement(ropeCount, durationDelta, (float) this.calorieCalculator.calcKaluli(ropeCount, durationDelta));
            }

            int countDelta = bean.getStumbleVal() - lastTrip.getCurrentCount();
            int durationDelta = bean.getTimeDuration() - lastTrip.getCurrentDuration();
            RopeTripEntity newTrip = new RopeTripEntity(bean.getMatchId(), tripTime, countDelta, durationDelta, bean.getStumbleIndex(), 
                    DeviceConstants.FIRST_CODE, bean.getStumbleVal(), bean.getTimeDuration());
            newTrip.setInningUUID(this.inning.getInning_Guid());
            newTrip.setState(bean.getState());
            
            //重复上报的数据
            if (lastTrip.getStumbleIndex() == bean.getStumbleIndex()
                    && countDelta == 0
                    && bean.getDate(true).getTime() == lastTrip.getMixTime().getTime()
                    && bean.getState() != lastTrip.getState()) {
                // When the same segment is reported again at the same timestamp with no count
                // change but a new state, the stamp values carry over, so the frequency reference
                // stays the same.
                newTrip.setStampDuration(lastTrip.getStampDuration());
                newTrip.setStampCount(lastTrip.getStampCount());
            }

            Logger.d("InningSet new", newTrip.toString());
            // A trip with no count and no duration change is never stored.
            if (countDelta > 0 || durationDelta > 0) {
                this.trips.add(diffTime == -1 ? this.trips.indexOf(lastTrip) + 1 : diffTime, newTrip);
            }
        } else if (bean.getStumbleVal() > 0) {
            ropeCount = bean.getStumbleVal();
            this.applyIncrement(ropeCount, bean.getTimeDuration(), (float) 
                    this.calorieCalculator.calcKaluli(bean.getStumbleVal(), bean.getTimeDuration()));
            RopeTripEntity firstTrip = new RopeTripEntity(bean.getMatchId(), tripTime, bean.getStumbleVal(),
                    bean.getTimeDuration(), bean.getStumbleIndex(), DeviceConstants.FIRST_CODE, 
                    bean.getStumbleVal(), bean.getTimeDuration());
            firstTrip.setInningUUID(this.inning.getInning_Guid());
            firstTrip.setState(bean.getState());
            this.trips.add(firstTrip);
        } else {
            ropeCount = lastRopeCount;
        }

        Logger.d("InningSet", "count = " + bean.getStumbleVal());
        // Rebuilt from trips on every record so that the persisted bean mirrors the in-memory
        // list.
        this.inningData.Inning_Trips.clear();
        this.inningData.Inning_Trips.addAll(this.trips);
        // History totals add the latest increment. Gsensor totals are overwritten instead.
        this.inning.setInning_Count(this.inning.getInning_Count() + this.increment.count);
        this.inning.setInning_Calorie(this.inning.getInning_Calorie() + this.increment.calories);
        this.inning.setInning_Duration(this.inning.getInning_Duration() + this.increment.duration);
        this.inningData.setInning_MaxFrequency(Math.max(this.inningData.getInning_MaxFrequency(), bean.getRtcSpeed()));
        // Per-minute rate, e.g. 300 over 150 gives 300 / 2.5 = 120. A zero duration gives Infinity
        // or NaN, which the int cast turns into Integer.MAX_VALUE or 0. The min against the max
        // frequency caps the first of these.
        diffTime = (int) ((float) this.inning.getInning_Count() / ((float) this.inning.getInning_Duration() / 60.0F));
        this.inningData.setInning_AveFrequency(Math.min(this.inningData.getInning_MaxFrequency(), diffTime));
        // One trip counts as zero, and the result is never negative.
        this.inningData.setInning_TripCount(Math.max(this.trips.size() - 1, 0));
        this.inningData.setInning_LastRopeCount(ropeCount);
        this.inningData.setInning_MaxRopeCount(Math.max(this.inningData.getInning_MaxRopeCount(), ropeCount));
        // Rewound records are older than ones already seen, so they leave state and end time
        // alone.
        if (!isRewind) {
            this.inning.setInning_State(bean.getState());
            this.inning.Inning_EndTime = SportUtils.formatDateTime(bean.year, bean.month, bean.day, 
                    bean.getHour(), bean.getMin(), bean.getSec());
            this.state = bean.getState();
        }

        // Runs last because it reads the trip list as updated above.
        this.appendFrequency(bean, isRewind);
    }

    /**
     * Gsensor values are cumulative over the whole inning, so the increment is measured against
     * the inning totals, e.g. 130 reported against 100 gives 30. It must be computed before those
     * totals are overwritten below.
     */
    public void recordGsensor(GsensorRopeSkippingActionBean bean) {
        if (this.inning == null && !this.loadGsensorInning(bean)) {
            this.initGsensorInning(bean);
        }

        float calories = (float) this.calorieCalculator.calcKaluli(
                bean.getStumble_val() - this.inning.getInning_Count(), bean.getTime_duration() - this.inning.getInning_Duration());
        int countDelta = bean.getStumble_val() - this.inning.getInning_Count();
        int durationDelta = bean.getTime_duration() - this.inning.getInning_Duration();
        int lastRopeCount = this.inningData.getInning_LastRopeCount();
        RopeTripEntity lastTrip = this.getLastTrip();
        Date tripTime = DateUtils.toDate(bean.year, bean.month, bean.day, bean.getHour(), bean.getMin(), bean.getSec());
        this.increment.calories = calories;
        this.increment.count = countDelta;
        this.increment.duration = durationDelta;
        this.increment.valid = true;
        if (lastTrip != null) {
            // Repeating the same index replaces the last trip. The delta is then taken against the
            // trip before it, or against zero.
            if (lastTrip.getStumbleIndex() == bean.getStumble_index()) {
                this.trips.remove(lastTrip);
            }

            RopeTripEntity previous = this.getLastTrip();
            int previousCount = previous == null ? 0 : previous.getCurrentCount();
            int previousDuration = previous == null ? 0 : previous.getCurrentDuration();
            // Count within the current segment only.
            lastRopeCount = bean.getStumble_val() - previousCount;
            RopeTripEntity newTrip = new RopeTripEntity(bean.getMatch_id(), tripTime, 
                    bean.getStumble_val() - previousCount, bean.getTime_duration() - previousDuration, bean.getStumble_index(), 
                    DeviceConstants.SECOND_CODE, bean.getStumble_val(), bean.getTime_duration());
            newTrip.setInningUUID(this.inning.getInning_Guid());
            newTrip.setState(bean.state);
            if (bean.getStumble_val() - previousCount > 0 || bean.getTime_duration() - previousDuration > 0) {
                this.trips.add(newTrip);
            }
        } else if (bean.getStumble_val() > 0) { //第一次 stumble == 0 的trip数据，不用添加
            RopeTripEntity firstTrip = new RopeTripEntity(bean.getMatch_id(), tripTime, 
                    bean.getStumble_val(), bean.getTime_duration(), bean.getStumble_index(), 
                    DeviceConstants.SECOND_CODE, bean.getStumble_val(), bean.getTime_duration());
            firstTrip.setInningUUID(this.inning.getInning_Guid());
            firstTrip.setState(bean.state);
            lastRopeCount = bean.getStumble_val();
            this.trips.add(firstTrip);
        }

        this.inningData.Inning_Trips.clear();
        this.inningData.Inning_Trips.addAll(this.trips);
        
        /*
         * GSENSOR提交的局数据不需要累加，在此直接覆盖
         */
        
        this.inning.setInning_Count(bean.getStumble_val());
        // Count and duration are overwritten, but calories still add up.
        this.inning.setInning_Calorie(this.inning.getInning_Calorie() + this.increment.calories);
        this.inning.setInning_Duration(bean.getTime_duration());
        this.inningData.setInning_MaxFrequency(Math.max(this.inningData.getInning_MaxFrequency(), (int) bean.getRtc_speed()));
        int aveFrequency = (int) ((float) this.inning.getInning_Count() / ((float) this.inning.getInning_Duration() / 60.0F));
        this.inningData.setInning_AveFrequency(Math.min(this.inningData.getInning_MaxFrequency(), aveFrequency));
        this.inningData.setInning_TripCount(Math.max(this.trips.size() - 1, 0));
        this.inningData.setInning_LastRopeCount(lastRopeCount);
        this.inningData.setInning_MaxRopeCount(Math.max(this.inningData.getInning_MaxRopeCount(), lastRopeCount));
        this.inning.setInning_State(bean.getState());
        this.inning.Inning_EndTime = SportUtils.formatDateTime(bean.year, bean.month, bean.day, 
                bean.getHour(), bean.getMin(), bean.getSec());
        // Runs after the trip list is updated, since it reads the last trip's stamp values.
        this.updateFrequency(bean);
        this.state = bean.getState();
    }    

    /**
     * Rate = (count − stampCount) / (duration − stampDuration) × 60, e.g. (150 − 90) / (70 − 40) ×
     * 60 = 120. A zero or non-positive duration, no trip yet, or no elapsed stamp time, gives 0.
     */
    private void updateFrequency(GsensorRopeSkippingActionBean bean) {       
        Date stamp = bean.getDate(false);
        SportFrequencyEntity last = getLastFrequency();
        RopeTripEntity trip = getLastTrip();
        float frequency = 0;
        if (bean.getTime_duration() <= 0 || trip == null
                || bean.getTime_duration() - trip.getStampDuration() == 0) {
            frequency = 0.0F;
        } else {
            float countDelta = (float) (bean.getStumble_val() - trip.getStampCount());
            frequency = 1.0F
                    * ((countDelta / (bean.getTime_duration() - trip.getStampDuration())) * 60.0F);
        }
        if (last == null) {
            last = new SportFrequencyEntity(inning.Inning_Guid, bean.getDate(true), frequency);
            last.setStumble_index(bean.getStumble_index());
            frequencies.add(last);
        } else {
            // Same segment and same time: the sample is overwritten. Same segment at a new time: a
            // sample is appended. A new segment: a sample is appended using getDate(true).
            if (last.getStumble_index() == bean.getStumble_index()) {
                if (last.getAttime().getTime() == stamp.getTime()) {
                    last.setValue(frequency);
                } else {
                    SportFrequencyEntity next = new SportFrequencyEntity(
                            inning.Inning_Guid, stamp, frequency);
                    next.setStumble_index(bean.getStumble_index());
                    frequencies.add(next);
                }
            } else {
                SportFrequencyEntity next = new SportFrequencyEntity(
                        inning.Inning_Guid, bean.getDate(true), frequency);
                next.setStumble_index(bean.getStumble_index());
                frequencies.add(next);
            }
        }

        inningData.Inning_FreqsList.clear();
        inningData.Inning_FreqsList.addAll(frequencies);
    }
    
    /**
     * Same rate formula as updateFrequency. On a rewind, both the sample and the trip are anchored
     * at or before the record's index. A new segment's sample goes right after that anchor, which
     * keeps samples in segment order. With no trip, nothing is recorded.
     */
    private void appendFrequency(HistoryRopeSkippingDataBean bean, boolean rewind) {
        Date stamp = bean.getDate(false);
        SportFrequencyEntity last = rewind ? findFrequencyAtOrBefore(bean)
                : getLastFrequency();
        RopeTripEntity trip = rewind ? findTripAtOrBefore(bean) : getLastTrip();
        if (trip == null) {
            return;
        }
        float frequency = 0;
        int countDelta = bean.getStumbleVal() - trip.getStampCount();
        int durationDelta = bean.getTimeDuration() - trip.getStampDuration();
        if (bean.getTimeDuration() <= 0 || durationDelta == 0) {
            frequency = 0.0F;
        } else {
            frequency = 60.0F * ((float) countDelta / durationDelta);
        }

        if (last == null) {
            last = new SportFrequencyEntity(inning.Inning_Guid,bean.getDate(true), frequency);
            last.setStumble_index(bean.getStumbleIndex());
            frequencies.add(last);
        } else {
            if (last.getStumble_index() == bean.getStumbleIndex()) {
                if (last.getAttime().getTime() == stamp.getTime()) {
                    last.setValue(frequency);
                } else {
                    SportFrequencyEntity next = new SportFrequencyEntity(
                            inning.Inning_Guid, stamp, frequency);
                    next.setStumble_index(bean.getStumbleIndex());
                    frequencies.add(next);
                }
            } else {
                SportFrequencyEntity next = new SportFrequencyEntity(
                        inning.Inning_Guid, bean.getDate(true), frequency);
                next.setStumble_index(bean.getStumbleIndex());
                frequencies.add(frequencies.indexOf(last) + 1, next);
            }
        }

        inningData.Inning_FreqsList.clear();
        inningData.Inning_FreqsList.addAll(frequencies);
    }

    public int getInningIndex() {
        return this.inning == null ? -1 : this.inning.getInning_Index();
    }

    public int getCount() {
        return this.inning == null ? 0 : this.inning.getInning_Count();
    }

    public int getDuration() {
        return this.inning == null ? 0 : this.inning.getInning_Duration();
    }

    public double getCalorie() {
        return this.inning == null ? 0.0D : this.inning.getInning_Calorie();
    }

    /**
     * state only changes on non-rewind records.
     */
    public boolean isFinished() {
        return state == 4;
    }

    public boolean isEnded() {
        return state == 4
                || state == 5
                || state == 8;
    }

    public boolean isPaused() {
        return state == 5;
    }

    //陀螺仪发出的数据是否属于当前局
    public boolean isSameInning(GsensorRopeSkippingActionBean bean) {
        // Needs the same game, mode group and device, and the record must also pass
        // continuesFromGsensor.
        if (this.inning == null) {
            return false;
        } else if (this.inning.getInning_Game() == this.gameType
                && this.inning.getInning_Mode() == RopeSkippingDevice.getLevelGroup(bean.getMode())) {
            return this.deviceUuid.equals(this.inning.getInning_DeviceUUID()) ? this.continuesFromGsensor(bean) : false;
        } else {
            return false;
        }
    }

    //历史数据
    public boolean isSameInningHistory(HistoryRopeSkippingDataBean bean) {
        if (this.inning == null) {
            return false;
        } else if (this.inning.getInning_Game() == this.gameType
                && this.inning.getInning_Mode() == RopeSkippingDevice.getLevelGroup(bean.getMode())) {
            //非同一设备不再续跑
            return this.deviceUuid.equals(this.inning.getInning_DeviceUUID()) ? this.continuesFromHistory(bean) : false;
        } else {
            return false;
        }
    }

    /**
     * The match id must equal the inning index. With no trip yet, only a record stamped exactly at
     * the start time (second precision) continues the inning. With a last trip in the same
     * segment, the timestamps must match. Any other index, higher or lower, is accepted, which
     * lets rewinds through.
     */
    private boolean continuesFromHistory(HistoryRopeSkippingDataBean bean) {
        if (this.inning.getInning_Index() != bean.getMatchId()) {
            return false;
        }
        
        RopeTripEntity lastRopeTripEntity = this.inningData.getLastRopeTripEntity();

        if (lastRopeTripEntity == null) {
            // A new formatter per call, since SimpleDateFormat is not thread-safe. An unparsable
            // start time means no continuation.
            SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                long inningStartTime = time.parse(this.inning.getInning_StartTime()).getTime();
                long historyTime = bean.getDate(true).getTime();
                return inningStartTime == historyTime;
            } catch (ParseException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            if (lastRopeTripEntity.getStumbleIndex() == bean.getStumbleIndex()) {
                if (bean.getDate(true).getTime() == lastRopeTripEntity.getMixTime()
                        .getTime()) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Stricter than the history check: records older than the last trip and lower segment indices
     * are rejected.
     */
    private boolean continuesFromGsensor(GsensorRopeSkippingActionBean bean) {
        if (this.inning.getInning_Index() != bean.getMatch_id()) {
            return false;
        } else {
            RopeTripEntity lastRopeTripEntity = this.inningData.getLastRopeTripEntity();
            if (lastRopeTripEntity == null) {
                SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                try {
                    long inningStartTime = time.parse(this.inning.getInning_StartTime())
                            .getTime();
                    long actionTime = bean.getDate(true).getTime();
                    return inningStartTime == actionTime;
                } catch (ParseException e) {
                    e.printStackTrace();
                    return false;
                }
            } else if (lastRopeTripEntity.getMixTime().getTime() > bean.getDate(true)
                    .getTime()) {
                return false;
            } else {
                if (lastRopeTripEntity.getStumbleIndex() == bean.getStumble_index()) {
                    if (bean.getDate(true).getTime() == lastRopeTripEntity.getMixTime()
                            .getTime()) {
                        return true;
                    } else {
                        return false;
                    }

                } else if (bean.getStumble_index() > lastRopeTripEntity.getStumbleIndex()) {
                    return true;
                } else {
                    return false;
                }

            }
        }
    }

    /**
     * Innings that are missing or have a zero count are never saved. The lists are re-copied first
     * so the stored bean matches memory. Sending happens only when upload is true.
     */
    public void save(boolean upload) {
        if (this.inning != null && this.inning.getInning_Count() > 0) {
            Logger.d("save InningSet", "GUID: " + this.inning.getInning_Guid()
                    + ", Match ID: " + this.inning.getInning_Index()
                    + ", Count: " + this.inning.getInning_Count() + ", Upload: "
                    + this.inning.getInning_Uploaded());
            this.inning.setInning_Uploaded(upload ? 0 : 9);
            if (this.inningData != null) {
                this.inningData.Inning_FreqsList.clear();
                this.inningData.Inning_FreqsList.addAll(this.frequencies);
                this.inningData.Inning_Trips.clear();
                this.inningData.Inning_Trips.addAll(this.trips);
            }

            InningDao.saveInning(this.inning, this.inningData);
            if (upload) {
                (new InningSyncService(SportApplication.getInstance())).sendInning(this.inning);
            }

        } else {
            Logger.d("InningSet", "局数据为空");
        }
    }

    public RopeStats getIncrement() {
        return this.increment;
    }

    public InningEntity getInning() {
        return this.inning;
    }

    /**
     * A fresh inning gets a random GUID and bumps today's round once. Resumed innings never bump
     * it.
     */
    private void initHistoryInning(HistoryRopeSkippingDataBean bean) {
        this.inningData = new RopeSkippingDataBean();
        this.inning = new InningEntity();
        this.inning.setInning_Index(bean.getMatchId());
        this.inning.Inning_Guid = UUID.randomUUID().toString();
        this.inning.setUserName(AuthSession.getUsername());
        this.inning.Inning_DeviceType = this.device.getDeviceType();
        this.inning.Inning_StartTime = SportUtils.formatDateTime(bean.year, bean.month, bean.day, 
                bean.getHour(), bean.getMin(), bean.getSec());
        this.inning.Inning_Date = SportUtils.formatDate(bean.year, bean.month, bean.day);
        this.inning.Inning_FamilyName = this.familyName;
        this.inning.setInning_Game(this.gameType);
        this.inning.setInning_ModeArgs(bean.getMode());
        this.inning.setInning_Mode(RopeSkippingDevice.getLevelGroup(bean.getMode()));
        this.inning.setInning_DeviceUUID(this.deviceUuid);
        this.inning.setInning_State(bean.getState());
        this.inning.Inning_Uploaded = 0;
        this.inning.Inning_DeviceLevel = this.device.getLevel();
        this.inningData.setInning_Guid(this.inning.getInning_Guid());
        TodayDataBean todayData = RopeSkippingDevice.getInstance().getTodayData();
        int round = todayData.getRound();
        todayData.setRound(++round);
    }

    /**
     * Count, duration and calorie start at zero because recordGsensor subtracts them from the
     * reported values.
     */
    private void initGsensorInning(GsensorRopeSkippingActionBean bean) {
        this.inningData = new RopeSkippingDataBean();
        this.inning = new InningEntity();
        this.inning.setInning_Index(bean.getMatch_id());
        this.inning.Inning_Guid = UUID.randomUUID().toString();
        this.inning.setUserName(AuthSession.getUsername());
        this.inning.setInning_Duration(0);
        this.inning.Inning_DeviceType = this.device.getDeviceType();
        String time = SportUtils.formatDateTime(bean.year, bean.month, bean.day, 
                bean.getHour(), bean.getMin(), bean.getSec());
        this.inning.Inning_StartTime = time;
        this.inning.Inning_Date = SportUtils.formatDate(bean.year, bean.month, bean.day);
        this.inning.Inning_FamilyName = this.familyName;
        this.inning.setInning_Game(this.gameType);
        this.inning.setInning_ModeArgs(bean.getMode());
        this.inning.setInning_Mode(RopeSkippingDevice.getLevelGroup(bean.getMode()));
        this.inning.setInning_DeviceUUID(this.deviceUuid);
        this.inning.setInning_State(bean.getState());
        this.inning.Inning_Uploaded = 0;
        this.inning.Inning_DeviceLevel = this.device.getLevel();
        this.inning.setInning_Count(0);
        this.inning.setInning_Calorie(0.0D);
        TodayDataBean todayData = RopeSkippingDevice.getInstance().getTodayData();
        int round = todayData.getRound();
        todayData.setRound(++round);
        this.inningData.setInning_Guid(this.inning.Inning_Guid);
    }

    public Date getStartTime() {
        return this.lastTripTime;
    }

    public int getLevel() {
        return this.deviceLevel;
    }

    /**
     * Compares the start date with today in the default time zone.
     */
    @SuppressWarnings("deprecation")
    public boolean isToday() {
        Date now = new Date();
        return this.lastTripTime.getYear() == now.getYear()
                && this.lastTripTime.getMonth() == now.getMonth()
                && this.lastTripTime.getDate() == now.getDate();
    }

    public RopeTripEntity getLastTrip() {
        return this.trips.size() == 0 ? null :
                this.trips.get(this.trips.size() - 1);
    }
    
    public SportFrequencyEntity getLastFrequency() {
        return this.frequencies.size() == 0 ? null : this.frequencies.get(this.frequencies.size() - 1);
    }

    @Override
    public String toString() {
        return "InningSet{mDeviceUUID=\'" + this.deviceUuid 
                + "\', mInningEntity=" + this.inning + '}';
    }

    /**
     * Overwrites rather than accumulates, so the increment always describes only the latest
     * record.
     */
    private void applyIncrement(int count, int duration, float calories) {
        this.increment.calories = calories;
        this.increment.count = count;
        this.increment.duration = duration;
        this.increment.valid = true;
    }

    /**
     * Scans from the end. If no trip qualifies it falls back to the first trip, and it throws when
     * the list is empty.
     */
    private RopeTripEntity findTripAtOrBefore(HistoryRopeSkippingDataBean bean) {
        for (int index = this.trips.size() - 1; index >= 0; --index) {
            if (this.trips.get(index).getStumbleIndex() <= bean.getStumbleIndex()) {
                return this.trips.get(index);
            }
        }

        return this.trips.get(0);
    }

    /**
     * Same fallback as findTripAtOrBefore. It throws when there are no samples.
     */
    private SportFrequencyEntity findFrequencyAtOrBefore(HistoryRopeSkippingDataBean bean) {
        for (int index = this.frequencies.size() - 1; index >= 0; --index) {
            if (this.frequencies.get(index).getStumble_index() <= bean.getStumbleIndex()) {
                return this.frequencies.get(index);
            }
        }

        return this.frequencies.get(0);
    }

    public RopeSkippingDataBean getInningData() {
        return this.inningData;
    }
}

/*
 * Removes a recorded inning and takes its numbers back out of the day's running totals.
 * deleteInning asks InningPresenter to remove the inning by guid. Only when the callback reports
 * success does it delete the local row, call subtractInningStats, drop stored device data, refresh
 * the live session's notification and post a delete_inning_success event. subtractInningStats
 * picks the day record to adjust, then dispatches on device type to a per-sport method. That
 * method subtracts counts, duration, calories and sport-specific totals, recomputes averages and
 * saves the record through TodayDataRepository.
 */
package com.talvidex.lenwave.utils;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.SportApplication;
import com.talvidex.lenwave.bean.TodayDataBean;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.InningDao;
import com.talvidex.lenwave.core.db.TodayDataRepository;
import com.talvidex.lenwave.device.DeviceDataStorage;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.device.bean.BadmintonDataBean;
import com.talvidex.lenwave.device.bean.DeviceDataBean;
import com.talvidex.lenwave.device.bean.SpeedBallDataBean;
import com.talvidex.lenwave.device.session.DeviceSession;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.presenter.InningPresenter;
import com.talvidex.lenwave.views.ToastUtil;
import com.talvidex.lenwave.views.callback.BooleanCallback;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.simple.eventbus.EventBus;

public class InningStatsUtils {

    public static void subtractInningStats(InningEntity inning, DeviceDataBean deviceDataBean) {
        TodayDataBean todayBallData;
        DeviceSession deviceSession = DeviceSession.getCurrentSession();
        DeviceInfo deviceInfo;
        // The live session's in-memory day record is used only when a session exists, its device
        // type equals the inning's, and the inning's date equals today's date in yyyy-MM-dd form.
        if (deviceSession != null && (deviceInfo = deviceSession.getDeviceInfo()) != null && deviceInfo.getDeviceType() == inning.getInning_DeviceType() &&
                inning.getInning_Date().equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()))) {
            todayBallData = deviceSession.getTodayData();
        } else {
            todayBallData = null;
        }
        // Falls back to a lookup by the inning's date, the current user, device type and device
        // level, which also covers a session whose getTodayData returns null.
        if (todayBallData == null) {
            todayBallData = TodayDataRepository.findByDateAndUser(inning.getInning_Date(), AuthSession.getUsername(),
                    inning.getInning_DeviceType(), inning.getInning_DeviceLevel());
        }

        switch (inning.getInning_DeviceType()) {
            case 1:
                subtractBadmintonStats(inning, deviceDataBean, todayBallData);
                break;
            case 2:
                // For device type 2, only innings with a game value of 1 are subtracted; other
                // game values leave the totals untouched.
                if (inning.getInning_Game() == 1) {
                    subtractBasicStats(inning, todayBallData);
                }
                break;
            case 3:
                subtractPingPongStats(inning, todayBallData);
                break;
            case 4:
                subtractTennisStats(inning, todayBallData);
                break;
            case 5:
                subtractSpeedBallStats(inning, deviceDataBean, todayBallData);
                break;
        }
    }

    private static void subtractTennisStats(InningEntity inning, TodayDataBean todayBallData) {

    }

    private static void subtractPingPongStats(InningEntity inning, TodayDataBean todayBallData) {

    }

    /**
     * A non-null deviceDataBean must be a SpeedBallDataBean, since it is cast directly; when null,
     * a freshly constructed bean supplies the per-inning power, crit and frequency values.
     */
    private static void subtractSpeedBallStats(InningEntity inning, DeviceDataBean deviceDataBean, TodayDataBean todayBallData) {
        SpeedBallDataBean ballBean = new SpeedBallDataBean();
        if (deviceDataBean != null) {
            ballBean = (SpeedBallDataBean) deviceDataBean;
        }
        // Beat times are reduced before average power is recomputed below, so the average reflects
        // only the remaining beats.
        todayBallData.setTodayBeatTimes(todayBallData.getTodayBeatTimes() - inning.getInning_Count());
        todayBallData.setTodayDuration(todayBallData.getTodayDuration() - inning.getInning_Duration());
        todayBallData.setTodayKaluli(todayBallData.getTodayKaluli() - inning.getInning_Calorie());

        todayBallData.setSumPower(todayBallData.getSumPower() - ballBean.getInning_TotalPower());
        // Average power is rebuilt from the remaining sum and count rather than adjusted. A sum of
        // 500 over 50 beats, minus an inning of 100 power and 10 beats, gives 400 over 40, that is
        // 10; zero remaining beats gives 0 instead of dividing.
        todayBallData.setAvePower(todayBallData.getTodayBeatTimes() == 0 ? 0 : todayBallData.getSumPower() / todayBallData.getTodayBeatTimes());

        todayBallData.setCritCount(todayBallData.getCritCount() - ballBean.getInning_CritCount());
        // Removes one inning from a per-round mean: an average of 20 over 3 rounds minus an inning
        // averaging 26 gives (60 - 26) / 2 = 17. This uses the round count before the decrement on
        // the next line, so the two must stay in this order; with one round or fewer the average
        // becomes 0.
        todayBallData.setAveFrequency(todayBallData.getRound() <= 1 ? 0 : (todayBallData.getAveFrequency() * todayBallData.getRound() - ballBean.getInning_AveFrequency()) / (todayBallData.getRound() - 1));
        todayBallData.setRound(todayBallData.getRound() - 1);

        TodayDataRepository.saveIfActive(todayBallData);
    }

    /**
     * Same contract as the speed ball path: a non-null deviceDataBean must be a BadmintonDataBean.
     */
    private static void subtractBadmintonStats(InningEntity inning, DeviceDataBean deviceDataBean, TodayDataBean todayBallData) {
        BadmintonDataBean ballBean = new BadmintonDataBean();
        if (deviceDataBean != null) {
            ballBean = (BadmintonDataBean) deviceDataBean;
        }
        todayBallData.setTodayBeatTimes(todayBallData.getTodayBeatTimes() - inning.getInning_Count());
        todayBallData.setTodayDuration(todayBallData.getTodayDuration() - inning.getInning_Duration());
        todayBallData.setTodayKaluli(todayBallData.getTodayKaluli() - inning.getInning_Calorie());

        todayBallData.setSumPower(todayBallData.getSumPower() - ballBean.getInning_TotalPower());
        todayBallData.setSumSpeed(todayBallData.getSumSpeed() - ballBean.getInning_TotalSpeed());

        // Both averages are recomputed from the reduced sums and the reduced beat count, and fall
        // to 0 when no beats remain.
        todayBallData.setAvePower(todayBallData.getTodayBeatTimes() == 0 ? 0 : todayBallData.getSumPower() / todayBallData.getTodayBeatTimes());
        todayBallData.setAveSpeed(todayBallData.getTodayBeatTimes() == 0 ? 0 : todayBallData.getSumSpeed() / todayBallData.getTodayBeatTimes());

        // Each stroke-type counter on the day record is reduced by the inning's matching count.
        todayBallData.setXiaoqiuCount(todayBallData.getXiaoqiuCount() - ballBean.getInning_SmallCount());
        todayBallData.setDiaoqiuCount(todayBallData.getDiaoqiuCount() - ballBean.getInning_HangCount());
        todayBallData.setGaoyuanCount(todayBallData.getGaoyuanCount() - ballBean.getInning_JumpCount());
        todayBallData.setTiaoqiuCount(todayBallData.getTiaoqiuCount() - ballBean.getInning_PickCount());
        todayBallData.setKoushaCount(todayBallData.getKoushaCount() - ballBean.getInning_SpikeCount());
        todayBallData.setPingchouCount(todayBallData.getPingchouCount() - ballBean.getInning_SmoothCount());

        todayBallData.setShangCount(todayBallData.getShangCount() - ballBean.getInning_UphandCount());
        todayBallData.setXiaCount(todayBallData.getXiaCount() - ballBean.getInning_DownhandCount());
        todayBallData.setZhengCount(todayBallData.getZhengCount() - ballBean.getInning_ForehandCount());
        todayBallData.setFanCount(todayBallData.getFanCount() - ballBean.getInning_BackhandCount());

        todayBallData.setRound(todayBallData.getRound() - 1);

        TodayDataRepository.saveIfActive(todayBallData);
    }

    /**
     * Adjusts only the fields shared by every sport path: count, duration, calories and round.
     */
    private static void subtractBasicStats(InningEntity inning, TodayDataBean todayBallData) {
        todayBallData.setTodayBeatTimes(todayBallData.getTodayBeatTimes() - inning.getInning_Count());
        todayBallData.setTodayDuration(todayBallData.getTodayDuration() - inning.getInning_Duration());
        todayBallData.setTodayKaluli(todayBallData.getTodayKaluli() - inning.getInning_Calorie());
        todayBallData.setRound(todayBallData.getRound() - 1);

        TodayDataRepository.saveIfActive(todayBallData);
    }

    /**
     * Returns at once for a null inning. All local cleanup runs inside the success callback, so a
     * failed removal leaves local rows, device data and totals unchanged.
     */
    public static void deleteInning(final InningEntity inning, final DeviceDataBean deviceDataBean) {
        if (inning == null) {
            return;
        }
        InningPresenter inningPresenter = new InningPresenter(SportApplication.getInstance());
        inningPresenter.removeInning(inning.getInning_Guid(), new BooleanCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    InningDao.deleteInning(AuthSession.getUsername(), inning.getInning_DeviceType(),
                            inning.getInning_DeviceLevel(), inning.getInning_Guid());
                    // Totals are adjusted after the row is deleted and before the device data is
                    // dropped; deviceDataBean supplies the sport-specific values.
                    subtractInningStats(inning, deviceDataBean);
                    DeviceDataStorage.deleteDeviceData(inning.getInning_Guid());

                    DeviceSession deviceSession = DeviceSession.getCurrentSession();
                    if (deviceSession != null) {
                        deviceSession.refreshNotification();
                    }

                    // Subscribers to the delete_inning_success tag receive the deleted inning
                    // itself.
                    EventBus.getDefault().post(inning, "delete_inning_success");
                    ToastUtil.showToast(R.string.delete_success);
                } else {
                    ToastUtil.showToast(R.string.delete_fail);
                }
            }

            @Override
            public void onError(String msg) {

            }
        });
    }
}

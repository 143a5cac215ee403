/*
 * Downloads a month of innings one day at a time through HistoryPresenter, merging each day's
 * remote list with the stored innings. A day is saved only when the merge changed something. Each
 * loaded day triggers the request for the next, so days run in order. The chain ends on the last
 * day or the first failure, and both report the month as loaded and completed. Saving rewrites
 * every inning of the day with a fresh index, rebuilds the daily totals row and posts that row on
 * the EventBus.
 */
package com.talvidex.lenwave.device.history;

import android.app.Activity;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.bean.TodayDataBean;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.device.DeviceInfoHolder;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.entities.TargetEntity;
import com.talvidex.lenwave.presenter.DevicePresenter;
import com.talvidex.lenwave.presenter.HistoryPresenter;

import org.simple.eventbus.EventBus;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class HistoryInningLoader extends HistorySyncBase {
    private Activity activity;

    public HistoryInningLoader(Activity activity){
        super(activity);
        this.activity = activity;
    }

    @Override
    public void syncMonth(final int year, final int month, final int dayInMonth) {
        // One presenter is made per call. Its callback keeps this call's year, month and
        // dayInMonth, while date arrives with each response.
        final HistoryPresenter client = new HistoryPresenter(activity);
        client.setCallback(new HistoryPresenter.HistoryCallback() {
            @Override
            public void onInningsLoaded(List<InningEntity> data, int date) {
                getCallback().showMessage(R.string.history_data_update);

                // fetch old innings of certain day
                List<InningEntity> beforeInnings = database.getInningsByDate(year, month, date, user.User_UserName, deviceInfo.getDeviceType());

                // combine local and remote innings.
                List<InningEntity> innings = new ArrayList<InningEntity>();
                // A null or empty remote list saves nothing, but the chain still moves on to the
                // next day below.
                if (data != null && data.size() > 0) {
                    boolean added = false;

                    // Merge example: stored A (count 10) and B, remote A (12) and C. Remote A
                    // takes index 0 and A's id, and C is appended, giving A', B, C. A remote A
                    // with count 10 or less is ignored, and if every remote inning is ignored,
                    // added stays false and the day is not saved.
                    if (beforeInnings != null && beforeInnings.size() > 0) {
                        innings.addAll(beforeInnings);

                        // a remote inning replaces the local one with the same guid if it has a higher count
                        for (int i = 0; i < data.size(); i++) {
                            boolean isSame = false;

                            for (int j = 0; j < beforeInnings.size(); j++) {
                                // Guids match without regard to case. The inner loop stops at the
                                // first stored match, so each remote inning is checked against
                                // only one stored row.
                                if (data.get(i).getInning_Guid().compareToIgnoreCase(beforeInnings.get(j).getInning_Guid()) == 0) {
                                    isSame = true;

                                    if (data.get(i).getInning_Count() > beforeInnings.get(j).getInning_Count()) {
                                        // The stored row's id makes saveOrUpdate update that row, not add another.
                                        data.get(i).setId(beforeInnings.get(j).getId());
                                        innings.set(j, data.get(i));
                                        added = true;
                                    }

                                    break;
                                }
                            }

                            // Remote innings with no stored match are appended, including repeats
                            // within the remote list itself.
                            if (!isSame) {
                                innings.add(data.get(i));
                                added = true;
                            }
                        }
                    } else {
                        innings.addAll(data);
                        added = true;
                    }

                    // sort and save to the database
                    if (innings.size() > 0 && added) {
                        Collections.sort(innings, new InningStartComparator());

                        // Reached only when something was appended or replaced. After sorting,
                        // innings.get(0) is the earliest inning and fills the day header.
                        saveInnings(innings, year, month, date);
                    }
                }
                // dayInMonth is the last day to load. With dayInMonth 30 and date 5, day 6 is
                // requested and progress reports 6 of 30. On day 30 the month callbacks fire and
                // progress reports 30 of 30.
                if (date == dayInMonth) {
                    getCallback().onMonthLoaded(year, month);
                    getCallback().onMonthCompleted(year, month);
                } else {
                    // load next day
                    date++;
                    // java.util.Date counts years from 1900 and months from zero, hence the
                    // offsets applied to a one-based month.
                    client.loadInnings(new Date(year - 1900, month - 1, date), deviceInfo.getDeviceType(), date, deviceInfo.getLevel());
                }
                getCallback().onProgress(date, dayInMonth);
            }

            @Override
            public void onInningsFailed(int date) {
                // A failure on any day ends the month: no further days are requested and progress
                // jumps to full.
                getCallback().onMonthLoaded(year, month);
                getCallback().onMonthCompleted(year, month);
                getCallback().onProgress(dayInMonth, dayInMonth);
            }
        });
        getCallback().onProgress(0, dayInMonth);
        // load first day
        client.loadInnings(new Date(year - 1900, month - 1, 1), deviceInfo.getDeviceType(), 1, deviceInfo.getLevel());
    }


    private void saveInnings(List<InningEntity> innings, int year, int month, int day){

        TodayDataBean todayData = new TodayDataBean();
        // An existing row keeps its id, so saving overwrites it, and it also keeps its device
        // level. Otherwise the level comes from the current device.
        TodayDataBean dataBean = loadTodayData(year, month, day);
        if (dataBean.getId() > 0) {
            todayData.setId(dataBean.getId());
            todayData.setDeviceLevel(dataBean.getDeviceLevel());
        } else {
            todayData.setDeviceLevel(DeviceInfoHolder.getInstance().getCurrentDevice().getLevel());
        }

        if (todayData.getRound() <= 0) {
            //save daily data-->start
            todayData.setDay(day);
            todayData.setMonth(month);
            todayData.setYear(year);
            todayData.setDeviceType(innings.get(0).getInning_DeviceType());
            todayData.setUserId(user.User_UserName);
            todayData.setTodayDate(innings.get(0).getInning_Date());

            TargetEntity target = new DevicePresenter(activity).getTarget(innings.get(0).getInning_DeviceType());
            todayData.setGoalDuration(target.getDevice_TimeTarget());
            todayData.setGoalBeatTimes(target.getDevice_CountTarget());
            todayData.setGoalKaluli(target.getDevice_CalorieTarget());

            todayData.setStartTime(innings.get(0).getInning_StartTime());
            todayData.setEndTime(innings.get(0).getInning_EndTime());
            //<-- end
        }

        // Indexes are renumbered from 1 in start-time order over the whole merged day. Every
        // inning, stored ones included, is saved again and marked uploaded.
        int inning = 0;
        for (InningEntity item : innings) {
            item.setInning_Index(++inning);
            item.setUserName(user.User_UserName);
            item.setInning_Uploaded(1);

            //save inning data
            database.saveInning(item);

            //caculate daily data
            accumulateInning(todayData, item);
        }
        database.saveTodayData(todayData);

        EventBus.getDefault().post(todayData, "update_today_data");
    }

    /**
     * Adds one inning's count, duration and calories to the day and counts it as one round. The
     * totals build on the bean created in saveInnings, not on the stored row.
     */
    private void accumulateInning(TodayDataBean todayData, InningEntity inning){
        todayData.setTodayBeatTimes(todayData.getTodayBeatTimes() + inning.getInning_Count());
        todayData.setTodayDuration(todayData.getTodayDuration() + inning.getInning_Duration());
        todayData.setTodayKaluli(todayData.getTodayKaluli() + inning.getInning_Calorie());
        todayData.setRound(todayData.getRound() + 1);
    }

    class InningStartComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            // Orders innings by start time parsed with DateUtils.parseFullDateTime, ascending, so
            // the earliest comes first.
            InningEntity ln = (InningEntity) lhs;
            InningEntity rn = (InningEntity) rhs;
            Date sd = null;
            Date ed = null;

            try {
                sd = DateUtils.parseFullDateTime(ln.getInning_StartTime());
                ed = DateUtils.parseFullDateTime(rn.getInning_StartTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return sd.compareTo(ed);
        }
    }
}

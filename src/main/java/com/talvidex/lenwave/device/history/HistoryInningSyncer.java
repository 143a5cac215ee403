/*
 * Walks one month day by day through HistoryPresenter, requesting the next day only after the
 * current day's response is handled. For each day, the downloaded innings are merged with those
 * already stored. If anything was added or replaced, the whole day is re-sorted, re-indexed and
 * saved with a rebuilt daily totals row. That row is also posted on the EventBus under
 * update_today_data. The last day, or the first failed day, ends the walk with the month loaded
 * and completed callbacks.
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

public class HistoryInningSyncer extends HistorySyncBase {
    private Activity activity;

    public HistoryInningSyncer(Activity activity){
        super(activity);
        this.activity = activity;
    }

    @Override
    public void syncMonth(final int year, final int month, final int dayInMonth) {
        // The callback below captures year, month and dayInMonth from this call and reuses the
        // same presenter for every day.
        final HistoryPresenter client = new HistoryPresenter(activity);
        client.setCallback(new HistoryPresenter.HistoryCallback() {
            @Override
            public void onInningsLoaded(final List<InningEntity> data, int date) {
                getCallback().showMessage(R.string.history_data_update);

                // fetch old innings of certain day
                List<InningEntity> beforeInnings = database.getInningsByDate(year, month, date, user.User_UserName, deviceInfo.getDeviceType());

                // combine local and remote innings.
                List<InningEntity> innings = new ArrayList<InningEntity>();
                // With no remote innings the day is left unsaved, yet the next day is still
                // requested.
                if (data != null && data.size() > 0) {
                    boolean added = false;

                    if (beforeInnings != null && beforeInnings.size() > 0) {
                        // 插入本地数据
                        innings.addAll(beforeInnings);

                        // 判断已添加的innings新的覆盖老的
                        for (int i = 0; i < data.size(); i++) {
                            boolean isSame = false;

                            for (int j = 0; j < beforeInnings.size(); j++) {
                                // Guid matching ignores case. A stored inning is replaced only by
                                // a remote one with a strictly greater count, so equal counts keep
                                // the stored copy. Example: with stored X at 20 beats, a remote X
                                // at 25 takes X's slot and id, while a remote X at 20 changes
                                // nothing.
                                if (data.get(i).getInning_Guid().compareToIgnoreCase(beforeInnings.get(j).getInning_Guid()) == 0) {
                                    isSame = true;

                                    if (data.get(i).getInning_Count() > beforeInnings.get(j).getInning_Count()) {
                                        // 新的有效
                                        // The stored row's id makes saveOrUpdate update that row, not add another.
                                        data.get(i).setId(beforeInnings.get(j).getId());
                                        innings.set(j, data.get(i));
                                        added = true;
                                    }

                                    break;
                                }
                            }

                            // Each unmatched remote inning is appended, even when the remote list
                            // holds the same guid twice.
                            if (!isSame) {
                                // 插入一条新的数据
                                innings.add(data.get(i));
                                added = true;
                            }
                        }
                    } else {
                        // With no stored innings the remote list is taken as it is, and the day is
                        // always saved.
                        innings.addAll(data);
                        added = true;
                    }

                    // 对内容进行排序,并保存到数据库
                    if (innings.size() > 0 && added) {
                        // 进行排序
                        Collections.sort(innings, new InningStartComparator());

                        // This runs only when at least one inning was appended or replaced.
                        // Sorting first makes innings.get(0) the
                        // earliest inning, and its fields fill the day header.
                        saveInnings(innings, year, month, date);
                    }
                }
                // Progress reports the day just requested. With dayInMonth 31 and date 9, day 10
                // is requested and onProgress gets 10 of 31. After day 31 it gets 31 of 31
                // together with the month callbacks.
                if (date == dayInMonth) {
                    getCallback().onMonthLoaded(year, month);
                    getCallback().onMonthCompleted(year, month);
                } else {
                    // load next day
                    date++;
                    // The Date constructor takes years since 1900 and a zero-based month, so month
                    // 3 becomes month index 2.
                    client.loadInnings(new Date(year - 1900, month - 1, date), deviceInfo.getDeviceType(), date, deviceInfo.getLevel());
                }
                getCallback().onProgress(date, dayInMonth);
            }

            @Override
            public void onInningsFailed(int date) {
                // Any failed day stops the walk and reports the month as finished with full
                // progress, leaving later days unrequested.
                getCallback().onMonthLoaded(year, month);
                getCallback().onMonthCompleted(year, month);
                getCallback().onProgress(dayInMonth, dayInMonth);
            }
        });
        getCallback().onProgress(0, dayInMonth);
        // load first day
        client.loadInnings(new Date(year - 1900, month - 1, 1), deviceInfo.getDeviceType(), 1, deviceInfo.getLevel());
    }

    private void saveInnings(List<InningEntity> innings, int year, int month, int day) {
        TodayDataBean todayData = new TodayDataBean();
        // When a row for the day exists, its id and level are reused, so saveTodayData overwrites
        // that row instead of adding one.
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

        // Each inning of the merged day, stored or remote, gets index 1, 2, 3 in start-time order,
        // the current user and the uploaded flag 1, and is then saved again.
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
     * Totals are summed onto the bean built in saveInnings, so the day row reflects exactly the
     * merged innings. The averages divide the sum fields by total beats, and zero beats yields 0.
     * They are recomputed after each inning, so the last call decides them.
     */
    private void accumulateInning(TodayDataBean todayData, InningEntity inning){
        todayData.setTodayBeatTimes(todayData.getTodayBeatTimes() + inning.getInning_Count());
        todayData.setTodayDuration(todayData.getTodayDuration() + inning.getInning_Duration());
        todayData.setTodayKaluli(todayData.getTodayKaluli() + inning.getInning_Calorie());

        todayData.setAvePower(todayData.getTodayBeatTimes() == 0 ? 0 : todayData.getSumPower() / todayData.getTodayBeatTimes());
        todayData.setAveSpeed(todayData.getTodayBeatTimes() == 0 ? 0 : todayData.getSumSpeed() / todayData.getTodayBeatTimes());
        todayData.setRound(todayData.getRound() + 1);
    }

    class InningStartComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            // Compares start times parsed by DateUtils.parseFullDateTime, giving ascending order
            // so the earliest inning comes first.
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

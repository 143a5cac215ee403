/*
 * Shows the stored daily speed-ball history for device type 5 as one swipeable page per recorded
 * day, with all-time maximum stats in a sliding drawer and a calendar popup for jumping to a day
 * or syncing a month from the device. Records are loaded from DailyDataDao in ascending date
 * order, so a pager index and a list index name the same day and the last page is the newest. The
 * calendar popup keeps its own 0-based selected month, converts it to a 1-based month for the DAO
 * and sync calls, and records each month it asks to sync in syncedMonths. When a sync callback
 * reports a month finished, the calendar markers, the list and the pager are rebuilt.
 */
package com.talvidex.lenwave.activities;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.adapters.MyFragmentStatePagerAdapter;
import com.talvidex.lenwave.bean.TodayDataBean;
import com.talvidex.lenwave.core.db.dao.DailyDataDao;
import com.talvidex.lenwave.device.history.HistorySyncBase;
import com.talvidex.lenwave.entities.Date;
import com.talvidex.lenwave.entities.ShareParamEntity;
import com.talvidex.lenwave.fragments.HistorySpeedBallFragment;
import com.talvidex.lenwave.utils.SportUtils;
import com.talvidex.lenwave.views.datepicker.CalendarUtils;
import com.talvidex.lenwave.views.datepicker.ThingsMonthDateView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SpeedBallHistoryActivity extends BaseActivity {
    private DailyDataDao todayDataDao;
    private List<TodayDataBean> dataList;
    private TextView dateText;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private ViewPager viewPager;
    private TextView noDataText;
    private HistoryPagerAdapter pagerAdapter;
    private int currentYear, currentMonth, currentDay, currentWeekday;
    private SlidingDrawer slidingDrawer;
    private View slidingBackground;
    /**
     * Device type used for every DAO query, for the share payload and for createDevice in
     * startSync.
     */
    private int deviceType = 5;

    private View calendarView;
    private PopupWindow calendarPopup;
    private ThingsMonthDateView monthDateView;
    private TextView syncButton;
    private ProgressBar syncProgress;
    /**
     * Months (1-based) for which a sync was started while this activity lives; isMonthSynced and
     * the sync button label read it.
     */
    private List<Date> syncedMonths;
    private HistorySyncBase syncManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_speedball_history);
        // The DAO must exist before initViews, because initViews calls loadMaxStats, which queries
        // it at once.
        initDao();
        initViews();
        setupToolbar();
        initToday();

        // Created before loadData so the sync checks never see a null list once the popup can
        // open.
        syncedMonths = new ArrayList<>();
        loadData();
        // Only a null list takes the no-data branch; an empty list goes on to setupPager and
        // bindListeners.
        if (dataList == null) {
            noDataText.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
        } else {
            setupPager();
            bindListeners();
        }

    }

    @Override
    protected void loadData() {
        super.loadData();
        // Ascending order puts the newest day at the last index, which setupPager opens first.
        dataList = todayDataDao.getTodayDataSorted(deviceType, "asc");
        // Runs on every load, so each reload replaces the drawer listeners rather than adding
        // more.
        setupDrawerListeners();
    }

    private void initToday() {
        Calendar cal = Calendar.getInstance();
        currentYear = cal.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so one is added; currentMonth is 1-based like the DAO months
        // and isFutureMonth.
        currentMonth = cal.get(Calendar.MONTH) + 1;
        currentDay = cal.get(Calendar.DAY_OF_MONTH);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so this gives 0 for Sunday through 6 for
        // Saturday.
        currentWeekday = cal.get(Calendar.DAY_OF_WEEK) - 1;
    }

    @Override
    protected void initViews() {
        dateText = (TextView) findViewById(R.id.tv_date);
        leftArrow = (ImageView) findViewById(R.id.iv_left_arrow);
        rightArrow = (ImageView) findViewById(R.id.iv_right_arrow);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        noDataText = (TextView) findViewById(R.id.noDataMsg);
        slidingDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer);
        slidingBackground = findViewById(R.id.sliding_bg);
        loadMaxStats();
    }

    private void setupToolbar() {
        initToolbar(R.id.bar);
        getToolbarHelper().setTitle(R.string.history);
        getToolbarHelper().setRightIcon(R.mipmap.ab_share);
        getToolbarHelper().setBackgroundColor(getResources().getColor(R.color.transparency));
    }

    @Override
    public void onLeftClick() {
        // A Handler made on the UI thread posts to the main looper, so shareToday runs on the UI
        // thread about 100 ms after the click.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                shareToday();
            }
        }, 100);
    }

    private void shareToday() {
        int position = viewPager.getCurrentItem();
        // Relies on the pager index matching the list index, so the shared values belong to the
        // page on screen.
        TodayDataBean entity = dataList.get(position);
        ShareParamEntity todayData = new ShareParamEntity();
        todayData.isTodayValue = true;
        todayData.type = deviceType;
        todayData.date = entity.getTodayDate();
        todayData.leftValue = entity.getTodayBeatTimes(); //总击球数
        todayData.midValue = entity.getTodayDuration(); //总时间
        // The calories value is cast to float to fit rightValue.
        todayData.rightValue = (float)entity.getTodayKaluli(); //总卡路里

        Intent intent = new Intent(this, PedometerShareActivity.class);
        intent.putExtra("shareParam", todayData);
        startActivity(intent);
    }

    private void bindListeners() {
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewPager clamps the target index to the adapter range, so a tap on the first
                // page leaves it in place.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        });

        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Likewise, a tap on the last page stays on the last page.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });

        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCalendarPopup(Gravity.CENTER, 0, 0);
            }
        });
    }

    private void setupPager() {
        // Clears old page views before a new adapter is set, so a reload starts with fresh
        // fragments.
        viewPager.removeAllViews();
        pagerAdapter = null;
        pagerAdapter = new HistoryPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps the date label and arrow images in step with whichever page the user swipes to.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                showDateForPage(position);
                updateArrows(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //初始化，显示最新的数据
        viewPager.setCurrentItem(pagerAdapter.getCount() - 1);
        // Set directly as well, because onPageSelected does not fire when the target page is
        // already current, for example with a single record at page 0.
        showDateForPage(pagerAdapter.getCount() - 1);
        updateArrows(pagerAdapter.getCount() - 1);
    }

    private void setupDrawerListeners() {
        slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                // The background view shows behind the open drawer, and the current page's stats
                // are hidden so they do not show through.
                slidingBackground.setVisibility(View.VISIBLE);
                ((HistorySpeedBallFragment)pagerAdapter.getCachedFragment(viewPager.getCurrentItem())).hideStats();
            }
        });
        slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                slidingBackground.setVisibility(View.GONE);
                ((HistorySpeedBallFragment)pagerAdapter.getCachedFragment(viewPager.getCurrentItem())).showStats();
            }
        });
        slidingBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the dimmed background closes the drawer, which in turn runs the close
                // listener above.
                slidingDrawer.animateClose();
            }
        });
    }

    private void loadMaxStats() {
        TextView maxDuration = (TextView) findViewById(R.id.max_duration_value);
        TextView maxCalories = (TextView) findViewById(R.id.max_calories_value);
        TextView maxCount = (TextView) findViewById(R.id.max_count_value);
        TextView maxCrit = (TextView) findViewById(R.id.max_crit_value);
        TextView maxPower = (TextView) findViewById(R.id.max_power_value);
        TextView maxFre = (TextView) findViewById(R.id.max_fre_value);
        // Each query passes a column name; one record is fetched per stat, so the six values may
        // come from six different days.
        TodayDataBean todayMaxCount = todayDataDao.getLatestTodayData(deviceType, "todayBeatTimes");
        TodayDataBean todayMaxDuration = todayDataDao.getLatestTodayData(deviceType, "todayDuration");
        TodayDataBean todayMaxPower = todayDataDao.getLatestTodayData(deviceType, "maxPower");
        TodayDataBean todayMaxCrit = todayDataDao.getLatestTodayData(deviceType, "critCount");
        TodayDataBean todayMaxCalories = todayDataDao.getLatestTodayData(deviceType, "todayKaluli");
        TodayDataBean todayMaxFre = todayDataDao.getLatestTodayData(deviceType, "maxFrequency");

        // Integer division by 60 drops the remainder, so a stored 125 shows as 2.
        maxDuration.setText("" + (todayMaxDuration.getTodayDuration() / 60));
        maxPower.setText("" + todayMaxPower.getMaxPower());
        maxFre.setText("" + todayMaxFre.getMaxFrequency());

        // The cast truncates calories, so 87.9 shows as 87.
        maxCalories.setText("" + (int) todayMaxCalories.getTodayKaluli());
        maxCount.setText("" + todayMaxCount.getTodayBeatTimes());
        maxCrit.setText("" + todayMaxCrit.getCritCount());
    }

    private void initDao() {
        todayDataDao = new DailyDataDao(this);
    }

    /**
     * 当前页的返回日期显示
     */
    private void showDateForPage(int position) {
        // Guards against a null or empty list; a date that fails to parse leaves the label
        // unchanged.
        if (dataList != null && dataList.size() > 0) {
            TodayDataBean entity = dataList.get(position);
            try {
                // Record dates must be "yyyy-MM-dd" strings, the same form findPositionByDate
                // matches against.
                java.util.Date date = new SimpleDateFormat("yyyy-MM-dd").parse(entity.getTodayDate());
                dateText.setText(entity.getTodayDate() + " " + getWeekdayName(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getWeekdayName(java.util.Date date) {
        // "EEEE" gives the full weekday name in the device's default locale.
        SimpleDateFormat dayOfWeek = new SimpleDateFormat("EEEE");
        return dayOfWeek.format(date);
    }

    /**
     * 设置箭头图片
     */
    private void updateArrows(int position) {
        // The light image marks an end of the list where the arrow cannot move further; the dark
        // image means more pages lie that way.
        leftArrow.setImageResource(position == 0 ? R.mipmap.icon_left_arrow_light : R.mipmap.icon_left_arrow_dark);
        rightArrow.setImageResource(position == pagerAdapter.getCount() - 1 ? R.mipmap.icon_right_arrow_light : R.mipmap.icon_right_arrow_dark);
    }

    private class HistoryPagerAdapter extends MyFragmentStatePagerAdapter {

        /**
         * Sized from dataList when the adapter is built; entries are set in getItem and never
         * removed, so a slot holds the last fragment created for that index.
         */
        private SparseArray<Fragment> fragments = new SparseArray<Fragment>(getCount());

        public HistoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is built from the record's year, month and day fields, so page order
            // follows the list order.
            Fragment fragment = HistorySpeedBallFragment.newInstance(dataList.get(position).getYear(),
                    dataList.get(position).getMonth(), dataList.get(position).getDay());
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        /**
         * Returns null for an index whose fragment getItem has not yet created.
         */
        public Fragment getCachedFragment(int position) {
            return fragments.get(position);
        }
    }

    //==========================================弹出日历 方法===========================================

    /**
     * 日历直接在弹出框中显示
     */
    private void showCalendarPopup(int gravity, int x, int y) {
        // A popup already on screen is left as is, so repeated taps on the date do not stack
        // popups.
        if (calendarPopup != null && calendarPopup.isShowing()) {
            return;
        }
        // The calendar view is inflated once and reused, so the month the user last viewed stays
        // selected the next time the popup opens.
        if (calendarView == null) {
            calendarView = LayoutInflater.from(getBaseContext()).inflate(R.layout.things_calendar, null);
        }
        TextView tvDate = (TextView) calendarView.findViewById(R.id.date_text);
        TextView tvWeek = (TextView) calendarView.findViewById(R.id.week_text);
        LinearLayout bg = (LinearLayout) calendarView.findViewById(R.id.bg);
        monthDateView = (ThingsMonthDateView) calendarView.findViewById(R.id.monthDateView);
        ImageView btnLeft = (ImageView) calendarView.findViewById(R.id.iv_left);
        ImageView btnRight = (ImageView) calendarView.findViewById(R.id.iv_right);
        LinearLayout llSync = (LinearLayout) calendarView.findViewById(R.id.sync_btn_ll);
        syncButton = (TextView) calendarView.findViewById(R.id.bt_sync_history);
        syncProgress = (ProgressBar) calendarView.findViewById(R.id.sync_progress);
        // getmSelMonth is 0-based, so one is added before asking the DAO for the marked days.
        refreshDaysWithData(monthDateView.getmSelYear(), monthDateView.getmSelMonth() + 1);
        TextView tvToday = (TextView) calendarView.findViewById(R.id.tv_today);
        // A new PopupWindow is made on each open, wrapping the reused view.
        calendarPopup = new PopupWindow(calendarView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        // A background drawable is set so that outside touches can dismiss the popup.
        calendarPopup.setBackgroundDrawable(new BitmapDrawable());
        calendarPopup.setFocusable(true);
        calendarPopup.setTouchable(true);
        calendarPopup.setOutsideTouchable(true);

        monthDateView.setTextView(tvDate, tvWeek);
        monthDateView.setDateClick(new ThingsMonthDateView.DateClickListener() {
            @Override
            public void onDateClick() {
                String selDate = SportUtils.formatDate(monthDateView.getmSelYear(), monthDateView.getmSelMonth() + 1, monthDateView.getmSelDay());
                // A date with no stored record yields -1, and the pager stays put; the popup
                // closes in both cases.
                int position = findPositionByDate(selDate);
                if (position != -1) {
                    // Passing false jumps straight to the page with no smooth scroll.
                    viewPager.setCurrentItem(position, false);
                }
                calendarPopup.dismiss();
            }

            @Override
            public void onPreviousMonth() {
                monthDateView.showPreviousMonth();
                refreshDaysWithData(monthDateView.getmSelYear(), monthDateView.getmSelMonth() + 1);
                updateSyncButton(monthDateView.getmSelYear(), monthDateView.getmSelMonth() + 1);
            }

            @Override
            public void onNextMonth() {
                monthDateView.showNextMonth();
                refreshDaysWithData(monthDateView.getmSelYear(), monthDateView.getmSelMonth() + 1);
                updateSyncButton(monthDateView.getmSelYear(), monthDateView.getmSelMonth() + 1);
            }
        });
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏日历
                calendarPopup.dismiss();
            }
        });
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //向左移动月份
                monthDateView.showPreviousMonth();
                refreshDaysWithData(monthDateView.getmSelYear(), monthDateView.getmSelMonth() + 1);
                updateSyncButton(monthDateView.getmSelYear(), monthDateView.getmSelMonth() + 1);
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //向右移动月份
                monthDateView.showNextMonth();
                refreshDaysWithData(monthDateView.getmSelYear(), monthDateView.getmSelMonth() + 1);
                updateSyncButton(monthDateView.getmSelYear(), monthDateView.getmSelMonth() + 1);
            }
        });
        tvToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置为今日
                monthDateView.setTodayToView();
                // Unlike the month arrows, this does not update the sync button label.
                refreshDaysWithData(monthDateView.getmSelYear(), monthDateView.getmSelMonth() + 1);
            }
        });
        syncButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // The button's text acts as its state: the update label starts a sync, the
                // completed label closes the popup, and any other text is ignored.
                if (syncButton.getText().equals(getString(R.string.history_data_update_text))) {
                    syncButton.setText(R.string.history_check_update);
                    // Disabled until a callback calls updateSyncButton, so one month cannot be
                    // started twice at once.
                    syncButton.setEnabled(false);
                    int year = monthDateView.getmSelYear();
                    // Kept 0-based as the view holds it, which is the form passed to daysInMonth
                    // here.
                    int month = monthDateView.getmSelMonth();
                    int day = CalendarUtils.daysInMonth(year, month);

                    // For the current month the sync ends at today instead of the month's last
                    // day; month + 1 is compared because currentMonth is 1-based.
                    if (month + 1 == currentMonth && year == currentYear) {
                        //如果当前月 ， 则从currentDay从前算
                        day = currentDay;
                    }
                    Date d = new Date();
                    d.setMonth(month + 1);
                    d.setYear(year);
                    // The month is recorded before the sync starts, so isMonthSynced already
                    // reports it when onMonthLoaded or onMonthCompleted arrive.
                    syncedMonths.add(d);
                    startSync(year, month + 1, day);
                } else if (syncButton.getText().equals(getString(R.string.sync_completed))) {
                    calendarPopup.dismiss();
                }
            }
        });
        // An empty listener makes this row clickable, so it absorbs taps itself.
        llSync.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                //消费掉点击事件
            }
        });

        //PopupWindow在指定位置,横, 纵
        calendarPopup.showAtLocation(calendarView, gravity, x, y);
    }

    /**
     * 更新日历当月有记录的日期
     */
    private void refreshDaysWithData(int year, int month) {
        List<Integer> daysHasThingList = new ArrayList<>();
        daysHasThingList.clear();

        // Days of the given 1-based month that have records; they become the marked days in the
        // calendar.
        List<Integer> days = todayDataDao.getDaysWithRounds(year, month);
        if (days.size() > 0) {
            daysHasThingList.addAll(days);
        }
        monthDateView.setDaysHasThingList(daysHasThingList);
    }

    /**
     * 按照日子的字符串，返回列表中的位置，找不到返回 -1
     */
    private int findPositionByDate(String date) {
        // Linear scan with a case-insensitive string match; the first matching record wins, and -1
        // means no match.
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).getTodayDate().equalsIgnoreCase(date)) {
                return i;
            }
        }
        return -1;
    }

    private void startSync(int year, int month, int day) {
        // A new sync manager is made for each start and replaces the field; the callbacks below
        // route its results back into this activity.
        syncManager = createDevice(deviceType);
        syncManager.setCallback(new HistorySyncBase.HistoryCallback() {
            @Override
            public void showMessage(int type) {
                // type is a string resource id, shown as the button text.
                syncButton.setText(type);
            }

            @Override
            public void onMonthLoaded(int year, int month) {
                updateSyncButton(year, month);
            }

            @Override
            public void onProgress(int value, int max) {
                updateSyncProgress(value, max);
            }

            @Override
            public void onMonthCompleted(int year, int month) {
                onSyncMonthDone(year, month);
            }
        });
        syncManager.syncMonth(year, month, day);
    }

    private void updateSyncButton(int year, int month) {
        syncButton.setEnabled(true);
        // The completed label shows for any month already in syncedMonths and for any month after
        // the current one; in month 5 of the current year, viewing month 6 shows completed.
        syncButton.setText(isMonthSynced(year, month) || isFutureMonth(year, month) ? R.string.sync_completed : R.string.history_data_update_text);
        if (!isMonthSynced(year, month)) {
            // Progress is cleared only for months not yet synced, so a synced month keeps its last
            // progress.
            syncProgress.setProgress(0);
        }
    }

    private void updateSyncProgress(int value, int max) {
        // Max is set before progress so the value is measured against the new range.
        syncProgress.setMax(max);
        syncProgress.setProgress(value);
    }

    private boolean isMonthSynced(int year, int month) {
        if (syncedMonths != null) {
            // Matches on year and 1-based month; this only covers syncs started in this activity's
            // lifetime.
            for (Date d: syncedMonths) {
                if (d.getYear() == year && d.getMonth() == month) {
                    return true;
                }
            }
        }
        return false;
    }

    private void onSyncMonthDone(int year, int month) {
        // Only months that were requested here are refreshed; other reports are ignored.
        if (isMonthSynced(year, month)) {
            refreshDaysWithData(year, month);
            // postInvalidate can be called from any thread, so the redraw is safe whichever thread
            // delivers the callback.
            monthDateView.postInvalidate();
            reloadData();
        }
    }

    private boolean isFutureMonth(int year, int month) {
        // Compares 1-based months: year 2 later is future, and in the same year month 6 is future
        // when currentMonth is 5.
        return year > currentYear || (year == currentYear && month > currentMonth);
    }

    private void reloadData() {
        // Rebuilding the pager after reloading moves the view back to the newest page and replaces
        // its fragments.
        loadData();
        setupPager();
    }

}

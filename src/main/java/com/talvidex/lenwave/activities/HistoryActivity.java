/*
 * Shows per-day history records in a ViewPager, in one of two modes chosen by the intent's "type"
 * extra. In week mode, which the default value selects, a strip of seven day cells sits above a
 * 1000-page pager whose middle page is the chosen day. pageDayOffsets ties each cell to a pager
 * position and dayList holds the cells' dates. Swiping past either end shifts the strip by a whole
 * week through the shared windowYear/windowMonth/windowDay cursor that stepBackDay and
 * stepForwardDay move. A toolbar calendar popup picks a new day via resetWindow, marks days that
 * have recorded rounds and starts a month sync whose callbacks update the button, progress bar and
 * markers; the other mode shows one page for today.
 */
package com.talvidex.lenwave.activities;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.adapters.MyFragmentStatePagerAdapter;
import com.talvidex.lenwave.bean.TodayDataBean;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.dao.DailyDataDao;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.core.util.DensityUtils;
import com.talvidex.lenwave.device.history.HistorySyncBase;
import com.talvidex.lenwave.entities.Date;
import com.talvidex.lenwave.entities.UserEntity;
import com.talvidex.lenwave.fragments.HistoryDataFragment;
import com.talvidex.lenwave.views.datepicker.CalendarUtils;
import com.talvidex.lenwave.views.datepicker.ThingsMonthDateView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 历史页面
 */

public class HistoryActivity extends ServiceActivity {
    private DayPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Today's date, with the month 1-based as stored by initCurrentDate; the sync handler also
     * uses these to cap the last day to sync and to tell future months.
     */
    private int currentDay;
    private int currentMonth;
    private int currentYear;
    /**
     * 0-based weekday with Sunday as 0, from DAY_OF_WEEK minus one; buildWindow uses it as the
     * cell index of the chosen day in the strip.
     */
    private int currentWeekday;
    /**
     * Number of day cells in the strip and the size of pageDayOffsets and of dayList once a window
     * is built.
     */
    private int windowSize = 7;
    /**
     * 1 means the strip moves one week back and 2 one week forward; extendWindow ignores any other
     * value.
     */
    private int loadDirection = 1;
    /**
     * Total pager pages in week mode; the chosen day always lands on page pageCount / 2 (500),
     * which leaves room to swipe both ways.
     */
    private int pageCount = 1000;
    /**
     * Last pager position reported by onPageSelected, compared with cell offsets to skip redundant
     * clicks and used to step back from future days.
     */
    private int currentPosition = 0;
    /**
     * Pager position of each strip cell, in the same order as dayList; e.g. a Wednesday (weekday
     * 3) gives [497, 498, 499, 500, 501, 502, 503].
     */
    private int[] pageDayOffsets = new int[windowSize];
    private LinearLayout dayLayout;
    private PopupWindow popupWindow;
    private View calendarView;
    private ThingsMonthDateView monthDateView;
    private TextView dateText;
    private TextView weekText;
    private TextView todayText;
    private TextView syncTextView;
    private LinearLayout overlayLayout;
    private LinearLayout syncButtonLayout;
    private UserEntity user;
    private DailyDataDao dbRepository;
    /**
     * Dates of the strip cells, index i matching cell i and pageDayOffsets[i].
     */
    private List<Date> dayList;
    /**
     * Months (year and 1-based month) for which a sync has been started in this activity; a month
     * is added before its sync finishes.
     */
    private List<Date> syncedMonths;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private ProgressBar syncProgressBar;
    private HistorySyncBase syncer;
    /**
     * Passed to createDevice and to the daily-data query; also chooses the branch in
     * createDayFragment.
     */
    private int dataSourceType = 1;
    /**
     * Cursor moved in place by stepBackDay and stepForwardDay; callers must set it to the anchor
     * date before stepping, since each step starts from its last value.
     */
    private int windowYear;
    private int windowMonth;
    private int windowDay;
    /**
     * Display mode; the value 1605141726, which is also the default, selects week mode and
     * anything else the single today page.
     */
    private int openType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        // A missing extra falls back to the same value that selects week mode.
        openType = getIntent().getIntExtra("type", 1605141726);

        initToolbar(R.id.bar);
        initViews();
        // The current date and dbRepository must be set before setupCalendarView and resetWindow, which
        // read the date and query the database.
        initCurrentDate();
        initData();
        syncedMonths = new ArrayList<>();
        // Week mode builds the calendar popup and the week strip; the other branch only needs the
        // single-page adapter.
        if (openType == 1605141726) {
            getToolbarHelper().setMenuIcon(R.mipmap.ico_calendar);
            setTitle(R.string.history);
            setupCalendarView();
            getToolbarHelper().setMenuTextColor(getResources().getColor(R.color.colorPrimary));
            getToolbarHelper().setMenuTextSize((float)DensityUtils.pxToSp(this, getResources().getDimensionPixelSize(R.dimen.text_14)));
            // Centres the strip and the pager on today.
            resetWindow(currentYear, currentMonth, currentDay, currentWeekday);
        } else {
            setTitle(R.string.string_today_statistics);
            dayLayout.setVisibility(View.GONE);
            // With no strip, setupPager alone is enough: getCount returns 1 and createFragment
            // builds today's page.
            setupPager();
        }
    }

    @Override
    protected void initViews() {
        viewPager = (ViewPager)findViewById(R.id.viewPagers);
        dayLayout = (LinearLayout)findViewById(R.id.dayLinearlayout);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Toolbar menu text shows just the month number of the selected page.
     */
    private void setMonthTitle(int month) {
        getToolbarHelper().setMenuText(""+month);
    }
    /**
     * Month is stored 1-based and weekday with Sunday as 0, because Calendar uses a 0-based month
     * and a Sunday-first DAY_OF_WEEK starting at 1.
     */
    private void initCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        currentWeekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    @Override
    public void onLeftClick() {
        // Toolbar left click opens the calendar popup with gravity 17 and zero offsets.
        showDatePopup(17, 0, 0);
    }

    /**
     * Inflates the popup layout only once and rebinds its child views on each call, returning the
     * same view for the popup.
     */
    public View setupCalendarView() {
        if (calendarView == null) {
            calendarView = LayoutInflater.from(this).inflate(R.layout.calendar, null);
        }
        bindCalendarViews(calendarView);

        return calendarView;
    }

    /**
     * Asks the DAO for the days of the given 1-based month that have rounds and hands them to the
     * month view to mark; an empty result clears the marks.
     */
    private void markDaysWithData(int year, int month) {
        List days = new ArrayList<>();
        days.clear();
        List<Integer> dayHasThings = dbRepository.getDaysWithRounds(year, month);
        if (dayHasThings.size() > 0) {
            days.addAll(dayHasThings);
        }
        monthDateView.setDaysHasThingList(days);
    }

    /**
     * Builds a new popup only when none is showing, so repeated taps while it is open do nothing;
     * listeners are reattached each time it opens.
     */
    private void showDatePopup(int gravity, int x, int y) {
        if (popupWindow == null || !popupWindow.isShowing()) {
            popupWindow = new PopupWindow(calendarView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
            // A background drawable is set so that outside touches can dismiss the popup.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            monthDateView.setTextView(dateText, weekText);
            // The month view reports a 0-based month, hence the +1 before the DAO, sync-button and
            // resetWindow calls.
            monthDateView.setDateClick(new ThingsMonthDateView.DateClickListener() {
                @Override
                public void onDateClick() {
                    popupWindow.dismiss();
                    dayList.clear();
                    // Rebuilds the strip and pager around the picked date; the weekday comes from
                    // DateUtils.weekdayIndex, which receives the 0-based month.
                    resetWindow(monthDateView.getmSelYear(), monthDateView.getmSelMonth() + 1,
                            monthDateView.getmSelDay(), DateUtils.weekdayIndex(monthDateView.getmSelYear(),
                                    monthDateView.getmSelMonth(), monthDateView.getmSelDay()));
                }
                @Override
                public void onPreviousMonth() {
                    // After the view changes month, refreshes that month's data marks and the sync
                    // button state.
                    monthDateView.showPreviousMonth();
                    markDaysWithData(monthDateView.getmSelYear(), monthDateView.getmSelMonth() + 1);
                    updateSyncButton(monthDateView.getmSelYear(), monthDateView.getmSelMonth() + 1);
                }
                @Override
                public void onNextMonth() {
                    monthDateView.showNextMonth();
                    markDaysWithData(monthDateView.getmSelYear(), monthDateView.getmSelMonth() + 1);
                    updateSyncButton(monthDateView.getmSelYear(), monthDateView.getmSelMonth() + 1);
                }
            });
            // The overlay around the calendar closes the popup on click.
            overlayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });
            // Arrow, today and sync listeners are attached here because they need the views found
            // in bindCalendarViews.
            setListeners();
            popupWindow.showAtLocation(calendarView, gravity, x, y);
        }
    }

    /**
     * Looks up the popup's child views in the inflated calendar layout, then marks days with data
     * for the current month, so dbRepository must already exist.
     */
    private void bindCalendarViews(View view) {
        leftArrow = (ImageView)view.findViewById(R.id.iv_left);
        rightArrow = (ImageView)view.findViewById(R.id.iv_right);
        monthDateView = (ThingsMonthDateView)view.findViewById(R.id.monthDateView);
        dateText = (TextView)view.findViewById(R.id.date_text);
        weekText = (TextView)view.findViewById(R.id.week_text);
        todayText = (TextView)view.findViewById(R.id.tv_today);
        overlayLayout = (LinearLayout) view.findViewById(R.id.bg);
        syncTextView = (TextView) view.findViewById(R.id.bt_sync_history);
        syncProgressBar = (ProgressBar) view.findViewById(R.id.sync_progress);
        syncButtonLayout = (LinearLayout)view.findViewById(R.id.sync_btn_ll);

        markDaysWithData(currentYear, currentMonth);
    }

    /**
     * Loads the signed-in user, whose user name filters the daily-data queries, and creates the
     * DAO used by the marks and markers.
     */
    private void initData() {
        user = AuthSession.getUser();
        dbRepository = new DailyDataDao(this);
    }

    /**
     * The arrows and the today button each move the month view, then refresh the marks and sync
     * button for the month it now shows.
     */
    private void setListeners() {
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                monthDateView.showPreviousMonth();
                markDaysWithData(monthDateView.getmSelYear(), monthDateView.getmSelMonth() + 1);
                updateSyncButton(monthDateView.getmSelYear(), monthDateView.getmSelMonth() + 1); }
        });

        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                monthDateView.showNextMonth();
                markDaysWithData(monthDateView.getmSelYear(), monthDateView.getmSelMonth() + 1);
                updateSyncButton(monthDateView.getmSelYear(), monthDateView.getmSelMonth() + 1);
            }
        });

        todayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                monthDateView.setTodayToView();
                markDaysWithData(monthDateView.getmSelYear(), monthDateView.getmSelMonth() + 1);
                updateSyncButton(monthDateView.getmSelYear(), monthDateView.getmSelMonth() + 1);
            }
        });

        syncTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's text doubles as its state: the "update" text starts a sync, the
                // "completed" text closes the popup, and other texts such as the checking message
                // do nothing.
                if (syncTextView.getText().equals(getString(R.string.history_data_update_text))) {
                    syncTextView.setText(R.string.history_check_update);
                    syncTextView.setEnabled(false);
                    int year = monthDateView.getmSelYear();
                    int month = monthDateView.getmSelMonth();
                    // month is 0-based here; for the current month the sync stops at today, e.g.
                    // on the 12th maxDay becomes 12 instead of the month's length.
                    int maxDay = CalendarUtils.daysInMonth(year, month);
                    if (month + 1 == currentMonth && year == currentYear) {
                        maxDay = currentDay;
                    }
                    Date syncDate = new Date();
                    syncDate.setMonth(month + 1);
                    syncDate.setYear(year);
                    // Recording the month before syncing makes isSynced true for it, so later
                    // updateSyncButton calls show the completed text and refreshIfSynced reloads
                    // it.
                    syncedMonths.add(syncDate);
                    startSync(year, month + 1, maxDay);
                } else if (syncTextView.getText().equals(getString(R.string.sync_completed))) {
                    popupWindow.dismiss();
                }
            }
        });

        // Consumes clicks so they don't reach the dismissing overlay.
        syncButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });
    }

    /**
     * Replaces dayList with the adjacent week and returns its day numbers in cell order, moving
     * every pageDayOffsets entry by windowSize; e.g. [497..503] becomes [490..496] for direction
     * 1.
     */
    private int[] extendWindow(int loadDirection) {
        // With an existing window the cursor is anchored on its first day (going back) or its last
        // day (going forward); with no window it starts from the cursor's current value.
        if (dayList != null && dayList.size() > 0) {
            if (loadDirection == 1) {
                windowDay = dayList.get(0).getDay();
                windowYear = dayList.get(0).getYear();
                windowMonth = dayList.get(0).getMonth();
            } else if (loadDirection == 2) {
                windowDay = dayList.get(windowSize - 1).getDay();
                windowYear = dayList.get(windowSize - 1).getYear();
                windowMonth = dayList.get(windowSize - 1).getMonth();
            }
            dayList.clear();
        } else {
            dayList = new ArrayList<>();
        }
        int[] dayArr = new int[windowSize];
        // Going back, each step is inserted at the front and its day number written from the last
        // cell down, so the oldest date ends up in cell 0.
        for (int i = 0; i < windowSize; i++) {
            Date dateBean = new Date();
            if (loadDirection == 1) {
                pageDayOffsets[i] -= windowSize;
                dayArr[windowSize - 1 - i] = stepBackDay(dateBean);
                dayList.add(0, dateBean);
            } else if (loadDirection == 2) {
                pageDayOffsets[i] += windowSize;
                dayArr[i] = stepForwardDay(dateBean);
                dayList.add(dateBean);
            }
        }
        return dayArr;
    }

    /**
     * Moves the cursor one day back, wrapping to the last day of the previous month and from
     * January to December of the previous year; it writes the new date into dateBean when one is
     * given and returns the day number.
     */
    private int stepBackDay(Date dateBean) {
        if (windowDay == 1) {
            if (windowMonth == 1) {
                windowMonth = 12;
                windowYear--;
            } else {
                windowMonth--;
            }
            // windowMonth is 1-based, so daysInMonth receives the month minus one, the same form
            // the sync handler passes from the 0-based picker month.
            windowDay = CalendarUtils.daysInMonth(windowYear, windowMonth - 1);
        } else {
            windowDay--;
        }
        if (dateBean != null) {
            dateBean.setDay(windowDay);
            dateBean.setMonth(windowMonth);
            dateBean.setYear(windowYear);
        }
        return windowDay;
    }

    /**
     * Writes each cell's day number and tags its text view with the cell index so the click
     * handler can look up that cell's pager position.
     */
    private void bindDayCells(int[] dayArr) {
        int cellCount = dayLayout.getChildCount();
         for (int i = 0; i < cellCount; i++) {
             ((RelativeLayout) dayLayout.getChildAt(i)).getChildAt(0).setTag(i);
             (((TextView) ((RelativeLayout) dayLayout.getChildAt(i))
                     .getChildAt(0))).setText("" + dayArr[i]);
             ((RelativeLayout) dayLayout.getChildAt(i)).getChildAt(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicking the cell already shown does nothing; otherwise the pager jumps to
                    // that cell's page, whose selection callback runs the usual page logic.
                    if (currentPosition != pageDayOffsets[(int) view.getTag()]) {
                        highlightDay((int) view.getTag());
                        if (viewPager != null) {
                            viewPager.setCurrentItem(pageDayOffsets[(int) view.getTag()]);
                        }

                    }
                }
            });
         }
    }
    /**
     * Shifts the strip one week in the given direction and redraws the cell numbers; callers
     * refresh markers and the highlight afterwards.
     */
    private void refreshWindow(int loadDirection) {
        int[] dayArr = extendWindow(loadDirection);
        bindDayCells(dayArr);
    }
    /**
     * Moves the cursor one day forward, wrapping after the month's last day to day 1 of the next
     * month and from December to January of the next year; it fills dateBean and returns the day
     * number.
     */
    private int stepForwardDay(Date dateBean) {
        if (windowDay == CalendarUtils.daysInMonth(windowYear, windowMonth - 1)) {
            windowDay = 1;
            if (windowMonth == 12) {
                windowMonth = 1;
                windowYear++;
            } else {
                windowMonth++;
            }
        } else {
            windowDay++;
        }
        if (dateBean != null) {
            dateBean.setYear(windowYear);
            dateBean.setMonth(windowMonth);
            dateBean.setDay(windowDay);
        }
        return windowDay;
    }

    /**
     * Redraws all cells in their unselected look, with a separate background and grey text for
     * future days, then gives the cell at position the selected background and white text.
     */
    private void highlightDay(int position) {
        int cellCount = dayLayout.getChildCount();
        for (int i = 0; i < cellCount; i++) {
            if (!isFutureDay(i)) {
                ((RelativeLayout) dayLayout.getChildAt(i)).getChildAt(0)
                        .setBackgroundResource(R.mipmap.ico_unselected_bg);
                ((TextView) ((RelativeLayout) dayLayout.getChildAt(i))
                        .getChildAt(0)).setTextColor(getResources().getColor(R.color.bg_black));
            } else {
                ((RelativeLayout) dayLayout.getChildAt(i)).getChildAt(0)
                        .setBackgroundResource(R.mipmap.ico_cant_selected_bg);
                ((TextView) ((RelativeLayout) dayLayout.getChildAt(i))
                        .getChildAt(0)).setTextColor(getResources().getColor(R.color.grey_B));
            }
        }
        ((RelativeLayout) dayLayout.getChildAt(position)).getChildAt(0)
                .setBackgroundResource(R.mipmap.ico_selected_bg);
        ((TextView) ((RelativeLayout) dayLayout.getChildAt(position))
                .getChildAt(0)).setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Makes the given date the anchor: dayList starts with that one date and buildWindow fills the
     * rest of the week around it. A fresh adapter and a jump without animation to page pageCount /
     * 2 follow; pageDayOffsets maps that page to the chosen cell, and the selection callback does
     * the highlighting.
     */
    private void resetWindow(int year, int month, int day, int weekDay) {
        windowDay = day;
        windowMonth= month;
        windowYear = year;
        if (dayList == null) {
            dayList = new ArrayList<>();
        } else {
            dayList.clear();
        }
        Date dateBean = new Date();
        dateBean.setYear(year);
        dateBean.setDay(day);
        dateBean.setMonth(month);
        dayList.add(dateBean);
        int[] dayArr = buildWindow(weekDay);
        bindDayCells(dayArr);
        refreshMarkers();
        setMonthTitle(month);
        setupPager();
        viewPager.setCurrentItem(pageCount / 2, false);
    }

    /**
     * Child 1 of a cell is its data marker, shown only when the day has more than zero rounds; an
     * empty bean from loadDayData hides it.
     */
    private void updateDayMarker(int position, TodayDataBean dailyData) {
        ((RelativeLayout) dayLayout.getChildAt(position)).getChildAt(1).setVisibility(View.GONE);
        if (dailyData.getRound() > 0) {
            ((RelativeLayout) dayLayout.getChildAt(position)).getChildAt(1).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates a new adapter on each call so pages for an earlier window are not reused. The
     * listener keeps the strip in step with swipes.
     */
    private void setupPager() {
        viewPager.removeAllViews();
        pagerAdapter = null;
        pagerAdapter = new DayPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {}
            @Override
            public void onPageSelected(int index) {
                // Only week mode has a strip to keep in step; the single-page mode ignores
                // selections.
                if (openType == 1605141726) {
                    currentPosition = index;
                    // A page before the first cell means a swipe back past the strip: the previous
                    // week is loaded and its last cell is the selected day.
                    if (pageDayOffsets[0] > index) {
                        loadDirection = 1;
                        refreshWindow(loadDirection);
                        // Each branch stops here if the target day lies after now, since
                        // redirectIfFuture has already moved the pager back a page.
                        if (redirectIfFuture(windowSize - 1)) {
                            return;
                        }
                        refreshMarkers();
                        highlightDay(windowSize - 1);
                    } else if (pageDayOffsets[windowSize - 1] < index) {
                        loadDirection = 2;
                        refreshWindow(loadDirection);
                        if (redirectIfFuture(0)) {
                            return;
                        }
                        refreshMarkers();
                        highlightDay(0);
                    } else {
                        // Inside the window the cell index is counted from the last offset, e.g.
                        // offsets [497..503] and page 499 give 6 - 4 = 2.
                        if (redirectIfFuture(windowSize - 1 - (pageDayOffsets[windowSize - 1] - index))) {
                            return;
                        }
                        highlightDay(windowSize - 1 - (pageDayOffsets[windowSize - 1] - index));
                    }
                    // The month title follows the selected day, so crossing a month boundary
                    // within a week updates the title.
                    int month = dayList.get(windowSize - 1 - (pageDayOffsets[windowSize - 1] - index)).getMonth();
                    setMonthTitle(month);
                }
            }
            @Override
            public void onPageScrollStateChanged(int i) {}
        });
    }

    /**
     * Reloads each strip day's data from the database and shows or hides its marker.
     */
    private void refreshMarkers() {
        if (dayList != null) {
            for (int i = 0; i < dayList.size(); i++) {
                updateDayMarker(i, loadDayData(dayList.get(i).getYear(), dayList.get(i).getMonth(), dayList.get(i).getDay()));
            }

        }
    }

    /**
     * Returns the first row the DAO finds for that date, the user's name and dataSourceType, or a
     * new empty bean when none exists.
     */
    public TodayDataBean loadDayData(int year, int month, int day) {
        TodayDataBean data = new TodayDataBean();
        List<TodayDataBean> dataList = dbRepository.getDailyData(year, month, day, user.User_UserName, dataSourceType);
        if (dataList != null && dataList.size() > 0) {
            data = dataList.get(0);
        }
        return data;
    }

    /**
     * Expects dayList to hold only the chosen date and the cursor to be on it. It fills the cells
     * before weekday by stepping back and the cells after it by stepping forward, giving the
     * chosen cell page pageCount / 2 and its neighbours consecutive pages. For weekday 0 the
     * backward loop runs zero times, and for weekday 6 the forward loop does.
     */
    private int[] buildWindow(int weekday) {
        int[] dayArr = new int[windowSize];
        pageDayOffsets[weekday] = pageCount / 2;
        // The loop condition pre-decrements, so i runs from weekday - 1 down to 0 and each earlier
        // date is inserted at the front.
        for (int i = weekday; --i >= 0;) {
            Date dateBean = new Date();
            dayArr[i] = stepBackDay(dateBean);
            pageDayOffsets[i] = pageCount / 2 - weekday + i;
            dayList.add(0, dateBean);
        }
        // The backward steps moved the cursor, so it is reset to the chosen date, now at index
        // weekday, before stepping forward.
        dayArr[weekday] = dayList.get(weekday).getDay();
        windowMonth = dayList.get(weekday).getMonth();
        windowYear = dayList.get(weekday).getYear();
        windowDay = dayList.get(weekday).getDay();
        // The condition pre-increments, so i runs from weekday + 1 up to windowSize - 1.
        for (int i = weekday; ++i < windowSize;) {
            Date dateBean = new Date();
            dayArr[i] = stepForwardDay(dateBean);
            pageDayOffsets[i] = pageCount / 2 + i - weekday;
            dayList.add(dateBean);
        }
        return dayArr;
    }
    /**
     * When the cell's date is after now, moves the pager one page back and returns true so the
     * caller skips its own highlighting; the page-selected callback for that earlier page handles
     * the strip.
     */
    private boolean redirectIfFuture(int position) {
        if (isFutureDay(position)) {
            // Only when the current page lies beyond the strip's last offset is the window first
            // shifted one week back.
            if (currentPosition > pageDayOffsets[windowSize - 1]) {
                loadDirection = 1;
                refreshWindow(loadDirection);
            }
            viewPager.setCurrentItem(currentPosition - 1);
            return true;
        }
        return false;
    }
    /**
     * Builds the cell's date at the current time of day and compares it with now, so today is not
     * in the future but tomorrow is; an index outside dayList gives false.
     */
    private boolean isFutureDay(int position) {
        Calendar calendar = Calendar.getInstance();
        if (position >= 0 && position < dayList.size()) {
            calendar.set(dayList.get(position).getYear(), dayList.get(position).getMonth() - 1, dayList.get(position).getDay());
            if (calendar.getTime().getTime() > new java.util.Date().getTime()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Re-enables the button; it offers an update only for months neither already synced nor after
     * the current month, otherwise it shows the completed text. Progress resets to zero for months
     * not yet synced.
     */
    private void updateSyncButton(int year, int month) {
        syncTextView.setEnabled(true);
        syncTextView.setText(!isSynced(year, month) && !isFutureMonth(year, month) ?
                R.string.history_data_update_text : R.string.sync_completed);
        if (!isSynced(year, month)) {
            syncProgressBar.setProgress(0);
        }
    }

    /**
     * The sync reports progress against its own total, so the bar's maximum is set on every
     * update.
     */
    private void updateSyncProgress(int progress, int progressTotal) {
        syncProgressBar.setMax(progressTotal);
        syncProgressBar.setProgress(progress);
    }

    /**
     * Linear search of syncedMonths for a matching year and 1-based month.
     */
    private boolean isSynced(int year, int month) {
        if (syncedMonths != null) {
            for (Date multipleDate : syncedMonths) {
                if (multipleDate.getYear() == year && multipleDate.getMonth() == month) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * e.g. with the current month being the fifth, the sixth of the same year or any month of a
     * later year counts as future.
     */
    private boolean isFutureMonth(int year, int month) {
        return year > currentYear || (year == currentYear && month > currentMonth);
    }

    /**
     * When the sync for a started month ends, redraws the calendar marks and the week-strip
     * markers from the refreshed database data.
     */
    private void refreshIfSynced(int year, int month) {
        if (isSynced(year, month)) {
            markDaysWithData(year, month);
            monthDateView.postInvalidate();
            refreshMarkers();
        }
    }

    /**
     * Creates the syncer for dataSourceType and routes its callbacks to the button, progress bar
     * and markers before asking it to sync days 1 through maxDay of the 1-based month.
     */
    private void startSync(int year, int month, int maxDay) {
        syncer = createDevice(dataSourceType);
        syncer.setCallback(new HistorySyncBase.HistoryCallback() {
            @Override
            public void showMessage(int messageResId) {
                syncTextView.setText(messageResId);
            }
            // Because the month was added to syncedMonths before the sync started, this sets the
            // completed text.
            @Override
            public void onMonthLoaded(int year, int month) {
                updateSyncButton(year, month);
            }
            @Override
            public void onProgress(int progress, int progressTotal) {
                updateSyncProgress(progress, progressTotal);
            }
            @Override
            public void onMonthCompleted(int year, int month) {
                refreshIfSynced(year, month);
            }
        });
        syncer.syncMonth(year, month, maxDay);
    }

    /**
     * Builds a HistoryDataFragment for the date in either branch; month is 1-based as in dayList.
     */
    public Fragment createDayFragment(int year, int month, int day) {
        Fragment dayFragment;
        if (dataSourceType != 1) {
            dayFragment = HistoryDataFragment.newInstance(year, month, day);
        } else {
            dayFragment = HistoryDataFragment.newInstance(year, month, day);
        }
        return dayFragment;
    }

    /**
     * Turns pager positions into day pages using the strip state; in week mode it reads dayList
     * and pageDayOffsets and moves the shared cursor.
     */
    private class DayPagerAdapter extends MyFragmentStatePagerAdapter {
        public DayPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The pager asks for pages next to the visible one, so a position one before or after the
         * strip is resolved by stepping from the strip's first or last date rather than by lookup.
         */
        @Override
        public Fragment createFragment(int position) {
            Fragment dayFragment = null;
            if (openType == 1605141726) {
                int offset = -1;
                // Re-anchors the shared cursor on dayList's first date; any later stepping must
                // set its own anchor first.
                if (pageDayOffsets[0] - position == 1) {
                    Date backDay = new Date();
                    windowYear = dayList.get(0).getYear();
                    windowMonth = dayList.get(0).getMonth();
                    windowDay = dayList.get(0).getDay();
                    stepBackDay(backDay);
                    dayFragment = createDayFragment(backDay.getYear(), backDay.getMonth(),
                            backDay.getDay());
                    return dayFragment;
                }
                // Position just past the last cell: the cursor is anchored on dayList's last date
                // and stepped one day forward.
                if (position - pageDayOffsets[windowSize - 1] == 1) {
                    Date nextDay = new Date();
                    windowYear = dayList.get(dayList.size() - 1).getYear();
                    windowMonth = dayList.get(dayList.size() - 1).getMonth();
                    windowDay = dayList.get(dayList.size() - 1).getDay();
                    stepForwardDay(nextDay);
                    dayFragment = createDayFragment(nextDay.getYear(), nextDay.getMonth(),
                            nextDay.getDay());
                    return dayFragment;
                }
                // Otherwise the position is matched against each cell's pager offset.
                for (int i = 0; i < dayList.size(); i++) {
                    if (position == pageDayOffsets[i]) {
                        offset = i;
                        break;
                    }
                }
                if (offset < dayList.size() && offset >= 0) {
                    Date dayBean = dayList.get(offset);
                    dayFragment = createDayFragment(dayBean.getYear(), dayBean.getMonth(),
                            dayBean.getDay());
                } else {
                    // A position with no matching cell gets a page for year, month and day 0.
                    dayFragment = createDayFragment(0, 0, 0);
                }
            } else {
                // Single-page mode always shows today.
                dayFragment = createDayFragment(currentYear, currentMonth, currentDay);
            }
            return dayFragment;
        }

        @Override
        public int getCount() {
            // Week mode offers pageCount pages so the user can swipe far in both directions; the
            // other mode has one page.
            if (openType == 1605141726) {
                return pageCount;
            } else {
                return 1;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
        /**
         * POSITION_NONE makes the pager treat every existing page as changed and rebuild it when
         * the data set changes.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}

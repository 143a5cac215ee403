/*
 * Selection (year, zero-based month, day) and today's date, fixed at construction, drive
 * everything drawn. Touches reach only the GestureDetector: a tap becomes a day through dayAt,
 * which must share onDraw's cell geometry, and a fling goes to the listener or to setMonth. Each
 * selection change refreshes the text views through updateTexts and then invalidates, so onDraw
 * repaints.
 */
package com.talvidex.lenwave.views.datepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Month calendar: a row of weekday names over a grid of the month's days. Days that have data
 * carry a dot, today is ringed and the selected day is filled. Tapping a day selects it and calls
 * onDateClick; a sideways swipe asks the listener for the previous or next month. Months are
 * zero-based (0 is January), as in Calendar.
 */
public class ThingsMonthDateView extends View {

    /**
     * onDateClick passes nothing; the listener reads the new date through the getmSel getters.
     */
    public interface DateClickListener {
        void onDateClick();

        void onPreviousMonth();

        void onNextMonth();
    }

    private static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private final int defaultHeight;

    private int mSelYear;
    private int mSelMonth;
    private int mSelDay;
    /**
     * Captured once in the constructor; setTodayToView and the today ring use these, not the
     * current clock.
     */
    private final int todayYear;
    private final int todayMonth;
    private final int todayDay;
    /**
     * Days of the shown month; setMonth leaves this list as is, so after a month change the caller
     * supplies the new month's days.
     */
    private List<Integer> daysHasThingList = new ArrayList<>();
    private DateClickListener dateClick;
    private TextView dateText;
    private TextView weekText;

    public ThingsMonthDateView(Context context) {
        this(context, null);
    }

    public ThingsMonthDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Seven rows of 40 dp: at density 2 this is 560 px, which onMeasure uses unless the parent
        // sets or caps the height.
        defaultHeight = (int) (7 * 40 * density);
        textPaint.setTextSize(14 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Calendar calendar = Calendar.getInstance();
        todayYear = mSelYear = calendar.get(Calendar.YEAR);
        todayMonth = mSelMonth = calendar.get(Calendar.MONTH);
        todayDay = mSelDay = calendar.get(Calendar.DAY_OF_MONTH);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes the view receive the rest of the gesture; without
                // it, taps and flings would never be detected.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int day = dayAt(e.getX(), e.getY());
                // dayAt gives 0 for the header row and for empty cells before the 1st or after the
                // last day; such taps are consumed but change nothing.
                if (day > 0) {
                    mSelDay = day;
                    updateTexts();
                    invalidate();
                    if (dateClick != null) dateClick.onDateClick();
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // e1 may be null; flings with more vertical than horizontal speed are ignored,
                // while equal speeds count as sideways.
                if (e1 == null || Math.abs(velocityX) < Math.abs(velocityY)) return false;
                // A rightward swipe goes back a month, a leftward one forward; with a listener
                // set, the view does not move itself, so the listener has to.
                if (e2.getX() > e1.getX()) {
                    if (dateClick != null) dateClick.onPreviousMonth(); else showPreviousMonth();
                } else {
                    if (dateClick != null) dateClick.onNextMonth(); else showNextMonth();
                }
                return true;
            }
        });
    }

    public int getmSelYear() {
        return mSelYear;
    }

    public int getmSelMonth() {
        return mSelMonth;
    }

    public int getmSelDay() {
        return mSelDay;
    }

    /** Position of the selected day among the days with data (ascending), or -1 when it has none. */
    public int getSelectDayIndex() {
        // Sorting a copy leaves the drawing list unchanged; days [12, 3, 7] with 7 selected sort
        // to [3, 7, 12] and give 1.
        List<Integer> days = new ArrayList<>(daysHasThingList);
        Collections.sort(days);
        return days.indexOf(mSelDay);
    }

    /** Days of the shown month (1-based) that have data. */
    public void setDaysHasThingList(List<Integer> days) {
        daysHasThingList = days != null ? new ArrayList<>(days) : new ArrayList<Integer>();
        invalidate();
    }

    public void setDateClick(DateClickListener dateClick) {
        this.dateClick = dateClick;
    }

    /** Text views that show the selected month and its weekday; filled at once and on each change. */
    public void setTextView(TextView dateText, TextView weekText) {
        this.dateText = dateText;
        this.weekText = weekText;
        updateTexts();
    }

    public void showPreviousMonth() {
        // January wraps to December of the year before: (2024, 0) becomes (2023, 11);
        // showNextMonth mirrors this at December.
        setMonth(mSelMonth == 0 ? mSelYear - 1 : mSelYear, mSelMonth == 0 ? 11 : mSelMonth - 1);
    }

    public void showNextMonth() {
        setMonth(mSelMonth == 11 ? mSelYear + 1 : mSelYear, mSelMonth == 11 ? 0 : mSelMonth + 1);
    }

    public void setTodayToView() {
        mSelYear = todayYear;
        mSelMonth = todayMonth;
        mSelDay = todayDay;
        updateTexts();
        invalidate();
    }

    /** Keeps the selected day, or the month's last day when the new month is shorter. */
    private void setMonth(int year, int month) {
        mSelYear = year;
        mSelMonth = month;
        // With 31 selected in March 2024, moving to the next month gives 30, since April has 30
        // days.
        mSelDay = Math.min(mSelDay, CalendarUtils.daysInMonth(year, month));
        updateTexts();
        invalidate();
    }

    private void updateTexts() {
        if (dateText != null) dateText.setText(mSelYear + "年" + (mSelMonth + 1) + "月");
        if (weekText != null) weekText.setText("星期" + WEEK_NAMES[weekday(mSelDay)]);
    }

    /** 0 for Sunday to 6 for Saturday. */
    private int weekday(int day) {
        // clear() drops the current time fields so only the given date counts; DAY_OF_WEEK runs
        // from 1 for Sunday to 7, hence the minus one.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(mSelYear, mSelMonth, day);
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    private float cellWidth() {
        return getWidth() / 7f;
    }

    /** One row of weekday names and six rows of days. */
    private float cellHeight() {
        // Six day rows always suffice: the last day falls at most in cell 6 + 31 - 1 = 36, which
        // is day row 5.
        return getHeight() / 7f;
    }

    /** The day under a point, or 0 when it is outside the month's days. */
    private int dayAt(float x, float y) {
        // Minus one skips the header row, so a point in it gives row -1 and then 0.
        int row = (int) (y / cellHeight()) - 1;
        int column = (int) (x / cellWidth());
        if (row < 0 || column < 0 || column > 6) return 0;
        // Shifts by the weekday of the 1st: if the month starts on Wednesday (3), row 0 column 5
        // gives 0 + 5 - 3 + 1 = 3, and column 1 gives -1, so 0.
        int day = row * 7 + column - weekday(1) + 1;
        return day >= 1 && day <= CalendarUtils.daysInMonth(mSelYear, mSelMonth) ? day : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent; height starts from defaultHeight, which resolveSize trims to
        // an AT_MOST limit or replaces with an EXACTLY size.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(defaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = cellWidth();
        float h = cellHeight();
        // ascent is negative and descent positive, so this moves the baseline down by half the
        // text height, centring the text on the cell centre.
        float textOffset = -(textPaint.descent() + textPaint.ascent()) / 2;
        float radius = Math.min(w, h) * 0.4f;
        textPaint.setColor(Color.GRAY);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK_NAMES[i], w * (i + 0.5f), h / 2 + textOffset, textPaint);
        }
        int first = weekday(1);
        int days = CalendarUtils.daysInMonth(mSelYear, mSelMonth);
        boolean thisMonth = mSelYear == todayYear && mSelMonth == todayMonth;
        for (int day = 1; day <= days; day++) {
            // With the 1st on Wednesday (3), day 10 is cell 12: column 5, day row 1, centred at
            // 2.5 cell heights once the header row is added.
            int cell = first + day - 1;
            float cx = w * (cell % 7 + 0.5f);
            float cy = h * (cell / 7 + 1.5f);
            boolean selected = day == mSelDay;
            // The selection fill takes precedence over the today ring, which shows only while
            // today's month is displayed.
            if (selected) {
                markPaint.setStyle(Paint.Style.FILL);
                markPaint.setColor(0xFF54BCF9);
                canvas.drawCircle(cx, cy, radius, markPaint);
            } else if (thisMonth && day == todayDay) {
                markPaint.setStyle(Paint.Style.STROKE);
                markPaint.setColor(0xFF54BCF9);
                canvas.drawCircle(cx, cy, radius, markPaint);
            }
            textPaint.setColor(selected ? Color.WHITE : Color.DKGRAY);
            canvas.drawText(String.valueOf(day), cx, cy + textOffset, textPaint);
            // The dot sits below the number and turns white on the filled selection, so it stays
            // visible.
            if (daysHasThingList.contains(day)) {
                markPaint.setStyle(Paint.Style.FILL);
                markPaint.setColor(selected ? Color.WHITE : 0xFFFF344C);
                canvas.drawCircle(cx, cy + radius * 0.7f, radius * 0.12f, markPaint);
            }
        }
    }
}

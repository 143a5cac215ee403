package com.talvidex.lenwave.views.datepicker;

import java.util.Calendar;

/**
 * Calendar helpers for the month pickers.
 */
public class CalendarUtils {

    /**
     * Number of days in the month; month is zero-based (0 is January), e.g. (2024, 1) gives 29.
     */
    public static int daysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}

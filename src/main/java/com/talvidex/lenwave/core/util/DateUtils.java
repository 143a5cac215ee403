/*
 * Static helpers that turn dates and second counts into display text, parse several fixed date
 * patterns, and compare dates by day or month. Most patterns are shared SimpleDateFormat fields in
 * the default time zone; only the UTC ISO pattern gets its zone set, in the static block. The
 * relative descriptions take their localized text from the passed Context's resources. The
 * duration formatters build their strings from plain arithmetic on seconds.
 */
package com.talvidex.lenwave.core.util;

import android.content.Context;

import com.talvidex.lenwave.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    private static final SimpleDateFormat monthDayTimeFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
    private static final SimpleDateFormat fullDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat dotMonthDayTimeFormat = new SimpleDateFormat("MM.dd HH:mm");
    private static final SimpleDateFormat dotFullDateTimeFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
    private static final SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm");
    private static final SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private static final DecimalFormat twoDigitFormat = new DecimalFormat("00");
    private static final SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd");
    private static final SimpleDateFormat yearMonthFormat = new SimpleDateFormat("yyyy-MM");
    private static final SimpleDateFormat chineseDayTimeFormat = new SimpleDateFormat("dd日 HH:mm");
    private static final SimpleDateFormat chineseDayFormat = new SimpleDateFormat("dd日");
    private static final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat slashDayFormat = new SimpleDateFormat("yyyy/MM/dd");
    private static final TimeZone utcZone = TimeZone.getTimeZone("UTC");
    private static final SimpleDateFormat utcIsoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS zzz");

    static {
        // Without this, the UTC pattern would print in the device's zone like the other formats.
        utcIsoFormat.setTimeZone(utcZone);
    }

    /**
     * Counts whole years from time to now the way an age is counted: the year difference drops by
     * one if this year's month and day have not yet reached those of time. For example, a year
     * difference of 24 in the same month, with today's day 10 and the stored day 11, gives 23. A
     * null or future date gives 0.
     */
    public static int yearsSince(Date time) {
        if (time == null) return 0;
        Calendar currTime = Calendar.getInstance();
        if (currTime.getTime().before(time)) return 0;
        int curYear = currTime.get(Calendar.YEAR);
        int curMonth = currTime.get(Calendar.MONTH) + 1;
        int curDay = currTime.get(Calendar.DAY_OF_MONTH);

        currTime.setTime(time);
        int desYear = currTime.get(Calendar.YEAR);
        int desMonth = currTime.get(Calendar.MONTH) + 1;
        int desDay = currTime.get(Calendar.DAY_OF_MONTH);
        int age = curYear - desYear;
        if (curMonth <= desMonth) {
            if (curMonth == desMonth) {
                if (curDay < desDay) age--;
            } else age--;
        }
        return age;
    }

    /**
     * Chooses the text by calendar-day boundaries. A time before the start of the day before
     * yesterday prints as a full date, without the year when it falls in the current year. A time
     * on the day before yesterday, or on yesterday, prints as a clock time inside a localized
     * string. Anything later is shown as hours or minutes ago, or as the just-now text.
     */
    public static String describeRecentTime(Context context, Date time) {

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        long mills = cal.getTimeInMillis();
        // Calendar.set rolls day - 1 and day - 2 back into the previous month when today is the
        // 1st or 2nd.
        cal.set(year, month, day - 1, 0, 0, 0);
        long yesterdayMills = cal.getTimeInMillis();

        cal.set(year, month, day - 2, 0, 0, 0);
        long yesterdayBBeforeMills = cal.getTimeInMillis();

        cal.set(year, month, day, 0, 0, 0);
        long todayMills = cal.getTimeInMillis();
        cal.set(year, month, day + 1, 0, 0, 0);

        // setTime replaces every field, so the YEAR read below belongs to the given time.
        cal.setTime(time);
        long stepTime = cal.getTimeInMillis();

        if (stepTime < yesterdayBBeforeMills) { //早于前天返回完整日期时间
            int oldTimeYear = cal.get(Calendar.YEAR);
            // Same calendar year as now, so the pattern without the year is used.
            if (year == oldTimeYear) {
                String format = monthDayTimeFormat.format(time);
                return String.format(format, context.getString(R.string.month), context.getString(R.string.day));
            } else {
                String format = fullDateTimeFormat.format(time);
                return String.format(format, context.getString(R.string.year),
                        context.getString(R.string.month), context.getString(R.string.day));
            }
        } else if (stepTime >= yesterdayBBeforeMills && stepTime < yesterdayMills) {//时间间隔小于昨天返回 前天
            String format = timeFormat.format(time);
            return String.format(context.getResources().getString(R.string.format_before_last), format);
        } else if (stepTime >= yesterdayMills && stepTime < todayMills) {//时间间隔小于今天
            String format = timeFormat.format(time);
            return String.format(context.getResources().getString(R.string.format_yesterday), format);
        } else {//大于今天

            // Today's and future times end up here. For example, 7,500 seconds ago gives hours 2
            // and the hours text, and 90 seconds ago gives minutes 1. A future time gives values
            // at or below zero and falls through to just now.
            long intervalMills = (mills - stepTime) / 1000L;
            long hours = intervalMills / 3600;
            long minutes = (intervalMills - hours * 3600) / 60;
            if (hours > 0) {
                return String.format(context.getResources().getString(R.string.format_before_hours), hours);
            } else if (minutes > 0) {
                return String.format(context.getResources().getString(R.string.format_before_minutes), minutes);
            }
        }
        return context.getResources().getString(R.string.just_now);
    }

    /**
     * 时间差
     *
     * @param date 过去的日期
     * @return 大于30天则转换成月 大于365天则转换成年
     */
    public static String describePastTime(Context context, Date date) {
        // Days are the elapsed milliseconds divided by 86,400,000. For example, 45 days gives 1
        // month and 800 days gives 2 years, while exactly 365 days reaches the days text. 1 to 30
        // days give the days text, and less than a day or a future date gives just now.
        if (date == null) return context.getString(R.string.unknown);
        Date currentDate = new Date();
        long miliSeconds = currentDate.getTime() - date.getTime();
        long dayDiff = miliSeconds / (24 * 3600 * 1000);
        if (dayDiff > 30 && dayDiff < 365) {
            int monthDiff = (int) (dayDiff / (30));
            return String.format(context.getResources().getString(R.string.format_before_months), monthDiff);
        } else if (dayDiff > 365) {

            int yearDiff = (int) (dayDiff / (365));
            return String.format(context.getResources().getString(R.string.format_before_year), yearDiff);
        } else if (dayDiff > 0) {
            return String.format(context.getResources().getString(R.string.format_before_days), dayDiff);
        }
        return context.getResources().getString(R.string.just_now);
    }

    /**
     * Picks the week name by index, falling back to index 0 for any index at or past the array's
     * length. wt of 1 appends the forenoon string and any other value the afternoon string.
     */
    public static String weekdayLabel(Context context, int weekday, int wt) {
        String[] weekNames = context.getResources().getStringArray(R.array.week);
        if (weekday >= weekNames.length) weekday = 0;
        String weekName = weekNames[weekday];
        String action = context.getString(wt == 1 ? R.string.forenoon : R.string.afternoon);
        return weekName + action;
    }

    /**
     * Takes seconds and shows the two largest units, with the lower one unpadded: 90,061 gives
     * 1d1h, 3,725 gives 1h2m, 125 gives 2m5s and 45 gives 45s. The context is not read.
     */
    public static String formatDuration(Context context, long duration) {
        int day = 60 * 60 * 24;
        int days = (int) duration / day;
        if (days > 0) {
            int hours = (int) (duration - days * day) / (3600);
            return days + "d" + hours + "h";
        } else {
            int hours = (int) (duration / 3600);
            if (hours > 0) {
                int minutes = (int) (duration - hours * 3600) / (60);
                return hours + "h" + minutes + "m";
            } else {
                int minutes = (int) (duration / 60);
                if (minutes > 0) {
                    int seconds = (int) (duration - minutes * 60);
                    return minutes + "m" + seconds + "s";
                } else {
                    return duration + "" + "s";
                }
            }
        }
    }

    /**
     * Same as formatDuration(Context, long), which does not use the context.
     */
    public static String formatDuration(int duration) {
        return formatDuration(null, (long) duration);
    }

    /**
     * Seconds as minutes and padded seconds, the same as formatMinutesSecondsPadded: 125 gives
     * "2'05\"".
     */
    public static String formatTime(int seconds) {
        return formatMinutesSecondsPadded(seconds);
    }

    /**
     * Seconds as a clock, the same as formatClockSeconds: 3725 gives "01:02:05".
     */
    public static String format(long duration) {
        return formatClockSeconds(duration);
    }

    /**
     * Drops the seconds: 3,725 gives 01:02, 125 gives 00:02, and anything under 60 gives 00:00.
     */
    public static String formatClock(long duration) {
        int hours = (int) (duration / 3600);
        int minutes = (int) ((duration - hours * 3600) / (60));
        if (hours > 0) {
            return twoDigitFormat.format(hours) + ":" + twoDigitFormat.format(minutes);
        } else {
            if (minutes > 0) {
                return "00" + ":" + twoDigitFormat.format(minutes);
            }
            return "00:00";
        }
    }

    /**
     * Lists each nonzero unit among hours, minutes and seconds. It uses Chinese unit words when
     * RegionUtils.isChinese() is true and h/m/s otherwise. For example, 3,605 gives 1h5s, and 0
     * gives 0s so the result is never empty.
     */
    public static String formatDurationUnits(long duration) {
        int hour = 3600;
        int hours = (int) (duration / hour);
        long hourResidual = duration - hours * hour;
        int minutes = (int) (hourResidual / 60);
        int minuteResidual = (int) (hourResidual - minutes * 60L);
        StringBuilder builder = new StringBuilder();
        if (hours > 0) {
            builder.append(hours + (RegionUtils.isChinese() ? "小时" : "h"));
        }
        if (minutes > 0) {
            builder.append(minutes + (RegionUtils.isChinese() ? "分" : "m"));
        }
        if (minuteResidual > 0) {
            builder.append(minuteResidual + (RegionUtils.isChinese() ? "秒" : "s"));
        } else if (builder.length() == 0) {
            builder.append("0" + (RegionUtils.isChinese() ? "秒" : "s"));
        }
        return builder.toString();
    }

    public static String formatFullDateTime(Date date) {
        return fullDateTimeFormat.format(date);
    }

    /**
     * Throws ParseException when the text does not match yyyy-MM-dd HH:mm:ss.
     */
    public static Date parseFullDateTime(String date) throws ParseException {
        return fullDateTimeFormat.parse(date);
    }

    public static String formatDotDateTime(Date date) {
        return dotFullDateTimeFormat.format(date);
    }

    public static Date parseDotDateTime(String dateString) throws ParseException {
        return dotFullDateTimeFormat.parse(dateString);
    }

    public static String formatDotMonthDayTime(Date date) {
        return dotMonthDayTimeFormat.format(date);
    }

    /**
     * Takes a "yyyy-MM-dd HH:mm:ss" string; one that does not parse is returned as is.
     */
    public static String formatDotMonthDayTime(String date) {
        try {
            return formatDotMonthDayTime(parseFullDateTime(date));
        } catch (Exception e) {
            return date;
        }
    }

    /**
     * "yyyy-MM-dd".
     */
    public static String formatDate(Date date) {
        return dayFormat.format(date);
    }

    public static String formatHourMinute(Date date) throws ParseException {
        return hourMinuteFormat.format(date);
    }

    /**
     * month is zero-based, as Calendar.set expects. DAY_OF_WEEK runs from Sunday, so Sunday maps
     * to 0 and Saturday to 6.
     */
    public static int weekdayIndex(int year, int month, int dayOfMonth) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, dayOfMonth);
        int weekday = cal.get(Calendar.DAY_OF_WEEK);
        return weekday - 1 >= 0 ? weekday - 1 : 0;// DAY_OF_WEEK 为 1-7
    }

    /**
     * Formats only the part below a full hour, so the hours are dropped: 3,725 gives 02:05 and 45
     * gives 00:45.
     */
    public static String formatClockMinutes(long duration) {
        int hours = (int) (duration / 3600);
        int hourResidue = hours * 3600;
        long currSeconds = (duration - hourResidue);
        int minutes = (int) (currSeconds / 60);
        int seconds = (int) (currSeconds - minutes * 60);
        if (minutes > 0) {
            return twoDigitFormat.format(minutes) + ":" + twoDigitFormat.format(seconds);
        } else {
            if (seconds > 0) {
                return "00:" + twoDigitFormat.format(seconds);
            }
            return "00:00";
        }
    }

    /**
     * The time of day of the date as hours and minutes, "HH:mm".
     */
    public static String formatClockMinutes(Date date) {
        return hourMinuteFormat.format(date);
    }

    /**
     * Every branch gives three colon-separated fields: 125 gives 00:02:05, 7 gives 00:00:07 and 0
     * gives 00:00:00.
     */
    public static String formatClockSeconds(long duration) {
        int hours = (int) (duration / 3600);
        int hourResidue = hours * 3600;
        long currSeconds = (duration - hourResidue);
        int minutes = (int) (currSeconds / 60);
        int minuteResidue = minutes * 60;
        int seconds = (int) (currSeconds - minuteResidue);
        if (hours > 0) {
            return twoDigitFormat.format(hours) + ":" + twoDigitFormat.format(minutes) + ":" + twoDigitFormat.format(seconds);
        } else {
            if (minutes > 0) {
                return "00:" + twoDigitFormat.format(minutes) + ":" + twoDigitFormat.format(seconds);
            }
            if (seconds > 0) {
                return "00:00:" + twoDigitFormat.format(seconds);
            }
            return "00:00:00";
        }
    }

    /**
     * Compares year, month and day of month through Date's local-time getters, so the time of day
     * is ignored.
     */
    public static boolean isToday(Date date) {
        if (date == null) return false;
        Date current = new Date();
        return current.getYear() == date.getYear()
                && current.getMonth() == date.getMonth()
                && current.getDate() == date.getDate();
    }

    /**
     * Returns false when either date is null; otherwise only the calendar day counts, as in
     * isToday.
     */
    public static boolean isSameDay(Date date, Date another) {
        if (date == null || another == null) return false;
        return date.getYear() == another.getYear()
                && date.getMonth() == another.getMonth()
                && date.getDate() == another.getDate();
    }

    /**
     * The fraction of a degree times 60 becomes the second field, so 12.5 gives 12'30".
     */
    public static String formatDegrees(float degrees) {
        int degreeScale = (int) degrees;
        int degreeSeconds = (int) ((degrees - degreeScale) * 60);
        return twoDigitFormat.format(degreeScale) + "'" + twoDigitFormat.format(degreeSeconds) + "\"";
    }

    /**
     * Unlike formatMinutesSecondsPadded, the seconds are not padded: 125 gives 2'5".
     */
    public static String formatMinutesSeconds(int seconds) {
        int minutes = seconds / 60;
        seconds = seconds - minutes * 60;
        return minutes + "'" + seconds + "\"";
    }

    /**
     * Takes a full year and a 1-based month, and converts them to Date's offset from 1900 and its
     * 0-based month.
     */
    public static Date buildDate(int year, int month, int date, int hour, int minute, int seconds) {
        return new Date(year - 1900, (month - 1), date, hour, minute, seconds);
    }

    public static Date toDate(int year, int month, int date, int hour, int minute, int seconds) {
        return buildDate(year, month, date, hour, minute, seconds);
    }

    /**
     * Compares year and month in the default zone; the day and time of day are ignored.
     */
    public static boolean isSameMonth(Date date1, Date date2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(date1);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(date2);

        int y1 = c1.get(Calendar.YEAR);
        int y2 = c2.get(Calendar.YEAR);
        int m1 = c1.get(Calendar.MONTH);
        int m2 = c2.get(Calendar.MONTH);
        return y1 == y2 && m1 == m2;
    }

    /**
     * Converts the month to 1-based without padding, so the third month gives year-3, unlike the
     * padded yyyy-MM of formatYearMonthLabel.
     */
    public static String formatYearMonth(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        int y1 = c.get(Calendar.YEAR);
        int m1 = c.get(Calendar.MONTH);

        return y1 + "-" + (m1 + 1);
    }

    public static String formatMonthDay(Date date) {
        return monthDayFormat.format(date);
    }

    public static String formatYearMonthLabel(Date date) {
        return yearMonthFormat.format(date);
    }

    /**
     * Any default language whose code does not end in zh gets an English form, such as 3rd at
     * 9:05, with the hour unpadded. zh uses the Chinese day pattern.
     */
    public static String formatDateWithOrdinal(Date date) {
        if (!Locale.getDefault().getLanguage().endsWith("zh")) {
            Calendar c = Calendar.getInstance();
            c.setTime(date);

            int day = c.get(Calendar.DAY_OF_MONTH);
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int min = c.get(Calendar.MINUTE);
            return day + ordinalSuffix(day) + " at " + hour + ":" + twoDigitFormat.format(min);
        } else {
            return chineseDayTimeFormat.format(date);
        }
    }

    /**
     * Keeps only HH:mm of yyyy-MM-dd HH:mm:ss text. Text that does not parse throws
     * ParseException.
     */
    public static String formatHourMinuteOf(String date) throws ParseException {
        Date time = parseFullDateTime(date);
        return hourMinuteFormat.format(time);
    }

    /**
     * Returns the result of startOfDay, which is null if its parse fails.
     */
    public static Date today() {
        Date today = new Date();
        today = startOfDay(today);
        return today;
    }

    /**
     * Formats the date as yyyy-MM-dd and parses it back, which drops the time of day. It uses its
     * own formatter and returns null if the parse fails.
     */
    public static Date startOfDay(Date dateTime) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String date = df.format(dateTime);
        try {
            return df.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Follows the same language rule as formatDateWithOrdinal without the time: 21 gives 21st.
     */
    public static String formatDayOfMonth(Date date) {
        if (!Locale.getDefault().getLanguage().endsWith("zh")) {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            int day = c.get(Calendar.DAY_OF_MONTH);
            return day + ordinalSuffix(day);
        } else {
            return chineseDayFormat.format(date);
        }
    }

    /**
     * Runs the text through yyyy-MM-dd and back. Text that does not parse yields today's date,
     * because day starts as now.
     */
    public static String normalizeDay(String date) {
        Date day = new Date();
        try {
            day = dayFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dayFormat.format(day);
    }

    /**
     * Returns the current date and time when the text does not parse as yyyy/MM/dd.
     */
    public static Date parseSlashDate(String date) {
        Date day = new Date();
        try {
            day = slashDayFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return day;
    }

    /**
     * Days 11 to 13, and 111 to 113, take th first. Otherwise a last digit of 1, 2 or 3 gives st,
     * nd or rd: 1st, 12th, 22nd, 23rd, 31st.
     */
    private static String ordinalSuffix(int day) {
        if (day % 100 >= 11 && day % 100 <= 13) {
            return "th";
        } else if (day == 1 || (day % 10 == 1)) {
            return "st";
        } else if (day == 2 || (day % 10 == 2)) {
            return "nd";
        } else if (day % 10 == 3) {
            return "rd";
        } else {
            return "th";
        }
    }


    /**
     * Only the seconds are padded; the minutes are neither padded nor capped, so 3,725 gives
     * 62'05".
     */
    public static String formatMinutesSecondsPadded(int seconds) {
        int minutes = seconds / 60;
        seconds = seconds - minutes * 60;
        return minutes + "'" + twoDigitFormat.format(seconds) + "\"";
    }
}

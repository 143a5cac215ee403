// Stand-in for the app's backend (not available), trend part of the server stand-in: Inning/Trend (the sessions of
// Store.innings of a device type, modeArgs their Inning_ModeArgs), Running/Trend (the runs of Store.runs, mode their
// mode) and, through sum(), Pedometer/Trend (PedometerRoutes' daily step totals) add up the user's stored data per
// day, week (Monday to Sunday) or month (unit 1, 2, 3): a page of 20 periods, newest first, from the current one (or,
// with startTime, from the period before the one that starts there) back to the oldest with data; a period without
// data counts 0.
package server;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.google.gson.JsonObject;

class TrendRoutes {
    private static final int PAGE = 20;
    private static final DateTimeFormatter AXIS = DateTimeFormatter.ofPattern("MM-dd");
    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("yyyy-MM");

    /** What one stored item adds to its period (TrendData as the app reads it), startTime "yyyy-MM-dd HH:mm:ss". */
    static class Data {
        String startTime;
        long value, duration;
        double calories;

        Data(String startTime, long value, long duration, double calories) {
            this.startTime = startTime;
            this.value = value;
            this.duration = duration;
            this.calories = calories;
        }
    }

    TrendRoutes(BackendServer server) {
        Store store = server.store;
        server.routes.put("Inning/Trend", r -> {
            Store.User u = store.userOf(r.token());
            if (u == null) return BackendServer.expired();
            List<Data> items = new ArrayList<Data>();
            for (Store.Inning i : store.innings) {
                if (i.userName.equals(u.User_UserName) && String.valueOf(i.Inning_DeviceType).equals(r.param("deviceType"))
                        && (r.param("modeArgs") == null || String.valueOf(i.Inning_ModeArgs).equals(r.param("modeArgs")))) {
                    items.add(new Data(i.Inning_StartTime, i.Inning_Count, i.Inning_Duration, i.Inning_Calorie));
                }
            }
            return sum(r, items);
        });
        server.routes.put("Running/Trend", r -> {
            Store.User u = store.userOf(r.token());
            if (u == null) return BackendServer.expired();
            List<Data> items = new ArrayList<Data>();
            for (JsonObject run : store.runs.getOrDefault(u.User_UserName, new LinkedHashMap<String, JsonObject>()).values()) {
                if (r.param("mode") == null || run.get("mode").getAsString().equals(r.param("mode"))) {
                    items.add(new Data(run.get("start_time").getAsString(), (long) run.get("distance").getAsDouble(),
                            run.get("duration").getAsLong(), run.get("calories").getAsDouble()));
                }
            }
            return sum(r, items);
        });
    }

    /** The first day of the period (unit 1 day, 2 week, 3 month) that holds the day. */
    static LocalDate periodOf(LocalDate day, int unit) {
        return unit == 2 ? day.with(DayOfWeek.MONDAY) : unit == 3 ? day.withDayOfMonth(1) : day;
    }

    private static LocalDate before(LocalDate period, int unit) {
        return unit == 2 ? period.minusWeeks(1) : unit == 3 ? period.minusMonths(1) : period.minusDays(1);
    }

    /** The items summed per period of the request's unit, a page of periods as TrendEntity holds them. */
    static Object sum(BackendServer.Request r, Collection<Data> items) {
        int unit = Integer.parseInt(r.param("unit"));
        TreeMap<LocalDate, Data> sums = new TreeMap<LocalDate, Data>();
        for (Data item : items) {
            LocalDate period = periodOf(LocalDate.parse(item.startTime.substring(0, 10)), unit);
            Data sum = sums.computeIfAbsent(period, p -> new Data(p + " 00:00:00", 0, 0, 0));
            sum.value += item.value;
            sum.duration += item.duration;
            sum.calories += item.calories;
        }
        Map<String, Object> trend = new LinkedHashMap<String, Object>();
        List<String> xaxis = new ArrayList<String>(), pick = new ArrayList<String>();
        List<Data> data = new ArrayList<Data>();
        String after = r.param("startTime");
        LocalDate period = BackendServer.empty(after) ? periodOf(LocalDate.now(), unit)
                : before(periodOf(LocalDate.parse(after.substring(0, 10)), unit), unit);
        if (!sums.isEmpty() && BackendServer.empty(after) && sums.lastKey().isAfter(period)) period = sums.lastKey();
        for (; !sums.isEmpty() && !period.isBefore(sums.firstKey()) && data.size() < PAGE; period = before(period, unit)) {
            data.add(sums.getOrDefault(period, new Data(period + " 00:00:00", 0, 0, 0)));
            xaxis.add(unit == 3 ? period.format(MONTH) : period.format(AXIS));
            pick.add(unit == 3 ? period.format(MONTH) : unit == 2 ? period + "~" + period.plusDays(6).format(AXIS) : period.toString());
        }
        trend.put("xaxis", xaxis);
        trend.put("pick", pick);
        trend.put("data", data);
        return BackendServer.ok(trend);
    }
}

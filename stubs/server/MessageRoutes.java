// Stand-in for the app's backend (not available), messages and background part: the JPush registration id of
// a user's phone (Registration/Save), the user's last location (User/Location), the weekly sports report
// (Report/Weekly, and its page sport/weekly?uid=) computed from the last whole week's stored steps, runs and
// sessions, and the calorie formulas (Device/GetFormula) of the run input's section "formulas" (FormulaEntity
// names). After any answer that succeeded, the run input's "rewards" and "vouchers" (Reward names; Event: the
// endpoint path, e.g. User/Login or Share/ShareNow) for that act are added to it, once a day per user.
package server;

import static server.BackendServer.ERR_EMPTY;
import static server.BackendServer.fail;
import static server.BackendServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

class MessageRoutes {

    private final BackendServer server;
    private final Store store;

    MessageRoutes(BackendServer server) {
        this.server = server;
        this.store = server.store;
        server.routes.put("Registration/Save", this::registration);
        server.routes.put("User/Location", this::location);
        server.routes.put("Report/Weekly", this::weeklyReport);
        server.routes.put("sport/weekly", this::weeklyPage);
        server.routes.put("Device/GetFormula", this::formula);
    }

    private Object registration(BackendServer.Request r) {
        if (store.userOf(r.token()) == null) {
            return BackendServer.expired();
        }
        store.registrations.put(r.param("alias"), r.param("RegistrationID"));
        return ok("");
    }

    private Object location(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) {
            return BackendServer.expired();
        }
        Map<String, String> place = new LinkedHashMap<String, String>();
        for (String key : new String[] {"longitude", "latitude", "country", "province", "city", "addressLine"}) {
            place.put(key, r.param(key));
        }
        store.locations.put(u.User_UserName, place);
        return ok("");
    }

    /** The signed-in user's latest weekly report (WeeklyNotification): the last whole week (Monday to Sunday) before today. */
    private Object weeklyReport(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) {
            return BackendServer.expired();
        }
        String[] week = lastWeek();
        Map<String, Object> report = new LinkedHashMap<String, Object>();
        report.put("endTime", week[1].replace('-', '/'));
        report.put("notiTitle", "运动周报");
        report.put("notiContent", summary(u.User_UserName, week));
        return ok(report);
    }

    /** The report's page, as a browser asks for it (uid: the username). */
    private Object weeklyPage(BackendServer.Request r) {
        String uid = String.valueOf(r.param("uid")).replace("&", "&amp;").replace("<", "&lt;");
        return "<html><head><title>运动周报</title></head><body><h1>" + uid + " 的运动周报</h1><p>"
                + summary(r.param("uid"), lastWeek()) + "</p></body></html>";
    }

    /** {Monday, Sunday} of the last whole week, yyyy-MM-dd. */
    private static String[] lastWeek() {
        Calendar end = Calendar.getInstance();
        do {
            end.add(Calendar.DAY_OF_MONTH, -1);
        } while (end.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY);
        Calendar start = (Calendar) end.clone();
        start.add(Calendar.DAY_OF_MONTH, -6);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        return new String[] {day.format(start.getTime()), day.format(end.getTime())};
    }

    /** The week's steps (Pedometer/Upload), runs (Running/Upload) and device sessions (Inning/UploadAndCheck) of the user. */
    private String summary(String user, String[] week) {
        int steps = 0, runs = 0, sessions = 0;
        double km = 0, calories = 0;
        for (PedometerRoutes.Pedometer p : store.stepDays.getOrDefault(user, new java.util.TreeMap<String, PedometerRoutes.Pedometer>())
                .subMap(week[0], true, week[1], true).values()) {
            steps += p.steps;
        }
        for (JsonObject run : store.runs.getOrDefault(user, new HashMap<String, JsonObject>()).values()) {
            if (inWeek(run.has("start_time") ? run.get("start_time").getAsString() : "", week)) {
                runs++;
                km += run.has("distance") ? run.get("distance").getAsDouble() : 0;
                calories += run.has("calories") ? run.get("calories").getAsDouble() : 0;
            }
        }
        for (Store.Inning inning : store.innings) {
            if (user != null && user.equals(inning.userName) && inWeek(inning.Inning_Date, week)) {
                sessions++;
                calories += inning.Inning_Calorie;
            }
        }
        return String.format("%s - %s：走了 %d 步，跑步 %d 次共 %.1f 公里，设备运动 %d 次，共消耗 %.0f 千卡",
                week[0].replace('-', '/'), week[1].replace('-', '/'), steps, runs, km, sessions, calories);
    }

    private static boolean inWeek(String date, String[] week) {
        String day = date == null || date.length() < 10 ? "" : date.substring(0, 10);
        return day.compareTo(week[0]) >= 0 && day.compareTo(week[1]) <= 0;
    }

    /** The run input's formula (section "formulas") for exercise_Type. */
    private Object formula(BackendServer.Request r) {
        if (store.userOf(r.token()) == null) {
            return BackendServer.expired();
        }
        for (JsonElement f : store.content("formulas")) {
            if (String.valueOf(r.param("exercise_Type")).equals(f.getAsJsonObject().get("Formula_ExerciseType").getAsString())) {
                return ok(f);
            }
        }
        return fail(ERR_EMPTY, "没有该运动的公式");
    }

    /**
     * Adds to a successful answer of path the rewards and vouchers the run input gives for it, once a day per user
     * (the signed-in user, or the one a sign-in answer is for); a string member that starts with "/" becomes a URL.
     */
    @SuppressWarnings("unchecked")
    static void grant(BackendServer server, String path, BackendServer.Request r, Object answer) {
        if (!(answer instanceof Map) || !Integer.valueOf(0).equals(((Map<String, Object>) answer).get("Ret"))) {
            return;
        }
        Map<String, Object> envelope = (Map<String, Object>) answer;
        Object data = envelope.get("Data");
        Object token = data instanceof Map ? ((Map<String, Object>) data).get("AuthToken") : null;
        Store.User u = server.store.userOf(token != null ? token.toString() : r.token());
        if (u == null) {
            return;
        }
        JsonArray vouchers = server.store.grants(u, "vouchers", path);
        for (JsonElement v : vouchers) {
            for (Map.Entry<String, JsonElement> e : v.getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonPrimitive() && e.getValue().getAsString().startsWith("/")) {
                    e.setValue(new JsonPrimitive(server.baseUrl() + e.getValue().getAsString().substring(1)));
                }
            }
        }
        if (vouchers.size() > 0) {
            envelope.put("Vouchers", vouchers);
        }
        if (!envelope.containsKey("Rewards")) {
            JsonArray rewards = server.store.rewards(u, path);
            if (rewards.size() > 0) {
                envelope.put("Rewards", rewards);
            }
        }
    }
}

// Stand-in for the app's backend (not available), pedometer part: the daily step totals the phone
// uploads (Pedometer/Upload, one record a user and day, the last upload of a day wins) and answers
// in its history (Pedometer/History, newest first, a page older than the startTime cursor) and trend
// (Pedometer/Trend, summed by TrendRoutes); and the
// share templates of the run input (Share/Templates, section "shareTemplates": Id, Type, OrderIndex,
// ImageUrl, SmallImageUrl; a URL starting with "/" is a path on this server, e.g. /files/x.png).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class PedometerRoutes {

    /** A day's record as the app reads it (PedometerEntity). */
    static class Pedometer {
        int id;
        String userName;
        String date;
        int steps;
        int distance;
        float calories;
        List<Integer> data = new ArrayList<Integer>();
    }

    static final int PAGE = 20;

    private final BackendServer server;
    /** username -> "yyyy-MM-dd" -> the day's record. */
    private final Map<String, TreeMap<String, Pedometer>> days;
    private int lastId;

    PedometerRoutes(BackendServer server) {
        this.server = server;
        this.days = server.store.stepDays;
        server.routes.put("Pedometer/Upload", this::upload);
        server.routes.put("Pedometer/History", this::history);
        server.routes.put("Pedometer/Trend", this::trend);
        server.routes.put("Share/Templates", this::templates);
    }

    private Object upload(BackendServer.Request r) {
        Store.User u = server.store.userOf(r.token());
        if (u == null) {
            return BackendServer.expired();
        }
        String date = r.param("date");
        if (BackendServer.empty(date) || date.length() < 10) {
            return BackendServer.fail(BackendServer.ERR_EMPTY, "日期不能为空");
        }
        TreeMap<String, Pedometer> mine = days.computeIfAbsent(u.User_UserName, k -> new TreeMap<String, Pedometer>());
        Pedometer p = mine.get(date.substring(0, 10));
        if (p == null) {
            p = new Pedometer();
            p.id = ++lastId;
            p.userName = u.User_UserName;
            p.date = date.substring(0, 10) + " 00:00:00";
            mine.put(date.substring(0, 10), p);
        }
        p.steps = Integer.parseInt(r.param("steps"));
        p.distance = Integer.parseInt(r.param("distance"));
        p.calories = Float.parseFloat(r.param("calories"));
        p.data.clear();
        if (r.param("data") != null) {
            for (JsonElement hour : JsonParser.parseString(r.param("data")).getAsJsonArray()) {
                p.data.add(hour.isJsonNull() ? 0 : hour.getAsInt());
            }
        }
        return BackendServer.ok(null);
    }

    private Object history(BackendServer.Request r) {
        Store.User u = server.store.userOf(r.token());
        if (u == null) {
            return BackendServer.expired();
        }
        TreeMap<String, Pedometer> mine = days.getOrDefault(u.User_UserName, new TreeMap<String, Pedometer>());
        String before = r.param("startTime");
        List<Pedometer> page = new ArrayList<Pedometer>(
                (BackendServer.empty(before) ? mine : mine.headMap(before.substring(0, 10), false)).descendingMap().values());
        return BackendServer.ok(page.subList(0, Math.min(PAGE, page.size())));
    }

    /** The day totals summed per day, week or month (TrendRoutes). */
    private Object trend(BackendServer.Request r) {
        Store.User u = server.store.userOf(r.token());
        if (u == null) {
            return BackendServer.expired();
        }
        List<TrendRoutes.Data> items = new ArrayList<TrendRoutes.Data>();
        for (Pedometer p : days.getOrDefault(u.User_UserName, new TreeMap<String, Pedometer>()).values()) {
            items.add(new TrendRoutes.Data(p.date, p.steps, 0, p.calories));
        }
        return TrendRoutes.sum(r, items);
    }

    private Object templates(BackendServer.Request r) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement t : server.store.content("shareTemplates")) {
            JsonObject template = t.getAsJsonObject().deepCopy();
            if (!template.has("Type") || template.get("Type").getAsString().equals(r.param("type"))) {
                for (String url : new String[]{"ImageUrl", "SmallImageUrl"}) {
                    if (template.has(url) && template.get(url).getAsString().startsWith("/")) {
                        template.addProperty(url, server.baseUrl() + template.get(url).getAsString().substring(1));
                    }
                }
                found.add(template);
            }
        }
        found.sort((a, b) -> a.get("OrderIndex").getAsInt() - b.get("OrderIndex").getAsInt());
        JsonArray answer = new JsonArray();
        found.forEach(answer::add);
        return BackendServer.ok(answer);
    }
}

// Stand-in for the running part of the app's backend (not available), part of the server stand-in: the runs, rides
// and walks each user uploads (the whole run file: figures, track and kilometre splits, kept in Store.runs by its
// sno), listed newest first a page at a time, served back as the raw file, removed, and summed up per mode.
package server;

import static server.BackendServer.fail;
import static server.BackendServer.ok;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class RunningRoutes {
    private static final int PAGE_SIZE = 20;
    private final Store store;

    RunningRoutes(BackendServer server) {
        store = server.store;
        server.routes.put("Running/Upload", r -> withUser(r, this::upload));
        server.routes.put("Running/List", r -> withUser(r, this::list));
        server.routes.put("Running/File", r -> withUser(r, this::file));
        server.routes.put("Running/Remove", r -> withUser(r, this::remove));
        server.routes.put("Running/Stats", r -> withUser(r, this::stats));
    }

    private interface UserHandler {
        Object handle(BackendServer.Request r, Map<String, JsonObject> runs);
    }

    private Object withUser(BackendServer.Request r, UserHandler handler) {
        Store.User u = store.userOf(r.token());
        if (u == null) {
            return BackendServer.expired();
        }
        return handler.handle(r, store.runs.computeIfAbsent(u.User_UserName, k -> new LinkedHashMap<String, JsonObject>()));
    }

    private static String text(JsonObject run, String member) {
        JsonElement e = run.get(member);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static double number(JsonObject run, String member) {
        JsonElement e = run.get(member);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    /** The run file (one file part, named by its sno), kept as it came. */
    private Object upload(BackendServer.Request r, Map<String, JsonObject> mine) {
        byte[] file = r.files.isEmpty() ? null : r.files.values().iterator().next();
        if (file == null) {
            return fail(BackendServer.ERR_EMPTY, "没有运动文件");
        }
        JsonObject run = JsonParser.parseString(new String(file, StandardCharsets.UTF_8)).getAsJsonObject();
        if (text(run, "sno").isEmpty()) {
            return fail(BackendServer.ERR_EMPTY, "没有运动文件");
        }
        mine.put(text(run, "sno"), run);
        return ok("");
    }

    /** The runs that started before startTime (all when absent), newest first, a page, without their tracks. */
    private Object list(BackendServer.Request r, Map<String, JsonObject> mine) {
        String before = r.param("startTime");
        TreeMap<String, JsonObject> byStart = new TreeMap<String, JsonObject>();
        for (JsonObject run : mine.values()) {
            if (before == null || text(run, "start_time").compareTo(before) < 0) {
                byStart.put(text(run, "start_time") + text(run, "sno"), run);
            }
        }
        List<JsonObject> page = new ArrayList<JsonObject>();
        for (JsonObject run : byStart.descendingMap().values()) {
            if (page.size() == PAGE_SIZE) break;
            JsonObject summary = run.deepCopy();
            summary.remove("track");
            page.add(summary);
        }
        return ok(page);
    }

    /** The whole run file, with no envelope (null when there is no such run). */
    private Object file(BackendServer.Request r, Map<String, JsonObject> mine) {
        JsonObject run = mine.get(String.valueOf(r.param("sno")));
        return run == null ? "null" : run.toString();
    }

    private Object remove(BackendServer.Request r, Map<String, JsonObject> mine) {
        return mine.remove(String.valueOf(r.param("sno"))) == null ? fail(BackendServer.ERR_EMPTY, "没有这条运动记录") : ok("");
    }

    /** Per mode: the runs' count and their summed distance, duration, calories and steps. */
    private Object stats(BackendServer.Request r, Map<String, JsonObject> mine) {
        Map<Integer, Map<String, Object>> byMode = new TreeMap<Integer, Map<String, Object>>();
        for (JsonObject run : mine.values()) {
            int mode = (int) number(run, "mode");
            Map<String, Object> s = byMode.computeIfAbsent(mode, m -> new LinkedHashMap<String, Object>());
            s.put("mode", mode);
            s.merge("count", 1, (a, b) -> (Integer) a + (Integer) b);
            s.merge("distance", number(run, "distance"), (a, b) -> (Double) a + (Double) b);
            s.merge("duration", (int) number(run, "duration"), (a, b) -> (Integer) a + (Integer) b);
            s.merge("calories", number(run, "calories"), (a, b) -> (Double) a + (Double) b);
            s.merge("step", (int) number(run, "step"), (a, b) -> (Integer) a + (Integer) b);
        }
        return ok(new ArrayList<Map<String, Object>>(byMode.values()));
    }
}

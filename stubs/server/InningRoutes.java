// The server stand-in's session endpoints (Inning/*, Sensor/GetInningsData): the sessions a user's devices recorded,
// uploaded with their device data (Store.innings) and added to the user's day (Store.Day), listed per device type,
// read back, removed (taken off the day again), and a day's sessions for the history download.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

class InningRoutes {
    /** Sessions a page of Inning/History holds. */
    private static final int PAGE = 20;
    private final BackendServer server;
    private final Store store;

    InningRoutes(BackendServer server) {
        this.server = server;
        this.store = server.store;
        server.routes.put("Inning/UploadAndCheck", this::upload);
        server.routes.put("Inning/History", this::history);
        server.routes.put("Inning/Data", this::data);
        server.routes.put("Inning/Remove", this::remove);
        server.routes.put("Sensor/GetInningsData", this::dayInnings);
    }

    private Store.Inning mine(Store.User u, String guid) {
        for (Store.Inning i : store.innings) {
            if (i.userName.equals(u.User_UserName) && i.Inning_Guid.equalsIgnoreCase(guid)) return i;
        }
        return null;
    }

    /** Adds the session's figures to its day (sign 1) or takes them off (-1). */
    private void count(Store.Inning i, int sign) {
        Store.Day day = store.day(i.userName, i.Inning_DeviceType, i.Inning_Date);
        day.Count += sign * i.Inning_Count;
        day.Calorie += sign * i.Inning_Calorie;
        day.Time += sign * i.Inning_Duration;
        if (i.data == null) return;
        JsonObject data = JsonParser.parseString(i.data).getAsJsonObject();
        if (data.has("Inning_TotalPower")) day.TotalPower += sign * data.get("Inning_TotalPower").getAsLong();
        if (data.has("Inning_TotalSpeed")) day.TotalSpeed += sign * data.get("Inning_TotalSpeed").getAsLong();
    }

    /** The session's fields as sent; a session sent again (same guid) replaces the one held, on its day too. */
    private Object upload(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return BackendServer.expired();
        if (BackendServer.empty(r.param("Inning_Guid"))) return BackendServer.fail(BackendServer.ERR_EMPTY, "数据不完整");
        Map<String, Object> checked = Collections.singletonMap("checkResults", new ArrayList<Object>());
        Store.Inning held = mine(u, r.param("Inning_Guid"));
        if (held != null) {
            store.innings.remove(held);
            count(held, -1);
        }
        Store.Inning i = server.gson.fromJson(server.gson.toJson(r.params), Store.Inning.class);
        i.userName = u.User_UserName;
        byte[] file = r.files.get("file");
        i.data = file == null ? null : new String(file, StandardCharsets.UTF_8);
        store.innings.add(i);
        count(i, 1);
        return BackendServer.ok(checked);
    }

    /** The user's sessions of a device type, newest first, a page at a time after startTime (the last one shown). */
    private Object history(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return BackendServer.expired();
        String after = r.param("startTime");
        List<Store.Inning> page = new ArrayList<Store.Inning>();
        for (Store.Inning i : store.innings) {
            if (i.userName.equals(u.User_UserName) && String.valueOf(i.Inning_DeviceType).equals(r.param("deviceType"))
                    && (BackendServer.empty(after) || i.Inning_StartTime.compareTo(after) < 0)) page.add(i);
        }
        page.sort((a, b) -> b.Inning_StartTime.compareTo(a.Inning_StartTime));
        return BackendServer.ok(page.subList(0, Math.min(PAGE, page.size())));
    }

    /** The device data uploaded with the session. */
    private Object data(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return BackendServer.expired();
        Store.Inning i = mine(u, r.param("inningUUID"));
        if (i == null || i.data == null) return BackendServer.fail(BackendServer.ERR_EMPTY, "没有该局的详细数据");
        return BackendServer.ok(JsonParser.parseString(i.data));
    }

    /** true once the user's session is gone (and off its day); false when the user has no such session. */
    private Object remove(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return BackendServer.expired();
        Store.Inning i = mine(u, r.param("inningUUID"));
        if (i == null) return BackendServer.ok(false);
        store.innings.remove(i);
        count(i, -1);
        return BackendServer.ok(true);
    }

    /** The user's sessions of one day (Date as the app's plain Gson writes it) on a device type. */
    private Object dayInnings(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return BackendServer.expired();
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Gson().fromJson(r.json.get("Date"), Date.class));
        List<Store.Inning> day = new ArrayList<Store.Inning>();
        for (Store.Inning i : store.innings) {
            if (i.userName.equals(u.User_UserName) && i.Inning_Date.equals(date)
                    && String.valueOf(i.Inning_DeviceType).equals(r.param("Device_Type"))) day.add(i);
        }
        return BackendServer.ok(day);
    }
}

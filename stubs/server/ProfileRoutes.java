// Stand-in for the app's backend (not available), profile area: avatar and cover uploads (kept in the
// store's files and served back under files/), the points total and milestones, the newest app version
// and crash reports. Milestones ("milestones": [{Milestone_Name, Milestone_Points}]) and published
// versions ("versions": [{Application_Version, Application_Note, Application_DownloadUrl: a file beside
// the content file, Application_Required}]) are run input (-Dstub.content). Today's tasks of a device type
// ("tasks": [{Task_Id, Task_DeviceType, Task_Name, Task_Tag, Task_TargetValue, Task_Points}]); a task completed
// (Task/Completed) is kept for the user and the day, and its points are credited once.
package server;

import static server.BackendServer.ERR_EMPTY;
import static server.BackendServer.fail;
import static server.BackendServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ProfileRoutes {
    private final Store store;

    ProfileRoutes(BackendServer server) {
        store = server.store;
        server.routes.put("User/ModifyUserHead", r -> upload(r, "User_Header", "head"));
        server.routes.put("User/ModifyPersonalizedPhoto", r -> upload(r, "PERSONALIZEDPHOTO", "cover"));
        server.routes.put("User/Points", this::points);
        server.routes.put("Task/Milestone", this::milestones);
        server.routes.put("Task/GetTodayTasks", this::todayTasks);
        server.routes.put("Task/Completed", this::completeTask);
        server.routes.put("Version/GetNewVersion", this::newestVersion);
        server.routes.put("Bug/Report", r -> {
            store.bugReports.add(r.params);
            return ok(null);
        });
    }

    /** The URL under which files/<name> is served back to the caller. */
    static String fileUrl(BackendServer.Request r, String name) {
        return "http://" + r.exchange.getRequestHeaders().getFirst("Host") + "/files/" + name;
    }

    /** Keeps the uploaded image as a file of the signed-in user and points the avatar or cover at it. */
    private Object upload(BackendServer.Request r, String part, String kind) {
        Store.User u = store.userOf(r.token());
        if (u == null) {
            return BackendServer.expired();
        }
        byte[] image = r.files.get(part);
        if (image == null || image.length == 0) {
            return fail(ERR_EMPTY, "图片不能为空");
        }
        String name = kind + "_" + u.User_ID + "_" + System.currentTimeMillis() + ".png";
        store.files.put(name, image);
        if (kind.equals("head")) {
            u.User_Head = fileUrl(r, name);
        } else {
            u.User_Personalized_Photo = fileUrl(r, name);
        }
        return ok(store.counted(u));
    }

    private Object points(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        return u == null ? BackendServer.expired() : ok(store.points(u));
    }

    /** The milestones of the run input, each marked reached once the user's points come up to it. */
    private Object milestones(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) {
            return BackendServer.expired();
        }
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : store.content("milestones")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            m.addProperty("Milestone_Reached", store.points(u) >= m.get("Milestone_Points").getAsInt());
            list.add(m);
        }
        return ok(list);
    }

    /** Today's tasks of the device type, each marked completed once the user completed it today. */
    private Object todayTasks(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) {
            return BackendServer.expired();
        }
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : store.content("tasks")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            if (String.valueOf(r.param("Device_Type")).equals(t.get("Task_DeviceType").getAsString())) {
                t.addProperty("Task_Completed", store.completedTasks.contains(Store.today(u, t.get("Task_Id").getAsString())));
                list.add(t);
            }
        }
        return ok(list);
    }

    /** Keeps the task completed today; the first time, its points are credited and sent as the answer's Rewards. */
    private Object completeTask(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) {
            return BackendServer.expired();
        }
        for (JsonElement e : store.content("tasks")) {
            JsonObject t = e.getAsJsonObject();
            if (!String.valueOf(r.param("Task_Id")).equals(t.get("Task_Id").getAsString())) {
                continue;
            }
            JsonArray rewards = new JsonArray();
            if (store.completedTasks.add(Store.today(u, t.get("Task_Id").getAsString()))) {
                JsonObject reward = new JsonObject();
                reward.addProperty("Type", "points");
                reward.addProperty("Title", t.get("Task_Name").getAsString());
                reward.addProperty("Acquire", t.get("Task_Points").getAsInt());
                rewards.add(reward);
                store.points.merge(u.User_UserName, reward.get("Acquire").getAsInt(), Integer::sum);
            }
            Map<String, Object> answer = ok(t.get("Task_Id").getAsInt());
            answer.put("Rewards", rewards);
            return answer;
        }
        return fail(ERR_EMPTY, "没有该任务");
    }

    /** The highest published version (compared as the app compares them), its file as a download URL. */
    private Object newestVersion(BackendServer.Request r) {
        JsonObject newest = null;
        for (JsonElement e : store.content("versions")) {
            JsonObject v = e.getAsJsonObject();
            if (newest == null || v.get("Application_Version").getAsString()
                    .compareTo(newest.get("Application_Version").getAsString()) > 0) {
                newest = v;
            }
        }
        if (newest != null) {
            newest = newest.deepCopy();
            newest.addProperty("Application_DownloadUrl", fileUrl(r, newest.get("Application_DownloadUrl").getAsString()));
        }
        return ok(newest);
    }
}

// Stand-in for the app's backend (not available), group activities part (Activity/...): activities users
// create (with a cover picture, stored and served under files/), applications to join them (approved at
// once, or after the creator's review when the activity asks for it), the creator's member management,
// state changes, and the notices the creator sends to the members (kept in Store.notices, for the push
// service that would deliver them). The creator is the activity's first member (role 1, approved).
// Timelines, newest first, PAGE a page: Direction 1 from the top, 2 after the Activity_Id cursor.
// Activity_Category 0 (same city) holds the activities in City (every city when none is given), 1 those
// open to every city (scope 1). An activity's state follows its times unless it was cancelled (5):
// 1 open, 2 enrolment closed (by its deadline or by the creator), 3 under way, 4 over.
package server;

import static server.BackendServer.ERR_DENIED;
import static server.BackendServer.ERR_EMPTY;
import static server.BackendServer.empty;
import static server.BackendServer.expired;
import static server.BackendServer.fail;
import static server.BackendServer.ok;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class ActivityRoutes {
    static final int PAGE = 10, ERR_NO_ACTIVITY = 8, AUDIT_WAITING = 1, AUDIT_AGREE = 2, AUDIT_REFUSE = 3;

    /** An activity (ActivityEntity names); its members are kept apart. */
    static class Activity {
        int Activity_Id;
        String Activity_Title, Activity_AddressLine, Activity_Content, Activity_City, Activity_Province;
        String Activity_ImageUrl, Activity_SmallImageUrl, Activity_Url;
        Date Activity_StartTime, Activity_EndTime, Activity_EnrollClosedDate;
        int Activity_Type, Activity_Scope, Activity_Charge, Activity_LimitOfPerson, Activity_State;
        boolean Activity_RequiredAudit, Activity_RequiredPhone;
        transient String creator;
    }

    /** A member or applicant (AttendanceEntity names). */
    static class Attendance {
        int Attendance_Id, Attendance_ApplyState, Attendance_Role;
        String Attendance_Note, Attendance_Phone;
        transient int activityId;
        transient String username;
    }

    private final BackendServer server;
    private final Store store;
    final List<Activity> activities = new ArrayList<Activity>();
    final List<Attendance> attendances = new ArrayList<Attendance>();
    private int lastId, lastAttendanceId;

    ActivityRoutes(BackendServer server) {
        this.server = server;
        this.store = server.store;
        server.routes.put("Activity/Add", r -> save(r, null, true));
        server.routes.put("Activity/Edit", r -> save(r, find(r), false));
        server.routes.put("Activity/Get", this::get);
        server.routes.put("Activity/Timeline", this::timeline);
        server.routes.put("Activity/MyAttendTimeline", this::myTimeline);
        server.routes.put("Activity/Apply", this::apply);
        server.routes.put("Activity/CancelApply", r -> leave(r, AUDIT_WAITING));
        server.routes.put("Activity/Exit", r -> leave(r, AUDIT_AGREE));
        server.routes.put("Activity/ChangeState", this::changeState);
        server.routes.put("Activity/GetMembers", this::members);
        server.routes.put("Activity/Approval", this::approve);
        server.routes.put("Activity/RemoveUser", this::removeUser);
        server.routes.put("Activity/Notify", this::notifyMembers);
        server.routes.put("Activity/Delete", this::delete);
    }

    private static Object missing() {
        return fail(ERR_NO_ACTIVITY, "活动不存在");
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private Activity find(BackendServer.Request r) {
        for (Activity a : activities) if (a.Activity_Id == num(r.param("Activity_Id"))) return a;
        return null;
    }

    private Attendance attendance(Activity a, String username) {
        for (Attendance t : attendances) if (t.activityId == a.Activity_Id && t.username.equals(username)) return t;
        return null;
    }

    private int count(Activity a, int state) {
        int n = 0;
        for (Attendance t : attendances) if (t.activityId == a.Activity_Id && t.Attendance_ApplyState == state) n++;
        return n;
    }

    private static int state(Activity a) {
        long now = System.currentTimeMillis();
        if (a.Activity_State == 5) return 5;
        if (now >= a.Activity_EndTime.getTime()) return 4;
        if (now >= a.Activity_StartTime.getTime()) return 3;
        return a.Activity_State == 2 || now >= a.Activity_EnrollClosedDate.getTime() ? 2 : 1;
    }

    /** A user as sent: one who gave no nickname shows under the account name. */
    private JsonObject user(String username) {
        Store.User u = store.find(username);
        JsonObject json = server.gson.toJsonTree(u).getAsJsonObject();
        if (empty(u.User_NickName)) json.addProperty("User_NickName", u.User_UserName);
        return json;
    }

    /** The activity as the reader sees it: their apply state, the counts and the creator. */
    private JsonObject view(Activity a, Store.User reader) {
        JsonObject json = server.gson.toJsonTree(a).getAsJsonObject();
        Attendance mine = attendance(a, reader.User_UserName);
        json.addProperty("Activity_State", state(a));
        json.addProperty("Activity_ApplyState", mine == null ? 0 : mine.Attendance_ApplyState);
        json.addProperty("Activity_ParticipatedOfPerson", count(a, AUDIT_AGREE));
        json.addProperty("Activity_PendingOfPerson", count(a, AUDIT_WAITING));
        json.add("User", user(a.creator));
        return json;
    }

    private Date date(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /** Add or Edit (the creator's own): the form of ActivityPresenter, with File the cover picture. */
    private Object save(BackendServer.Request r, Activity a, boolean add) {
        Store.User u = store.userOf(r.token());
        if (u == null) return expired();
        if (!add && a == null) return missing();
        if (!add && !a.creator.equals(u.User_UserName)) return fail(ERR_DENIED, "只有发起人能修改活动");
        Date start = date(r.param("Activity_StartTime")), end = date(r.param("Activity_EndTime")), closed = date(r.param("Activity_EnrollClosedDate"));
        int limit = num(r.param("Activity_LimitOfPerson"));
        if (empty(r.param("Activity_Title")) || empty(r.param("Activity_AddressLine")) || start == null || end == null || closed == null) {
            return fail(ERR_EMPTY, "请填写完整的活动信息");
        }
        if (!end.after(start) || closed.after(start) || limit < 1) return fail(ERR_EMPTY, "活动时间或人数不正确");
        if (add && r.files.get("File") == null) return fail(ERR_EMPTY, "请选择活动图片");
        if (add) {
            a = new Activity();
            a.Activity_Id = ++lastId;
            a.creator = u.User_UserName;
            a.Activity_Url = server.baseUrl() + "activity/detail?id=" + a.Activity_Id;
            activities.add(a);
            Attendance creator = new Attendance();
            creator.Attendance_Id = ++lastAttendanceId;
            creator.activityId = a.Activity_Id;
            creator.username = u.User_UserName;
            creator.Attendance_ApplyState = AUDIT_AGREE;
            creator.Attendance_Role = 1;
            attendances.add(creator);
        }
        if (r.files.get("File") != null) {
            String name = "activity-" + a.Activity_Id + "-" + System.nanoTime() + ".jpg";
            store.files.put(name, r.files.get("File"));
            a.Activity_ImageUrl = a.Activity_SmallImageUrl = server.baseUrl() + "files/" + name;
        }
        a.Activity_Title = r.param("Activity_Title");
        a.Activity_AddressLine = r.param("Activity_AddressLine");
        a.Activity_Content = r.param("Activity_Content");
        a.Activity_Type = num(r.param("Activity_Type"));
        a.Activity_State = num(r.param("Activity_State"));
        a.Activity_StartTime = start;
        a.Activity_EndTime = end;
        a.Activity_EnrollClosedDate = closed;
        if (r.param("Activity_City") != null) {
            a.Activity_City = r.param("Activity_City");
            a.Activity_Province = r.param("Activity_Province");
        }
        a.Activity_LimitOfPerson = limit;
        a.Activity_RequiredAudit = Boolean.parseBoolean(r.param("Activity_RequiredAudit"));
        a.Activity_RequiredPhone = Boolean.parseBoolean(r.param("Activity_RequiredPhone"));
        a.Activity_Scope = num(r.param("Activity_Scope"));
        a.Activity_Charge = num(r.param("Activity_Charge"));
        return ok(a.Activity_Id);
    }

    /** Ret 0 with no Data for an activity that is gone (the detail shows its no-data page). */
    private Object get(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return expired();
        Activity a = find(r);
        return ok(a == null ? null : view(a, u));
    }

    private List<JsonObject> page(BackendServer.Request r, List<Activity> from, Store.User u) {
        int cursor = num(r.param("Activity_Id")), direction = num(r.param("Direction"));
        List<JsonObject> page = new ArrayList<JsonObject>();
        for (int i = from.size() - 1; i >= 0 && page.size() < PAGE; i--) {
            if (direction != 2 || from.get(i).Activity_Id < cursor) page.add(view(from.get(i), u));
        }
        return page;
    }

    /** JSON {Activity_Id, Direction, Activity_Category, City}. */
    private Object timeline(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return expired();
        String city = r.param("City");
        List<Activity> list = new ArrayList<Activity>();
        for (Activity a : activities) {
            if ("1".equals(r.param("Activity_Category")) ? a.Activity_Scope == 1 : empty(city) || city.equals(a.Activity_City)) list.add(a);
        }
        return ok(page(r, list, u));
    }

    /** The activities the user created or applied to. */
    private Object myTimeline(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return expired();
        List<Activity> list = new ArrayList<Activity>();
        for (Activity a : activities) if (attendance(a, u.User_UserName) != null) list.add(a);
        return ok(page(r, list, u));
    }

    /** {Activity_Id, Note, Phone}: the new attendance's id. */
    private Object apply(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return expired();
        Activity a = find(r);
        if (a == null) return missing();
        if (state(a) != 1) return fail(ERR_DENIED, "报名已截止");
        if (attendance(a, u.User_UserName) != null) return fail(BackendServer.ERR_EXISTS, "您已报名该活动");
        if (a.Activity_RequiredPhone && empty(r.param("Phone"))) return fail(ERR_EMPTY, "该活动需要手机号");
        if (count(a, AUDIT_AGREE) >= a.Activity_LimitOfPerson) return fail(ERR_DENIED, "活动人数已满");
        Attendance t = new Attendance();
        t.Attendance_Id = ++lastAttendanceId;
        t.activityId = a.Activity_Id;
        t.username = u.User_UserName;
        t.Attendance_ApplyState = a.Activity_RequiredAudit ? AUDIT_WAITING : AUDIT_AGREE;
        t.Attendance_Role = 2;
        t.Attendance_Note = r.param("Note");
        t.Attendance_Phone = r.param("Phone");
        attendances.add(t);
        return ok(t.Attendance_Id);
    }

    /** CancelApply (a waiting application) or Exit (an approved member, not the creator). */
    private Object leave(BackendServer.Request r, int applyState) {
        Store.User u = store.userOf(r.token());
        if (u == null) return expired();
        Activity a = find(r);
        if (a == null) return missing();
        Attendance t = attendance(a, u.User_UserName);
        if (t == null || t.Attendance_ApplyState != applyState || t.Attendance_Role == 1) return fail(ERR_DENIED, "您不在该活动中");
        attendances.remove(t);
        return ok("");
    }

    /** {Activity_Id, State 2 (close enrolment) | 5 (cancel)}: the creator's. */
    private Object changeState(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return expired();
        Activity a = find(r);
        if (a == null) return missing();
        if (!a.creator.equals(u.User_UserName)) return fail(ERR_DENIED, "只有发起人能修改活动");
        int state = num(r.param("State"));
        if (state != 2 && state != 5) return fail(ERR_EMPTY, "状态不正确");
        a.Activity_State = state;
        return ok("");
    }

    /** Every attendance of the activity, the creator first, with its user. */
    private Object members(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return expired();
        Activity a = find(r);
        if (a == null) return missing();
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (Attendance t : attendances) {
            if (t.activityId != a.Activity_Id) continue;
            JsonObject json = server.gson.toJsonTree(t).getAsJsonObject();
            json.add("User", user(t.username));
            list.add(json);
        }
        return ok(list);
    }

    /** {Attendance_Id, Result 2 agree | 3 refuse, Reson}: the creator reviews an application. */
    private Object approve(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return expired();
        for (Attendance t : attendances) {
            if (t.Attendance_Id != num(r.param("Attendance_Id"))) continue;
            Activity a = null;
            for (Activity each : activities) if (each.Activity_Id == t.activityId) a = each;
            if (!a.creator.equals(u.User_UserName)) return fail(ERR_DENIED, "只有发起人能审核");
            int result = num(r.param("Result"));
            if (result != AUDIT_AGREE && result != AUDIT_REFUSE) return fail(ERR_EMPTY, "审核结果不正确");
            if (result == AUDIT_AGREE && count(a, AUDIT_AGREE) >= a.Activity_LimitOfPerson) return fail(ERR_DENIED, "活动人数已满");
            t.Attendance_ApplyState = result;
            return ok("");
        }
        return fail(ERR_EMPTY, "报名不存在");
    }

    /** {Activity_Id, User_Name}: the creator removes a member. */
    private Object removeUser(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return expired();
        Activity a = find(r);
        if (a == null) return missing();
        if (!a.creator.equals(u.User_UserName)) return fail(ERR_DENIED, "只有发起人能移除成员");
        Attendance t = attendance(a, String.valueOf(r.param("User_Name")));
        if (t == null || t.Attendance_Role == 1) return fail(ERR_EMPTY, "成员不存在");
        attendances.remove(t);
        return ok("");
    }

    /** {Activity_Id, Title, Content}: the creator's notice, one for each approved member but the creator. */
    private Object notifyMembers(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return expired();
        Activity a = find(r);
        if (a == null) return missing();
        if (!a.creator.equals(u.User_UserName)) return fail(ERR_DENIED, "只有发起人能发送通知");
        if (empty(r.param("Title")) || empty(r.param("Content"))) return fail(ERR_EMPTY, "请填写通知标题和内容");
        for (Attendance t : attendances) {
            if (t.activityId != a.Activity_Id || t.Attendance_ApplyState != AUDIT_AGREE || t.Attendance_Role == 1) continue;
            Store.Notice n = new Store.Notice();
            n.activityId = a.Activity_Id;
            n.username = t.username;
            n.title = r.param("Title");
            n.content = r.param("Content");
            store.notices.add(n);
        }
        return ok("");
    }

    /** The creator deletes an activity that is over or cancelled. */
    private Object delete(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return expired();
        Activity a = find(r);
        if (a == null) return missing();
        if (!a.creator.equals(u.User_UserName)) return fail(ERR_DENIED, "只有发起人能删除活动");
        if (state(a) < 4) return fail(ERR_DENIED, "活动未结束，不能删除");
        activities.remove(a);
        attendances.removeIf(t -> t.activityId == a.Activity_Id);
        return ok("");
    }
}

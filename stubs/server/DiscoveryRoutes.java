// Stand-in for the app's backend (not available), Discovery tab part: banners (Advertisement/List), official
// events (Official/Home, Official/Events), highlight videos (Video/catalogs, Video/List), news (News/Timeline),
// leaderboards of the sessions the users uploaded (Rank/GetTopRank, Rank/GetJumpRank), QR sign-in of another
// screen (User/LoginByScancode), shares and their rewards (Share/ShareNow), shared articles' public pages
// (Share/Article), the web pages' policy (App/Policy),
// and a plain HTML page for a browser's GET of any other path (the web roots app and buy share the server's paths).
// Run input sections: banners, officialCatalogs, officialEvents, videoCatalogs, videos, news, rewards.
package server;

import static server.BackendServer.ERR_EMPTY;
import static server.BackendServer.empty;
import static server.BackendServer.fail;
import static server.BackendServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class DiscoveryRoutes {
    static final int EVENTS_PAGE = 3, NEWS_PAGE = 3, RANK_TOP = 100;

    private final BackendServer server;
    private final Store store;
    /** QR sign-in codes used -> the username that signed in with each. */
    private final Map<String, String> scanLogins = new HashMap<String, String>();

    /** One row of a leaderboard (RankingEntity names). */
    static class RankRow {
        String User_Name, Nick_Name, User_Head, User_Address;
        int User_Sex, Rank_Duration, Play_Count;
        double Rank_Value;
    }

    DiscoveryRoutes(BackendServer server) {
        this.server = server;
        this.store = server.store;
        server.routes.put("Advertisement/List", this::advertisements);
        server.routes.put("Official/Home", this::officialHome);
        server.routes.put("Official/Events", r -> ok(events(num(r, "catalogId"), num(r, "eventId"))));
        server.routes.put("Video/catalogs", r -> ok(sorted(server.content("videoCatalogs"), "OrderIndex", 1)));
        server.routes.put("Video/List", this::videos);
        server.routes.put("News/Timeline", this::news);
        server.routes.put("Rank/GetTopRank", this::topRank);
        server.routes.put("Rank/GetJumpRank", this::jumpRank);
        server.routes.put("User/LoginByScancode", this::loginByScancode);
        server.routes.put("Share/ShareNow", this::shareNow);
        server.routes.put("Share/Article", this::shareArticle);
        server.routes.put("App/Policy", this::policy);
        server.pages = this::page;
    }

    private static int num(BackendServer.Request r, String name) {
        try {
            return Integer.parseInt(r.param(name).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The items ordered by a numeric member, ascending (order 1) or descending (-1). */
    private static List<JsonObject> sorted(JsonArray items, String member, int order) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : items) list.add(e.getAsJsonObject());
        list.sort(Comparator.comparingDouble(o -> order * o.get(member).getAsDouble()));
        return list;
    }

    private static String text(JsonObject o, String member) {
        return o.has(member) ? o.get(member).getAsString() : "";
    }

    /** {Advertisements}: the banners of the Location whose start and end times hold now, by Advertisement_Order. */
    private Object advertisements(BackendServer.Request r) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        List<JsonObject> shown = new ArrayList<JsonObject>();
        for (JsonObject ad : sorted(server.content("banners"), "Advertisement_Order", 1)) {
            String start = text(ad, "Advertisement_StartTime"), end = text(ad, "Advertisement_EndTime");
            if (text(ad, "Advertisement_Location").equals(r.param("Location"))
                    && start.compareTo(now) <= 0 && (end.isEmpty() || end.compareTo(now) >= 0)) {
                shown.add(ad);
            }
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("Advertisements", shown);
        return ok(data);
    }

    /** [{cat, events}]: each catalogue, by OrderIndex, with the first page of its events. */
    private Object officialHome(BackendServer.Request r) {
        List<Object> home = new ArrayList<Object>();
        for (JsonObject cat : sorted(server.content("officialCatalogs"), "OrderIndex", 1)) {
            Map<String, Object> banner = new LinkedHashMap<String, Object>();
            banner.put("cat", cat);
            banner.put("events", events(cat.get("Id").getAsInt(), 0));
            home.add(banner);
        }
        return ok(home);
    }

    /** A page of a catalogue's events, newest (highest Id) first, older than eventId when it is above 0. */
    private List<JsonObject> events(int catalogId, int eventId) {
        List<JsonObject> page = new ArrayList<JsonObject>();
        for (JsonObject e : sorted(server.content("officialEvents"), "Id", -1)) {
            if (e.get("CatalogId").getAsInt() == catalogId && (eventId <= 0 || e.get("Id").getAsInt() < eventId)
                    && page.size() < EVENTS_PAGE) {
                page.add(e);
            }
        }
        return page;
    }

    /** The videos of a catalogue (all without a catalogueId), in the input's order. */
    private Object videos(BackendServer.Request r) {
        List<JsonElement> list = new ArrayList<JsonElement>();
        for (JsonElement v : server.content("videos")) {
            if (num(r, "catalogId") <= 0 || v.getAsJsonObject().get("CatalogId").getAsInt() == num(r, "catalogId")) {
                list.add(v);
            }
        }
        return ok(list);
    }

    /** {News}: a page of news, newest first; Direction 2 gives those older than News_Id. */
    private Object news(BackendServer.Request r) {
        List<JsonObject> page = new ArrayList<JsonObject>();
        for (JsonObject n : sorted(server.content("news"), "News_Id", -1)) {
            if ((num(r, "Direction") != 2 || n.get("News_Id").getAsInt() < num(r, "News_Id")) && page.size() < NEWS_PAGE) {
                page.add(n);
            }
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("News", page);
        return ok(data);
    }

    private RankRow row(String username) {
        Store.User u = store.find(username);
        RankRow row = new RankRow();
        row.User_Name = username;
        row.Nick_Name = empty(u.User_NickName) ? username : u.User_NickName;
        row.User_Head = u.User_Head;
        row.User_Address = u.User_Address;
        row.User_Sex = u.User_Sex;
        return row;
    }

    /** {MyRank (0 = not ranked), RankValue, RankingList}: the rows in order, the first RANK_TOP sent. */
    private static Object ranked(Store.User me, List<RankRow> rows, Comparator<RankRow> order) {
        rows.sort(order);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("MyRank", 0);
        data.put("RankValue", 0);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).User_Name.equals(me.User_UserName)) {
                data.put("MyRank", i + 1);
                data.put("RankValue", rows.get(i).Rank_Value);
            }
        }
        data.put("RankingList", rows.subList(0, Math.min(RANK_TOP, rows.size())));
        return ok(data);
    }

    /**
     * The users' totals over the sessions of Device_Type in the period of Date_Type (1 today, 2 this week from
     * Monday, 3 this month): Rank_Type 1 counts, 2 calories, 3 seconds; highest first.
     */
    private Object topRank(BackendServer.Request r) {
        Store.User me = store.userOf(r.token());
        if (me == null) {
            return BackendServer.expired();
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Calendar from = Calendar.getInstance();
        if (num(r, "Date_Type") == 2) {
            from.add(Calendar.DAY_OF_MONTH, -((from.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        } else if (num(r, "Date_Type") == 3) {
            from.set(Calendar.DAY_OF_MONTH, 1);
        }
        String start = day.format(from.getTime()), today = day.format(new Date());
        Map<String, RankRow> rows = new LinkedHashMap<String, RankRow>();
        for (Store.Inning i : store.innings) {
            if (i.Inning_DeviceType == num(r, "Device_Type") && i.Inning_Date.compareTo(start) >= 0
                    && i.Inning_Date.compareTo(today) <= 0) {
                RankRow row = rows.computeIfAbsent(i.userName, this::row);
                int type = num(r, "Rank_Type");
                row.Rank_Value += type == 1 ? i.Inning_Count : type == 2 ? i.Inning_Calorie : i.Inning_Duration;
                row.Rank_Duration += i.Inning_Duration;
                row.Play_Count++;
            }
        }
        return ranked(me, new ArrayList<RankRow>(rows.values()), Comparator.comparingDouble(row -> -row.Rank_Value));
    }

    /**
     * Rope skipping (device type 2), each user's best single session: rank_type 1 (speed) by jumps a minute,
     * 2 (keeping on) by the longest session, sent as its count and duration.
     */
    private Object jumpRank(BackendServer.Request r) {
        Store.User me = store.userOf(r.token());
        if (me == null) {
            return BackendServer.expired();
        }
        boolean speed = num(r, "rank_type") == 1;
        Map<String, RankRow> rows = new LinkedHashMap<String, RankRow>();
        for (Store.Inning i : store.innings) {
            if (i.Inning_DeviceType != 2 || i.Inning_Duration <= 0) continue;
            RankRow row = rows.computeIfAbsent(i.userName, this::row);
            row.Play_Count++;
            double pace = i.Inning_Count * 60.0 / i.Inning_Duration;
            if (speed ? pace > row.Rank_Value : i.Inning_Duration > row.Rank_Duration) {
                row.Rank_Value = speed ? Math.floor(pace) : i.Inning_Count;
                row.Rank_Duration = i.Inning_Duration;
            }
        }
        return ranked(me, new ArrayList<RankRow>(rows.values()), speed
                ? Comparator.comparingDouble(row -> -row.Rank_Value) : Comparator.comparingInt(row -> -row.Rank_Duration));
    }

    /** The signed-in user signs in the screen that shows the code; a code signs in once. */
    private Object loginByScancode(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) {
            return BackendServer.expired();
        }
        String code = r.param("code");
        if (empty(code)) {
            return fail(ERR_EMPTY, "二维码无效");
        }
        if (scanLogins.containsKey(code)) {
            return fail(ERR_EMPTY, "二维码已失效");
        }
        scanLogins.put(code, u.User_UserName);
        return ok(new LinkedHashMap<String, Object>());
    }

    /** A share the user made: the rewards the run input gives for sharing. */
    private Object shareNow(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) {
            return BackendServer.expired();
        }
        Map<String, Object> answer = ok("");
        answer.put("Rewards", store.rewards(u, "Share/ShareNow"));
        return answer;
    }

    /**
     * {url}: the public page of a shared article (objId of a type: a run, a pedometer day...); its picture (part File),
     * when sent, is kept as files/share/TYPE/OBJID.png.
     */
    private Object shareArticle(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) {
            return BackendServer.expired();
        }
        if (empty(r.param("objId"))) {
            return fail(ERR_EMPTY, "分享内容不能为空");
        }
        String path = "share/" + num(r, "type") + "/" + r.param("objId");
        if (r.files.containsKey("File")) {
            store.files.put(path + ".png", r.files.get("File"));
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("url", server.baseUrl() + path);
        return ok(data);
    }

    /** {policy}: a sign-in token of the user for the web pages (their X-HYD-Policy cookie). */
    private Object policy(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) {
            return BackendServer.expired();
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("policy", store.issueToken(u)[0]);
        return ok(data);
    }

    /** A plain HTML page that names its path. */
    private Object page(BackendServer.Request r) {
        String path = r.exchange.getRequestURI().getPath().replace("&", "&amp;").replace("<", "&lt;");
        return "<html><head><title>" + path + "</title></head><body><h1>" + path + "</h1></body></html>";
    }
}

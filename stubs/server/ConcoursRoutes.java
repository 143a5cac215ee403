// Stand-in for the app's backend (not available), competitions part (version 2 API, concours/...) and the
// official events' score upload (Official/UploadScore).
// Competitions are run input: section "concours" of -Dstub.content, each as the app reads it (ConcoursEntity
// names: id, code, title, description, start_time, end_time, reg_start_time, reg_end_time, poster_url
// (a file beside the input, or a URL), is_free, pay_fee in cents, items [{id, title, chance_count,
// device_type, params}], groups [{id, name, sex 0 man | 1 woman, min_age, max_age}]). What users do with them
// is stored here: registrations (a user's group is the one their sex and their age on the day they enrol fit)
// and scores. A registration with a fee waits for payment until the wallet holds a charge of it that went
// through (Store.trades, out_trade_no "concours:<id>|<username>"). Each item of a competition allows
// chance_count + 1 plays; a user's score in an item is their best count, ranked within their group.
// Official events are the Discovery area's run input (section "officialEvents"); their scores rank the same way.
package server;

import static server.BackendServer.v2Expired;
import static server.BackendServer.v2Fail;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Predicate;

class ConcoursRoutes {
    static final int PAGE = 10;

    /** A user's registration for a competition. */
    static class Registration {
        int concoursId, sex, groupId;
        String username, name, birthday, phone;
        List<Integer> items = new ArrayList<Integer>();
    }

    /** One play's result: a competition item's (concoursId, itemId) or an official event's (eventId, item 0). */
    static class Score {
        int concoursId, itemId, count;
        String username;
    }

    private final BackendServer server;
    private final Store store;
    final List<Registration> registrations = new ArrayList<Registration>();
    final List<Score> scores = new ArrayList<Score>();
    final List<Score> officialScores = new ArrayList<Score>();

    ConcoursRoutes(BackendServer server) {
        this.server = server;
        this.store = server.store;
        server.routes.put("v2/api/concours/list/*", r -> page(r, c -> true));
        server.routes.put("v2/api/concours/me/*", r -> page(r, c -> registration(c.get("id").getAsInt(), store.userOf(r.token())) != null));
        server.routes.put("v2/api/concours/*", this::concours);
        server.routes.put("v2/api/concours/pay/*", this::payInfo);
        server.routes.put("v2/api/concours/rank/score/*", this::rank);
        server.routes.put("v2/api/concours/reg", this::register);
        server.routes.put("v2/api/concours/score", this::score);
        server.routes.put("Official/UploadScore", this::officialScore);
    }

    /** The numbers at the end of the request's path (a page, an id, or id/item/group). */
    private static int[] numbers(BackendServer.Request r, int count) {
        String[] parts = r.exchange.getRequestURI().getPath().split("/");
        int[] n = new int[count];
        for (int i = 0; i < count; i++) n[i] = Integer.parseInt(parts[parts.length - count + i]);
        return n;
    }

    static Date date(JsonObject o, String member) {
        if (!o.has(member) || o.get(member).isJsonNull()) return null;
        String text = o.get(member).getAsString();
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("concours " + member + ": " + text);
        }
    }

    /** Whether now lies in [from, to), a "to" at midnight counting its whole day (as the app reads it). */
    private static boolean within(JsonObject o, String from, String to) {
        Date start = date(o, from), end = date(o, to);
        if (start == null || end == null) return false;
        long last = end.getTime() + (end.getHours() == 0 && end.getMinutes() == 0 && end.getSeconds() == 0 ? 86400000L : 0);
        return start.getTime() <= System.currentTimeMillis() && System.currentTimeMillis() < last;
    }

    private JsonObject find(int id) {
        for (JsonElement e : store.content("concours")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject member(JsonObject concours, String list, int id) {
        for (JsonElement e : concours.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    Registration registration(int concoursId, Store.User u) {
        for (Registration g : registrations) {
            if (u != null && g.concoursId == concoursId && g.username.equals(u.User_UserName)) return g;
        }
        return null;
    }

    /** REGISTERED once free or paid, else WAIT_PAY. */
    private String state(Registration g) {
        JsonObject c = find(g.concoursId);
        if (c.get("is_free").getAsBoolean() || c.get("pay_fee").getAsInt() == 0) return "REGISTERED";
        for (Store.Trade t : store.trades) {
            if (tradeNo(g).equals(t.out_trade_no) && t.username.equals(g.username) && t.state == null) return "REGISTERED";
        }
        return "WAIT_PAY";
    }

    private static String tradeNo(Registration g) {
        return "concours:" + g.concoursId + "|" + g.username;
    }

    private int best(List<Score> list, int concoursId, int itemId, String username) {
        int best = 0;
        for (Score s : list) {
            if (s.concoursId == concoursId && s.itemId == itemId && s.username.equals(username)) best = Math.max(best, s.count);
        }
        return best;
    }

    private int plays(int concoursId, int itemId, String username) {
        int n = 0;
        for (Score s : scores) {
            if (s.concoursId == concoursId && s.itemId == itemId && s.username.equals(username)) n++;
        }
        return n;
    }

    /** The registered users of an item in a group (0: every group), each with their best score. */
    private Map<String, Integer> ranked(int concoursId, int itemId, int groupId) {
        Map<String, Integer> best = new LinkedHashMap<String, Integer>();
        for (Registration g : registrations) {
            if (g.concoursId == concoursId && g.items.contains(itemId) && (groupId == 0 || g.groupId == groupId) && "REGISTERED".equals(state(g))) {
                best.put(g.username, best(scores, concoursId, itemId, g.username));
            }
        }
        return best;
    }

    /** 1 + the number of distinct better scores; 0 without a score. */
    private static int rankOf(int score, Iterable<Integer> all) {
        TreeSet<Integer> better = new TreeSet<Integer>();
        for (int s : all) if (s > score) better.add(s);
        return score > 0 ? better.size() + 1 : 0;
    }

    /** The competition as the user sees it: their registration state, group, and items' state, score and rank. */
    private JsonObject view(JsonObject concours, Store.User u) {
        JsonObject c = concours.deepCopy();
        int id = c.get("id").getAsInt();
        if (c.has("poster_url") && !c.get("poster_url").getAsString().startsWith("http")) {
            c.addProperty("poster_url", server.baseUrl() + "files/" + c.get("poster_url").getAsString());
        }
        int count = 0;
        for (Registration g : registrations) if (g.concoursId == id && "REGISTERED".equals(state(g))) count++;
        c.addProperty("reg_count", count);
        Registration mine = registration(id, u);
        if (mine != null) c.addProperty("reg_state", state(mine));
        for (JsonElement e : c.getAsJsonArray("groups")) {
            e.getAsJsonObject().addProperty("is_joined", mine != null && mine.groupId == e.getAsJsonObject().get("id").getAsInt());
        }
        for (JsonElement e : c.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            int itemId = item.get("id").getAsInt();
            if (mine == null || !mine.items.contains(itemId)) continue;
            item.addProperty("reg_state", state(mine));
            int score = best(scores, id, itemId, mine.username);
            item.addProperty("score", score);
            item.addProperty("rank", rankOf(score, ranked(id, itemId, mine.groupId).values()));
            item.addProperty("usage_count", plays(id, itemId, mine.username));
        }
        return c;
    }

    /** list/{page}, me/{page}: PageData of the competitions that pass, PAGE a page, in the input's order. */
    private Object page(BackendServer.Request r, Predicate<JsonObject> filter) {
        Store.User u = store.userOf(r.token());
        if (u == null) return v2Expired();
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (JsonElement e : store.content("concours")) {
            if (filter.test(e.getAsJsonObject())) all.add(view(e.getAsJsonObject(), u));
        }
        int from = Math.min(all.size(), (numbers(r, 1)[0] - 1) * PAGE), to = Math.min(all.size(), from + PAGE);
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        page.put("data", all.subList(from, to));
        page.put("has_more", to < all.size());
        return page;
    }

    private Object concours(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return v2Expired();
        JsonObject c = find(numbers(r, 1)[0]);
        return c == null ? v2Fail(404, "比赛不存在") : view(c, u);
    }

    /** PayInfo of a registration's fee, paid from the wallet's balance (pay_type 3). */
    private Map<String, Object> payInfo(Registration g) {
        JsonObject c = find(g.concoursId);
        Map<String, Object> pay = new LinkedHashMap<String, Object>();
        pay.put("money", c.get("pay_fee").getAsInt());
        pay.put("pay_type", 3);
        pay.put("timestamp", System.currentTimeMillis() / 1000);
        pay.put("out_trade_no", tradeNo(g));
        pay.put("subject", c.get("title").getAsString() + "报名费");
        pay.put("prompt", "请输入支付密码");
        return pay;
    }

    private Object payInfo(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return v2Expired();
        Registration g = registration(numbers(r, 1)[0], u);
        return g == null || !"WAIT_PAY".equals(state(g)) ? v2Fail(400, "没有待支付的报名") : payInfo(g);
    }

    /** {concours_id, name, sex, birthday yyyy-MM-dd, phone, pay_fee, items [ids]}: ConcoursRegResponse. */
    private Object register(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return v2Expired();
        JsonObject c = find(Integer.parseInt(r.param("concours_id")));
        if (c == null) return v2Fail(404, "比赛不存在");
        if (!within(c, "reg_start_time", "reg_end_time")) return v2Fail(400, "不在报名时间内");
        Registration old = registration(c.get("id").getAsInt(), u);
        if (old != null && "REGISTERED".equals(state(old))) return v2Fail(400, "您已报名该比赛");
        if (BackendServer.empty(r.param("name")) || BackendServer.empty(r.param("birthday"))) return v2Fail(400, "请填写姓名和生日");
        int fee = c.get("is_free").getAsBoolean() ? 0 : c.get("pay_fee").getAsInt();
        if (Integer.parseInt(r.param("pay_fee")) != fee) return v2Fail(400, "报名费不符");
        Registration g = new Registration();
        g.concoursId = c.get("id").getAsInt();
        g.username = u.User_UserName;
        g.name = r.param("name");
        g.sex = Integer.parseInt(r.param("sex"));
        g.birthday = r.param("birthday");
        g.phone = r.param("phone");
        for (JsonElement e : JsonParser.parseString(r.param("items")).getAsJsonArray()) {
            if (member(c, "items", e.getAsInt()) == null) return v2Fail(400, "没有这个比赛项目");
            g.items.add(e.getAsInt());
        }
        if (g.items.isEmpty()) return v2Fail(400, "请选择比赛项目");
        JsonObject group = group(c, g.sex, g.birthday);
        if (group == null) return v2Fail(400, "没有适合您年龄和性别的组别");
        g.groupId = group.get("id").getAsInt();
        registrations.remove(old);
        registrations.add(g);
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("group", group);
        answer.put("name", g.name);
        answer.put("sex", g.sex);
        answer.put("phone", g.phone);
        answer.put("reg_state", state(g));
        answer.put("pay_info", "WAIT_PAY".equals(state(g)) ? payInfo(g) : null);
        return answer;
    }

    /** The group whose sex (absent: either) and age range (in whole years, on today) fit. */
    static JsonObject group(JsonObject concours, int sex, String birthday) {
        Calendar born = Calendar.getInstance(), now = Calendar.getInstance();
        try {
            born.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birthday));
        } catch (ParseException e) {
            return null;
        }
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        born.add(Calendar.YEAR, age);
        if (born.after(now)) age--;
        for (JsonElement e : concours.getAsJsonArray("groups")) {
            JsonObject g = e.getAsJsonObject();
            if ((!g.has("sex") || g.get("sex").getAsInt() == sex) && g.get("min_age").getAsInt() <= age && age <= g.get("max_age").getAsInt()) {
                return g;
            }
        }
        return null;
    }

    /** rank/score/{id}/{item}/{group}: ConcoursRankResponse: rows of one score each, best first, and the user's rank. */
    private Object rank(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return v2Expired();
        int[] n = numbers(r, 3);
        Map<String, Integer> best = ranked(n[0], n[1], n[2]);
        TreeSet<Integer> distinct = new TreeSet<Integer>(best.values());
        JsonArray items = new JsonArray();
        for (int score : distinct.descendingSet()) {
            if (score <= 0) continue;
            JsonObject row = new JsonObject();
            JsonArray members = new JsonArray();
            int total = 0;
            for (Map.Entry<String, Integer> e : best.entrySet()) {
                if (e.getValue() != score) continue;
                total++;
                JsonObject member = new JsonObject();
                member.addProperty("avatar_url", store.find(e.getKey()).User_Head);
                if (members.size() < 5) members.add(member);
            }
            row.addProperty("score", score);
            row.addProperty("total_count", total);
            row.add("members", members);
            items.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        if (best.containsKey(u.User_UserName)) {
            JsonObject mine = new JsonObject();
            mine.addProperty("score", best.get(u.User_UserName));
            mine.addProperty("rank", rankOf(best.get(u.User_UserName), best.values()));
            answer.add("my_rank", mine);
        }
        return answer;
    }

    /** {concours_id, item_id, count, duration, calorie, extra_value, data_uid?}: one play of a registered item. */
    private Object score(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return v2Expired();
        int id = Integer.parseInt(r.param("concours_id")), itemId = Integer.parseInt(r.param("item_id"));
        JsonObject c = find(id);
        Registration g = registration(id, u);
        if (c == null || g == null || !g.items.contains(itemId) || !"REGISTERED".equals(state(g))) return v2Fail(400, "您没有报名该比赛项目");
        if (!within(c, "start_time", "end_time")) return v2Fail(400, "比赛不在进行中");
        if (plays(id, itemId, u.User_UserName) >= member(c, "items", itemId).get("chance_count").getAsInt() + 1) {
            return v2Fail(400, "比赛机会已用完");
        }
        Score s = new Score();
        s.concoursId = id;
        s.itemId = itemId;
        s.username = u.User_UserName;
        s.count = Integer.parseInt(r.param("count"));
        scores.add(s);
        int best = best(scores, id, itemId, u.User_UserName);
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("score", best);
        answer.put("rank", rankOf(best, ranked(id, itemId, g.groupId).values()));
        return answer;
    }

    /** Form {eventId, count, calorie, duration, guid, numberOfTrips, maxCountOfTrips}: OfficialEntity, V1 envelope. */
    private Object officialScore(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return BackendServer.expired();
        JsonObject event = null;
        for (JsonElement e : store.content("officialEvents")) {
            if (String.valueOf(e.getAsJsonObject().get("Id").getAsInt()).equals(r.param("eventId"))) event = e.getAsJsonObject();
        }
        if (event == null) return BackendServer.fail(BackendServer.ERR_EMPTY, "赛事不存在");
        Score s = new Score();
        s.concoursId = event.get("Id").getAsInt();
        s.username = u.User_UserName;
        s.count = Integer.parseInt(r.param("count"));
        officialScores.add(s);
        Map<String, Integer> best = new LinkedHashMap<String, Integer>();
        for (Score each : officialScores) {
            if (each.concoursId == s.concoursId) best.put(each.username, best(officialScores, s.concoursId, 0, each.username));
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("Id", s.concoursId);
        answer.put("NickName", u.User_NickName);
        answer.put("Head", u.User_Head);
        answer.put("Mode", event.has("Mode") ? event.get("Mode").getAsInt() : 0);
        answer.put("Score", best.get(s.username));
        answer.put("Rank", rankOf(best.get(s.username), best.values()));
        return BackendServer.ok(answer);
    }
}

// Stand-in for the app's backend (not available), talk area: talks and their feeds, pictures, views,
// likes, comments and reports; follows and users' pages (Store keeps the talks and follows). Also the
// two outside servers the talk screens call, which the same server setting points here:
// - Qiniu's upload host: Qiniu/UpToken issues upload tokens; Qiniu's form upload (POST to the host's
//   root: token, key, file) stores the file under its key and answers {key, hash}; the domain handed
//   out with a token serves the stored files back (files/<key>).
// - Baidu's Place API (place/v2/search): searches the places a run gives in its content input
//   (section "places": [{name, address, city, district, uid, tag, location: {lat, lng}}]) within the
//   radius of the point, nearest first, matching one of the query's "$"-separated words in the name
//   or tag.
// Feeds: Talk_Category 0 (Square) is every talk, 1 (recommended) the talks someone liked or commented
// on; both newest first, Direction 1 newer than the Talk_Id cursor, 2 older.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.zip.CRC32;

class TalkRoutes {
    static final int PAGE = 10, USERS_PAGE = 20, ERR_NO_TALK = 7;
    static final long UPLOAD_TOKEN_LIFE_MS = 3600L * 1000;

    /** A comment (CommentEntity names). */
    static class Comment {
        int Comment_Id;
        Store.User Comment_User;
        Store.User ReplyTo_User;
        Date Comment_Time = new Date();
        String Comment_Content;
        transient int talkId, parentId;
    }

    /** A like (FavoriteEntity names). */
    static class Favorite {
        int Favorite_Id;
        Store.User Favorite_User;
        Date Favorite_Time = new Date();
        transient int talkId;
    }

    /** A report of a talk. */
    static class Complaint {
        int talkId;
        String username, content;
        Date time = new Date();
    }

    private final BackendServer server;
    private final Store store;
    final List<Comment> comments = new ArrayList<Comment>();
    final List<Favorite> favorites = new ArrayList<Favorite>();
    final List<Complaint> complaints = new ArrayList<Complaint>();
    /** Qiniu upload token -> its deadline (epoch milliseconds). */
    private final Map<String, Long> uploadTokens = new HashMap<String, Long>();
    private int lastTalkId, lastCommentId, lastFavoriteId;

    TalkRoutes(BackendServer server) {
        this.server = server;
        this.store = server.store;
        Map<String, BackendServer.Handler> routes = server.routes;
        routes.put("Talk/Timeline", r -> feed(r, "1".equals(r.param("Talk_Category"))
                ? t -> !likes(t).isEmpty() || !comments(t).isEmpty() : t -> true));
        routes.put("Talk/MyTimeline", r -> feed(r, t -> t.Talk_User.User_UserName.equals(r.param("UserName"))));
        routes.put("Talk/Detail", r -> BackendServer.ok(talk(find(r), store.userOf(r.token()))));
        routes.put("Talk/View", this::view);
        routes.put("Talk/Delete", this::delete);
        routes.put("Talk/Complaint", this::complaint);
        routes.put("Talk/Publish2", this::publish);
        routes.put("Qiniu/UpToken", this::upToken);
        routes.put("", this::upload);
        routes.put("Comment/Add", this::addComment);
        routes.put("Comment/Timeline", this::commentTimeline);
        routes.put("Favorite/Add", r -> like(r, true));
        routes.put("Favorite/Cancel", r -> like(r, false));
        routes.put("Favorite/Friends", this::likers);
        routes.put("Friend/Add", r -> follow(r, true));
        routes.put("Friend/Cancel", r -> follow(r, false));
        routes.put("Friend/MyAttention", r -> users(r, true));
        routes.put("Friend/MyFriends", r -> users(r, false));
        routes.put("User/Detail", this::userDetail);
        routes.put("place/v2/search", this::places);
    }

    // ---- what is sent

    /**
     * The user as the reader sees them: User_IsFriend is whether the reader follows them; one who gave no
     * nickname shows under the account name.
     */
    private JsonObject user(Store.User u, Store.User reader) {
        JsonObject json = server.gson.toJsonTree(store.counted(u)).getAsJsonObject();
        json.addProperty("User_IsFriend", store.follows(reader, u));
        if (BackendServer.empty(u.User_NickName)) json.addProperty("User_NickName", u.User_UserName);
        return json;
    }

    private JsonObject talk(Store.Talk t, Store.User reader) {
        if (t == null) return null;
        JsonObject json = server.gson.toJsonTree(t).getAsJsonObject();
        json.add("Talk_User", user(t.Talk_User, reader));
        json.addProperty("Talk_CommentCount", comments(t).size());
        json.addProperty("Talk_FavoriteCount", likes(t).size());
        boolean liked = false;
        for (Favorite f : likes(t)) liked |= f.Favorite_User == reader;
        json.addProperty("Talk_Favorited", liked);
        return json;
    }

    private List<Comment> comments(Store.Talk t) {
        List<Comment> list = new ArrayList<Comment>();
        for (Comment c : comments) if (c.talkId == t.Talk_Id) list.add(c);
        return list;
    }

    private List<Favorite> likes(Store.Talk t) {
        List<Favorite> list = new ArrayList<Favorite>();
        for (Favorite f : favorites) if (f.talkId == t.Talk_Id) list.add(f);
        return list;
    }

    private Store.Talk find(BackendServer.Request r) {
        for (Store.Talk t : store.talks) if (String.valueOf(t.Talk_Id).equals(r.param("Talk_Id"))) return t;
        return null;
    }

    private static int number(BackendServer.Request r, String name) {
        try {
            return BackendServer.empty(r.param(name)) ? 0 : (int) Double.parseDouble(r.param(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, Object> data(String name, Object value) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put(name, value);
        return m;
    }

    /** Page (1-based) of size; 0 or less for either gives the whole list. */
    private static <T> List<T> page(List<T> list, int page, int size) {
        if (page <= 0 || size <= 0) return list;
        return list.subList(Math.min(list.size(), (page - 1) * size), Math.min(list.size(), page * size));
    }

    // ---- talks

    /** {Talks}: the talks that pass, newest first, newer (Direction 1) or older (2) than the cursor. */
    private Object feed(BackendServer.Request r, Predicate<Store.Talk> filter) {
        Store.User reader = store.userOf(r.token());
        int cursor = number(r, "Talk_Id");
        boolean older = "2".equals(r.param("Direction"));
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (int i = store.talks.size() - 1; i >= 0 && list.size() < PAGE; i--) {
            Store.Talk t = store.talks.get(i);
            if ((cursor <= 0 || (older ? t.Talk_Id < cursor : t.Talk_Id > cursor)) && filter.test(t)) {
                list.add(talk(t, reader));
            }
        }
        return BackendServer.ok(data("Talks", list));
    }

    /** The talk's new view count (0 for a talk that is gone). */
    private Object view(BackendServer.Request r) {
        Store.Talk t = find(r);
        return BackendServer.ok(t == null ? 0 : ++t.Talk_ViewCount);
    }

    /** Only the author deletes a talk; its comments and likes go with it. */
    private Object delete(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        Store.Talk t = find(r);
        if (u == null) return BackendServer.expired();
        if (t == null) return BackendServer.fail(ERR_NO_TALK, "动态不存在");
        if (t.Talk_User != u) return BackendServer.fail(BackendServer.ERR_DENIED, "只能删除自己的动态");
        comments.removeAll(comments(t));
        favorites.removeAll(likes(t));
        store.talks.remove(t);
        return BackendServer.ok(t.Talk_Id);
    }

    /** Stores the report; answers how many reports the talk has. */
    private Object complaint(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        Store.Talk t = find(r);
        if (u == null) return BackendServer.expired();
        if (t == null) return BackendServer.fail(ERR_NO_TALK, "动态不存在");
        if (BackendServer.empty(r.param("Content"))) return BackendServer.fail(BackendServer.ERR_EMPTY, "请选择举报原因");
        Complaint c = new Complaint();
        c.talkId = t.Talk_Id;
        c.username = u.User_UserName;
        c.content = r.param("Content");
        complaints.add(c);
        int count = 0;
        for (Complaint each : complaints) if (each.talkId == t.Talk_Id) count++;
        return BackendServer.ok(count);
    }

    /** A new talk of the signed-in user, with text or pictures (Images: [{url, width, height}]). */
    private Object publish(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return BackendServer.expired();
        JsonArray images = BackendServer.empty(r.param("Images")) ? new JsonArray() : JsonParser.parseString(r.param("Images")).getAsJsonArray();
        if (BackendServer.empty(r.param("Talk_Content")) && images.size() == 0 && BackendServer.empty(r.param("Talk_Title"))) {
            return BackendServer.fail(BackendServer.ERR_EMPTY, "内容不能为空");
        }
        Store.Talk t = new Store.Talk();
        t.Talk_Id = ++lastTalkId;
        t.Talk_User = u;
        t.Talk_Type = number(r, "Talk_Type");
        t.Talk_Title = r.param("Talk_Title");
        t.Talk_Summary = r.param("Talk_Summary");
        t.Talk_Content = r.param("Talk_Content");
        t.Talk_External_Url = r.param("Talk_External_Url");
        t.Talk_Country = r.param("Talk_Country");
        t.Talk_Province = r.param("Talk_Province");
        t.Talk_City = r.param("Talk_City");
        t.Talk_Location = r.param("Talk_Location");
        t.Talk_ShowLocation = Boolean.parseBoolean(r.param("Talk_ShowLocation"));
        t.Talk_Latitude = Double.parseDouble(BackendServer.empty(r.param("Talk_Latitude")) ? "0" : r.param("Talk_Latitude"));
        t.Talk_Longitude = Double.parseDouble(BackendServer.empty(r.param("Talk_Longitude")) ? "0" : r.param("Talk_Longitude"));
        for (JsonElement e : images) {
            JsonObject info = e.getAsJsonObject();
            Store.Image image = new Store.Image();
            image.Talk_Id = t.Talk_Id;
            image.Image_OriginalUrl = image.Image_SmallUrl = info.get("url").getAsString();
            image.Image_ThumbnailWidth = info.has("width") ? info.get("width").getAsInt() : 0;
            image.Image_ThumbnailHeight = info.has("height") ? info.get("height").getAsInt() : 0;
            image.Image_Order = t.Talk_Images.size();
            t.Talk_Images.add(image);
        }
        store.talks.add(t);
        return BackendServer.ok(data("Talk_Id", t.Talk_Id));
    }

    // ---- Qiniu

    /** TalkTokenEntity {domain, token}: a Qiniu upload token ("key:sign:base64 policy") for an hour. */
    private Object upToken(BackendServer.Request r) {
        if (store.userOf(r.token()) == null) return BackendServer.expired();
        long deadline = System.currentTimeMillis() + UPLOAD_TOKEN_LIFE_MS;
        String policy = "{\"scope\":\"talk\",\"deadline\":" + deadline / 1000 + "}";
        String token = "lenwave:" + UUID.randomUUID().toString().replace("-", "") + ":"
                + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        uploadTokens.put(token, deadline);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("domain", "http://" + r.exchange.getRequestHeaders().getFirst("Host") + "/files/");
        m.put("token", token);
        return BackendServer.ok(m);
    }

    /** Qiniu's form upload: checks the token (and crc32, when sent), stores the file under its key (else its hash); answers {key, hash}. */
    private Object upload(BackendServer.Request r) {
        Long deadline = uploadTokens.get(r.param("token"));
        byte[] file = r.files.get("file");
        if (deadline == null || deadline < System.currentTimeMillis()) return data("error", "bad token");
        if (file == null) return data("error", "file is empty");
        CRC32 crc = new CRC32();
        crc.update(file);
        if (!BackendServer.empty(r.param("crc32")) && Long.parseLong(r.param("crc32")) != crc.getValue()) return data("error", "crc32 not match");
        String hash = etag(file), key = BackendServer.empty(r.param("key")) ? hash : r.param("key");
        store.files.put(key, file);
        Map<String, Object> m = data("key", key);
        m.put("hash", hash);
        return m;
    }

    /** Qiniu's hash of a file up to 4 MB: URL-safe Base64 of 0x16 and the file's SHA-1. */
    private static String etag(byte[] file) {
        try {
            byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(file), tag = new byte[21];
            tag[0] = 0x16;
            System.arraycopy(sha1, 0, tag, 1, 20);
            return Base64.getUrlEncoder().encodeToString(tag);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- comments and likes

    /** {Comment_Id} of a new comment, a reply when ReplyTo names a user. */
    private Object addComment(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        Store.Talk t = find(r);
        if (u == null) return BackendServer.expired();
        if (t == null) return BackendServer.fail(ERR_NO_TALK, "动态不存在");
        if (BackendServer.empty(r.param("Content"))) return BackendServer.fail(BackendServer.ERR_EMPTY, "评论不能为空");
        Comment c = new Comment();
        c.Comment_Id = ++lastCommentId;
        c.Comment_User = u;
        c.ReplyTo_User = BackendServer.empty(r.param("ReplyTo")) ? null : store.find(r.param("ReplyTo"));
        c.Comment_Content = r.param("Content");
        c.talkId = t.Talk_Id;
        c.parentId = number(r, "parentId");
        comments.add(c);
        return BackendServer.ok(data("Comment_Id", c.Comment_Id));
    }

    /** {Comments}: newest first, newer (Direction 1) or older (2) than the Comment_Id cursor. */
    private Object commentTimeline(BackendServer.Request r) {
        Store.User reader = store.userOf(r.token());
        Store.Talk t = find(r);
        int cursor = number(r, "Comment_Id");
        boolean older = "2".equals(r.param("Direction"));
        List<JsonObject> list = new ArrayList<JsonObject>();
        List<Comment> all = t == null ? new ArrayList<Comment>() : comments(t);
        for (int i = all.size() - 1; i >= 0 && list.size() < USERS_PAGE; i--) {
            Comment c = all.get(i);
            if (cursor <= 0 || (older ? c.Comment_Id < cursor : c.Comment_Id > cursor)) {
                JsonObject json = server.gson.toJsonTree(c).getAsJsonObject();
                json.add("Comment_User", user(c.Comment_User, reader));
                if (c.ReplyTo_User != null) json.add("ReplyTo_User", user(c.ReplyTo_User, reader));
                list.add(json);
            }
        }
        return BackendServer.ok(data("Comments", list));
    }

    /** {Count}: the talk's likes after the signed-in user likes it (or takes the like back). */
    private Object like(BackendServer.Request r, boolean add) {
        Store.User u = store.userOf(r.token());
        Store.Talk t = find(r);
        if (u == null) return BackendServer.expired();
        if (t == null) return BackendServer.fail(ERR_NO_TALK, "动态不存在");
        Favorite mine = null;
        for (Favorite f : likes(t)) if (f.Favorite_User == u) mine = f;
        if (add && mine == null) {
            mine = new Favorite();
            mine.Favorite_Id = ++lastFavoriteId;
            mine.Favorite_User = u;
            mine.talkId = t.Talk_Id;
            favorites.add(mine);
        } else if (!add) {
            favorites.remove(mine);
        }
        return BackendServer.ok(data("Count", likes(t).size()));
    }

    /** {Favorites}: who liked the talk, latest first, a page (PageNo, PageSize) or all (0, 0). */
    private Object likers(BackendServer.Request r) {
        Store.User reader = store.userOf(r.token());
        Store.Talk t = find(r);
        List<Favorite> all = t == null ? new ArrayList<Favorite>() : likes(t);
        Collections.reverse(all);
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (Favorite f : page(all, number(r, "PageNo"), number(r, "PageSize"))) {
            JsonObject json = server.gson.toJsonTree(f).getAsJsonObject();
            json.add("Favorite_User", user(f.Favorite_User, reader));
            list.add(json);
        }
        return BackendServer.ok(data("Favorites", list));
    }

    // ---- follows and users

    private Object follow(BackendServer.Request r, boolean add) {
        Store.User u = store.userOf(r.token());
        Store.User other = BackendServer.empty(r.param("User_Name")) ? null : store.find(r.param("User_Name"));
        if (u == null) return BackendServer.expired();
        if (other == null) return BackendServer.fail(BackendServer.ERR_NO_USER, "用户不存在");
        if (other == u) return BackendServer.fail(BackendServer.ERR_DENIED, "不能关注自己");
        if (add) store.follow(u.User_UserName, other.User_UserName);
        else store.unfollow(u.User_UserName, other.User_UserName);
        return BackendServer.ok(null);
    }

    /**
     * [UserEntity], a page (Page, 1-based): the users I follow (User_IsFriend: they follow me too) or
     * my fans (User_IsFriend: I follow them back).
     */
    private Object users(BackendServer.Request r, boolean following) {
        Store.User u = store.userOf(r.token());
        if (u == null) return BackendServer.expired();
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (Store.User each : page(following ? store.following(u) : store.followers(u), Math.max(1, number(r, "Page")), USERS_PAGE)) {
            JsonObject json = user(each, u);
            if (following) json.addProperty("User_IsFriend", store.follows(each, u));
            list.add(json);
        }
        return BackendServer.ok(list);
    }

    /** UserEntity of User_Name as the reader sees them. */
    private Object userDetail(BackendServer.Request r) {
        Store.User u = BackendServer.empty(r.param("User_Name")) ? null : store.find(r.param("User_Name").trim());
        if (u == null) return BackendServer.fail(BackendServer.ERR_NO_USER, "用户不存在");
        return BackendServer.ok(user(u, store.userOf(r.token())));
    }

    // ---- Baidu's Place API

    /** {status, message, total, results}: the places of the content input near location ("lat,lng"). */
    private Object places(BackendServer.Request r) {
        String[] at = String.valueOf(r.param("location")).split(",");
        int radius = number(r, "radius"), size = Math.max(1, number(r, "page_size"));
        List<JsonObject> found = new ArrayList<JsonObject>();
        final Map<JsonObject, Double> distance = new HashMap<JsonObject, Double>();
        for (JsonElement e : store.content("places")) {
            JsonObject place = e.getAsJsonObject(), loc = place.getAsJsonObject("location");
            double d = at.length < 2 || loc == null ? Double.MAX_VALUE : meters(Double.parseDouble(at[0]), Double.parseDouble(at[1]),
                    loc.get("lat").getAsDouble(), loc.get("lng").getAsDouble());
            String words = place.get("name").getAsString() + (place.has("tag") ? place.get("tag").getAsString() : "");
            boolean matches = BackendServer.empty(r.param("query"));
            for (String word : String.valueOf(r.param("query")).split("\\$")) matches |= !word.isEmpty() && words.contains(word);
            if ((radius <= 0 || d <= radius) && matches) {
                found.add(place);
                distance.put(place, d);
            }
        }
        found.sort((a, b) -> Double.compare(distance.get(a), distance.get(b)));
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("status", 0);
        m.put("message", "ok");
        m.put("total", found.size());
        m.put("results", page(found, number(r, "page_num") + 1, size));
        return m;
    }

    /** Great-circle distance in meters. */
    private static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(a));
    }
}

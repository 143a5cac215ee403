// Stand-in for the app's backend (the servers behind services/ServerUrls and BasePresenter's
// Generation root, not available): a small HTTP server on the JDK's com.sun.net.httpserver that
// listens on 127.0.0.1 only, starts empty and works on the data it is given (Store).
// Point the app at it with the system property lenwave.server=http://127.0.0.1:<port>/ (ServerUrls
// keeps each root's path part, so requests are routed by path; repeated slashes are merged: the
// wallet root gives "//api/...", which the JDK server rejects, so clients reach it through a front
// socket that merges the leading slashes).
// Envelopes (analysis/api.md): V1 ResultEntity {Ret, Msg, Data} with Ret 0 = success; the Generation
// root answers a MsgRet {MsgType, MsgTitle, MsgContent} on error. Business errors are HTTP 200.
// Params come from the query string and a url-encoded form body (or a JSON body's top-level
// members). The token is read from the auth_token (V1) or ipt-access-token (V2) header.
// Run input (banners, products, firmware...): the JSON file named by -Dstub.content (Store.content);
// files/<name> serves an uploaded file or one beside that file.
// Start: main(String[]) with the port as first argument (default 8080; 0 = any free port).
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {

    /** One request: its params and headers. */
    public static class Request {
        final Map<String, String> params = new HashMap<String, String>();
        /** The file parts of a multipart/form-data body, by part name. */
        final Map<String, byte[]> files = new HashMap<String, byte[]>();
        HttpExchange exchange;
        /** A JSON object body as sent (its arrays included); null for other bodies. */
        JsonObject json;

        String param(String name) {
            return params.get(name);
        }

        String token() {
            String token = exchange.getRequestHeaders().getFirst("auth_token");
            return empty(token) ? exchange.getRequestHeaders().getFirst("ipt-access-token") : token;
        }
    }

    interface Handler {
        Object handle(Request r);
    }

    final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    final Map<String, Handler> routes = new HashMap<String, Handler>();
    /** Answers a browser's GET of any path that has no route: the web roots' pages (DiscoveryRoutes sets it). */
    Handler pages;
    private final HttpServer http;
    private final ServerSocket front;
    public final Store store = new Store();

    public BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        http.createContext("/", this::serve);

        routes.put("User/Login", this::login);
        routes.put("User/PhoneLogin", this::phoneLogin);
        routes.put("User/QQLogin", r -> linkedLogin(r, "QQ", r.param("OpenId"), r.param("Access_Token")));
        routes.put("User/WeChatLogin", r -> linkedLogin(r, "Wechat", r.param("code"), r.param("code")));
        routes.put("User/WeiboLogin", r -> linkedLogin(r, "SinaWeibo", r.param("Uid"), r.param("Token")));
        routes.put("User/QuickLogin", r -> linkedLogin(r, r.param("from"), r.param("userid"), r.param("userid")));
        routes.put("User/RefreshToken", this::refreshToken);
        routes.put("User/Logout", this::logout);
        routes.put("Settings/GetAll", this::settings);
        routes.put("api/wallet/user", this::wallet);
        routes.put("Device/GetMyDevices", this::myDevices);
        routes.put("User/RegUser", this::regUser);
        routes.put("User/ChangePassword", this::changePassword);
        routes.put("User/ModifyUserInfo", this::modifyUserInfo);
        routes.put("Generation/User/ModifyPass", this::modifyPass);
        routes.put("User/Detail2", this::userDetail2);
        new ProfileRoutes(this);
        new DeviceRoutes(this);
        new WalletRoutes(this);
        new TalkRoutes(this);
        new RunningRoutes(this);
        new ShopRoutes(this);
        new PedometerRoutes(this);
        new ConcoursRoutes(this);
        new ActivityRoutes(this);
        new FamilyRoutes(this);
        new DiscoveryRoutes(this);
        new InningRoutes(this);
        new TrendRoutes(this);
        new MessageRoutes(this);
    }

    public void start() {
        http.start();
        Thread accept = new Thread(() -> {
            while (!front.isClosed()) {
                try {
                    Socket client = front.accept();
                    new Thread(() -> relay(client), "BackendServer-relay").start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "BackendServer-front");
        accept.setDaemon(true);
        accept.start();
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException e) {
            // already closed
        }
        http.stop(0);
    }

    public int getPort() {
        return front.getLocalPort();
    }

    /** The value for the lenwave.server property. */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /**
     * A section of the run input as sent to the app: a string member that starts with "/" names a path on this
     * server (a file under files/ or a page) and becomes its full URL.
     */
    JsonArray content(String section) {
        JsonArray items = store.content(section).deepCopy();
        for (JsonElement item : items) {
            for (Map.Entry<String, JsonElement> e : item.getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().startsWith("/")) {
                    e.setValue(new JsonPrimitive(baseUrl() + v.getAsString().substring(1)));
                }
            }
        }
        return items;
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("Server stand-in listening; run the app with -Dlenwave.server=" + server.baseUrl());
    }

    // ---- plumbing

    private void serve(HttpExchange ex) throws IOException {
        // The relay closes each connection after one answer: the client must not keep it for the next request.
        ex.getResponseHeaders().set("Connection", "close");
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/").replaceFirst("^/", "");
            if (path.startsWith("files/")) {
                byte[] data = store.file(URLDecoder.decode(path.substring(6), "UTF-8"));
                ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                ex.sendResponseHeaders(data == null ? 404 : 200, data == null ? -1 : data.length);
                ex.getResponseBody().write(data == null ? new byte[0] : data);
                ex.close();
                return;
            }
            Handler handler = routes.get(path);
            // "a/b/*" serves the paths under a/b that have no route of their own (ids or pages in the path)
            for (String p = path; handler == null && p.indexOf('/') > 0; ) {
                p = p.substring(0, p.lastIndexOf('/'));
                handler = routes.get(p + "/*");
            }
            // A page is asked for by a browser; the app's API client sends its APPKey or access token.
            if (handler == null && "GET".equals(ex.getRequestMethod()) && !ex.getRequestHeaders().containsKey("APPKey")
                    && !ex.getRequestHeaders().containsKey("ipt-access-token")) {
                handler = pages;
            }
            if (handler == null) {
                send(ex, 404, "no endpoint " + path);
                return;
            }
            Request r = new Request();
            r.exchange = ex;
            parseForm(ex.getRequestURI().getRawQuery(), r.params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] raw = readBody(ex.getRequestBody());
            String body = new String(raw, "UTF-8");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(type, raw, r);
            } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(body, r.params);
            } else if (type != null && type.startsWith("application/json") && body.trim().startsWith("{")) {
                r.json = JsonParser.parseString(body).getAsJsonObject();
                plainMembers(r.json, r.params);
            }
            Object answer;
            synchronized (store) {
                answer = handler.handle(r);
                MessageRoutes.grant(this, path, r, answer);
            }
            send(ex, 200, answer instanceof String ? (String) answer : gson.toJson(answer));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e));
        }
    }

    /**
     * One connection to the front socket: merges the leading slashes of the request path, asks for
     * the connection to be closed after the answer (so each connection carries one request line to
     * mend) and relays the bytes to the JDK server and back.
     */
    private void relay(Socket client) {
        try (Socket c = client; Socket back = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                if (head.length() == 0) {
                    line = line.replaceFirst(" /+", " /");
                    // Android's HTTP client percent-encodes the bytes of a URL that are not ASCII (a
                    // Place API query); the JDK's sends them raw, which the JDK server refuses.
                    StringBuilder escaped = new StringBuilder();
                    for (char ch : line.toCharArray()) escaped.append(ch > 0x7e ? String.format("%%%02X", (int) ch) : String.valueOf(ch));
                    line = escaped.toString();
                }
                if (!line.regionMatches(true, 0, "Connection:", 0, 11)) {
                    head.append(line).append("\r\n");
                }
            }
            OutputStream out = back.getOutputStream();
            out.write((head + "Connection: close\r\n\r\n").getBytes("ISO-8859-1"));
            Thread body = new Thread(() -> copy(in, out), "BackendServer-body");
            body.setDaemon(true);
            body.start();
            copy(back.getInputStream(), c.getOutputStream());
        } catch (IOException e) {
            // the client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                throw new IOException("connection closed");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString("ISO-8859-1");
    }

    private static void copy(InputStream in, OutputStream out) {
        byte[] buf = new byte[8192];
        try {
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // one side closed
        }
    }

    /**
     * A JSON body's plain members become params, as form fields would; so do those of an object in it (the
     * wallet's signed bodies {data: {...}, sign}); an array becomes its JSON text (a talk's Images).
     */
    private static void plainMembers(JsonObject json, Map<String, String> into) {
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            if (e.getValue().isJsonPrimitive()) into.put(e.getKey(), e.getValue().getAsString());
            if (e.getValue().isJsonArray()) into.put(e.getKey(), e.getValue().toString());
            if (e.getValue().isJsonObject()) plainMembers(e.getValue().getAsJsonObject(), into);
        }
    }

    private static void parseForm(String form, Map<String, String> into) throws UnsupportedEncodingException {
        if (empty(form)) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A multipart/form-data body: text parts become params, file parts go to files. */
    private static void parseMultipart(String type, byte[] body, Request r) throws UnsupportedEncodingException {
        String all = new String(body, "ISO-8859-1");
        String boundary = "--" + type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (int start = all.indexOf(boundary), next; start >= 0 && (next = all.indexOf(boundary, start + 1)) > 0; start = next) {
            String part = all.substring(start + boundary.length() + 2, next - 2);
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split), name = head.replaceFirst("(?s).*?\\sname=\"([^\"]*)\".*", "$1");
            byte[] data = part.substring(split + 4).getBytes("ISO-8859-1");
            if (head.contains("filename=")) r.files.put(name, data);
            else r.params.put(name, new String(data, "UTF-8"));
        }
    }

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", (text.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    // ---- envelopes

    /** V1 success: {Ret:0, Msg, Data}. */
    static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("Ret", 0);
        m.put("Msg", "成功");
        m.put("Data", data);
        return m;
    }

    /** V1 business error: {Ret:ret, Msg:msg}, sent with HTTP 200. */
    static Map<String, Object> fail(int ret, String msg) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("Ret", ret);
        m.put("Msg", msg);
        return m;
    }

    /** V2 error (api v2, wallet): the app takes any body holding "error_code" as {code, message}. */
    static Map<String, Object> v2Fail(int code, String message) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("error_code", code);
        m.put("code", code);
        m.put("message", message);
        return m;
    }

    /** A request whose token no user holds (V1). */
    static Map<String, Object> expired() {
        return fail(ERR_TOKEN, "登录已过期，请重新登录");
    }

    /** A request whose token no user holds (V2). */
    static Map<String, Object> v2Expired() {
        return v2Fail(401, "登录已过期，请重新登录");
    }

    /** Generation root error: MsgRet {MsgType, MsgTitle, MsgContent}. */
    static Map<String, Object> msgRet(String title, String content) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("MsgType", 1);
        m.put("MsgTitle", title);
        m.put("MsgContent", content);
        return m;
    }

    // ---- User

    static final int ERR_EMPTY = 1, ERR_NO_USER = 2, ERR_PASSWORD = 3, ERR_EXISTS = 4, ERR_DENIED = 5, ERR_TOKEN = 6;

    /**
     * What the payment services (WeChat Pay, Alipay; not rebuilt) answer when the wallet or the mall asks whether a
     * trade was paid: unpaid. Nothing in the app or the stand-ins changes that; only test code may set another
     * answer, by writing this private field.
     */
    private static boolean paid;

    static boolean paymentServicesPaid() {
        return paid;
    }

    /**
     * LoginResult {AuthToken, ExpireTime, User} with a new token. User_LastLoginTime is the sign-in
     * before this one (null on the first: MainActivity then asks for the basic profile).
     */
    private Map<String, Object> signIn(Store.User u) {
        JsonElement user = gson.toJsonTree(store.counted(u));
        u.User_LastLoginTime = new Date();
        Object[] token = store.issueToken(u);
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("AuthToken", token[0]);
        result.put("ExpireTime", token[1]);
        result.put("User", user);
        return ok(result);
    }

    private Object login(Request r) {
        String name = r.param("User_Name"), pass = r.param("User_Pass");
        if (empty(name) || empty(pass)) {
            return fail(ERR_EMPTY, "用户名和密码不能为空");
        }
        Store.User u = store.find(name.trim());
        if (u == null) {
            return fail(ERR_NO_USER, "用户不存在");
        }
        if (!store.checkPassword(u, pass)) {
            return fail(ERR_PASSWORD, "密码错误");
        }
        return signIn(u);
    }

    /** The SMS code was checked by the app (SMSSDK); the phone is trusted as sent. */
    private Object phoneLogin(Request r) {
        String phone = r.param("phone");
        if (empty(phone)) {
            return fail(ERR_EMPTY, "手机号不能为空");
        }
        Store.User u = store.find(phone.trim());
        if (u == null) {
            return fail(ERR_NO_USER, "该手机号未注册");
        }
        return signIn(u);
    }

    /** Third-party sign-in: the account is trusted as sent; its user is created on first sign-in. */
    private Object linkedLogin(Request r, String platform, String accountId, String token) {
        if (empty(platform) || empty(accountId) || empty(token)) {
            return fail(ERR_EMPTY, "授权信息不完整");
        }
        Store.User u = store.linked(platform, accountId);
        if (u.User_LastLoginTime == null) {
            u.User_NickName = r.param("nickname");
            u.User_Head = r.param("headImg");
            u.User_Sex = "1".equals(r.param("sex")) ? 1 : 0;
            if (!empty(r.param("PhoneNum"))) {
                u.User_Phone = r.param("PhoneNum");
            }
        }
        return signIn(u);
    }

    private Object refreshToken(Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null || !u.User_UserName.equals(r.param("User_Name"))) {
            return expired();
        }
        // The old token stays valid until it expires: the requests the main screen sends beside
        // this one carry it too.
        return signIn(u);
    }

    private Object logout(Request r) {
        store.revoke(r.token());
        return ok(null);
    }

    // ---- Main screen start: settings, wallet, devices

    /** [SettingsEntity {Settings_Name, Settings_Value, Settings_DisplayName}], the settings held. */
    private Object settings(Request r) {
        return ok(store.settings);
    }

    /** Wallet root (V2): the signed-in user's wallet, made empty on first use. */
    private Object wallet(Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) {
            return v2Expired();
        }
        return store.wallet(u);
    }

    /** [MyDeviceEntity]: the devices the signed-in user bound from this phone type (JSON body {phoneType}). */
    private Object myDevices(Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) {
            return expired();
        }
        List<Store.Device> mine = new ArrayList<Store.Device>();
        for (Store.Device d : store.devices) {
            if (d.Device_UserName.equals(u.User_UserName) && String.valueOf(d.Device_PhoneType).equals(r.param("phoneType"))) {
                mine.add(d);
            }
        }
        return ok(mine);
    }

    /**
     * User_Name is the account name (the register screen sends the phone; the older one dial code +
     * phone). The phone is the name without the leading countryCode.
     */
    private Object regUser(Request r) {
        String name = r.param("User_Name"), pass = r.param("User_Pass"), country = r.param("countryCode");
        if (empty(name) || empty(pass)) {
            return fail(ERR_EMPTY, "用户名和密码不能为空");
        }
        name = name.trim();
        String phone = !empty(country) && name.startsWith(country) ? name.substring(country.length()) : name;
        if (store.find(name) != null || store.find(phone) != null) {
            return fail(ERR_EXISTS, "该用户已注册");
        }
        Store.User u = store.add(name, pass);
        u.User_Phone = phone;
        u.User_countryCode = country;
        return ok(u);
    }

    /** Reset after the app's SMS check: no old password. */
    private Object changePassword(Request r) {
        String name = r.param("user_name"), pass = r.param("user_newPass");
        if (empty(name) || empty(pass)) {
            return fail(ERR_EMPTY, "用户名和新密码不能为空");
        }
        Store.User u = store.find(name.trim());
        if (u == null) {
            return fail(ERR_NO_USER, "用户不存在");
        }
        store.setPassword(u, pass);
        return ok(u);
    }

    /**
     * The signed-in user (token) edits their own profile; without a token only a user who has not
     * signed in yet (the profile step right after registering) may be edited, by User_Name.
     */
    private Object modifyUserInfo(Request r) {
        String name = r.param("User_Name");
        Store.User u = store.userOf(r.token());
        if (u == null) {
            u = empty(name) ? null : store.find(name.trim());
            if (u == null) {
                return fail(ERR_NO_USER, "用户不存在");
            }
            if (u.User_LastLoginTime != null) {
                return expired();
            }
        } else if (!empty(name) && !name.equals(u.User_UserName)) {
            return fail(ERR_DENIED, "不能修改其他用户的资料");
        }
        float height, weight;
        int sex, hand;
        try {
            height = r.param("User_Height") == null ? u.User_Height : Float.parseFloat(r.param("User_Height"));
            weight = r.param("User_Weight") == null ? u.User_Weight : Float.parseFloat(r.param("User_Weight"));
            sex = r.param("User_Sex") == null ? u.User_Sex : Integer.parseInt(r.param("User_Sex"));
            hand = r.param("User_Hand") == null ? u.User_Hand : Integer.parseInt(r.param("User_Hand"));
        } catch (NumberFormatException e) {
            return fail(ERR_EMPTY, "资料格式错误");
        }
        u.User_Height = height;
        u.User_Weight = weight;
        u.User_Sex = sex;
        u.User_Hand = hand;
        if (r.param("User_NickName") != null) u.User_NickName = r.param("User_NickName");
        if (r.param("User_Birth") != null) u.User_Birth = r.param("User_Birth");
        if (r.param("User_Address") != null) u.User_Address = r.param("User_Address");
        if (r.param("User_Signature") != null) u.User_Signature = r.param("User_Signature");
        return ok(store.counted(u));
    }

    /** Generation root: change the password of the user with this phone, old password required. */
    private Object modifyPass(Request r) {
        String phone = r.param("User_Phone"), oldPass = r.param("User_OldPass"), newPass = r.param("User_NewPass");
        if (empty(phone) || empty(oldPass) || empty(newPass)) {
            return msgRet("修改密码", "密码不能为空");
        }
        Store.User u = store.find(phone.trim());
        if (u == null) {
            return msgRet("修改密码", "用户不存在");
        }
        if (!store.checkPassword(u, oldPass)) {
            return msgRet("修改密码", "原密码错误");
        }
        store.setPassword(u, newPass);
        return ok(null);
    }

    /**
     * {User, ActivityInfo} of User_Name (JSON body) for a signed-in caller. ActivityInfo sums the
     * sports records the store holds for the user: none are held yet, so it is all zero.
     */
    private Object userDetail2(Request r) {
        if (store.userOf(r.token()) == null) {
            return expired();
        }
        Store.User u = empty(r.param("User_Name")) ? null : store.find(r.param("User_Name").trim());
        if (u == null) {
            return fail(ERR_NO_USER, "用户不存在");
        }
        Map<String, Object> activity = new LinkedHashMap<String, Object>();
        activity.put("Activity_Days", 0);
        activity.put("Total_Count", 0);
        activity.put("Total_Time", 0L);
        activity.put("Total_Calorie", 0d);
        Map<String, Object> detail = new LinkedHashMap<String, Object>();
        detail.put("User", store.counted(u));
        detail.put("ActivityInfo", activity);
        return ok(detail);
    }
}

// Stand-in for the app's backend (the servers behind services/ServerUrls and BasePresenter's
// Generation root, not available): a small HTTP server on the JDK's com.sun.net.httpserver that
// listens on 127.0.0.1 only, starts empty and works on the data it is given (Store).
// Point the app at it with the system property lenwave.server=http://127.0.0.1:<port>/ (ServerUrls
// keeps each root's path part, so requests are routed by path; repeated slashes are merged).
// Envelopes (analysis/api.md): V1 ResultEntity {Ret, Msg, Data} with Ret 0 = success; the Generation
// root answers a MsgRet {MsgType, MsgTitle, MsgContent} on error. Business errors are HTTP 200.
// Params come from the query string and a url-encoded form body. The token is read from the
// auth_token (V1) or ipt-access-token (V2) header.
// Start: main(String[]) with the port as first argument (default 8080; 0 = any free port).
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class BackendServer {

    /** One request: its params and headers. */
    public static class Request {
        final Map<String, String> params = new HashMap<String, String>();
        HttpExchange exchange;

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

    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    private final HttpServer http;
    final Store store = new Store();

    public BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);

        routes.put("User/Login", this::login);
        routes.put("User/PhoneLogin", this::phoneLogin);
        routes.put("User/QQLogin", r -> linkedLogin(r, "QQ", r.param("OpenId"), r.param("Access_Token")));
        routes.put("User/WeChatLogin", r -> linkedLogin(r, "Wechat", r.param("code"), r.param("code")));
        routes.put("User/WeiboLogin", r -> linkedLogin(r, "SinaWeibo", r.param("Uid"), r.param("Token")));
        routes.put("User/QuickLogin", r -> linkedLogin(r, r.param("from"), r.param("userid"), r.param("userid")));
        routes.put("User/RefreshToken", this::refreshToken);
        routes.put("User/Logout", this::logout);
        routes.put("User/RegUser", this::regUser);
        routes.put("User/ChangePassword", this::changePassword);
        routes.put("User/ModifyUserInfo", this::modifyUserInfo);
        routes.put("Generation/User/ModifyPass", this::modifyPass);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The value for the lenwave.server property. */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("Server stand-in listening; run the app with -Dlenwave.server=" + server.baseUrl());
    }

    // ---- plumbing

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/").replaceFirst("^/", "");
            Handler handler = routes.get(path);
            if (handler == null) {
                send(ex, 404, "no endpoint " + path);
                return;
            }
            Request r = new Request();
            r.exchange = ex;
            parseForm(ex.getRequestURI().getRawQuery(), r.params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String body = readBody(ex.getRequestBody());
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(body, r.params);
            }
            Object answer;
            synchronized (store) {
                answer = handler.handle(r);
            }
            send(ex, 200, answer instanceof String ? (String) answer : gson.toJson(answer));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e));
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

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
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

    /** LoginResult {AuthToken, ExpireTime, User} with a new token. */
    private Map<String, Object> signIn(Store.User u) {
        u.User_LastLoginTime = new Date();
        Object[] token = store.issueToken(u);
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("AuthToken", token[0]);
        result.put("ExpireTime", token[1]);
        result.put("User", u);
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
            return fail(ERR_TOKEN, "登录已过期，请重新登录");
        }
        store.revoke(r.token());
        return signIn(u);
    }

    private Object logout(Request r) {
        store.revoke(r.token());
        return ok(null);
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
                return fail(ERR_TOKEN, "登录已过期，请重新登录");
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
        return ok(u);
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
}

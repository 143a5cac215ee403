// Stand-in for the app's backend (not available), data part: the accounts, sign-in tokens and
// third-party links, settings, wallets, bound devices, talks and follows the server stand-in
// (BackendServer) works on. Starts empty; lives in memory.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Store {
    /** How long a sign-in token is valid (ExpireTime = now + this, epoch milliseconds). */
    static final long TOKEN_LIFE_MS = 30L * 24 * 3600 * 1000;

    /** A user as the app reads it (UserEntity field names); the password is never sent. */
    public static class User {
        public int User_ID;
        public String User_UserName;
        public String User_Phone;
        public String User_countryCode;
        public String User_NickName;
        public String User_Head;
        public int User_Sex;
        public String User_Birth;
        public float User_Height;
        public float User_Weight;
        public String User_Address;
        public int User_Hand;
        public String User_Signature;
        public String User_Personalized_Photo;
        public Date User_LastLoginTime;
        /** Counts filled from the talks and follows held (counted) each time the user is sent. */
        public int User_Talk_Count;
        public int User_Attention_Count;
        public int User_Concerned_Count;
        transient String password;
    }

    static class Session {
        String username;
        long expireTime;
    }

    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, Session> tokens = new HashMap<String, Session>();
    /** "<platform>:<account id>" of a third-party sign-in -> username. */
    private final Map<String, String> linked = new HashMap<String, String>();
    private int lastId;

    /**
     * Run input: what only the real service's staff would enter (banners, videos, news, products, firmware,
     * tasks, concours...), read from the JSON file named by -Dstub.content, one array a section. A file that
     * the app downloads is named relative to that file's folder and served under files/ (see file()).
     */
    public JsonObject content = new JsonObject();
    private File contentDir = new File(".");
    /** Files the app uploaded (avatars, pictures), by name; served under files/ as well. */
    public final Map<String, byte[]> files = new HashMap<String, byte[]>();

    public Store() {
        String path = System.getProperty("stub.content");
        if (path != null && !path.isEmpty()) {
            File file = new File(path);
            try {
                content = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalArgumentException("stub.content: " + e, e);
            }
            contentDir = file.getAbsoluteFile().getParentFile();
        }
    }

    /** A section of the content input; empty when the run gives none. */
    public JsonArray content(String section) {
        return content.has(section) ? content.getAsJsonArray(section) : new JsonArray();
    }

    /** An uploaded file, else a file beside the content input; null when neither exists. */
    public byte[] file(String name) {
        byte[] data = files.get(name);
        File f = new File(contentDir, name);
        try {
            return data != null || name.contains("..") || !f.isFile() ? data : Files.readAllBytes(f.toPath());
        } catch (IOException e) {
            return null;
        }
    }

    /** The user with this username, else the one with this phone, else null. */
    public User find(String nameOrPhone) {
        User u = users.get(nameOrPhone);
        if (u != null || nameOrPhone == null) {
            return u;
        }
        for (User each : users.values()) {
            if (nameOrPhone.equals(each.User_Phone)) {
                return each;
            }
        }
        return null;
    }

    public User add(String username, String password) {
        User u = new User();
        u.User_ID = ++lastId;
        u.User_UserName = username;
        u.password = password;
        users.put(username, u);
        return u;
    }

    /** The user linked to this third-party account; created (without password) on first sign-in. */
    public User linked(String platform, String accountId) {
        String key = platform + ":" + accountId;
        String username = linked.get(key);
        if (username != null) {
            return users.get(username);
        }
        username = platform.toLowerCase() + "_" + accountId;
        for (int n = 2; users.containsKey(username); n++) {
            username = platform.toLowerCase() + "_" + accountId + "_" + n;
        }
        linked.put(key, username);
        return add(username, null);
    }

    public boolean checkPassword(User u, String password) {
        return u.password != null && u.password.equals(password);
    }

    public void setPassword(User u, String password) {
        u.password = password;
    }

    /** A new token for the user; returns {token, expireTime}. */
    public Object[] issueToken(User u) {
        Session s = new Session();
        s.username = u.User_UserName;
        s.expireTime = System.currentTimeMillis() + TOKEN_LIFE_MS;
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, s);
        return new Object[]{token, s.expireTime};
    }

    /** The user of a token that exists and has not expired, else null. */
    public User userOf(String token) {
        Session s = token == null ? null : tokens.get(token);
        if (s == null || System.currentTimeMillis() > s.expireTime) {
            return null;
        }
        return users.get(s.username);
    }

    public void revoke(String token) {
        if (token != null) {
            tokens.remove(token);
        }
    }

    /** A setting sent by Settings/GetAll (SettingsEntity names). */
    public static class Setting {
        public String Settings_Name;
        public String Settings_Value;
        public String Settings_DisplayName;
    }

    /** The app settings, in the order they are sent. */
    public final List<Setting> settings = new ArrayList<Setting>();

    /** A user's wallet (WalletEntity names; money in cents). */
    public static class Wallet {
        public int money;
        public String name;
        public String withdrawals_id;
        public int withdrawals_type;
        public String idcard;
        public String withdrawals_name = "";
        public boolean empty_paypass = true;
        /** The pay password as the app sends it (encoded); never sent back. */
        public transient String paypass;
    }

    /** username -> wallet. */
    private final Map<String, Wallet> wallets = new HashMap<String, Wallet>();

    /** The user's wallet, made empty (no money, no pay password) on first use. */
    public Wallet wallet(User u) {
        Wallet w = wallets.get(u.User_UserName);
        if (w == null) {
            wallets.put(u.User_UserName, w = new Wallet());
        }
        return w;
    }

    /** A device bound to a user (MyDeviceEntity names). */
    public static class Device {
        public String Device_Name;
        public String Device_Identity;
        public String Device_MacAddress;
        public int Device_Type;
        public int Device_Level;
        public String Device_UserName;
        public String Device_PhoneID;
        public int Device_PhoneType;
        public int Device_FirmwareVersion;
        public int Device_SoftVersion;
        public int Device_SoftSubVersion;
        public String Device_Remark;
        public Date Device_LastSyncTime;
    }

    /** The bound devices of all users. */
    public final List<Device> devices = new ArrayList<Device>();

    /**
     * A published talk (TalkEntity names). Its likes, comments and the reader's flags are added as
     * it is sent (TalkRoutes).
     */
    public static class Talk {
        public int Talk_Id;
        public User Talk_User;
        public int Talk_Type;
        public String Talk_Title;
        public String Talk_Summary;
        public String Talk_Content;
        public String Talk_External_Url;
        public String Talk_Country;
        public String Talk_Province;
        public String Talk_City;
        public String Talk_Location;
        public boolean Talk_ShowLocation;
        public double Talk_Latitude;
        public double Talk_Longitude;
        public List<Image> Talk_Images = new ArrayList<Image>();
        public int Talk_ViewCount;
        public Date Talk_PublishedTime = new Date();
    }

    /** A talk's picture (ImageEntity names). */
    public static class Image {
        public int Talk_Id;
        public String Image_OriginalUrl;
        public String Image_SmallUrl;
        public int Image_ThumbnailWidth;
        public int Image_ThumbnailHeight;
        public int Image_Order;
    }

    /** Talks, oldest first. */
    public final List<Talk> talks = new ArrayList<Talk>();
    /** Follows: username -> the usernames that user follows. */
    private final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();

    public void follow(String follower, String followee) {
        Set<String> set = follows.get(follower);
        if (set == null) {
            follows.put(follower, set = new LinkedHashSet<String>());
        }
        set.add(followee);
    }

    public void unfollow(String follower, String followee) {
        if (follows.containsKey(follower)) follows.get(follower).remove(followee);
    }

    public boolean follows(User follower, User followee) {
        return follower != null && follows.containsKey(follower.User_UserName) && follows.get(follower.User_UserName).contains(followee.User_UserName);
    }

    /** The users u follows, in the order followed. */
    public List<User> following(User u) {
        List<User> list = new ArrayList<User>();
        for (String name : follows.containsKey(u.User_UserName) ? follows.get(u.User_UserName) : new HashSet<String>()) list.add(users.get(name));
        return list;
    }

    /** The users who follow u. */
    public List<User> followers(User u) {
        List<User> list = new ArrayList<User>();
        for (User each : users.values()) if (follows(each, u)) list.add(each);
        return list;
    }

    /** Fills the user's talk, following and follower counts from the talks and follows held; returns u. */
    public User counted(User u) {
        int talkCount = 0, fans = 0;
        for (Talk t : talks) {
            if (t.Talk_User == u) talkCount++;
        }
        for (Set<String> followed : follows.values()) {
            if (followed.contains(u.User_UserName)) fans++;
        }
        Set<String> mine = follows.get(u.User_UserName);
        u.User_Talk_Count = talkCount;
        u.User_Attention_Count = mine == null ? 0 : mine.size();
        u.User_Concerned_Count = fans;
        return u;
    }

    /** Points earned: username -> total. */
    public final Map<String, Integer> points = new HashMap<String, Integer>();

    public int points(User u) {
        Integer total = points.get(u.User_UserName);
        return total == null ? 0 : total;
    }

    /** The tasks users completed, as "username/day/Task_Id" (today()). */
    public final Set<String> completedTasks = new HashSet<String>();

    /** "username/yyyy-MM-dd/key" for today. */
    static String today(User u, String key) {
        return u.User_UserName + "/" + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "/" + key;
    }

    /** The crash reports the app sent (Bug/Report), each as the params it sent. */
    public final List<Map<String, String>> bugReports = new ArrayList<Map<String, String>>();

    /** A user's daily target for one device type (TargetEntity names). */
    public static class Target {
        transient String user;
        public double Device_CalorieTarget;
        public int Device_CountTarget;
        public int Device_TimeTarget;
        public int Device_TargetType;
        public int Device_Type;
    }

    public final List<Target> targets = new ArrayList<Target>();

    /** A user's day on one device type (TodayActivityInfoEntity names): the sessions uploaded add to it. */
    public static class Day {
        public int Count;
        public long TotalPower;
        public long TotalSpeed;
        public double Calorie;
        public long Time;
    }

    private final Map<String, Day> days = new HashMap<String, Day>();

    /** The user's day (date yyyy-MM-dd) on that device type, empty until sessions add to it. */
    public Day day(String user, int deviceType, String date) {
        return days.computeIfAbsent(user + "/" + deviceType + "/" + date, k -> new Day());
    }

    /** A wallet trade (a recharge, withdrawal or charge) as the wallet stand-in (WalletRoutes) records it. */
    public static class Trade {
        public String trade_no;
        public String username;
        public String subject;
        /** Cents, signed: + into the wallet, - out of it. */
        public int money;
        public Date time = new Date();
        /** The payer's own order number of a charge (a competition fee...), as PayInfo gave it. */
        public String out_trade_no;
        /** Why the trade moved no money ("未支付", "余额不足"); null once it went through. */
        public String state;
    }

    /** Wallet trades of all users, oldest first. */
    public final List<Trade> trades = new ArrayList<Trade>();

    /** The run files (runs, rides, walks) each user uploaded, by user name, then by sno (RunningRoutes). */
    public final Map<String, Map<String, JsonObject>> runs = new HashMap<String, Map<String, JsonObject>>();

    /** A mall order as the shop stand-in (ShopRoutes) keeps it: OrderEntity's fields, with what a cancel gives back. */
    public static class Order {
        public transient String owner;
        public transient int payWay, points;
        public int Order_ID, Order_UserID, Order_Status, Order_AddressID, Order_VoucherID, Order_Points, Order_Payment;
        public String Order_TransactionCode, Order_Recipient, Order_Phone, Order_Country, Order_Province, Order_City,
                Order_Area, Order_Address, Order_Zipcode, Order_Demo;
        public Date Order_CreateTime, Order_CancelTime, Order_PaymentTime, Order_DeliveryTime;
        public float Order_TotalAmount, Order_VoucherAmount, Order_PointsAmount, Order_PostageAmount, Order_CashAmount;
        public String Order_ExpressName, Order_ExpressBillNumber;
        public List<Map<String, Object>> Items = new ArrayList<Map<String, Object>>();
    }

    /** Mall orders of all users, oldest first; only the shop's staff ship them (Order_Status 16). */
    public final List<Order> orders = new ArrayList<Order>();

    /** A notice to one user that the push service would deliver (an activity's creator to its members). */
    public static class Notice {
        public int activityId;
        public String username, title, content;
        public Date time = new Date();
    }

    public final List<Notice> notices = new ArrayList<Notice>();

    /** A sports session a user uploaded (InningEntity names; InningRoutes keeps them, adding each to its Day). */
    public static class Inning {
        public String userName, Inning_Guid, Inning_Date, Inning_StartTime, Inning_EndTime, Inning_FamilyName,
                Inning_DeviceUUID;
        public int Inning_DeviceType, Inning_DeviceLevel, Inning_Index, Inning_Count, Inning_Duration, Inning_Game,
                Inning_Mode, Inning_ModeArgs, Inning_State;
        public double Inning_Calorie;
        /** The device data sent with it (the upload's file part: the session's data bean as JSON), or null. */
        public transient String data;
    }

    /** Uploaded sessions of all users, in upload order. */
    public final List<Inning> innings = new ArrayList<Inning>();

    /**
     * The rewards (Reward names) that the run input's section "rewards" gives for an event (its member "Event",
     * an endpoint path such as Share/ShareNow); their points (Acquire) are credited to the user. For the
     * envelope's "Rewards"; each is granted once a day (grants).
     */
    public JsonArray rewards(User u, String event) {
        JsonArray given = grants(u, "rewards", event);
        for (com.google.gson.JsonElement r : given) {
            points.merge(u.User_UserName, r.getAsJsonObject().get("Acquire").getAsInt(), Integer::sum);
        }
        return given;
    }

    /** user/day/section/event of each grant (today()): the run input grants its rewards and vouchers for an act once a day. */
    private final Set<String> granted = new HashSet<String>();

    /** Copies of the items of the run input's section (rewards, vouchers) for the event, unless granted to the user today. */
    public JsonArray grants(User u, String section, String event) {
        JsonArray given = new JsonArray();
        for (com.google.gson.JsonElement r : content(section)) {
            if (event.equals(r.getAsJsonObject().get("Event").getAsString())) {
                given.add(r.deepCopy());
            }
        }
        return given.size() > 0 && granted.add(today(u, section + "/" + event)) ? given : new JsonArray();
    }

    /** username -> "yyyy-MM-dd" -> the day's steps (PedometerRoutes keeps them; the weekly report reads them). */
    public final Map<String, java.util.TreeMap<String, PedometerRoutes.Pedometer>> stepDays = new java.util.TreeMap<String, java.util.TreeMap<String, PedometerRoutes.Pedometer>>();

    /** username -> the JPush registration id of the phone the user signed in on last (Registration/Save). */
    public final Map<String, String> registrations = new HashMap<String, String>();
    /** username -> the last location the app reported (the User/Location fields). */
    public final Map<String, Map<String, String>> locations = new HashMap<String, Map<String, String>>();
}

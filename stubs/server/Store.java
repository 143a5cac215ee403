// Stand-in for the app's backend (not available), data part: the accounts, sign-in tokens and
// third-party links the server stand-in (BackendServer) works on. Starts empty; lives in memory.
package server;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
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
        public Date User_LastLoginTime;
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
}

/*
 * Keeps the signed-in user and auth ticket in static fields shared across the process and persists
 * them through AccountDao. login writes a new ticket and the user to both memory and the database,
 * and logout clears both. The getters call restoreSession when the cached user or ticket is null,
 * so after a process restart the state is rebuilt from the latest saved ticket and the user stored
 * under its name.
 */
package com.talvidex.lenwave.core.auth;

import com.talvidex.lenwave.core.db.AccountDao;
import com.talvidex.lenwave.entities.UserEntity;

public class AuthSession {
    private static String username;
    private static String phone;
    private static UserEntity user;
    private static AuthTicket ticket;

    /**
     * Loads the latest ticket, then the user whose name matches it. The username is taken from the
     * ticket even when no user row is found, and in that case user and phone are left as they
     * were.
     */
    private static void restoreSession() {
        ticket = AccountDao.getLatestTicket();

        if (ticket != null) {
            user = AccountDao.findUserByName(ticket.Username);
            username = ticket.Username;
            if (user != null) {
                phone = user.getUser_Phone();
            }
        }
    }

    public static String getUsername() {
        // With no cached user, the name comes from the restored ticket, so it can be non-null
        // while getUser still returns null.
        if (user == null) {
            restoreSession();
            return username;
        }

        return user.getUser_UserName();
    }

    public static String getPhone() {
        if (user == null) {
            restoreSession();
            return phone;
        }

        return user.getUser_Phone();
    }

    //保存用户信息和认证凭证
    public static void login(UserEntity userEntity, String authToken, long expireTime) {
        username = userEntity.getUser_UserName();
        phone = userEntity.getUser_Phone();
        user = userEntity;
        ticket = new AuthTicket();
        ticket.Username = userEntity.getUser_UserName();
        ticket.AuthToken = authToken;
        ticket.ExpireTime = expireTime;
        AccountDao.saveTicket(ticket);
        AccountDao.saveUser(userEntity);
    }

    public static void updateUser(UserEntity userEntity) {
        username = userEntity.getUser_UserName();
        phone = userEntity.getUser_Phone();
        user = userEntity;
        AccountDao.saveUser(userEntity);
    }

    //清除用户信息和认证凭证
    public static void logout() {
        username = null;
        phone = null;
        user = null;
        ticket = null;
        AccountDao.clear();
    }

    public static UserEntity getUser() {
        if (user == null) {
            restoreSession();
        }

        return user;
    }

    public static String getAuthToken() {
        if (ticket == null) {
            restoreSession();
        }

        if (ticket != null) {
            return ticket.AuthToken;
        }

        // Callers get an empty string, not null, when no ticket is saved.
        return "";
    }

    public static boolean isLoggedIn() {
        if (ticket == null) {
            restoreSession();
        }

        // A missing or expired ticket counts as logged out even if a user row exists.
        if (ticket == null || ticket.isExpired()) {
            return false;
        }

        return getUser() != null;
    }

    public static boolean isAnonymous() {
        return "Anonymous".equals(getUsername());
    }
}

/*
 * Persistent auth ticket holding a username, a token and an absolute expiry time, stored through
 * the EntityBase mapping. @Transient keeps the serial version field out of the table.
 */
package com.talvidex.lenwave.core.auth;

import com.talvidex.lenwave.core.db.EntityBase;

import java.io.Serializable;
import java.util.Date;

import net.tsz.afinal.annotation.sqlite.Transient;

//授权凭证
public class AuthTicket extends EntityBase implements Serializable {
    @Transient
    private static final long serialVersionUID = 1L;

    //用户名
    public String Username;

    public String getUsername() {
        return Username;
    }

    public void setUsername(String username) {
        Username = username;
    }


    /// 授权凭证
    public String AuthToken;

    public String getAuthToken() {
        return AuthToken;
    }

    public void setAuthToken(String authToken) {
        AuthToken = authToken;
    }


    //过期时间
    public long ExpireTime;

    public long getExpireTime() {
        return ExpireTime;
    }

    public void setExpireTime(long expireTime) {
        ExpireTime = expireTime;
    }


    /**
     * Compares the current epoch milliseconds with ExpireTime, so ExpireTime must be in
     * milliseconds. A ticket is still valid at exactly its expiry instant.
     */
    public boolean isExpired() {
        return new Date().getTime() > getExpireTime();
    }
}

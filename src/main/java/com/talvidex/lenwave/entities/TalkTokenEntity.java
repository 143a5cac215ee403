/*
 * Holds the domain and token pair used for an upload, as two public strings with no accessors or
 * checks.
 */
package com.talvidex.lenwave.entities;

import com.litesuits.orm.db.annotation.Ignore;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

public class TalkTokenEntity implements Serializable {
    @Ignore
    @Transient
    private static final long serialVersionUID = 1L;
    // 域名
    public String domain;
    // 上传标识
    public String token;
}

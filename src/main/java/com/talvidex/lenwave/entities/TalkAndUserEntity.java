/*
 * Links a piece of content to a user. Each row holds the content's numeric id, the user's name and
 * a classification string. It extends EntityBase so it can be stored as a table row. Getters and
 * setters copy the public fields with no checks.
 */
package com.talvidex.lenwave.entities;

import com.talvidex.lenwave.core.db.EntityBase;
import com.litesuits.orm.db.annotation.Ignore;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * 内容与用户的关联
 */
public class TalkAndUserEntity extends EntityBase implements Serializable {
    @Ignore
    @Transient
    private static final long serialVersionUID = 1L;
    /**
     * The content is matched by numeric id while the user is matched by name, not by a numeric
     * key.
     */
    public int Talk_Id;
    public String User_UserName;
    /**
     * The classification is a free string rather than a numeric code, so any text is accepted.
     */
    public String Talk_Classification;

    public int getTalk_Id() {
        return Talk_Id;
    }

    public void setTalk_Id(int talk_Id) {
        Talk_Id = talk_Id;
    }

    public String getUser_UserName() {
        return User_UserName;
    }

    public void setUser_UserName(String user_UserName) {
        User_UserName = user_UserName;
    }

    public String getTalk_Classification() {
        return Talk_Classification;
    }

    public void setTalk_Classification(String talk_Classification) {
        Talk_Classification = talk_Classification;
    }
}

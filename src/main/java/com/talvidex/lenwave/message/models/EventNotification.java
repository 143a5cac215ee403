package com.talvidex.lenwave.message.models;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

/**
 * An official event, pushed with category OFFICIAL_EVENT and kept by EventNotificationDao. The
 * row key is num; id and url come from the push extra JSON. flag is 0 while unread, 1 once read.
 */
public class EventNotification extends NotificationBase {

    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private int num;
    private int id;
    private String url;
    private String category;
    private String userName;
    private int flag;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getFlag() {
        return flag;
    }
}

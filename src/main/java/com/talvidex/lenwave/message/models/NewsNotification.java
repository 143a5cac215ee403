package com.talvidex.lenwave.message.models;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

/**
 * A news item, pushed with category NEWS and kept by NewsNotificationDao. icon comes from the push
 * extra JSON. flag is 0 while unread, 1 once read.
 */
public class NewsNotification extends NotificationBase {

    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private int id;
    private String icon;
    private String category;
    private String userName;
    private int flag;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}

package com.talvidex.lenwave.message.models;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

/**
 * The weekly sports report notice (push category SPORT_WEEK_REPORT, or Report/Weekly), kept by
 * MessageDao under "profile/weekly". endTime is the report's last day, "yyyy/MM/dd". flag is 0
 * while unread, 1 once read.
 */
public class WeeklyNotification extends NotificationBase {

    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private int num;
    public String category;
    public String endTime;
    private String userName;
    private int flag;

    public void setNum(int num) {
        this.num = num;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}

package com.talvidex.lenwave.message.models;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

/**
 * A reply to or like of a talk, pushed with category TALK and kept by TalkNotificationDao. The
 * push extra JSON fills the talk fields; the receiver sets category, userName and the noti*
 * fields. flag is 0 while unread, 1 once read.
 */
public class TalkNotification extends NotificationBase {

    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private int id;
    private String category;
    private String userName;
    private int flag;

    private int talk_id;
    private int comment_id;
    /** 1 for an image talk. */
    private int type;
    /** e.g. "liked" for a like; a reply has reply_content. */
    private String noti_type;
    private String content;
    private String imageUrl;
    private String reply_content;
    private String owner;
    private String ownerNick;
    private String replier;
    private String replierNick;
    private String replierAvatar;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getTalk_id() {
        return talk_id;
    }

    public int getComment_id() {
        return comment_id;
    }

    public int getType() {
        return type;
    }

    public String getNoti_type() {
        return noti_type;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getReply_content() {
        return reply_content;
    }

    public String getOwner() {
        return owner;
    }

    public String getOwnerNick() {
        return ownerNick;
    }

    public String getReplier() {
        return replier;
    }

    public String getReplierNick() {
        return replierNick;
    }

    public String getReplierAvatar() {
        return replierAvatar;
    }
}

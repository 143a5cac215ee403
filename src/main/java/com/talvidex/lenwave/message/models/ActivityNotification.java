/*
 * A stored activity notification. ActivityReceiver's Gson parse fills the activity fields from the
 * push extra JSON, then the receiver sets category, userName and the noti* fields itself.
 * ActivityNotificationDao then saves the notification.
 */
package com.talvidex.lenwave.message.models;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

/**
 * A notification about an activity (initiator and participant of activity_id), kept by
 * ActivityNotificationDao under "messages/activity". flag is 0 while unread, 1 once read.
 */
public class ActivityNotification extends NotificationBase {

    /**
     * AUTO_INCREMENT lets the database assign the key when the row is saved.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private int id;
    private String category;
    private String userName;
    /**
     * There is no setter here, so a notification built by ActivityReceiver keeps the int default 0
     * when it is first saved.
     */
    private int flag;

    /**
     * These fields and the ones below are filled only from the push extra JSON; the class gives
     * them getters but no setters.
     */
    private int activity_id;
    private String noti_type;
    private String initiator;
    private String initiatorNick;
    private String initiatorAvatar;
    private String participant;
    private String participantNick;
    private String participantAvatar;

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

    public int getFlag() {
        return flag;
    }

    public int getActivity_id() {
        return activity_id;
    }

    public String getNoti_type() {
        return noti_type;
    }

    public String getInitiator() {
        return initiator;
    }

    public String getInitiatorNick() {
        return initiatorNick;
    }

    public String getInitiatorAvatar() {
        return initiatorAvatar;
    }

    public String getParticipant() {
        return participant;
    }

    public String getParticipantNick() {
        return participantNick;
    }

    public String getParticipantAvatar() {
        return participantAvatar;
    }
}

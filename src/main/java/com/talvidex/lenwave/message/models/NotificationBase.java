/*
 * Holds the four display fields shared by stored push notifications: body text, title, time and
 * icon. Receivers fill them after parsing a payload, and message categories read them back through
 * DAO lookups. Being Serializable lets instances travel as Intent or Bundle extras.
 */
package com.talvidex.lenwave.message.models;

import java.io.Serializable;
import java.util.Date;

public class NotificationBase implements Serializable {

    private String notiContent;
    private String notiTitle;
    private Date notiTime;
    private String notiIcon;

    public String getNotiContent() {
        return notiContent;
    }

    public void setNotiContent(String notiContent) {
        this.notiContent = notiContent;
    }

    public String getNotiTitle() {
        return notiTitle;
    }

    public void setNotiTitle(String notiTitle) {
        this.notiTitle = notiTitle;
    }

    public Date getNotiTime() {
        return notiTime;
    }

    public void setNotiTime(Date notiTime) {
        this.notiTime = notiTime;
    }

    public String getNotiIcon() {
        return notiIcon;
    }

    public void setNotiIcon(String notiIcon) {
        this.notiIcon = notiIcon;
    }
}

/*
 * A persistent reminder record whose private fields sit behind getters and setters. It holds an
 * afinal @Id integer key, an event id, a user string, a date, an alarm flag and a deletion flag;
 * both flags are stored as ints.
 */
package com.talvidex.lenwave.entities;

import java.io.Serializable;
import java.util.Date;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Transient;

public class Remind implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;
    @Id
    private int id;
    private int remind_eventId;
    private String remind_user;
    private Date remind_date;
    private int hasAlarm;

    /**
     * The accessors are named hasDelete, but the field is hasDeleted. Any code that looks the
     * field up by name must use hasDeleted.
     */
    public int getHasDelete() {
        return hasDeleted;
    }

    public void setHasDelete(int hasDelete) {
        this.hasDeleted = hasDelete;
    }

    /**
     * Set to 0 explicitly, the same value an int would get by default, so a new Remind reports 0
     * from getHasDelete.
     */
    private int hasDeleted = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRemind_eventId() {
        return remind_eventId;
    }

    public void setRemind_eventId(int remind_eventId) {
        this.remind_eventId = remind_eventId;
    }

    public String getRemind_user() {
        return remind_user;
    }

    public void setRemind_user(String remind_user) {
        this.remind_user = remind_user;
    }

    public Date getRemind_date() {
        return remind_date;
    }

    public void setRemind_date(Date remind_date) {
        this.remind_date = remind_date;
    }

    public int getHasAlarm() {
        return hasAlarm;
    }

    public void setHasAlarm(int hasAlarm) {
        this.hasAlarm = hasAlarm;
    }

}

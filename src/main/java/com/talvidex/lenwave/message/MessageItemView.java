package com.talvidex.lenwave.message;

import com.talvidex.lenwave.message.models.NotificationBase;

/**
 * One row of the message list: a category key such as "messages/news", its MessageCategory, and
 * what the row shows (title, avatar, badge count, latest notification).
 */
public class MessageItemView {

    private String key;
    private MessageCategory category;
    private int position;
    private String title;
    private int avatarResource;
    private int badgeCount;
    private NotificationBase notification;

    public MessageItemView(String key, MessageCategory category) {
        this.key = key;
        this.category = category;
    }

    public String getKey() {
        return key;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getAvatarResource() {
        return avatarResource;
    }

    public void setAvatarResource(int avatarResource) {
        this.avatarResource = avatarResource;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    /**
     * A new count means the category changed, so the row's notification is read again.
     */
    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
        refresh();
    }

    /** The latest notification of the category, as of the last refresh. */
    public NotificationBase getNotification() {
        return notification;
    }

    public int getUnreadCount() {
        return category.getUnreadCount();
    }

    public void onClick() {
        category.onClick();
    }

    protected void refresh() {
        notification = category.getNotification();
    }
}

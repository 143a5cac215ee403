/*
 * Delivers the loaded weekly notification, or an error message in its place.
 */
package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.message.models.WeeklyNotification;

public interface WeeklyNotificationCallback {
    void onNotificationLoaded(WeeklyNotification notification);
    void onError(String errMsg);
}

/*
 * Reports each screen to JAnalytics, sending a page start on resume and a page end on pause. Both
 * calls use the subclass's simple name, so every subclass counts as a separate page.
 */
package com.talvidex.lenwave.activities;

import cn.jiguang.analytics.android.api.JAnalyticsInterface;
import cn.jiguang.analytics.android.api.LoginEvent;

import com.talvidex.lenwave.core.auth.AuthSession;

public class JAnalyticsBaseActivity extends ActivityToolBarWrapper {

    @Override
    protected void onResume() {
        super.onResume();
        JAnalyticsInterface.onPageStart(getApplicationContext(), this.getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        JAnalyticsInterface.onPageEnd(getApplicationContext(), this.getClass().getSimpleName());
    }

    /**
     * Sends a login event only while a user is in the session, tagged with the username, the given
     * description and the user's nickname.
     */
    protected void trackLoginEvent(String platName, boolean isSuccess, String description) {
        if (AuthSession.getUser() != null) {
            LoginEvent event = new LoginEvent(platName, isSuccess);
            event.addKeyValue("user_name", AuthSession.getUsername())
                    .addKeyValue("description", description)
                    .addKeyValue("nickName", AuthSession.getUser().getUser_NickName());
            JAnalyticsInterface.onEvent(getApplicationContext(), event);
        }
    }
}

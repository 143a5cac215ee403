/*
 * Activity info and user info are delivered through separate methods, and neither declares an
 * error path.
 */
package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.entities.ActivityInfoEntity;
import com.talvidex.lenwave.entities.UserEntity;

public interface UserActivityCallback {
    void onActivityLoaded(ActivityInfoEntity activityInfoEntity);
    void onUserLoaded(UserEntity userInfo);
}

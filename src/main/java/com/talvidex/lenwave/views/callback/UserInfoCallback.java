package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.entities.UserEntity;

/**
 * Delivers one loaded user, or an error message.
 */
public interface UserInfoCallback {
    void onUserLoaded(UserEntity userEntity);
    void onError(String errMsg);
}

package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.entities.UserEntity;

/**
 * Delivers the user a registration created, or an error message.
 */
public interface UserInfoCallback {
    void onUserRegistered(UserEntity userEntity);
    void onError(String errMsg);
}

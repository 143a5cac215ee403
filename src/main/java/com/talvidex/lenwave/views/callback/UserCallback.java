package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.entities.UserEntity;

/**
 * Receives one loaded user entity, with no error path declared.
 */
public interface UserCallback {
    void onUserLoaded(UserEntity userEntity);
}

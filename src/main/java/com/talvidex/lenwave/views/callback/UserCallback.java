package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.entities.UserEntity;

/**
 * Receives the user entity an update returned, with no error path declared.
 */
public interface UserCallback {
    void onUserUpdated(UserEntity userEntity);
}

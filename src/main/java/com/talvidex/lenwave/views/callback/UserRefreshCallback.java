package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.entities.UserEntity;

/**
 * A failed update and the updated user are delivered through separate methods.
 */
public interface UserRefreshCallback {
    void onUpdateFailed();
    void onUserUpdated(UserEntity userEntity);
}

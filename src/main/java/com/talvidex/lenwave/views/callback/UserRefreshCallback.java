package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.entities.UserEntity;

/**
 * The refresh notification and the updated user are delivered through separate methods.
 */
public interface UserRefreshCallback {
    void onRefresh();
    void onUserUpdated(UserEntity userEntity);
}

package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.entities.UserEntity;

import java.util.List;

/**
 * Delivers the loaded users together with a lastId value; onStart is a separate notification.
 */
public interface UserListCallback {
    void onStart();
    void onUsersLoaded(List<UserEntity> users, int lastId);
}

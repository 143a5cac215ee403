package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.entities.UserEntity;

import java.util.List;

/**
 * Delivers the loaded users together with their page number; onFriendChanged reports that a friend
 * was added or cancelled.
 */
public interface UserListCallback {
    void onFriendChanged();
    void onUsersLoaded(List<UserEntity> users, int page);
}

package com.talvidex.lenwave.views.callback;

/**
 * Reports a tap that asks to edit the user, or to change the personalized photo.
 */
public interface ListActionCallback {
    void onEditUser();
    void onChangePersonalizedPhoto();
}

package com.talvidex.lenwave.views.callback;

/**
 * Reports a successful login with the reward count it brought, or a failed login.
 */
public interface PageActionCallback {
    void onLoginSuccess(int rewards);
    void onLoginFailure();
}

package com.talvidex.lenwave.views.callback;

/**
 * Reports a tap on a row's attention button that asks to add or to cancel the friend at a position.
 */
public interface IndexCallback {
    void onAddFriend(int position);
    void onCancelFriend(int position);
}

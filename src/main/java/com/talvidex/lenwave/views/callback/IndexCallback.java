package com.talvidex.lenwave.views.callback;

/**
 * Separates index changes from index selection; both pass a position.
 */
public interface IndexCallback {
    void onIndexChanged(int position);
    void onIndexSelected(int position);
}

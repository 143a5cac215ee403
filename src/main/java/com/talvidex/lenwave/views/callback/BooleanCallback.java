/*
 * Delivers a single boolean result, or an error message in its place.
 */
package com.talvidex.lenwave.views.callback;

public interface BooleanCallback {
    void onResult(boolean result);
    void onError(String errMsg);
}

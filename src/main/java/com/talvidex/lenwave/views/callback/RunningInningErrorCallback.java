package com.talvidex.lenwave.views.callback;

/**
 * Reports success or failure per file path, plus the count inherited from CountCallback.
 */
public interface RunningInningErrorCallback extends CountCallback {
    void onSuccess(String filePath);
    void onFailure(String filePath);
}

package com.talvidex.lenwave.device.callback;

import com.talvidex.lenwave.entities.InningEntity;

/**
 * <p>UploadCallback
 * <p>描述：上传回调
 * <p>
 */
public interface UploadCallback {
    /**
     * entity is the same inning passed to upload(); rank and score come from the server response.
     */
    void onSuccess(InningEntity entity, int rank, int score);

    void onFailed(String message);
}

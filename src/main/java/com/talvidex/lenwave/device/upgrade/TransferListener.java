package com.talvidex.lenwave.device.upgrade;

/**
 * Both updaters call these from their Handler, on the thread that created the updater.
 */
public interface TransferListener {

    /**
     * Start to transfer the image file
     */
    void onStart();

    /**
     * Progress indicator during file transfer
     * @param processed processed bytes
     * @param total total bytes
     */
    void onProgress(long processed, long total);

    /**
     * Transfer finished
     */
    void onFinish();
}

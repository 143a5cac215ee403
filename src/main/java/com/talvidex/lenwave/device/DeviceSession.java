/*
 * Base for a device data transfer that subclasses drive through onStart and onStop. Callers set a
 * SyncCallback and a ProgressCallback, then call start, and the subclass reports results through
 * getCallback and getProgressCallback. The controller given at construction is kept for subclasses
 * through getController.
 */
package com.talvidex.lenwave.device;

import android.content.Context;
import android.content.ContextWrapper;

import com.talvidex.lenwave.device.bean.GenerationActionBean;
import com.talvidex.lenwave.device.bean.HistoryDataBean;

public abstract class DeviceSession extends ContextWrapper {
    /**
     * Set to true by start and left unchanged by stop, so isRunning tells whether start was ever
     * called.
     */
    private boolean running;
    private DeviceController controller;

    private SyncCallback callback;
    private ProgressCallback progressCallback;

    public DeviceSession(Context context, DeviceController controller){
        super(context);
        this.controller = controller;
    }

    public DeviceController getController() {
        return controller;
    }

    protected abstract void onStart();
    protected abstract void onStop();

    /**
     * The flag is raised before onStart, so code running inside onStart already sees isRunning as
     * true.
     */
    public void start(){
        running = true;

        onStart();
    }

    public boolean isRunning(){
        return running;
    }

    public SyncCallback getCallback() {
        return callback;
    }

    public void setCallback(SyncCallback callback) {
        this.callback = callback;
    }

    public void stop(){
        onStop();
    }


    public ProgressCallback getProgressCallback() {
        return progressCallback;
    }

    public void setProgressCallback(ProgressCallback callback) {
        this.progressCallback = callback;
    }

    public interface SyncCallback {

        void onBegin();
        /**
         * Parameters are total then inning, the reverse order of DeviceEventWrapper.Listener.
         */
        void onHistoryData(int total, int inning, HistoryDataBean data);
        void onInning(int total, int inning, int seconds);
        void onGeneration(int total, int inning, int seconds, int percent, GenerationActionBean bean);
        void onCompleted();
        void onTimeout();
    }

    public interface ProgressCallback {
        void onProgress(int percent);
    }
}

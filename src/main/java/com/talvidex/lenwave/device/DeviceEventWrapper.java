/*
 * Relays progress of a device operation to one optional Listener, and registers the object with
 * the default EventBus as soon as it is built. Subclasses call the protected notify methods. Each
 * method forwards only when a listener is set, so events raised before setListener are dropped.
 * Callers must call release to take the object off the bus.
 */
package com.talvidex.lenwave.device;

import android.content.Context;
import android.content.ContextWrapper;

import org.simple.eventbus.EventBus;

import java.util.Map;

public class DeviceEventWrapper extends ContextWrapper {
    /**
     * Holds only one listener: setting another replaces it, and setting null silences every
     * notification.
     */
    private Listener listener;

    public DeviceEventWrapper(Context ctx){
        super(ctx);
        registerEventBus();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    protected void notifyBegin(){
        if(listener != null){
            listener.onBegin();
        }
    }

    protected void notifyCompleted(){
        if(listener != null){
            listener.onCompleted();
        }
    }

    protected void notifyTimeout(){
        if(listener != null){
            listener.onTimeout();
        }
    }

    /**
     * Arguments are inning then total, the reverse order of DeviceSession.SyncCallback.
     */
    protected void notifyProgress(int inning, int total, Map avg){
        if(listener != null){
            listener.onProgress(inning, total, avg);
        }
    }

    protected void notifyInning(int inning, int total){
        if(listener != null){
            listener.onInning(inning, total);
        }
    }

    private void registerEventBus(){
        EventBus.getDefault().register(this);
    }

    private void unregisterEventBus(){
        EventBus.getDefault().unregister(this);
    }

    public void release(){
        unregisterEventBus();
    }


    public interface Listener {
        void onBegin();
        void onProgress(int inning, int total, Map avg);
        void onCompleted();
        void onTimeout();

        void onInning(int inning, int total);
    }
}

/*
 * Defines the shared contract for firmware transfers over Bluetooth LE. A caller sets a
 * TransferListener and a DeviceController, passes parameters and calls start with the image file,
 * then forwards GATT write and notification callbacks into the updater. Subclasses report start,
 * progress and finish through the notify helpers, each of which does nothing while no listener is
 * set.
 */
package com.talvidex.lenwave.device.upgrade;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.ContextWrapper;

import com.talvidex.lenwave.device.DeviceController;

import java.io.File;
import java.io.IOException;

abstract public class BaseUpdater extends ContextWrapper {

    TransferListener listener;
    /**
     * Package-private so subclasses use it directly; both subclasses call it in start without a
     * null check, so setCommander must come before start.
     */
    DeviceController commander;

    public BaseUpdater(Context base) {
        super(base);
    }

    public void setListener(TransferListener listener) {
        this.listener = listener;
    }

    void notifyStart() {
        if(listener != null){
            listener.onStart();
        }
    }

    void notifyProgress(long processed, long total) {
        if(listener != null){
            listener.onProgress(processed, total);
        }
    }

    void notifyFinish() {
        if(listener != null){
            listener.onFinish();
        }
    }

    public void setCommander(DeviceController commander) {
        this.commander = commander;
    }

    public abstract void setParams(int type, int version, int flag);

    abstract public void start(File image) throws IOException;
    abstract public boolean isFinished();

    abstract public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status);
    abstract public void onCharacteristicNotify(BluetoothGattCharacteristic characteristic);

    abstract public void cancel();
}

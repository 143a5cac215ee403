/*
 * Base class for objects that take a GATT characteristic from the connection layer and interpret
 * its value, with the DeviceController they were given as the place to report results.
 * onCharacteristic is the public entry point and only forwards to the subclass's
 * handleCharacteristic.
 */
package com.talvidex.lenwave.device;

import android.bluetooth.BluetoothGattCharacteristic;

import java.io.InvalidObjectException;

/**
 * 特征处理器----处理读取的数据
 */
public abstract class CharacteristicHandler {
    protected DeviceController deviceProtocol;
    /**
     * Both flags start false and change only through the setters below.
     */
    protected boolean notifying; 
    protected boolean writing;

    public CharacteristicHandler(DeviceController deviceProtocol) {
        notifying = false;
        writing = false;
        this.deviceProtocol = deviceProtocol;
    }

    public void onCharacteristic(BluetoothGattCharacteristic gc) throws InvalidObjectException {
        handleCharacteristic(gc);
    }

    public void setNotifying(boolean notifying) {
        this.notifying = notifying;
    }

    public void setWriting(boolean writing) {
        this.writing = writing;
    }

    /**
     * Abstract method for handling characteristic data
     *
     * @param characteristic
     * @throws InvalidObjectException
     */
    protected abstract void handleCharacteristic(BluetoothGattCharacteristic characteristic) throws InvalidObjectException;
}

/*
 * Groups the characteristics of one GATT service and toggles their notifications through the
 * shared GattClient; the short constructor fixes one service UUID and one characteristic UUID.
 */
package com.talvidex.lenwave.device;

import android.bluetooth.BluetoothGattCharacteristic;

import java.io.InvalidObjectException;

public class NotifyCharacteristicSet extends GattServiceHandler {

    public NotifyCharacteristicSet(GattClient gattSession, String serviceUuid,
                                   String... characteristicUuids) throws InvalidObjectException {
        super(gattSession, serviceUuid, characteristicUuids);
    }

    //构造
    public NotifyCharacteristicSet(GattClient gattSession) throws InvalidObjectException {
        super(gattSession,
                "0000ffe0-0000-1000-8000-00805f9b34fb",
                "0000ffe4-0000-1000-8000-00805f9b34fb");
    }

    //开启通知
    public void enableNotifications() {
        // Each enable goes through setNotification, which writes every descriptor with a 200 ms
        // pause before each write.
        for (BluetoothGattCharacteristic ch : characteristics) { //characteristics是当前的特征值
            gattSession.setNotification(ch, true); //开启蓝牙的通知状态
        }
    }

    //关闭通知状态
    public void disableNotifications() {
        for (BluetoothGattCharacteristic ch : characteristics) {
            gattSession.setNotification(ch, false);
        }
    }

    @Override
    public void enableNotify() {
        super.enableNotify();
        // Runs the inherited enableNotify and then disableNotifications, so every characteristic
        // ends with notification set to false.
        disableNotifications();
    }


}

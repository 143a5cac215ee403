/*
 * Classifies a GATT service and two characteristics by comparing each UUID's lowercase string form
 * with a fixed value; the three checks differ only in that value. BlockUpdater's constructor uses
 * the two characteristic checks to pick its header and block channels.
 */
package com.talvidex.lenwave.device.upgrade;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

public class OtaUuids {

    public static boolean isOtaService(BluetoothGattService gattService) {
        boolean ret = false;
        final String serviceUuid = "f000ffc0-0451-4000-b000-000000000000";

        String uuid = gattService.getUuid().toString();
        // compareTo returning 0 is plain string equality.
        ret = uuid.compareTo(serviceUuid) == 0;

        return ret;
    }

    public static boolean isHeaderCharacteristic(BluetoothGattCharacteristic characteristic){
        final String headerUuid = "f000ffc1-0451-4000-b000-000000000000";
        final String uuid = characteristic.getUuid().toString();

        return uuid.compareTo(headerUuid) == 0;
    }

    public static boolean isBlockCharacteristic(BluetoothGattCharacteristic characteristic){
        final String headerUuid = "f000ffc2-0451-4000-b000-000000000000";
        final String uuid = characteristic.getUuid().toString();

        return uuid.compareTo(headerUuid) == 0;
    }
}

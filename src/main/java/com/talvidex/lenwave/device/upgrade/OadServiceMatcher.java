/*
 * Matches a GATT service by exact comparison of its UUID's lowercase string form with one fixed
 * UUID; compareTo returning 0 means equal.
 */
package com.talvidex.lenwave.device.upgrade;

import android.bluetooth.BluetoothGattService;

public class OadServiceMatcher {

    private static String serviceUuid = "f000ccc0-0451-4000-b000-000000000000";

    public static boolean isOadService(BluetoothGattService gattService) {
        boolean ret = false;

        String uuid = gattService.getUuid().toString();
        ret = uuid.compareTo(serviceUuid) == 0;

        return ret;
    }
}

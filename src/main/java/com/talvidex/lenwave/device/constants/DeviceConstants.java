package com.talvidex.lenwave.device.constants;

/**
 * Source codes stored in RopeTripEntity.sourceFrom: FIRST_CODE for trips built from synced history
 * records, SECOND_CODE for trips built from live (gsensor) packets.
 */
public class DeviceConstants {
    public static final int FIRST_CODE = 1;
    public static final int SECOND_CODE = 2;
}

package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.entities.FirmwareEntity;

/**
 * onCheckStart marks the start of a check; onFirmwareLoaded delivers the found firmware.
 */
public interface FirmwareCallback {
    void onCheckStart();
    void onFirmwareLoaded(FirmwareEntity firmwareEntity);
}

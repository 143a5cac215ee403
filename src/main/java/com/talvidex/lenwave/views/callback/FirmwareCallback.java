package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.entities.FirmwareEntity;

/**
 * onCheckFailed reports a failed check; onFirmwareLoaded delivers the found firmware.
 */
public interface FirmwareCallback {
    void onCheckFailed();
    void onFirmwareLoaded(FirmwareEntity firmwareEntity);
}

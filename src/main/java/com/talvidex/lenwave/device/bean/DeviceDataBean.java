package com.talvidex.lenwave.device.bean;

import java.io.Serializable;

/**
 * Device data of one inning, stored as a JSON file named by Inning_Guid (DeviceDataStorage) and
 * uploaded with the inning. Each device type has its own subclass.
 */
public class DeviceDataBean implements Serializable {
    public String Inning_Guid;

    public String getInning_Guid() {
        return Inning_Guid;
    }

    public void setInning_Guid(String Inning_Guid) {
        this.Inning_Guid = Inning_Guid;
    }
}

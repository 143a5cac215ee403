package com.talvidex.lenwave.device.bean;

import java.io.Serializable;

/**
 * One history record synced from a device; counts is the number of beats it holds. It travels in
 * the "data" extra of DEVICE_SYNC Intents, so it is Serializable.
 */
public class HistoryDataBean implements Serializable {
    public int counts;
}

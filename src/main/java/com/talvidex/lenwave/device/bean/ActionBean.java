package com.talvidex.lenwave.device.bean;

import java.io.Serializable;

/**
 * One live packet from a device. It travels in Intents as the "data" and "gsensorActionBean"
 * extras, so it is Serializable.
 */
public class ActionBean implements Serializable {
}

package com.talvidex.lenwave.device.bean;

/**
 * One live ping-pong stroke packet: the same layout as the badminton one.
 */
public class GsensorPingPongActionBean extends GsensorBadmintonActionBean {
}

package com.talvidex.lenwave.device.bean;

/**
 * Ping-pong inning data, one PingPongAction per stroke.
 */
public class PingPongDataBean extends StrokeDataBean<PingPongAction> {
}

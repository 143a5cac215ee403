package com.talvidex.lenwave.device.bean;

/**
 * One ping-pong stroke of an inning: the same fields as a badminton stroke.
 */
public class PingPongAction extends BadmintonAction {
}

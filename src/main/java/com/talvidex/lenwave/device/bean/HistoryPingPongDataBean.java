package com.talvidex.lenwave.device.bean;

/**
 * One synced ping-pong history record: the same layout as the badminton one.
 */
public class HistoryPingPongDataBean extends HistoryBadmintonDataBean {
}

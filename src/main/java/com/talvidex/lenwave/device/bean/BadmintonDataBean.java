package com.talvidex.lenwave.device.bean;

/**
 * Badminton (and tennis) inning data, one BadmintonAction per stroke.
 */
public class BadmintonDataBean extends StrokeDataBean<BadmintonAction> {
}

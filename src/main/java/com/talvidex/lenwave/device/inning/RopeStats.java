package com.talvidex.lenwave.device.inning;

public class RopeStats {
	public int count;
	public int duration;
	public double calories;
	public boolean valid;
}

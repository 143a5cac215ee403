/*
 * Callback interface for receiving pace and run-duration updates.
 */
package com.talvidex.lenwave.running;

public interface RunningMetricsListener {
	public abstract void onPaceUpdate(float pace);
	public abstract void onDurationUpdate(long duration);
}

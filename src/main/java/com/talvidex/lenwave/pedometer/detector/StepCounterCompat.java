/*
 * Adds nothing to StepCounter and inherits all of its behavior.
 */
package com.talvidex.lenwave.pedometer.detector;

public class StepCounterCompat extends StepCounter {
}

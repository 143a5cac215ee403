/*
 * Mutable pair of int bounds, start and end, both defaulting to zero.
 */
package com.talvidex.lenwave.upload;

public class IntPair {
	public int start;
	public int end;
}

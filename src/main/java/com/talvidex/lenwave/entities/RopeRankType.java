/*
 * Four int constants, 1 to 4, named MONTHLY, DAILY, FAST and KEEP. There is no instance state.
 */
package com.talvidex.lenwave.entities;

public class RopeRankType {
    public static final int MONTHLY = 1;
    public static final int DAILY = 2;
    public static final int FAST = 3;
    public static final int KEEP = 4;
}

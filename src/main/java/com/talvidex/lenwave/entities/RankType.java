/*
 * Two int constants, FAST = 1 and MAX_ROPE = 2. The class has no instance state.
 */
package com.talvidex.lenwave.entities;

import java.io.Serializable;

public class RankType implements Serializable {
    public final static int FAST = 1;
    public final static int MAX_ROPE = 2;
}

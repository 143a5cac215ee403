/*
 * Holds three int constants, 1 through 3, named Time, Calorie and Duration. Instances carry no
 * state.
 */
package com.talvidex.lenwave.entities;

import java.io.Serializable;

public class RankOrder implements Serializable {

    public final static int Time = 1;
    public final static int Calorie = 2;
    public final static int Duration = 3;

}

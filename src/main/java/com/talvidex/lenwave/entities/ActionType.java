/*
 * Integer codes for walk, cycling and running, sharing values with ActivityType's matching
 * constants.
 */
package com.talvidex.lenwave.entities;

import java.io.Serializable;

public class ActionType  implements Serializable {
	public final static int WALK = 7;
	public final static int CYCLING = 6;
	public final static int RUNNING = 5;
	 
}

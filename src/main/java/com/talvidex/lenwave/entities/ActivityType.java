/*
 * Integer codes for activity kinds; codes 5 to 7 go beyond the class comment's list and repeat the
 * values in ActionType.
 */
package com.talvidex.lenwave.entities;

/**
 * 活动类型：1、羽毛球；2、绳球；3、乒乓球；4、网球
 */
public class ActivityType {
public final static int ACTIVITY_TYPE_BADMINTON = 1;
public final static int ACTIVITY_TYPE_ROPE_SKIPPING = 2;
public final static int ACTIVITY_TYPE_PINGPONG = 3;
public final static int ACTIVITY_TYPE_TENNIS = 4;
public final static int ACTIVITY_TYPE_RUN = 5;
public final static int ACTIVITY_TYPE_CYCLING = 6;
public final static int ACTIVITY_TYPE_WALK = 7;
 
}

/*
 * Returns the identifier of the JVM's current default time zone.
 */
package com.talvidex.lenwave.core.util;

import java.util.TimeZone;

public class TimeZoneUtils {
  public static String getTimeZoneId() {
    TimeZone tz = TimeZone.getDefault();
    return tz.getID();
  }
}

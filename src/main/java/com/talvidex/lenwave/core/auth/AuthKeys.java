/*
 * Holds two mutable, process-wide static key strings for authentication.
 */
package com.talvidex.lenwave.core.auth;

public class AuthKeys {
    public static String primaryKey = "YOUR_PRIMARY_KEY";
    public static String secondaryKey = "YOUR_SECONDARY_KEY";
}

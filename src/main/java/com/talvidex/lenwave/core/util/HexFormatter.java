package com.talvidex.lenwave.core.util;

/**
 * Writes bytes as upper-case hex, two digits per byte and no separators: {0x11, 0x2A} gives
 * "112A". A null array gives "".
 */
public class HexFormatter {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    public static String toHexString(byte[] data) {
        if (data == null) return "";
        StringBuilder builder = new StringBuilder(data.length * 2);
        for (byte b : data) {
            builder.append(DIGITS[(b >> 4) & 0x0f]).append(DIGITS[b & 0x0f]);
        }
        return builder.toString();
    }
}

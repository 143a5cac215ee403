/*
 * Adds every byte except the last two as an unsigned value and returns the low eight bits of the
 * sum as the checksum byte.
 */
package com.talvidex.lenwave.device;

/**
 * 校验码byte
 */
public class Checksum {
    public static byte computeChecksum(byte[] data) {
        int sum = 0;
        for (int i = 0; i < data.length - 2; i++) {
            sum += (data[i] & 0xff);
        }

        return (byte) (sum & 0xff);
    }
}

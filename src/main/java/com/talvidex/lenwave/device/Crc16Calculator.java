package com.talvidex.lenwave.device;

/**
 * CRC-16/XMODEM (polynomial 0x1021, initial value 0, no reflection, no final xor), the checksum of
 * an XMODEM-CRC data frame.
 */
public class Crc16Calculator {

    public static int calculate(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                if ((crc & 0x8000) != 0) {
                    crc = (crc << 1) ^ 0x1021;
                } else {
                    crc <<= 1;
                }
            }
            crc &= 0xFFFF;
        }
        return crc;
    }
}

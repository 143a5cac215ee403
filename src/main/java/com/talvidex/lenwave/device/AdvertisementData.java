/*
 * Parses a Bluetooth LE advertisement payload into flags, service UUIDs and a local name. From the
 * manufacturer-specific block it also takes two connection interval values, two masked flag bytes
 * and the rope status, count and time. The payload is a run of length-type-data structures read
 * little-endian. Each case consumes what it understands and the rest of the structure is skipped,
 * so unknown types are passed over.
 */
package com.talvidex.lenwave.device;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AdvertisementData {
    public int flags;
    public final List<UUID> serviceUuids = new ArrayList<>();
    public String localName;

    public int minConnInterval;
    public int maxConnInterval;

    public int flagsA;
    public int flagsB;

    public int flagBits;

    public int counts;
    public int duration;


    /**
     * Returns an empty result for null input; parsing stops at a zero length, at a structure
     * longer than the bytes left, or when two or fewer bytes remain.
     */
    public static AdvertisementData parse(byte[] scanRecord) {
        AdvertisementData parsed = new AdvertisementData();

        if (scanRecord == null) {
            return parsed;
        }

        ByteBuffer buffer = ByteBuffer.wrap(scanRecord).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.remaining() > 2) {
            int length = buffer.get() & 0xFF;
            if (length == 0) break;

            byte type = buffer.get();
            // The length byte counts the type byte too, e.g. 02 01 06 is length 2, type 0x01 and
            // one data byte 0x06.
            length -= 1;
            if (length > buffer.remaining()) break;
            switch (type) {
                case 0x01: // Flags
                    parsed.flags = (int)buffer.get();
                    length--;
                    break;

                case 0x02: // Partial list of 16-bit UUIDs
                case 0x03: // Complete list of 16-bit UUIDs
                case 0x14: // List of 16-bit Service Solicitation UUIDs
                    while (length >= 2) {
                        // A 16-bit UUID is placed into the Bluetooth base UUID, e.g. 0x180D gives
                        // 0000180d-0000-1000-8000-00805f9b34fb.
                        parsed.serviceUuids.add(UUID.fromString(String.format(
                                "%08x-0000-1000-8000-00805f9b34fb", buffer.getShort())));
                        length -= 2;
                    }
                    break;

                case 0x04: // Partial list of 32 bit service UUIDs
                case 0x05: // Complete list of 32 bit service UUIDs
                    while (length >= 4) {
                        parsed.serviceUuids.add(UUID.fromString(String.format(
                                "%08x-0000-1000-8000-00805f9b34fb", buffer.getInt())));
                        length -= 4;
                    }
                    break;

                case 0x06: // Partial list of 128-bit UUIDs
                case 0x07: // Complete list of 128-bit UUIDs
                case 0x15: // List of 128-bit Service Solicitation UUIDs
                    while (length >= 16) {
                        // 128-bit UUIDs arrive least significant half first, so the low 8 bytes
                        // are read before the high 8.
                        long lsb = buffer.getLong();
                        long msb = buffer.getLong();
                        parsed.serviceUuids.add(new UUID(msb, lsb));
                        length -= 16;
                    }
                    break;

                case 0x08: // Short local device name
                case 0x09: // Complete local device name
                    byte sb[] = new byte[length];
                    buffer.get(sb, 0, length);
                    length = 0;
                    // Decoded with the platform default charset; trim also drops trailing NUL
                    // padding, since it removes every character up to space.
                    parsed.localName = new String(sb).trim();
                    break;

                case (byte) 0xFF: // Manufacturer Specific Data
                    if (length >= 2) {
                        parsed.minConnInterval = (int) buffer.getShort();
                        length -= 2;
                    }

                    if (length >= 2) {
                        parsed.maxConnInterval = (int) buffer.getShort();
                        length -= 2;
                    }

                    if (length >= 1) {
                        parsed.flagsA = (int) buffer.get() & 0xCF;
                        length--;
                    }

                    if (length >= 1) {
                        parsed.flagsB = (int) buffer.get() & 0xCF;
                        length--;
                    }

                    // Whatever follows the two flag bytes is read as one block. bytes[4] supplies
                    // the status bit, and counts needs at least 9 bytes, e.g. bytes 5-6 of 2C 01
                    // give 300.
                    if (length > 0) {
                        byte[] bytes = new byte[length];
                        buffer.get(bytes);
                        if (bytes.length > 4){
                            parsed.flagBits = bytes[4] & 0x01;
                        }
                        // After type and level: 4 bytes, the flag byte (bit 0: the rope is ready), then a rope's
                        // count and its time in seconds, 2 bytes each, little-endian.
                        if (bytes.length > 8) {
                            parsed.counts = (bytes[5] & 0xFF) | (bytes[6] & 0xFF) << 8;
                            parsed.duration = (bytes[7] & 0xFF) | (bytes[8] & 0xFF) << 8;
                        }

                        length = 0;
                    }
                    break;
            }

            if (length > 0) {
                // Skips the unread part of the structure so that the next length byte is found.
                buffer.position(buffer.position() + length);
            }
        }

        return parsed;

    }
}

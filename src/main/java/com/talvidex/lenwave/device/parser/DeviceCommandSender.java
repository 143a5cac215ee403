/*
 * Builds byte frames for device commands and writes each one through the CharacteristicWriter
 * passed to the constructor. Fixed commands are prebuilt four-byte arrays that are written
 * unchanged. The other commands are assembled on each call as a command byte, a payload length,
 * the payload, a checksum from Checksum.computeChecksum and a trailing 0. Each method makes a
 * single write and changes no state, so the methods can be called in any order.
 */
package com.talvidex.lenwave.device.parser;

import com.talvidex.lenwave.device.CharacteristicWriter;
import com.talvidex.lenwave.device.CommandSender;
import com.talvidex.lenwave.device.Checksum;

import java.util.Date;

public class DeviceCommandSender extends CommandSender {
    // Each command is a whole frame: command, payload length (none), checksum, 0.
    private final byte[] queryVersion = {0x1f, 0x00, 0x1f, 0x00};
    private final byte[] queryStatus = {0x20, 0x00, 0x20, 0x00};
    private final byte[] shutdownCommand = {0x15, 0x00, 0x15, 0x00};
    private final byte[] wakeCommand = {0x16, 0x00, 0x16, 0x00};
    private final byte[] lockCommand = {0x17, 0x00, 0x17, 0x00};
    private final byte[] syncTimeCommand = {0x04, 0x00, 0x04, 0x00};
    private final byte[] resetCommand = {0x14, 0x00, 0x14, 0x00};
    private final byte[] startCommand = {0x10, 0x00, 0x10, 0x00};
    private final byte[] stopCommand = {0x11, 0x00, 0x11, 0x00};
    private final byte[] unlockCommand = {0x18, 0x00, 0x18, 0x00};
    private final byte[] pauseCommand = {0x12, 0x00, 0x12, 0x00};
    private final byte[] resumeCommand = {0x13, 0x00, 0x13, 0x00};
    private final byte[] cancelCommand = {0x19, 0x00, 0x19, 0x00};
    private final byte[] ackCommand = {0x1a, 0x00, 0x1a, 0x00};
    private final byte[] stopAllCommand = {0x1b, 0x00, 0x1b, 0x00};
    private final byte[] clearCommand = {0x1c, 0x00, 0x1c, 0x00};
    private final byte[] statusQueryCommand = {0x1d, 0x00, 0x1d, 0x00};

    private final byte[] reportCommand = {0x1e, 0x00, 0x1e, 0x00};

    // The writer held by CommandSender, under the name this class uses.
    private final CharacteristicWriter writer = device;

    /**
     * The writer goes to CommandSender, and the writer field reads it back only after this super
     * call has returned.
     */
    public DeviceCommandSender(CharacteristicWriter characteristicWriter) {
        super(characteristicWriter);
    }

    @Override
    public void sendStart() {
        writer.write(startCommand);
    }
    @Override
    public void sendCommand(int slow, int fast, int totalEnergy, int slow_step, int fast_step, int timeout) {
        // The eleven bytes are command, length 7, seven payload bytes, checksum and a final 0.
        byte[] command_factors = new byte[11];
        command_factors[0] = 0x02;
        command_factors[1] = 0x07;
        // Only the low 8 bits of each argument are kept, so a value of 300 (0x12C) is sent as
        // 0x2C.
        command_factors[2] = (byte) (slow & 0xFF);
        command_factors[3] = (byte) (fast & 0xFF);
        command_factors[4] = (byte) (totalEnergy & 0xFF);
        command_factors[5] = (byte) (slow_step & 0xFF);
        command_factors[6] = (byte) (fast_step & 0xFF);
        // The timeout byte fills both payload slots 7 and 8, which makes up the declared payload
        // length of 7.
        command_factors[8] = command_factors[7] = (byte)(timeout & 0xFF);

        // The checksum is computed over the whole array while slots 9 and 10 are still zero,
        // because Java zero-fills new arrays.
        command_factors[9] = Checksum.computeChecksum(command_factors);
        command_factors[10] = 0;
        writer.write(command_factors);
    }

    @Override
    public void sendQueryVersion() {
        writer.write(queryVersion);
    }

    @Override
    public void sendQuery() {
        writer.write(resetCommand);
    }

    @Override
    public void sendResume() {
        writer.write(lockCommand);
    }

    @Override
    public void sendReset() {
        writer.write(stopCommand);
    }

    @Override
    public void sendShutdown() {
        writer.write(shutdownCommand);
    }
    @Override
    public void sendReboot() {
        writer.write(resumeCommand);
    }
    @Override
    public void sendTime(Date date) {
        // The frame is command 0x04, length 6, six date fields, checksum and 0.
        byte[] params = new byte[10];

        params[0] = 0x04;
        params[1] = 0x06;
        // Date.getYear counts from 1900, so subtracting 100 gives the year since 2000. For
        // example, 2024 gives 124, and 124 - 100 = 24.
        params[2] = (byte) (date.getYear() - 100);
        // Date.getMonth is zero-based, so January (0) is sent as 1.
        params[3] = (byte) (date.getMonth() + 1);
        params[4] = (byte) (date.getDate());
        params[5] = (byte) (date.getHours());
        params[6] = (byte) date.getMinutes();
        params[7] = (byte) date.getSeconds();

        params[8] = Checksum.computeChecksum(params);
        params[9] = 0;
        writer.write(params);
    }

    @Override
    public void sendClear() {
        writer.write(syncTimeCommand);
    }
    @Override
    public void sendCommand(int val1, int val2, int val3, int val4) {
        byte[] command = new byte[8];
        // The command byte is taken from syncTimeCommand, so it is 0x04, followed by a payload
        // length of 4.
        command[0] = syncTimeCommand[0];
        command[1] = 0x04;
        command[2] = (byte) (val1 & 0xFF);
        command[3] = (byte) (val2 & 0xFF);
        command[4] = (byte) (val3 & 0xFF);
        command[5] = (byte) (val4 & 0xFF);
        command[6] = Checksum.computeChecksum(command);
        command[7] = 0;
        writer.write(command);
    }
    // Frame: 0x38, payload length, payload, checksum, 0
    @Override
    public void sendPayload(byte[] payload) {
        // The frame needs four bytes beyond the payload: the command byte, the length byte, the
        // checksum and the final 0. For example, payload {0x01, 0x02} gives the six-byte frame
        // 0x38, 0x02, 0x01, 0x02, checksum, 0.
        byte[] command = new byte[payload.length + 4];
        command[0] = 0x38;
        // The length fits in one byte, so a payload longer than 255 bytes has its length sent as
        // only the low 8 bits.
        command[1] = (byte) (payload.length);
        for (int i = 0; i < payload.length; ++i) {
            command[i + 2] = payload[i];
        }
        // The checksum is computed over the header and payload, with the checksum slot and the
        // final slot still zero.
        command[payload.length + 2] = Checksum.computeChecksum(command);
        command[payload.length + 3] = 0;
        writer.write(command);
    }

    @Override
    public void sendCommand(int offset1, int offset2) {
        byte[] customOffset = new byte[6];
        customOffset[0] = 0x26;
        customOffset[1] = 0x02;
        customOffset[2] = (byte) (offset1 & 0xFF);
        customOffset[3] = (byte) (offset2 & 0xFF);
        customOffset[4] = Checksum.computeChecksum(customOffset);
        customOffset[5] = 0;
        writer.write(customOffset);
    }

    @Override
    public void sendStatusQuery() {
        writer.write(statusQueryCommand);
    }

    @Override
    public void sendRequest(byte[] datetime) {
        // The datetime array must hold at least six bytes, or an ArrayIndexOutOfBoundsException is
        // thrown. Any bytes after the sixth are ignored.
        byte[] params = new byte[10];
        //构造数组，然后发送
        params[0] = 0x4a;
        params[1] = 0x06;
        params[2] = datetime[0];
        params[3] = datetime[1];
        params[4] = datetime[2];
        params[5] = datetime[3];
        params[6] = datetime[4];
        params[7] = datetime[5];

        params[8] = Checksum.computeChecksum(params);
        params[9] = 0;
        writer.write(params);
    }

    @Override
    public void sendResponse(byte[] datetime) {
        byte[] params = new byte[10];
        //构造数组，然后发送
        params[0] = 0x49;
        params[1] = 0x02;
        // The length byte that is sent is 0x06, which matches the six datetime bytes copied below.
        params[1] = 0x06;
        params[2] = datetime[0];
        params[3] = datetime[1];
        params[4] = datetime[2];
        params[5] = datetime[3];
        params[6] = datetime[4];
        params[7] = datetime[5];

        params[8] = Checksum.computeChecksum(params);
        params[9] = 0;
        writer.write(params);
    }

    @Override
    public void sendCommand(int offset) {
        byte[] customOffset = new byte[6];
        customOffset[0] = 0x4f;
        customOffset[1] = 0x02;
        // The offset is sent as 16 bits with the low byte first. For example, 0x1234 becomes 0x34,
        // 0x12, and any bits above 16 are dropped.
        customOffset[2] = (byte) (offset & 0xFF);
        customOffset[3] = (byte) ((offset & 0xFF00) >> 8);
        customOffset[4] = Checksum.computeChecksum(customOffset);
        customOffset[5] = 0;
        writer.write(customOffset);
    }

    @Override
    public void sendSyncRequest() {
        writer.write(reportCommand);
    }
    @Override
    public void sendSleep() {
        // The five bytes are command 0x47, length 1, a single payload byte 0x02, checksum and 0.
        byte[] sleepSecondes = new byte[5];
        sleepSecondes[0] = 0x47;
        sleepSecondes[1] = 0x01;
        sleepSecondes[2] = 0x02;
        sleepSecondes[3] = Checksum.computeChecksum(sleepSecondes);
        sleepSecondes[4] = 0;
        writer.write(sleepSecondes);
    }
    @Override
    public void sendRebootToLoader() {
        writer.write(stopAllCommand);
    }
}

/*
 * Builds small command packets and hands each one to device.onData instead of writing to a
 * characteristic itself. Each packet built here starts with a one-byte command code (2, 3, 4, 7,
 * 8, 9 or 10) followed by parameters cut down to one byte each. The overrides with empty bodies do
 * nothing when called on this class.
 */
package com.talvidex.lenwave.device.protocol;

import com.talvidex.lenwave.device.CharacteristicWriter;
import com.talvidex.lenwave.device.CommandSender;

import java.util.Date;

/**
 * 用于发送命令
 */
public class CommandWriter extends CommandSender {

    public CommandWriter(CharacteristicWriter writer) {
        super(writer);
    }

    @Override
    public void sendRebootToLoader() {

    }

    @Override
    public void sendStatusQuery() {

    }

    @Override
    public void sendCommand(int duration, int strength) {

    }

    @Override
    public void sendCommand(int duration, int strength, int validAction, int config, int minAction, int maxAction) {
        // Eight bytes: code 2, then six parameters; maxAction fills both of the last two bytes.
        // Masking with 0xFF keeps only the low byte, so a duration of 300 is sent as 44.
        byte[] data = new byte[8];
        data[0] = 2;
        data[1] = (byte) (duration & 0xFF);
        data[2] = (byte) (strength & 0xFF);
        data[3] = (byte) (validAction & 0xFF);
        data[4] = (byte) (config & 0xFF);
        data[5] = (byte) (minAction & 0xFF);
        data[6] = data[7] = (byte) (maxAction & 0xFF);
        device.onData(data);
    }

    @Override
    public void sendCommand(int type) {

    }

    @Override
    public void sendStart() {
        device.onData(new byte[]{3});
    }

    @Override
    public void sendCommand(int errorDur, int biasPowerDur, int biasLevel, int powerLevelEst) {
        // The plain byte casts keep the low eight bits just as masking would, so a value of 200 is
        // stored as the signed byte -56.
        byte[] payload = {9, (byte) errorDur, (byte) biasPowerDur, (byte) biasLevel, (byte) powerLevelEst};
        device.onData(payload);
    }

    @Override
    public void sendQuery() {
        device.onData(new byte[]{8});
    }

    @Override
    public void sendRequest(byte[] request) {

    }

    @Override
    public void sendResponse(byte[] response) {

    }

    @Override
    public void sendPayload(byte[] payload) {

    }

    @Override
    public void sendShutdown() {

    }

    @Override
    public void sendTime(Date date) {
        // Only bytes 0 to 6 are filled and bytes 7 to 9 stay zero. Date.getYear counts from 1900,
        // so subtracting 100 gives years since 2000. getMonth is zero-based, hence the +1. These
        // getters use the default time zone.
        byte[] payload = new byte[10];
        payload[0] = 4;
        payload[1] = (byte) (date.getYear() - 100);
        payload[2] = (byte) (date.getMonth() + 1);
        payload[3] = (byte) date.getDate();
        payload[4] = (byte) date.getHours();
        payload[5] = (byte) date.getMinutes();
        payload[6] = (byte) date.getSeconds();
        device.onData(payload);
    }

    @Override
    public void sendQueryVersion() {

    }

    @Override
    public void sendReboot() {

    }

    @Deprecated
    @Override
    public void sendClear() {

    }

    @Override
    public void sendResume() {
        device.onData(new byte[]{7});
    }

    @Override
    public void sendSleep() {

    }

    @Override
    public void sendSyncRequest() {

    }

    @Override
    public void sendReset() {
        device.onData(new byte[]{10});
    }
}

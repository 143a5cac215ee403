package com.talvidex.lenwave.device.parser;

import android.bluetooth.BluetoothGattCharacteristic;

import com.talvidex.lenwave.device.CharacteristicHandler;
import com.talvidex.lenwave.device.Checksum;
import com.talvidex.lenwave.device.DeviceController;
import com.talvidex.lenwave.device.bean.GsensorBadmintonActionBean;
import com.talvidex.lenwave.device.bean.GsensorPingPongActionBean;
import com.talvidex.lenwave.device.bean.GsensorRopeSkippingActionBean;
import com.talvidex.lenwave.device.bean.GsensorSpeedBallActionBean;
import com.talvidex.lenwave.device.bean.HistoryBadmintonDataBean;
import com.talvidex.lenwave.device.bean.HistoryDataBean;
import com.talvidex.lenwave.device.bean.HistoryPingPongDataBean;
import com.talvidex.lenwave.device.bean.HistoryRopeSkippingDataBean;
import com.talvidex.lenwave.device.bean.HistorySpeedBallDataBean;

import java.io.InvalidObjectException;

/**
 * 解析新设备(ffe4)的数据
 * <p>
 * Every packet on the notify characteristic is a frame as the app writes them (DeviceCommandSender):
 * command, payload length n, n bytes of payload, checksum (Checksum.computeChecksum: the sum of the
 * bytes before it), 0. Multi-byte values are little-endian. A frame acknowledges its command; one with
 * a payload also carries the device's answer:
 * <ul>
 * <li>0x10 (session start): battery, hardware version, type, level, firmware version (2 bytes), soft
 * version, soft sub version, then the device id (ASCII): notifyDeviceInfo; the battery also notifyBatteryLevel.</li>
 * <li>0x49 (skip authorization): result, 0 ready to sync: notifySkipAuthorizationResult. 0x4a (authorization): result,
 * 0 authorized: notifyAuthorizationResult. 0x38 (rename): result, 0 renamed: notifyRenameResult.</li>
 * <li>0x4f (mode): the device's mode: notifyMode. 0x26 (game): mode, state: notifyGameState.
 * 0x1d (status): the crit coefficient (2 bytes): notifyCritCoefficient. 0x1b (reboot into the loader): the loader's
 * state, 0 ready for the image: notifyStateChange.</li>
 * <li>0x50 (live data) and 0x51 (a history record): the device type's bean (rope GsensorRopeSkippingActionBean
 * and HistoryRopeSkippingDataBean, badminton and tennis the badminton ones, ping-pong the ping-pong ones,
 * speed ball the speed ball ones), its fields in their declared order, a history record's inherited counts
 * first: the year (1 byte from 2000 on badminton, tennis and ping-pong, the history bean holding the whole
 * year; 2 bytes on rope and speed ball),
 * month, day, hour, minute and second 1 byte each, every other field 2 bytes (a float in hundredths):
 * dispatchAction, dispatchHistory (posted, so records keep their order with the sync's other frames).</li>
 * <li>0x1e (the sync request, DeviceController.startSync): the number of history records the device holds
 * (2 bytes): notifyHistoryCount(0x1e, count); then a 0x51 frame a record, then 0x52 (sync done): the number of
 * records sent (2 bytes): notifyFlag.</li>
 * </ul>
 */
public class DeviceDataParser extends CharacteristicHandler {

    private byte[] frame;
    private int position;

    public DeviceDataParser(DeviceController device) {
        super(device);
    }

    @Override
    protected void handleCharacteristic(BluetoothGattCharacteristic characteristic)
            throws InvalidObjectException {
        final byte[] data = characteristic.getValue();
        if (data == null || data.length < 4) {
            throw new InvalidObjectException("Packet too short");
        }
        final int length = data[1] & 0xFF;
        if (length != data.length - 4) {
            throw new InvalidObjectException("Invalid packet length");
        }
        if (data[length + 2] != Checksum.computeChecksum(data)) {
            throw new InvalidObjectException("Invalid checksum");
        }
        final byte command = data[0];
        deviceProtocol.acknowledgeCommand(command);
        if (length == 0) {
            return;
        }
        frame = data;
        position = 2;
        int type = deviceProtocol.getDeviceInfo().getDeviceType();
        switch (command) {
            case 0x10:
                requireLength(length, 8);
                int battery = u8();
                int hardVersion = u8();
                int deviceType = u8();
                int level = u8();
                int firmwareVersion = u16();
                int softVersion = u8();
                int softSubVersion = u8();
                String uniqueId = new String(data, position, length - 8, java.nio.charset.Charset.forName("US-ASCII"));
                deviceProtocol.notifyDeviceInfo(battery, hardVersion, deviceType, level, uniqueId,
                        firmwareVersion, softVersion, softSubVersion);
                deviceProtocol.notifyBatteryLevel(battery);
                break;
            case 0x49:
                deviceProtocol.notifySkipAuthorizationResult(u8());
                break;
            case 0x4a:
                deviceProtocol.notifyAuthorizationResult(u8());
                break;
            case 0x38:
                deviceProtocol.notifyRenameResult(u8());
                break;
            case 0x4f:
                deviceProtocol.notifyMode(u8());
                break;
            case 0x26:
                requireLength(length, 2);
                deviceProtocol.notifyGameState(u8(), u8());
                break;
            case 0x1d:
                requireLength(length, 2);
                deviceProtocol.notifyCritCoefficient(u16());
                break;
            case 0x1b:
                deviceProtocol.notifyStateChange((byte) u8());
                break;
            case 0x50:
                parseAction(type, length);
                break;
            case 0x51:
                parseHistory(type, length);
                break;
            case 0x1e:
                requireLength(length, 2);
                deviceProtocol.notifyHistoryCount(command, u16());
                break;
            case 0x52:
                requireLength(length, 2);
                deviceProtocol.notifyFlag(u16());
                break;
        }
    }

    private void parseAction(int type, int length) throws InvalidObjectException {
        if (type == 2) {
            requireLength(length, 23);
            GsensorRopeSkippingActionBean bean = new GsensorRopeSkippingActionBean();
            bean.year = u16();
            bean.month = u8();
            bean.day = u8();
            bean.hour = u8();
            bean.min = u8();
            bean.sec = u8();
            bean.mode = u16();
            bean.state = u16();
            bean.match_id = u16();
            bean.stumble_index = u16();
            bean.stumble_val = u16();
            bean.time_duration = u16();
            bean.rtc_speed = u16() / 100f;
            bean.game = u16();
            deviceProtocol.dispatchAction(bean);
        } else if (type == 5) {
            requireLength(length, 23);
            GsensorSpeedBallActionBean bean = new GsensorSpeedBallActionBean();
            bean.year = u16();
            bean.month = u8();
            bean.day = u8();
            bean.hour = u8();
            bean.min = u8();
            bean.sec = u8();
            bean.counts = u16();
            bean.duration = u16();
            bean.now_str_value = u16();
            bean.max_str_value = u16();
            bean.average_str_value = u16();
            bean.average_fre = u16();
            bean.max_fre = u16();
            bean.critical_hit_fre = u16();
            deviceProtocol.dispatchAction(bean);
        } else {
            requireLength(length, 20);
            GsensorBadmintonActionBean bean = type == 3 ? new GsensorPingPongActionBean() : new GsensorBadmintonActionBean();
            bean.year = u8();
            bean.month = u8();
            bean.day = u8();
            bean.hour = u8();
            bean.min = u8();
            bean.sec = u8();
            bean.index = u16();
            bean.power = u16();
            bean.speed = u16();
            bean.action = u16();
            bean.action_lr = u16();
            bean.action_ud = u16();
            bean.inning_val = u16();
            deviceProtocol.dispatchAction(bean);
        }
    }

    private void parseHistory(int type, int length) throws InvalidObjectException {
        HistoryDataBean history;
        if (type == 2) {
            requireLength(length, 25);
            HistoryRopeSkippingDataBean bean = new HistoryRopeSkippingDataBean();
            bean.counts = u16();
            bean.year = u16();
            bean.month = u8();
            bean.day = u8();
            bean.hour = u8();
            bean.min = u8();
            bean.sec = u8();
            bean.mode = u16();
            bean.state = u16();
            bean.matchId = u16();
            bean.stumbleIndex = u16();
            bean.stumbleVal = u16();
            bean.timeDuration = u16();
            bean.rtcSpeed = u16();
            bean.game = u16();
            history = bean;
        } else if (type == 5) {
            requireLength(length, 23);
            HistorySpeedBallDataBean bean = new HistorySpeedBallDataBean();
            bean.counts = u16();
            bean.year = u16();
            bean.month = u8();
            bean.day = u8();
            bean.hour = u8();
            bean.min = u8();
            bean.sec = u8();
            bean.duration = u16();
            bean.now_str_value = u16();
            bean.max_str_value = u16();
            bean.average_str_value = u16();
            bean.average_fre = u16();
            bean.max_fre = u16();
            bean.critical_hit_fre = u16();
            history = bean;
        } else {
            requireLength(length, 34);
            HistoryBadmintonDataBean bean = type == 3 ? new HistoryPingPongDataBean() : new HistoryBadmintonDataBean();
            bean.counts = u16();
            bean.year = 2000 + u8();
            bean.month = u8();
            bean.day = u8();
            bean.hour = u8();
            bean.min = u8();
            bean.sec = u8();
            bean.duration = u16();
            bean.power_ave = u16();
            bean.power_max = u16();
            bean.speed_ave = u16();
            bean.speed_max = u16();
            bean.action_small = u16();
            bean.action_hang = u16();
            bean.action_farwary = u16();
            bean.action_raiseup = u16();
            bean.action_smash = u16();
            bean.action_smooth = u16();
            bean.action_up = u16();
            bean.action_forcehand = u16();
            history = bean;
        }
        final HistoryDataBean record = history;
        deviceProtocol.runOnHandler(() -> deviceProtocol.dispatchHistory(record));
    }

    private static void requireLength(int length, int min) throws InvalidObjectException {
        if (length < min) {
            throw new InvalidObjectException("Packet too short");
        }
    }

    private int u8() {
        return frame[position++] & 0xFF;
    }

    private int u16() {
        return u8() | (u8() << 8);
    }
}

/*
 * Decodes GATT characteristic values, choosing the format by UUID, and forwards the results to
 * deviceProtocol. On fff2, four uint16 live values become an action bean. On fff3, a command reply
 * with a length prefix is acknowledged and then routed by its command byte. On fff4, typed packets
 * carry text, summary, day-list and activity-record data. Packets that are too short or have an
 * out-of-range length raise InvalidObjectException.
 */
package com.talvidex.lenwave.device.protocol;

import android.bluetooth.BluetoothGattCharacteristic;

import com.talvidex.lenwave.device.DeviceController;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.device.DeviceInfoHolder;
import com.talvidex.lenwave.device.CharacteristicHandler;
import com.talvidex.lenwave.device.bean.GenerationActionBean;
import com.talvidex.lenwave.device.bean.GenerationHistoryState;
import com.talvidex.lenwave.utils.SportUtils;

import java.io.InvalidObjectException;

/**
 * 用于解析响应数据
 */
public class ResponseParser extends CharacteristicHandler {

    public ResponseParser(DeviceController device) {
        super(device);
    }

    @Override
    protected void handleCharacteristic(BluetoothGattCharacteristic characteristic)
            throws InvalidObjectException {
        String uuid = characteristic.getUuid().toString();
        if (uuid.equals("0000fff2-0000-1000-8000-00805f9b34fb") && notifying) {
            // FORMAT_UINT16 reads two bytes little-endian, here at offsets 0, 2, 4 and 6.
            int count = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
            int duration = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16,
                    2);
            int calories = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16,
                    4);
            int power = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 6);
            // Once writing is set, every later fff2 packet is dispatched. Before that, a first
            // count of 35 triggers requestData instead, while a count of 12 sets writing and is
            // dispatched.
            if (writing || count <= 20) {
                writing = true;
                GenerationActionBean bean = new GenerationActionBean();
                bean.calories = calories;
                bean.count = count;
                bean.duration = duration;
                bean.power = power;
                deviceProtocol.dispatchAction(bean);
                return;
            }
            // 同步状态下，需要重新获取全部数据
            deviceProtocol.requestData();
            return;
        }
        if (uuid.equals("0000fff3-0000-1000-8000-00805f9b34fb")) {
            final byte[] data = characteristic.getValue();
            if (data == null || data.length < 2) {
                throw new InvalidObjectException("Packet too short");
            }
            final byte command = data[0];
            // The length comes from a signed byte, so values 128 to 255 read as negative and are
            // rejected. A 6-byte packet allows a length of at most 4.
            final int length = data[1];
            if (length < 0 || length > data.length - 2) {
                throw new InvalidObjectException("Invalid packet length");
            }
            final byte[] param = new byte[length];
            for (int i = 0; i < length; i++) {
                param[i] = data[2 + i];
            }

            // Codes 5 and 6 are acknowledged as 8 and 9. command was captured before this rewrite,
            // so the switch below still sees the original code.
            if (data[0] == 5) {
                data[0] = 8;
            } else if (data[0] == 6) {
                data[0] = 9;
            }
            // A failed acknowledgement is swallowed so the reply is still routed.
            try {
                deviceProtocol.acknowledgeCommand(data[0]);
            } catch (Exception e) {
            }
            // Each handler receives the whole packet rather than the parameter slice.
            switch (command) {
                case 49:
                    handleSwitchAck(data);
                    break;
                case 4:
                    handleModeAck(data);
                    break;
                case 2:
                    handleStatusAck(data);
                    break;
            }
            return;
        }
        if (uuid.equals("0000fff4-0000-1000-8000-00805f9b34fb")) {
            final byte[] data = characteristic.getValue();
            if (data == null || data.length < 1) {
                throw new InvalidObjectException("Packet too short");
            }
            final byte command = data[0];
            // The parameter slice excludes the command byte. Its minimum length is 3 for text, 7
            // for summary and day-list packets, and 15 for activity records.
            final byte[] param = new byte[data.length - 1];
            for (int i = 0; i < param.length; i++) {
                param[i] = data[i + 1];
            }
            if (1 == command) {
                requireLength(param, 3);
                parseTextMessage(param);
            } else if (2 == command) {
                requireLength(param, 7);
                parseSummary(param);
            } else if (5 == command) {
                requireLength(param, 7);
                parseHistoryState(param);
            } else if (6 == command) {
                requireLength(param, 15);
                GenerationActionBean bean = parseActionRecord(param);
                deviceProtocol.dispatchGeneration(bean);
            }
        }

    }

    private static void requireLength(byte[] param, int min) throws InvalidObjectException {
        if (param.length < min) {
            throw new InvalidObjectException("Packet too short");
        }
    }

    private void parseTextMessage(byte[] param) {
        int type = param[0] & 0xFF;
        int id = param[1] & 0xFF;
        int unit = param[2] & 0xFF;
        // Every byte after the first three becomes one char, with no charset decoding.
        char[] data = new char[param.length - 3];
        for (int i = 0; i < data.length; i++) {
            data[i] = (char) (param[3 + i]);
        }
        String content = new String(data);
        deviceProtocol.notifyDeviceInfo(0, type, id, unit, content, 0, 0, 0);
    }

    private void parseSummary(byte[] param) {
        int type = param[0] & 0xFF;
        int id = param[1] & 0xFF;
        int unit = param[2] & 0xFF;
        int value1 = param[3] & 0xFF;
        int value2 = param[4] & 0xFF;
        // The high byte is shifted without masking. Bytes 0x34 and 0x12 give 0x1234 (4660), but a
        // high byte of 0x80 or more gives a negative value.
        int value3 = (param[5] & 0xFF) | ((param[6] << 8));
        deviceProtocol.notifySummary(0, type, id, unit, value1, value2, value3);
    }

    private void parseHistoryState(byte[] param) {
        GenerationHistoryState bean = new GenerationHistoryState();
        // The year is stored as the raw byte. HistorySyncController drops days whose year is 0.
        bean.year = (param[0] & 0xFF);
        bean.month = (param[1] & 0xFF);
        bean.day = (param[2] & 0xFF);
        bean.active_cnt = (param[3] & 0xFF);
        bean.sleep_cnt = (param[4] & 0xFF);
        bean.heart_cnt = (param[5] & 0xFF);
        bean.event_cnt = (param[6] & 0xFF);
        deviceProtocol.notifyHistory(bean);
    }

    private GenerationActionBean parseActionRecord(byte[] param) {
        int state_sort = param[0];
        int countYear = param[1] & 0xFF;// 运动年月日
        int countMonth = param[2] & 0xFF;
        int countDay = param[3] & 0xFF;
        int countStart_hour = param[4] & 0xFF;// 开始时间
        int countStart_min = param[5] & 0xFF;
        int countStart_sec = param[6] & 0xFF;
        int countEnd_hour = param[7] & 0xFF;// 结束时间
        int countEnd_min = param[8] & 0xFF;
        int countEnd_sec = param[9] & 0xFF;
        // Bytes 13 (low) and 14 (high) form a 16-bit count. A count above 10000 is replaced by
        // 0x8000 minus itself, so 30000 becomes 2768.
        int countSum = param[13] & 0xFF | param[14] << 8 & 0xFF00;
        if (countSum > 10000) {
            countSum = 0x8000 - countSum;
        }
        int caloriesSum = SportUtils.calcCaloriesByDevice(countSum);
        int durationSum;
        DeviceInfo info = DeviceInfoHolder.getInstance().getCurrentDevice();
        // Stored device type 2 turns a count of 100 into a duration of 40. Any other type, or no
        // current device, gives 250.
        if (info != null && info.getDeviceType() == 2) {
            durationSum = (int) (countSum * 2.0 / 5.0);
        } else {
            durationSum = (int) (countSum * 5.0 / 2.0);
        }
        GenerationActionBean sportData = new GenerationActionBean();
        sportData.calories = (caloriesSum);
        sportData.count = (countSum);
        sportData.duration = (durationSum);
        sportData.power = (0);
        // The device sends years since 2000.
        sportData.year = countYear + 2000;
        sportData.month = (countMonth);
        sportData.day = (countDay);
        sportData.startHour = (countStart_hour);
        sportData.startMin = (countStart_min);
        sportData.startSec = (countStart_sec);
        sportData.endHour = (countEnd_hour);
        sportData.endMin = (countEnd_min);
        sportData.endSec = (countEnd_sec);
        return sportData;
    }

    private void handleModeAck(byte[] param) {
        deviceProtocol.notifyFlag(param[0]);
    }

    private void handleSwitchAck(byte[] param) {
        deviceProtocol.notifyFailed(param[0]);
    }

    private void handleStatusAck(byte[] param){
        deviceProtocol.notifyDuration(param[0]);
    }
}

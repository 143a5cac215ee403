/*
 * Writes command bytes to one GATT characteristic (by default characteristic ffe9 of service
 * ffe5), tells the DeviceController which command byte went out, and keeps the last payload so it
 * can be sent again. Every send method goes through onData, which runs the checks, the pause and
 * the write in a fixed order.
 */
package com.talvidex.lenwave.device;

import android.os.SystemClock;

import com.talvidex.lenwave.core.Logger;
import com.talvidex.lenwave.core.util.HexFormatter;

import java.io.InvalidObjectException;

/**
 * 处理数据
 */
public class CharacteristicWriter extends GattServiceHandler {
    private final String tag = CharacteristicWriter.class.getSimpleName();
    /**
     * Receives sendCommand with the first byte of every payload before that payload is written.
     */
    private DeviceController callback;
    private final int packetSize = 20;
    private byte[] lastData;
    /**
     * Unsigned value of the first byte of the last payload; -1 until something is written.
     */
    private int lastValue = -1;

    /**
     * GattServiceHandler 的构造
     * 特征写命令(FFE9)
     * @param callback callback
     * @param session  蓝牙session
     */
    public CharacteristicWriter(DeviceController callback, GattClient session) throws InvalidObjectException {
        super(session, "0000ffe5-0000-1000-8000-00805f9b34fb", "0000ffe9-0000-1000-8000-00805f9b34fb");
        this.callback = callback;
    }

    public CharacteristicWriter(DeviceController callback, GattClient session, String serviceUuid, String characteristicsUuid) throws InvalidObjectException {
        super(session, serviceUuid, characteristicsUuid);
        this.callback = callback;
    }

    public void resendLast() {
        // Before any write, lastData is null, so this does nothing.
        onData(lastData);
    }

    public void write(byte[] data) {
        onData(data);
    }

    /**
     * 发送命令
     *
     * @param value 命令值
     */
    public synchronized  void sendByte(byte value) {
        onData(new byte[] {
                value
        });
    }

    @Override
    public void onData(byte[] data) {
        if (data == null) {
            return;
        }
        // While the inherited notify flag is set, payloads are dropped without being stored or
        // sent.
        if(isNotifying()){
            return;
        }

        // The 50 ms sleep blocks the calling thread before every write, which spaces consecutive
        // writes apart.
        SystemClock.sleep(50);
        lastData = new byte[data.length];
        System.arraycopy(data, 0, lastData, 0, lastData.length);
        // A payload needs at least one byte because its first byte is read here; the copy made
        // above keeps later changes to the caller's array out of resendLast.
        lastValue = data[0] & 0xff;
        callback.sendCommand(data[0]);
        Logger.verbose(tag, HexFormatter.toHexString(data));
        writeCharacteristic(data);
    }

    private void writeCharacteristic(byte[] data) {
        Logger.verbose(tag, "连接状态: "+ (gattSession.isOpen()));
        // Index 0 is the characteristic whose UUID was passed to the constructor.
        characteristics.get(0).setValue(data);
        gattSession.writeCharacteristic(characteristics.get(0));
    }

    public void sendRange(byte[] data, int start, int len) {
        // Copies len bytes starting at start; out-of-range arguments make System.arraycopy throw
        // before anything is sent.
        byte[] c = new byte[len];
        System.arraycopy(data, start, c, 0, c.length);
        onData(c);
    }

}

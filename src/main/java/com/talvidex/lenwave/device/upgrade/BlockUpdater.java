/*
 * Sends a firmware image through two GATT characteristics: first a 12-byte header to the header
 * characteristic, then 18-byte blocks, each a little-endian block index plus 16 image bytes, to
 * the block characteristic. start loads the image into a fixed buffer, builds the header from
 * image bytes 4 to 11, writes it and posts the first block after 500 ms. After that, each write
 * callback for the block characteristic posts the next block, or rewinds one block on failure,
 * until blockIndex reaches blockCount.
 */
package com.talvidex.lenwave.device.upgrade;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talvidex.lenwave.device.GattClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidObjectException;
import java.util.List;

public class BlockUpdater extends BaseUpdater {

    private GattClient device;

    public static final String downloadDirectory = Environment.DIRECTORY_DOWNLOADS;

    private BluetoothGattService characteristicService;
    private BluetoothGattService extraService;
    private List<BluetoothGattCharacteristic> characteristics;

    private BluetoothGattCharacteristic headerCharacteristic = null;
    private BluetoothGattCharacteristic blockCharacteristic = null;
    private BluetoothGattCharacteristic spareCharacteristic = null;

    /**
     * Holds up to 262144 image bytes from the single read in start; block payloads are sliced from
     * it at progress.offset.
     */
    private final byte[] dataBuffer = new byte[256 * 1024]; // 段位存储
    private final byte[] blockBuffer = new byte[18];        // 单块传输的数据（报文头2字节 + 16字节数据块）

    private File imageFile;
    private ImageHeader header = new ImageHeader();
    private boolean cancelled;
    private boolean finished;
    private Progress progress = new Progress();

    //处理各种消息
    private Handler handler = new Handler() {
        // Message codes: 1 start, 2 progress, 3 finish, 4 log a notification, 5 and 6 send the
        // next block; the no-argument Handler runs them on the Looper of the constructing thread.
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1) {             //开始空口升级
                notifyStart();
            }else if(msg.what == 2){        //空口升级进度处理
                // Reports bytes sent so far against the file size; after three blocks the offset
                // is 48.
                notifyProgress(progress.offset, imageFile.length());
            }else if(msg.what == 3){        //空口升级完成
                notifyFinish();

                commander.notifyStateChange((byte) 2);
            }else if(msg.what == 4){
                final BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) msg.obj;
                logNotify(characteristic);
            }else if(msg.what == 5){        //continue send block
                sendNextBlock();
            }else if(msg.what == 6){
                sendNextBlock();
            }
        }
    };

    /**
     * Throws InvalidObjectException when the service has fewer than two characteristics or lacks
     * either the header or the block characteristic, so a constructed updater has both.
     */
    public BlockUpdater(Context base, GattClient cmd, BluetoothGattService imageService, BluetoothGattService conService) throws InvalidObjectException {
        super(base);

        characteristicService = imageService;
        extraService = conService;
        characteristics = characteristicService.getCharacteristics();
        device = cmd;

        if(characteristics.size() < 2){
            throw new InvalidObjectException("缺少服务或通道");
        }else {
            for(int i =0;i< characteristics.size();i++){
                final BluetoothGattCharacteristic characteristic = characteristics.get(i);

                if(OtaUuids.isHeaderCharacteristic(characteristic)){
                    headerCharacteristic = characteristic;
                    device.setNotification(headerCharacteristic, true);
                }

                if(OtaUuids.isBlockCharacteristic(characteristic)){
                    blockCharacteristic = characteristic;

                    if (Build.VERSION.SDK_INT >= 19) {
                        blockCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    }else{
                        blockCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    }
                }
            }
        }

        if(headerCharacteristic == null || blockCharacteristic == null){
            throw new InvalidObjectException("缺少服务或通道");
        }
    }

    @Override
    public void setParams(int type, int version, int flag) {
    }

    @Override
    public void start(File image) throws IOException {
        imageFile = image;

        InputStream fis;
        fis = new FileInputStream(image);
        // One read of at most dataBuffer.length bytes; sendNextBlock later copies from this
        // buffer, not from the file.
        fis.read(dataBuffer, 0, dataBuffer.length);
        fis.close();

        commander.setUpgrading(true);

        handler.obtainMessage(1).sendToTarget();

        // Fields are little-endian in the image: byte 4 = 0x34 and byte 5 = 0x12 give version
        // 0x1234; bytes 6 and 7 hold the length.
        header.version = combineBytes(dataBuffer[5], dataBuffer[4]);
        header.length = combineBytes(dataBuffer[7], dataBuffer[6]);
        System.arraycopy(dataBuffer, 8, header.imageInfo, 0, 4);

        final byte[] headerBuffer = new byte[12];
        headerBuffer[0] = lowByte(header.version);
        headerBuffer[1] = highByte(header.version);
        headerBuffer[2] = lowByte(header.length);
        headerBuffer[3] = highByte(header.length);
        System.arraycopy(header.imageInfo, 0, headerBuffer, 4, 4);

        // Must follow the header parse, since blockCount is derived from header.length.
        progress.reset();
        headerCharacteristic.setValue(headerBuffer);
        device.writeCharacteristic(headerCharacteristic);

        handler.sendEmptyMessageDelayed(5, 500);
    }

    @Override
    public void onCharacteristicNotify(BluetoothGattCharacteristic characteristic) {
        handler.obtainMessage(4, characteristic).sendToTarget();
    }

    @Override
    public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status) {
        final String uuid = characteristic.getUuid().toString();

        // Callbacks arriving after cancel or completion are dropped, so no further blocks are
        // posted.
        if (cancelled || finished){
            return;
        }

        //更新进度
        if (uuid.equals(blockCharacteristic.getUuid().toString())) {
            // Only block-characteristic writes drive the loop; the header write callback is
            // ignored.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // blockIndex was already incremented in sendNextBlock, so equality means the last
                // block's write succeeded; with blockCount 3 this happens on the third block's
                // callback.
                if (progress.blockIndex == progress.blockCount) {
                    completeTransfer();
                } else {
                    handler.sendEmptyMessageDelayed(5, 5);
                }
            } else {
                // Steps back one block and 16 bytes so the next send repeats the failed block.
                progress.blockIndex--;
                progress.offset -= 16;

                handler.sendEmptyMessageDelayed(5, 5);
            }
        }
    }

    @Override
    public boolean isFinished() {
        return finished || progress.blockIndex == progress.blockCount;
    }

    private void logNotify(BluetoothGattCharacteristic characteristic) {
        final byte[] data = characteristic.getValue();
        final String uuid = characteristic.getUuid().toString();

        // header notifications are not handled
        uuid.equals(headerCharacteristic.getUuid().toString());
        if(uuid.equals(blockCharacteristic.getUuid().toString())){
            // Reads the block number little-endian from the first two bytes: data[0] = 0x05 and
            // data[1] = 0x01 give 261.
            final int blockNum = ((data[1] << 8) & 0xff00) + (data[0] & 0xff);
            final boolean valid = !cancelled;
            Log.d("OadUpdater", String.format("NB/%d: %02x%02x", blockNum, data[1], data[0]));
        }
    }

    /**
     * Returns true without writing once blockIndex reaches blockCount; otherwise it writes one
     * block and returns false.
     */
    private synchronized boolean sendNextBlock() {
        if(progress.blockIndex >= progress.blockCount){
            return true;
        }

        blockBuffer[0] = lowByte(progress.blockIndex);
        blockBuffer[1] = highByte(progress.blockIndex);
        // Copies 16 bytes at offset; an offset beyond dataBuffer.length - 16 makes arraycopy throw
        // IndexOutOfBoundsException.
        System.arraycopy(dataBuffer, progress.offset, blockBuffer, 2, 16);
        blockCharacteristic.setValue(blockBuffer);

        device.writeCharacteristic(blockCharacteristic);

        progress.blockIndex++;
        progress.offset += 16;
        handler.obtainMessage(2).sendToTarget();

        return false;
    }

    private void completeTransfer() {
        finished = true;

        commander.setUpgrading(false);

        handler.obtainMessage(3).sendToTarget();
    }

    @Override
    public void cancel() {
        // Removes only queued code-5 send messages; the cancelled flag then stops
        // onCharacteristicWrite from queuing more.
        handler.removeMessages(5);
        commander.setUpgrading(false);
        cancelled = true;
    }

    private class Progress {
        int offset = 0;
        short blockIndex = 0;
        short blockCount = 0;
        int counter = 0;

        void reset() {
            offset = 0;
            blockIndex = 0;
            counter = 0;
            // Masking reads the length as unsigned, and each block covers 4 length units: 0x0100
            // gives 64 blocks, and 0x8000 gives 8192 rather than a negative count.
            blockCount = (short) ((header.length & 0xffff) / 4);
        }
    }

    private class ImageHeader {
        short version;
        short length;
        byte[] imageInfo = new byte[4];
    }

    // Bit operation routines for Big endian and Little endian support
    public static byte lowByte(short data) {
        return (byte)(data & 0xFF);
    }

    public static short combineBytes(byte msb, byte lsb) {
        // lsb is masked so its sign does not spill into the high byte: combineBytes(0x12, (byte)
        // 0xF4) gives 0x12F4.
        return (short) ((msb << 8) + (lsb & 0xff));
    }

    public static byte highByte(short data) {
        return (byte)(data >> 8);
    }
}

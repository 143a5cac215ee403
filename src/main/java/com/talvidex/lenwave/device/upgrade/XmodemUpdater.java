/*
 * Sends a firmware image with an XMODEM-CRC style exchange: each 133-byte frame holds SOH, packet
 * number, its complement, 128 data bytes and a big-endian CRC16, written in chunks of at most 20
 * bytes through a CharacteristicWriter. start opens the file, sizes the transfer and posts a start
 * message. Every later step is driven by response bytes the device notifies, which the Handler
 * passes to handleResponse to send the header, the next packet, a resend or EOT, or to complete.
 * setCommander and setWriter must come before start, and setParams before the device's first 'C',
 * since packet 0 carries its values.
 */
package com.talvidex.lenwave.device.upgrade;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.talvidex.lenwave.core.Logger;
import com.talvidex.lenwave.device.Crc16Calculator;
import com.talvidex.lenwave.device.CharacteristicWriter;
import com.talvidex.lenwave.device.UpgradeException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class XmodemUpdater extends BaseUpdater {

    private File file;
    private long bytesRead;
    private int packetIndex;
    private int blockIndex;
    private int totalPackets;
    private int totalBlocks;

    private int fileFlags;
    private int fileType;
    private int fileVersion;

    /**
     * Becomes true when advance passes the final packet, before the device acknowledges it;
     * isFinished returns this flag.
     */
    private boolean completed;
    private boolean started;
    private boolean timedOut;
    /**
     * Once EOT is written, an ACK completes the transfer and a NAK writes EOT again.
     */
    private boolean eotSent;

    /**
     * Kept so that a 'C' after packet 1 can resend the same frame.
     */
    private byte[] lastPacket;

    private TimeoutWatcher timeoutWatcher;

    private CharacteristicWriter writer;
    private FileInputStream inputStream;

    private final byte soh = 0x01;
    private final byte eot = 0x04;
    private final byte nak = 0x15;
    private final byte ack = 0x06;
    private final byte can = 0x18;
    private final byte crcRequest = 'C';

    private String tag = XmodemUpdater.class.getSimpleName();

    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Frames are split into writes of maxChunk bytes, each frame carries packetSize data bytes,
     * and blockSize packets share one run of the 8-bit packet number.
     */
    private final int maxChunk = 20;
    private final int packetSize = 128;
    private final int blockSize = 256;
    private final int timeoutMs = 30000;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                notifyStart();
            } else if (msg.what == 2) {
                notifyProgress(bytesRead, file.length());
            } else if (msg.what == 3) {
                notifyFinish();
            } else if (msg.what == 4) {
                handleResponse((byte[]) msg.obj);
            }
        }
    };


    public XmodemUpdater(Context base) {
        super(base);
    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    public void setWriter(CharacteristicWriter writer) {
        this.writer = writer;
    }

    /**
     * @param total   总字节数
     * @param divisor 单次发送大小
     * @return 拆块个数
     */
    public int divideCeil(int total, int divisor) {
        // Ceiling division: divideCeil(133, 20) has remainder 13, so it returns 6 + 1 = 7; divisor
        // must be non-zero.
        return total % divisor != 0 ? (total / divisor) + 1 : total / divisor;
    }

    @Override
    public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status) {
    }

    @Override
    public void onCharacteristicNotify(BluetoothGattCharacteristic characteristic) {
        handler.obtainMessage(4, characteristic.getValue()).sendToTarget();
    }

    /**
     * @param response 0x06, 0x15, 0x18, 0x43
     */
    private void handleResponse(byte[] response) {
        if (timedOut && !started) return;

        if (timeoutWatcher != null) {
            timeoutWatcher.cancel();
        }

        byte control = response[0];

        // A CAN after completion matches no branch below and is ignored.
        if (control == can && !completed) {
            cancel();
            return;
        }

        int currentIndex = currentPacketNumber();

        // At number 0 a 'C' sends the header and advance moves to 1; at 1 the ACK for the header
        // sends nothing, and the following 'C' sends the first data packet.
        if (currentIndex == 0 && control == crcRequest) {
            sendHeader();
        } else if (currentIndex == 1 && control == ack) {
            // do nothing
        } else if (currentIndex == 1 && control == crcRequest) {
            sendPacket();
        } else if (control == nak) {
            if (eotSent) {
                sendEot();
            }
        } else if (control == crcRequest) {
            // A 'C' beyond packet 1 repeats lastPacket without advancing the counters.
            resendPacket();
        } else if (control == ack) {
            Logger.d(tag, "收到ACK");
            // After EOT an ACK completes the transfer, after the final packet it triggers EOT, and
            // otherwise it sends the next packet.
            if (eotSent) {
                complete();
            } else if (completed) {
                sendEot();
            } else {
                sendPacket();
            }
        }
    }

    @Override
    public void setParams(int type, int version, int flag) {
        fileType = type;
        fileVersion = version;
        fileFlags = flag;
    }

    @Override
    public void start(File image) throws FileNotFoundException {
        file = image;
        inputStream = new FileInputStream(image);

        started = true;
        bytesRead = 0L;
        eotSent = false;
        completed = false;

        prepareTransfer();

        commander.setUpgrading(true);

        handler.obtainMessage(1).sendToTarget();

        waitIdle();
    }

    /**
     * 准备传输
     */
    private void prepareTransfer() {
        // One extra packet is counted for the header: a 300-byte file gives ceil(428 / 128) = 4,
        // the header plus data packets of 128, 128 and 44 bytes.
        totalPackets = divideCeil((int) file.length() + packetSize, packetSize);
        totalBlocks = divideCeil(totalPackets, blockSize);
        Logger.d(tag, "总共" + totalPackets + "贞数据，分" + totalBlocks + "次发送。");

        packetIndex = 0;
        blockIndex = 0;
    }

    private int currentPacketNumber() {
        return blockIndex * blockSize + packetIndex;
    }

    /**
     * header(应用固件的可行性校验参数)
     */
    private void sendHeader() {
        // The 4-byte header payload is zero-padded to 128 bytes by buildFrame and numbered 0.
        sendPayload(buildDataFrame((byte) 0, new byte[]{
                0, (byte) fileType, (byte) fileVersion, (byte) fileFlags
        }));
        advance();
    }

    /**
     * 发送贞数据，每贞128字节
     */
    private void sendPacket() {
        if (inputStream == null) return;

        // The last packet carries only the remaining bytes, such as 44 of a 300-byte file, and
        // buildFrame pads it with zeros.
        long payloadSize = Math.min(file.length() - bytesRead, packetSize);

        Logger.d(tag, "发送第" + packetIndex + "贞数据");

        byte[] bytes = new byte[(int) payloadSize];

        try {
            bytesRead += inputStream.read(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        handler.obtainMessage(2).sendToTarget();

        lastPacket = buildDataFrame((byte) packetIndex, bytes);
        sendPayload(lastPacket);
        advance();
    }

    private void resendPacket() {
        Logger.d(tag, "重新发送第" + packetIndex + "贞数据");
        sendPayload(lastPacket);
    }

    /**
     * 计数器
     */
    private void advance() {
        // With totalPackets 4, sending packet 3 sets completed and leaves the counters at 3.
        if (currentPacketNumber() + 1 == totalPackets) {
            completed = true;
            Logger.d(tag, "数据发送完成");
        } else {
            // packetIndex / 255 becomes 1 only at 255, so after packet 255 blockIndex rises and
            // packetIndex restarts at 0, keeping currentPacketNumber contiguous: block 0 packet
            // 255 is 255, block 1 packet 0 is 256.
            int index = blockIndex + packetIndex / (blockSize - 1);
            if (index > blockIndex) {
                blockIndex = index;
                packetIndex = 0;
            } else {
                packetIndex++;
                Logger.d(tag, "准备发送第" + packetIndex + "贞数据");
            }
        }
    }

    /**
     * eot结束传输
     */
    private void sendEot() {
        eotSent = true;
        sendControl(eot);
        Logger.d(tag, "发送EOT");
    }

    /**
     * 发送结束符
     */
    private void sendControl(byte endSymbol) {
        waitIdle();
        writer.sendByte(endSymbol);
    }

    /**
     * 发送数据
     */
    private void sendPayload(byte[] data) {
        waitIdle();

        // A 133-byte frame goes out as six 20-byte writes and one 13-byte write.
        int packets = divideCeil(data.length, maxChunk);

        for (int i = 0; i < packets; i++) {
            int offset = i * maxChunk;
            int count = Math.min(data.length - offset, maxChunk);
            writer.sendRange(data, offset, count);
        }
    }

    /**
     * 取消传输
     */
    @Override
    public void cancel() {
        // Nulling the stream makes sendPacket return at once if further responses arrive.
        commander.setUpgrading(false);

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            inputStream = null;
        }
    }

    /**
     * 完成所有传输
     */
    private void complete() {
        commander.setUpgrading(false);

        handler.obtainMessage(3).sendToTarget();

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            inputStream = null;
        }
    }

    /**
     * 单贞数据：
     *
     * SOH           1 bytes：数据头(0x01)
     * 贞号码         1 bytes：包的数字标识，值的范围是0x00-0xFF
     * 补码           1 bytes：为包编号取反
     * 数据块         128 bytes：要传输的用户数据
     * 校验和(CRC)    2 bytes：CRC16 高位字节发送在前
     */

    private byte[] buildFrame(byte soh, byte packetNo, byte[] payload) {
        final byte[] packetTemplate = new byte[133];

        packetTemplate[0] = soh;
        packetTemplate[1] = packetNo;
        // Complement as an unsigned byte: number 1 gives 0xFE, and (byte) 200 gives 55, that is
        // 255 - 200.
        packetTemplate[2] = (byte) (0xFF - packetNo);

        // The callers shown pass at most 128 bytes, so the copy stays within the data field.
        System.arraycopy(payload, 0, packetTemplate, 3, payload.length);

        // The CRC covers the whole 128-byte block, zeros after a short payload included.
        int checksum = Crc16Calculator.calculate(Arrays.copyOfRange(packetTemplate, 3, 131));
        packetTemplate[packetTemplate.length - 2] = (byte) ((checksum >> 8) & 0xFF);    // high
        packetTemplate[packetTemplate.length - 1] = (byte) (checksum & 0xFF);            // low

        return packetTemplate;
    }

    private byte[] buildDataFrame(byte packetNo, byte[] payload) {
        return buildFrame(soh, packetNo, payload);
    }

    /**
     * Waits up to timeoutMillis + 100 ms for cancel or done; otherwise it marks the owner as timed
     * out and reports an UpgradeException through the commander.
     */
    public class TimeoutWatcher implements Runnable {

        private boolean cancelled;
        private long timeoutMillis;
        private boolean done;
        XmodemUpdater owner;

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            Future<?> future = owner.executor.submit(new Runnable() {
                @Override
                public void run() {
                    while (!done && !cancelled) {
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            try {
                // Any exception from get, whether a TimeoutException or an interruption, counts as
                // a time-out.
                future.get(timeoutMillis + 100, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                e.printStackTrace();

                owner.timedOut = true;
                owner.commander.notifyError(new UpgradeException("Time Out"));
            } finally {
                // The owner's single executor is shut down after each run, so it accepts no
                // further tasks.
                owner.executor.shutdown();
            }
        }
    }

    private void waitIdle()
    {
        return ;
    }
}

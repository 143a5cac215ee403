package com.talvidex.lenwave.device.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.talvidex.lenwave.device.BleConnectionManager;
import com.talvidex.lenwave.device.BluetoothScanner;
import com.talvidex.lenwave.device.Crc16Calculator;
import com.talvidex.lenwave.device.DeviceController;
import com.talvidex.lenwave.device.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import device.DeviceStandIn;
import device.InRange;

/**
 * J23: firmware over XMODEM-CRC to a current (level 1) device: a header frame, then 128-byte blocks, each with the
 * CRC-16/XMODEM of its block (the device stand-in checks it and answers ACK or NAK), then EOT.
 */
@RunWith(RobolectricTestRunner.class)
public class XmodemUpdaterTest {

    @Test
    public void theImageReachesTheDeviceBlockByBlock() throws Exception {
        assertEquals(0x31C3, Crc16Calculator.calculate("123456789".getBytes("US-ASCII"))); // the check value
        System.setProperty("stub.device", "5:Lenwave SpeedBall:C0:FF:EE:00:00:05:1");
        BluetoothAdapter.getDefaultAdapter().enable();
        DeviceInfo ball = new DeviceInfo();
        ball.setLevel(1);
        ball.setDeviceType(5);
        ball.setAddress("C0:FF:EE:00:00:05");
        BleConnectionManager manager = new BleConnectionManager(new BluetoothScanner(RuntimeEnvironment.getApplication()));
        manager.pause(); // as FirmwareUpgradeActivity holds the session during an upgrade
        manager.connect(ball);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        byte[] image = new byte[300];
        for (int i = 0; i < image.length; i++) image[i] = (byte) (i * 7);
        File file = File.createTempFile("firmware", ".bin");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(image);
        }
        DeviceController controller = manager.getProtocol();
        BaseUpdater updater = controller.createUpgrader(2); // any version but 1: XMODEM on the command channel
        final long[] progress = new long[2];
        updater.setListener(new TransferListener() {
            public void onStart() {}
            public void onProgress(long current, long max) { progress[0] = current; }
            public void onFinish() { progress[1] = 1; }
        });
        updater.setParams(1, 1, 2);
        updater.start(file);
        DeviceStandIn device = InRange.connected("C0:FF:EE:00:00:05");
        device.notify(DeviceStandIn.DATA, (byte) 'C'); // the device's loader asks for the image
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertTrue(updater.isFinished());
        assertEquals(1, progress[1]);
        assertEquals(300, progress[0]);
        assertArrayEquals(image, Arrays.copyOf(device.image.toByteArray(), 300));
    }
}

/*
 * Links a racket through BleConnectionManager to a device object that answers from a packet file,
 * then checks the bytes each controller command writes and which incoming data frames are
 * accepted. Listeners added in onProtocolReady push device details, rename results and action
 * beans into one events list, so the assertions depend on their order. Each written frame has the
 * form command, length, payload, then the low byte of the sum of all bytes before it, then a zero.
 */
package com.talvidex.lenwave.device.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.talvidex.lenwave.device.BleConnectionManager;
import com.talvidex.lenwave.device.BluetoothScanner;
import com.talvidex.lenwave.device.DeviceController;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.device.DeviceListenerAdapter;
import com.talvidex.lenwave.device.bean.ActionBean;
import com.talvidex.lenwave.device.bean.GsensorBadmintonActionBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import device.DeviceStandIn;
import device.InRange;

/**
 * A linked current-family racket: what the app's calls write (DeviceCommandSender), and how its frames are read
 * (DeviceDataParser): acknowledged, details, results, a live stroke, and frames of a wrong length or checksum refused.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDataParserTest {

    /**
     * Filled from device callbacks in arrival order: index 0 is the details, 1 the rename result
     * and 2 the accepted stroke.
     */
    private final List<Object> events = new ArrayList<Object>();

    @Test
    public void commandsAndFramesOfALinkedRacket() throws Exception {
        // The address here matches info's, so the connect below reaches the device that replays
        // racket.txt.
        System.setProperty("stub.device", "1:Lenwave Badminton:C0:FF:EE:00:00:02:1:"
                + "stubs/device/racket.txt");
        BluetoothAdapter.getDefaultAdapter().enable();
        DeviceInfo info = new DeviceInfo();
        info.setLevel(1);
        info.setDeviceType(1);
        info.setAddress("C0:FF:EE:00:00:02");
        final DeviceListenerAdapter listener = new DeviceListenerAdapter() {
            @Override
            public void onDeviceInfo(int battery, int hardVersion, int type, int level, String id, int firmware, int soft, int sub) {
                events.add(battery + " " + type + " " + level + " " + id + " " + firmware + "." + soft + "." + sub);
            }

            @Override
            public void onRenameResult(int result) {
                events.add("renamed " + result);
            }
        };
        BleConnectionManager manager = new BleConnectionManager(new BluetoothScanner(RuntimeEnvironment.getApplication()));
        manager.addListener(new BleConnectionManager.ConnectionListener() {
            public void onProtocolReady(DeviceController controller) {
                controller.addDataListener(listener);
                controller.addActionListener(new DeviceController.ActionListener() {
                    public void onActionDone() {}
                    public void onAction(ActionBean bean) {
                        events.add(bean);
                    }
                });
            }
            public void onConnected(DeviceInfo device) {}
            public void onDisconnect(DeviceInfo device) {}
            public void onConnecting(DeviceInfo device) {}
            public void onConnectFailed(DeviceInfo device) {}
            public void onDisconnected(DeviceInfo device) {}
        });
        manager.connect(info);
        // Lets the connection, the session start and the details reply run on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DeviceStandIn racket = InRange.connected("C0:FF:EE:00:00:02");
        DeviceController controller = manager.getProtocol();

        // the session start (not the shutdown), answered with the details
        assertArrayEquals(new byte[]{0x10, 0, 0x10, 0}, racket.written.get(0));
        assertEquals("85 1 1 B1 3.1.2", events.get(0));

        // each caller's command: stop, the four values of configure, a rename and its result (the shutdown last)
        controller.stopSession();
        controller.configure(24, 5, 20, 0);
        controller.setDeviceName("AB");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int sent = racket.written.size();
        assertArrayEquals(new byte[]{0x11, 0, 0x11, 0}, racket.written.get(sent - 3));
        // The configure frame is command 0x04, length 4, the four values, then the checksum
        // 4+4+24+5+20+0 = 57 = 0x39.
        assertArrayEquals(new byte[]{0x04, 4, 24, 5, 20, 0, 0x39, 0}, racket.written.get(sent - 2));
        // The rename frame is 0x38, length 2, then 'A' and 'B', with checksum 0x38+2+0x41+0x42 =
        // 0xbd.
        assertArrayEquals(new byte[]{0x38, 2, 'A', 'B', (byte) 0xbd, 0}, racket.written.get(sent - 1));
        assertEquals("renamed 0", events.get(1));

        // acknowledged: nothing is sent again after the resend delay
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // An unchanged count after the resend delay shows that every command was acknowledged.
        assertEquals(sent, racket.written.size());

        // a live stroke: refused with a wrong checksum or a length its bytes don't have, read when whole
        String stroke = "50 14 18 05 14 0a 1e 00 07 00 2c 01 78 00 02 00 01 00 00 00 03 00 ";
        // The header and the 20 payload bytes after 50 14 sum to 0x16f, whose low byte is 0x6f.
        // This frame carries 0x6e, so the checksum check refuses it.
        racket.notify(DeviceStandIn.DATA, DeviceStandIn.parseHex(stroke + "6e 00"));
        // Here the length byte says 21 while only 20 bytes follow. Its checksum 0x70 matches the
        // altered header, so the length alone refuses it.
        racket.notify(DeviceStandIn.DATA, DeviceStandIn.parseHex(stroke.replace("50 14", "50 15") + "70 00"));
        // With the correct checksum 0x6f, this is the only frame of the three that becomes a bean.
        racket.notify(DeviceStandIn.DATA, DeviceStandIn.parseHex(stroke + "6f 00"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, events.size());
        GsensorBadmintonActionBean bean = (GsensorBadmintonActionBean) events.get(2);
        assertEquals(24, bean.year);
        assertEquals(30, bean.min);
        assertEquals(7, bean.index);
        assertEquals(300, bean.power);
        // Two-byte fields are little-endian: 07 00 gives index 7, 2c 01 gives power 300 and 78 00
        // gives speed 120. The year and minute are the single bytes 0x18 and 0x1e.
        assertEquals(120, bean.speed);
        assertEquals(3, bean.inning_val);

        controller.shutdown();
        shadowOf(Looper.getMainLooper()).idle();
        // Shutdown writes command 0x15 with no payload as the last frame.
        assertArrayEquals(new byte[]{0x15, 0, 0x15, 0}, racket.written.get(racket.written.size() - 1));
    }
}

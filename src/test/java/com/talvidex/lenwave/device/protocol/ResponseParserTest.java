package com.talvidex.lenwave.device.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Looper;

import com.talvidex.lenwave.device.BleConnectionManager;
import com.talvidex.lenwave.device.BluetoothScanner;
import com.talvidex.lenwave.device.DeviceController;
import com.talvidex.lenwave.device.DeviceEventListener;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.device.DeviceInfoHolder;
import com.talvidex.lenwave.device.DeviceListenerAdapter;
import com.talvidex.lenwave.device.bean.GenerationActionBean;
import com.talvidex.lenwave.device.bean.GenerationHistoryState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import device.DeviceStandIn;
import device.InRange;

/** Early (generation) devices: notification packets become beans through ResponseParser. */
@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

    private final List<Object> beans = new ArrayList<Object>();
    private final DeviceListenerAdapter collector = new DeviceListenerAdapter() {
        @Override
        public void onRecord(DeviceEventListener record) {
            beans.add(record);
        }

        @Override
        public void onGeneration(GenerationActionBean bean) {
            beans.add(bean);
        }
    };

    /** A history record (command 6): date, start, end, then the count (bytes 13-14, low first). */
    @Test
    public void ropeAndBadmintonHistoryRecordsBecomeBeans() throws Exception {
        // A rope counter's record: 20 May 2024, 08:00:00-08:05:00, 300 jumps; 2/5 s a jump.
        GenerationActionBean rope = parseRecord("Lenwave jump rope",
                "06 01 18 05 14 08 00 00 08 05 00 00 00 00 2c 01");
        assertEquals(2024, rope.year);
        assertEquals(5, rope.month);
        assertEquals(20, rope.day);
        assertEquals(8, rope.startHour);
        assertEquals(5, rope.endMin);
        assertEquals(300, rope.count);
        assertEquals(120, rope.duration);

        // A badminton racket's record: 19:30:10-19:42:00, 150 strokes; 5/2 s a stroke.
        GenerationActionBean badminton = parseRecord("Lenwave Badminton",
                "06 01 18 05 14 13 1e 0a 13 2a 00 00 00 00 96 00");
        assertEquals(19, badminton.startHour);
        assertEquals(30, badminton.startMin);
        assertEquals(10, badminton.startSec);
        assertEquals(42, badminton.endMin);
        assertEquals(150, badminton.count);
        assertEquals(375, badminton.duration);
    }

    private GenerationActionBean parseRecord(String deviceName, String hex) throws Exception {
        DeviceInfo info = new DeviceInfo();
        info.setName(deviceName); // level 0: an early device, its type read from the name
        DeviceInfoHolder.getInstance().setSelectedDevice(info);
        DeviceController controller = new DeviceController(RuntimeEnvironment.getApplication(), null, null);
        controller.addHistoryListener(collector);
        BluetoothGattCharacteristic record = new BluetoothGattCharacteristic(
                DeviceStandIn.shortUuid("fff4"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        record.setValue(DeviceStandIn.parseHex(hex));
        beans.clear();
        new ResponseParser(controller).onCharacteristic(record);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, beans.size());
        return (GenerationActionBean) beans.get(0);
    }

    /**
     * J16 on an early rope in range (-Dstub.device with its packet file): linking sends the session start (03), the
     * rope answers with its details; the day list (08) and a day's records (09 with the date) come back as beans.
     */
    @Test
    public void earlyRopeLinksAndAnswersTheHistoryRequests() throws Exception {
        System.setProperty("stub.device", "2:Lenwave jump rope:C0:FF:EE:00:00:01:0:stubs/device/early-rope.txt");
        BluetoothAdapter.getDefaultAdapter().enable();
        DeviceInfo info = new DeviceInfo();
        info.setName("Lenwave jump rope");
        info.setAddress("C0:FF:EE:00:00:01");
        final int[] details = new int[1];
        final DeviceListenerAdapter detail = new DeviceListenerAdapter() {
            @Override
            public void onDetail(int battery, int hardVersion, int deviceType, int level, String id, int firmware, int soft, int sub) {
                details[0] = deviceType;
            }
        };
        BleConnectionManager manager = new BleConnectionManager(new BluetoothScanner(RuntimeEnvironment.getApplication()));
        manager.addListener(new BleConnectionManager.ConnectionListener() {
            public void onProtocolReady(DeviceController controller) {
                controller.addHistoryListener(collector);
                controller.addDataListener(detail);
            }
            public void onConnected(DeviceInfo device) {}
            public void onDisconnect(DeviceInfo device) {}
            public void onConnecting(DeviceInfo device) {}
            public void onConnectFailed(DeviceInfo device) {}
            public void onDisconnected(DeviceInfo device) {}
        });
        manager.connect(info);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DeviceStandIn rope = InRange.connected("C0:FF:EE:00:00:01");
        assertArrayEquals(new byte[]{3}, rope.written.get(0));
        assertEquals(2, details[0]);
        assertEquals(0, beans.size());

        manager.getProtocol().requestData();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        GenerationHistoryState day = (GenerationHistoryState) beans.get(0);
        manager.getProtocol().configure(day.year, day.month, day.day, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertArrayEquals(new byte[]{8}, rope.written.get(1));
        assertArrayEquals(new byte[]{9, 24, 5, 20, 0}, rope.written.get(2));
        assertEquals(2, beans.size());
        assertEquals(20, day.day);
        assertEquals(1, day.active_cnt);
        GenerationActionBean record = (GenerationActionBean) beans.get(1);
        assertEquals(2024, record.year);
        assertEquals(300, record.count);
        assertEquals(120, record.duration);
    }
}

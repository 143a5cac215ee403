/*
 * Feeds single notification packets from an early device straight into ResponseParser and collects
 * what the controller passes to its history listener. parseRecord selects the device by name,
 * builds a controller, wraps the hex in a notify characteristic and returns the one bean produced.
 * The test then checks the decoded date, the times, the count and a duration derived from the
 * count.
 */
package com.talvidex.lenwave.device.protocol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Looper;

import com.talvidex.lenwave.device.DeviceController;
import com.talvidex.lenwave.device.DeviceEventListener;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.device.DeviceInfoHolder;
import com.talvidex.lenwave.device.DeviceListenerAdapter;
import com.talvidex.lenwave.device.bean.GenerationActionBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import device.DeviceStandIn;

/** Early (generation) devices: notification packets become beans through ResponseParser. */
@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

    private final List<Object> beans = new ArrayList<Object>();
    /**
     * One collector serves both parseRecord calls, so the shared beans list is cleared before each
     * parse.
     */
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
        // The count bytes 2c 01, low byte first, give 0x012c = 300.
        assertEquals(300, rope.count);
        // The duration comes from the count, not from the clock times: 300 jumps × 2/5 s = 120,
        // whereas 08:00 to 08:05 would be 300 s.
        assertEquals(120, rope.duration);

        // A badminton racket's record: 19:30:10-19:42:00, 150 strokes; 5/2 s a stroke.
        GenerationActionBean badminton = parseRecord("Lenwave Badminton",
                "06 01 18 05 14 13 1e 0a 13 2a 00 00 00 00 96 00");
        assertEquals(19, badminton.startHour);
        assertEquals(30, badminton.startMin);
        // The start bytes 13 1e 0a read as 19:30:10.
        assertEquals(10, badminton.startSec);
        assertEquals(42, badminton.endMin);
        assertEquals(150, badminton.count);
        // 150 strokes (96 00) × 5/2 s = 375.
        assertEquals(375, badminton.duration);
    }

    private GenerationActionBean parseRecord(String deviceName, String hex) throws Exception {
        DeviceInfo info = new DeviceInfo();
        info.setName(deviceName); // level 0: an early device, its type read from the name
        DeviceInfoHolder.getInstance().setSelectedDevice(info);
        // Both later arguments are null, and the packets are handed to the parser directly below.
        DeviceController controller = new DeviceController(RuntimeEnvironment.getApplication(), null, null);
        controller.addHistoryListener(collector);
        BluetoothGattCharacteristic record = new BluetoothGattCharacteristic(
                DeviceStandIn.shortUuid("fff4"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        record.setValue(DeviceStandIn.parseHex(hex));
        beans.clear();
        new ResponseParser(controller).onCharacteristic(record);
        // Runs whatever the parse posted to the main looper, so the listener has been called
        // before the beans are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // Each packet must yield exactly one bean; none or a second one fails here.
        assertEquals(1, beans.size());
        return (GenerationActionBean) beans.get(0);
    }
}

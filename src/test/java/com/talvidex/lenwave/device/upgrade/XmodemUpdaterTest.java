package com.talvidex.lenwave.device.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;

import com.talvidex.lenwave.device.Crc16Calculator;
import com.talvidex.lenwave.device.DeviceController;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.device.GattClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import device.DeviceStandIn;

/** Firmware over XMODEM-CRC: each 128-byte block goes out with its CRC-16/XMODEM, high byte first. */
@RunWith(RobolectricTestRunner.class)
public class XmodemUpdaterTest {

    @Test
    public void dataFrameCarriesTheCrcOfItsBlock() throws Exception {
        assertEquals(0x31C3, Crc16Calculator.calculate("123456789".getBytes("US-ASCII"))); // the check value

        final ByteArrayOutputStream written = new ByteArrayOutputStream();
        GattClient link = new GattClient(null, null) { // the GATT link to a current (ffe) device, writes kept
            @Override
            public List<BluetoothGattService> getServices() {
                return new DeviceStandIn(new ArrayList<byte[]>()).getServices();
            }

            @Override
            public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
                written.write(characteristic.getValue(), 0, characteristic.getValue().length);
            }
        };
        DeviceInfo info = new DeviceInfo();
        info.setLevel(1);
        DeviceController controller = new DeviceController(RuntimeEnvironment.getApplication(), link, info);
        BaseUpdater updater = controller.createUpgrader(2); // any version but 1: XMODEM on the command channel

        byte[] block = new byte[128];
        for (int i = 0; i < block.length; i++) {
            block[i] = (byte) i;
        }
        File image = File.createTempFile("firmware", ".bin");
        image.deleteOnExit();
        FileOutputStream out = new FileOutputStream(image);
        out.write(block);
        out.close();
        updater.start(image);

        answer(controller, 'C'); // the header frame
        written.reset();
        answer(controller, 'C'); // the first data frame

        byte[] frame = written.toByteArray();
        assertEquals(133, frame.length);
        assertArrayEquals(new byte[]{0x01, 0x01, (byte) 0xFE}, Arrays.copyOfRange(frame, 0, 3));
        assertArrayEquals(block, Arrays.copyOfRange(frame, 3, 131));
        assertArrayEquals(new byte[]{(byte) 0xE8, 0x0A}, Arrays.copyOfRange(frame, 131, 133));
    }

    private static void answer(DeviceController controller, char control) throws Exception {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(DeviceStandIn.DATA,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        c.setValue(new byte[]{(byte) control});
        controller.handleCharacteristic(c);
        shadowOf(Looper.getMainLooper()).idle();
    }
}

package device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * The host's radio (Robolectric's Bluetooth shadows; registered in robolectric.properties, so the start command
 * and every test have it) with the device stand-ins of -Dstub.device=TYPE:NAME:MAC:LEVEL[:PACKETFILE] (';' between
 * devices) in range: while an LE scan runs, it hears their advertisements once a second (the first as it starts),
 * each the next line of the device's packet file (DeviceStandIn.advertisement), and a connectGatt to one of them
 * reaches a new DeviceStandIn of that entry (the device answers the connect; see DeviceStandIn.attach). The
 * property is read at each scan and connect. The phone has Bluetooth LE, and turning it on is broadcast, as on Android.
 */
@Implements(BluetoothAdapter.class)
public class InRange extends ShadowBluetoothAdapter {
    private static final Map<String, DeviceStandIn> connected = new HashMap<String, DeviceStandIn>();

    /** The stand-in of the app's last connection to that address (null before one). */
    public static DeviceStandIn connected(String address) {
        return connected.get(address.toUpperCase());
    }

    public InRange() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    private static List<DeviceStandIn> devices() {
        try {
            List<DeviceStandIn> on = DeviceStandIn.inRange(System.getProperty("stub.device", ""));
            on.removeIf(d -> DeviceStandIn.OFF.contains(d.address)); // powered off: silent
            return on;
        } catch (IOException e) {
            throw new IllegalArgumentException("stub.device: " + e, e);
        }
    }

    /** How many advertisements each device in range has sent: the line of its packet file it advertises. */
    private final Map<String, Integer> advertised = new HashMap<String, Integer>();
    private final Handler air = new Handler(Looper.getMainLooper());
    private final Runnable advertise = this::advertise;

    @Implementation
    protected boolean startLeScan(UUID[] uuids, BluetoothAdapter.LeScanCallback callback) {
        if (!super.startLeScan(uuids, callback)) return false;
        for (DeviceStandIn d : devices()) {
            BluetoothDevice device = getRemoteDevice(d.address);
            byte[] record = d.advertisement(advertised.getOrDefault(d.address, 0));
            air.post(() -> {
                if (getLeScanCallbacks().contains(callback)) callback.onLeScan(device, -60, record);
            });
        }
        if (!air.hasCallbacks(advertise)) air.postDelayed(advertise, 1000);
        return true;
    }

    /** While a scan runs, each device in range advertises its next line once a second, to every scan. */
    private void advertise() {
        if (getLeScanCallbacks().isEmpty()) return;
        for (DeviceStandIn d : devices()) {
            int line = advertised.merge(d.address, 1, Integer::sum);
            BluetoothDevice device = getRemoteDevice(d.address);
            for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(getLeScanCallbacks())) {
                callback.onLeScan(device, -60, d.advertisement(line));
            }
        }
        air.postDelayed(advertise, 1000);
    }

    @Implementation
    protected synchronized BluetoothDevice getRemoteDevice(String address) {
        BluetoothDevice device = super.getRemoteDevice(address);
        for (DeviceStandIn d : devices()) {
            if (!d.address.equalsIgnoreCase(address)) continue;
            ShadowBluetoothDevice radio = Shadow.extract(device);
            radio.setName(d.name);
            radio.setGattConnectionInterceptor(gatt -> { // each connection meets the device afresh
                DeviceStandIn dev = null;
                for (DeviceStandIn e : devices()) if (e.address.equalsIgnoreCase(address)) dev = e;
                if (dev == null) return; // powered off
                ShadowBluetoothGatt link = Shadow.extract(gatt);
                for (BluetoothGattService s : dev.getServices()) link.addDiscoverableService(s);
                link.setGattCallback(dev.attach(gatt, link.getGattCallback()));
                connected.put(dev.address, dev);
                new Handler(Looper.getMainLooper()).post(gatt::connect);
            });
        }
        return device;
    }

    @Implementation
    protected boolean enable() {
        boolean on = super.enable();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        return on;
    }
}

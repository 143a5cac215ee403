// Stand-in for the Bluetooth LE sports device (the rope, racket, ball sensors; no device can be had here):
// the peripheral side of one GATT connection. It offers the services the app's DeviceController looks
// for, answers the connect on the app's own BluetoothGattCallback, and sends the notification packets
// a run gives it (a text file, one packet per line in hex) through that callback's
// onCharacteristicChanged, so the app's own parsers and sessions compute everything from that input.
// It offers both service families the app's DeviceController knows (the current ffe0/ffe5 one and
// the early fff0 one); the app uses the family its DeviceInfo names (level 0: early).
// Plain Java over android.bluetooth: the host (Robolectric's Bluetooth shadows) supplies the
// BluetoothGatt and holds the discoverable services; see attach().
package device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DeviceStandIn {
    /** Notify service and characteristic (the app's NotifyCharacteristicSet). */
    public static final UUID DATA_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID DATA = UUID.fromString("0000ffe4-0000-1000-8000-00805f9b34fb");
    /** Command service and characteristic (the app's CharacteristicWriter). */
    public static final UUID COMMAND_SERVICE = UUID.fromString("0000ffe5-0000-1000-8000-00805f9b34fb");
    public static final UUID COMMAND = UUID.fromString("0000ffe9-0000-1000-8000-00805f9b34fb");
    /** Client characteristic configuration descriptor, written by the app to enable notifications. */
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Early (generation) devices: one service, command fff1, notify fff2, fff3, fff4 (the app's ResponseParser). */
    public static final UUID EARLY_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");

    private final List<byte[]> packets;
    /** The characteristic each packet is notified on, in packet order. */
    private final List<UUID> channels;
    private final List<BluetoothGattService> services = new ArrayList<BluetoothGattService>();
    private final Map<UUID, BluetoothGattCharacteristic> notifiers = new HashMap<UUID, BluetoothGattCharacteristic>();
    private final BluetoothGattCharacteristic data;
    private BluetoothGatt gatt;
    private BluetoothGattCallback callback;
    private int next;

    /** Every packet goes out on the data characteristic (ffe4). */
    public DeviceStandIn(List<byte[]> packets) {
        this(packets, null);
    }

    /** channels: the characteristic of each packet (null entries, or a null list: ffe4). */
    public DeviceStandIn(List<byte[]> packets, List<UUID> channels) {
        this.packets = packets;
        this.channels = channels;
        BluetoothGattService dataService = new BluetoothGattService(DATA_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        data = addNotifier(dataService, DATA);
        BluetoothGattService commandService = new BluetoothGattService(COMMAND_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        addWritable(commandService, COMMAND);
        BluetoothGattService early = new BluetoothGattService(EARLY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        addWritable(early, shortUuid("fff1"));
        addNotifier(early, shortUuid("fff2"));
        addNotifier(early, shortUuid("fff3"));
        addNotifier(early, shortUuid("fff4"));
        services.add(dataService);
        services.add(commandService);
        services.add(early);
    }

    private BluetoothGattCharacteristic addNotifier(BluetoothGattService service, UUID uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        c.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(c);
        notifiers.put(uuid, c);
        return c;
    }

    private static void addWritable(BluetoothGattService service, UUID uuid) {
        service.addCharacteristic(new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
    }

    /** "fff4" -> 0000fff4-0000-1000-8000-00805f9b34fb (the Bluetooth base UUID). */
    public static UUID shortUuid(String hex4) {
        return UUID.fromString("0000" + hex4.toLowerCase() + "-0000-1000-8000-00805f9b34fb");
    }

    /**
     * Reads a packet file: one packet per line, hex bytes with or without spaces ("0a 1b" or
     * "0a1b"), optionally after the 16-bit UUID of the characteristic to notify on and a colon
     * ("fff4: 06 01 ..."; without it, ffe4); blank lines and lines starting with '#' are skipped.
     */
    public static DeviceStandIn fromFile(String path) throws IOException {
        return fromReader(new InputStreamReader(new FileInputStream(new File(path)), "UTF-8"));
    }

    /** As fromFile, from an open reader (closed here). */
    public static DeviceStandIn fromReader(Reader in) throws IOException {
        try {
            List<byte[]> packets = new ArrayList<byte[]>();
            List<UUID> channels = new ArrayList<UUID>();
            BufferedReader reader = new BufferedReader(in);
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                int colon = line.indexOf(':');
                channels.add(colon < 0 ? null : shortUuid(line.substring(0, colon).trim()));
                packets.add(parseHex(line.substring(colon + 1)));
            }
            return new DeviceStandIn(packets, channels);
        } finally {
            in.close();
        }
    }

    public static byte[] parseHex(String line) {
        String hex = line.replaceAll("\\s", "");
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd number of hex digits: " + line);
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * The services this device offers to service discovery (give them to the host's GATT, e.g.
     * Robolectric's ShadowBluetoothGatt.addDiscoverableService, before the app discovers).
     */
    public List<BluetoothGattService> getServices() {
        return services;
    }

    /**
     * The connection the app opened: the BluetoothGatt that connectGatt returned and the callback
     * the app passed to it.
     */
    public void attach(BluetoothGatt gatt, BluetoothGattCallback callback) {
        this.gatt = gatt;
        this.callback = callback;
    }

    /** Answers the app's connect: the link is up. The app then discovers the services. */
    public void connect() {
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    }

    /** The link drops. */
    public void disconnect() {
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
    }

    /**
     * Sends up to count of the packets not sent yet, in file order, as notifications of the data
     * characteristic. Returns how many were sent.
     */
    public int send(int count) {
        int sent = 0;
        while (sent < count && next < packets.size()) {
            UUID channel = channels == null ? null : channels.get(next);
            BluetoothGattCharacteristic c = channel == null ? data : notifiers.get(channel);
            if (c == null) {
                throw new IllegalArgumentException("no notify characteristic " + channel);
            }
            c.setValue(packets.get(next++));
            callback.onCharacteristicChanged(gatt, c);
            sent++;
        }
        return sent;
    }

    /** Sends every packet not sent yet. */
    public int sendAll() {
        return send(packets.size());
    }
}

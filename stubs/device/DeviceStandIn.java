// Stand-in for the Bluetooth LE sports device (the rope, racket, ball sensors; no device can be had here):
// the peripheral side of one GATT connection. It offers the services the app's DeviceController looks
// for, sees what the app writes, and sends the notification packets
// a run gives it (a text file, one packet per line in hex) through that callback's
// onCharacteristicChanged, so the app's own parsers and sessions compute everything from that input.
// It offers both service families the app's DeviceController knows (the current ffe0/ffe5 one and
// the early fff0 one) and the OAD image service; the app uses the family its DeviceInfo names (level 0:
// early). Run input: -Dstub.device=TYPE:NAME:MAC:LEVEL[:PACKETFILE], ';' between devices (inRange()); a
// device advertises its name, type and level (advertisement(i): the i-th line of its packet file after them) and, once connected, acknowledges the
// commands written to it (early family: the command byte back on fff3; current family: a frame of that
// command with no payload on ffe4), answers each with the packets its file holds for that command (the
// details after the session start), confirms a rename and an authorization itself, reboots into its
// loader on 1b (the link drops; the loader answers the next session start with its state 1b, ready, asks
// for the image with 'C' until it comes, and says done after it), powers off on 15 (the link drops, and it
// neither advertises nor answers a connect again in this run), receives firmware
// images over XMODEM-CRC (command channel, CRC checked) or OAD blocks (image), and plays the rest of its
// packet file once it has acknowledged the session start (early 03, current 10).
// Plain Java over android.bluetooth: the host (Robolectric's Bluetooth shadows) supplies the
// BluetoothGatt, holds the discoverable services and passes the app's GATT callbacks through attach().
package device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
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
    /** OAD image service: header ffc1, blocks ffc2 (the app's OtaUuids). */
    public static final UUID OAD_SERVICE = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
    public static final UUID OAD_BLOCK = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");
    private static final byte SOH = 0x01, EOT = 0x04, ACK = 0x06, NAK = 0x15;

    /** What it advertises: type (1-5), name, MAC address, level (0: early family). */
    public int type;
    public String name;
    public String address;
    public int level;
    /** Every value the app wrote to it, in order. */
    public final List<byte[]> written = new ArrayList<byte[]>();
    /** The firmware image received (XMODEM data blocks, or OAD blocks). */
    public final ByteArrayOutputStream image = new ByteArrayOutputStream();
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
    /** The addresses of the devices that rebooted into their loader (until they have taken an image). */
    private static final java.util.Set<String> LOADERS = new java.util.HashSet<String>();
    /** The addresses of the devices powered off (15): they neither advertise nor answer a connect (InRange). */
    public static final java.util.Set<String> OFF = new java.util.HashSet<String>();
    private int frames;
    private final Handler radio = new Handler(Looper.getMainLooper());

    private final List<byte[]> packets;
    /** The characteristic each packet is notified on, in packet order. */
    private final List<UUID> channels;
    /** The command each packet answers (null: played after the session start), in packet order. */
    private final List<Integer> answers = new ArrayList<Integer>();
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
        BluetoothGattService oad = new BluetoothGattService(OAD_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        addNotifier(oad, UUID.fromString("f000ffc1-0451-4000-b000-000000000000"));
        addWritable(oad, OAD_BLOCK);
        services.add(dataService);
        services.add(commandService);
        services.add(early);
        services.add(oad);
    }

    /** The devices a run puts in range: TYPE:NAME:MAC:LEVEL[:PACKETFILE] entries, ';'-separated. */
    public static List<DeviceStandIn> inRange(String spec) throws IOException {
        List<DeviceStandIn> devices = new ArrayList<DeviceStandIn>();
        for (String entry : spec.split(";")) {
            if (entry.trim().isEmpty()) {
                continue;
            }
            String[] f = entry.trim().split(":", 10); // type, name, six parts of the MAC, level, file
            if (f.length < 9) {
                throw new IllegalArgumentException("TYPE:NAME:MAC:LEVEL[:PACKETFILE] expected: " + entry);
            }
            DeviceStandIn d = f.length > 9 ? fromFile(f[9]) : new DeviceStandIn(new ArrayList<byte[]>());
            d.type = Integer.parseInt(f[0]);
            d.name = f[1];
            d.address = String.join(":", Arrays.copyOfRange(f, 2, 8)).toUpperCase();
            d.level = Integer.parseInt(f[8]);
            devices.add(d);
        }
        return devices;
    }

    /**
     * Its i-th advertisement as the app's BluetoothScanner reads it (AdvertisementData): manufacturer data with
     * the family's two marks (0xBCC0, 0xFECD: the values DeviceBindDetailActivity's ScanFilter asks for),
     * then type and level, then the i-th packet of its file (the last once the file is done; a rope's flag,
     * count and time, in AdvertisementData's layout); then the complete local name.
     */
    public byte[] advertisement(int i) {
        byte[] n = name.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        byte[] p = packets.isEmpty() ? new byte[0] : packets.get(Math.min(i, packets.size() - 1));
        return ByteBuffer.allocate(10 + p.length + n.length).order(ByteOrder.LITTLE_ENDIAN).put((byte) (7 + p.length))
                .put((byte) 0xFF).putShort((short) 0xBCC0).putShort((short) 0xFECD).put((byte) type).put((byte) level)
                .put(p).put((byte) (n.length + 1)).put((byte) 0x09).put(n).array();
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
     * ("fff4: 06 01 ..."; without it, ffe4), optionally after the command byte it answers and '>'
     * ("08> fff4: 05 ..."; without it, it is played after the session start); blank lines and lines
     * starting with '#' are skipped. Today's date and a frame's checksum may be written as stamp() reads them.
     */
    public static DeviceStandIn fromFile(String path) throws IOException {
        return fromReader(new InputStreamReader(new FileInputStream(new File(path)), "UTF-8"));
    }

    /** As fromFile, from an open reader (closed here). */
    public static DeviceStandIn fromReader(Reader in) throws IOException {
        try {
            List<byte[]> packets = new ArrayList<byte[]>();
            List<UUID> channels = new ArrayList<UUID>();
            List<Integer> answers = new ArrayList<Integer>();
            BufferedReader reader = new BufferedReader(in);
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                int answer = line.indexOf('>');
                answers.add(answer < 0 ? null : Integer.parseInt(line.substring(0, answer).trim(), 16));
                line = line.substring(answer + 1);
                int colon = line.indexOf(':');
                channels.add(colon < 0 ? null : shortUuid(line.substring(0, colon).trim()));
                packets.add(stamp(line.substring(colon + 1)));
            }
            DeviceStandIn device = new DeviceStandIn(packets, channels);
            device.answers.addAll(answers);
            return device;
        } finally {
            in.close();
        }
    }

    /**
     * A packet as the device's clock (this machine's) stamps it: YYYY is the year (two bytes, low first),
     * YY the year from 2000, MM the month and DD the day of today; CS is the frame's checksum (the low byte
     * of the sum of the bytes before it).
     */
    static byte[] stamp(String line) {
        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        String hex = line.replace("YYYY", String.format("%02x %02x", year & 0xff, year >> 8))
                .replace("YY", String.format("%02x", year - 2000))
                .replace("MM", String.format("%02x", today.get(Calendar.MONTH) + 1))
                .replace("DD", String.format("%02x", today.get(Calendar.DAY_OF_MONTH)));
        int checksum = hex.indexOf("CS");
        if (checksum >= 0) {
            int sum = 0;
            for (byte b : parseHex(hex.substring(0, checksum))) {
                sum += b;
            }
            hex = hex.replace("CS", String.format("%02x", sum & 0xff));
        }
        return parseHex(hex);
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
     * the app passed to it. Returns the callback the host should call instead: it passes everything on
     * to the app's and lets this device answer what the app writes.
     */
    public BluetoothGattCallback attach(BluetoothGatt gatt, final BluetoothGattCallback callback) {
        this.gatt = gatt;
        this.callback = callback;
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                callback.onConnectionStateChange(g, status, state);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                callback.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                callback.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                callback.onCharacteristicRead(g, c, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                callback.onCharacteristicWrite(g, c, status);
                received(c.getUuid(), c.getValue());
            }
        };
    }

    /** A value the app wrote to one of its characteristics. */
    private void received(UUID uuid, byte[] value) {
        written.add(value);
        if (uuid.equals(shortUuid("fff1")) && value.length > 0) {
            notify(shortUuid("fff3"), value[0], (byte) 0); // early family: command byte, no parameters
            answer(value[0], 0x03);
        } else if (uuid.equals(COMMAND) && value.length >= 4 && (value[1] & 0xff) == value.length - 4 && frame.size() == 0 && value[0] != SOH) {
            notify(DATA, value[0], (byte) 0, value[0], (byte) 0); // current family: the command's frame, no payload
            if (value[0] == 0x1b || value[0] == 0x15) { // reboot into the loader (it answers the next start) or power off: the link drops
                (value[0] == 0x1b ? LOADERS : OFF).add(address);
                radio.post(new Runnable() {
                    public void run() {
                        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
                    }
                });
                return;
            } else if (value[0] == 0x10 && LOADERS.contains(address)) { // the loader: ready (0), then it asks for the image
                notify(DATA, (byte) 0x1b, (byte) 1, (byte) 0, (byte) 0x1c, (byte) 0);
                askForImage(10);
                return;
            } else if ((value[0] == 0x38 || value[0] == 0x49 || value[0] == 0x4a) && !answers.contains((int) value[0])) {
                if (value[0] == 0x38) {
                    name = new String(value, 2, value.length - 4, java.nio.charset.StandardCharsets.UTF_8);
                }
                notify(DATA, value[0], (byte) 1, (byte) 0, (byte) (value[0] + 1), (byte) 0); // done: result 0
            }
            answer(value[0], 0x10);
        } else if (uuid.equals(OAD_BLOCK)) {
            image.write(value, 2, value.length - 2); // block number (2 bytes), 16 bytes of the image
        } else if (uuid.equals(COMMAND) && value.length > 0 && (frame.size() > 0 || value[0] == SOH)) {
            frame.write(value, 0, value.length); // XMODEM frames arrive 20 bytes a write
            if (frame.size() >= 133) {
                xmodemFrame(frame.toByteArray());
                frame.reset();
            }
        } else if (uuid.equals(COMMAND) && value.length == 1 && value[0] == EOT) {
            notify(DATA, ACK);
            if (LOADERS.remove(address)) { // image taken: a second later the loader is done (2)
                radio.postDelayed(new Runnable() {
                    public void run() {
                        DeviceStandIn.this.notify(DATA, (byte) 0x1b, (byte) 1, (byte) 2, (byte) 0x1e, (byte) 0);
                    }
                }, 1000);
            }
        }
    }

    /** Its loader asks for the image ('C') once a second until the first frame comes, at most tries times. */
    private void askForImage(final int tries) {
        radio.postDelayed(new Runnable() {
            public void run() {
                if (frames == 0 && frame.size() == 0 && tries > 0) {
                    DeviceStandIn.this.notify(DATA, (byte) 'C');
                    askForImage(tries - 1);
                }
            }
        }, 1000);
    }

    /**
     * Sends the file's packets that answer this command; after the session start, then the rest. They go
     * out once the app has handled the acknowledgement (its listeners hear of it one turn later).
     */
    private void answer(final byte command, final int start) {
        radio.post(new Runnable() {
            public void run() {
                radio.post(reply(command, start));
            }
        });
    }

    private Runnable reply(final byte command, final int start) {
        return new Runnable() {
            public void run() {
                int live = 0;
                for (int i = 0; i < packets.size(); i++) {
                    if (answers.size() > i && answers.get(i) != null && answers.get(i) == (command & 0xff)) {
                        if (channels == null || !shortUuid("fff2").equals(channels.get(i))) {
                            sendAt(i);
                            continue;
                        }
                        final int packet = i; // an early device's live totals (fff2) come once a second
                        radio.postDelayed(new Runnable() {
                            public void run() {
                                sendAt(packet);
                            }
                        }, 1000L * live++);
                    }
                }
                if ((command & 0xff) == start) {
                    sendAll();
                }
            }
        };
    }

    private void sendAt(int i) {
        UUID channel = channels == null ? null : channels.get(i);
        BluetoothGattCharacteristic c = channel == null ? data : notifiers.get(channel);
        if (c == null) {
            throw new IllegalArgumentException("no notify characteristic " + channel);
        }
        c.setValue(packets.get(i));
        callback.onCharacteristicChanged(gatt, c);
    }

    /** SOH, number, its complement, 128 bytes, CRC-16/XMODEM of the 128 bytes (high byte first). */
    private void xmodemFrame(byte[] f) {
        int crc = 0;
        for (int i = 3; i < 131; i++) {
            crc ^= (f[i] & 0xff) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        if ((f[1] & 0xff) != (~f[2] & 0xff) || (crc & 0xffff) != ((f[131] & 0xff) << 8 | (f[132] & 0xff))) {
            notify(DATA, NAK);
            return;
        }
        if (frames++ > 0) {
            image.write(f, 3, 128); // frame 0 is the header (type, version, flags)
        }
        notify(DATA, ACK);
        if (frames == 1) {
            notify(DATA, (byte) 'C'); // ready for the data frames
        }
    }

    /** Notifies the value on one of its characteristics (sent after what the app is doing now). */
    public void notify(UUID characteristic, final byte... value) {
        final BluetoothGattCharacteristic c = notifiers.get(characteristic);
        radio.post(new Runnable() {
            public void run() {
                c.setValue(value);
                callback.onCharacteristicChanged(gatt, c);
            }
        });
    }

    /**
     * Sends up to count of the packets not sent yet that answer no command, in file order, as
     * notifications. Returns how many were sent.
     */
    public int send(int count) {
        int sent = 0;
        for (; sent < count && next < packets.size(); next++) {
            if (answers.size() <= next || answers.get(next) == null) {
                sendAt(next);
                sent++;
            }
        }
        return sent;
    }

    /** Sends every packet not sent yet that answers no command. */
    public int sendAll() {
        return send(packets.size());
    }
}

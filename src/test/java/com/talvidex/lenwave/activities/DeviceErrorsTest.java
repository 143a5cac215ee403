/*
 * Robolectric tests of two device-job failures against the StandIn backend. In the first, bob
 * already holds the rope in range. alice scans and picks it, and the store must still list only
 * bob's entry. In the second, the firmware catalogue names a file whose download fails. The
 * upgrade screen must then show the failure on its button and in a dialog. setUp runs before each
 * test: it seeds and signs in alice, binds the sport service, names the rope in range and turns
 * Bluetooth on.
 */
package com.talvidex.lenwave.activities;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonParser;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.core.util.IdentityEncoder;
import com.talvidex.lenwave.device.BleConnectionManager;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.device.session.DeviceSession;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.Store;

/** Error paths of the device jobs: a device another user holds, a firmware image that can't be downloaded. */
@RunWith(RobolectricTestRunner.class)
public class DeviceErrorsTest {
    private static final String MAC = "C0:FF:EE:00:00:01";

    @Rule
    public final StandIn backend = new StandIn();

    @Before
    public void setUp() throws Exception {
        backend.store().add("alice", "secret1");
        signIn("alice", "secret1");
        StandIn.bindSportService();
        // The property gives type 2, the name, the MAC and a final 0 field, so the scan lists this
        // one rope.
        System.setProperty("stub.device", "2:Lenwave jump rope:" + MAC + ":0");
        BluetoothAdapter.getDefaultAdapter().enable();
    }

    @Test
    public void aDeviceAnotherUserHoldsStaysHis() throws Exception {
        // bob's entry carries the encoded identity of the in-range MAC and type 2, so alice's scan
        // meets a rope that is already held.
        Store.Device bobs = new Store.Device();
        bobs.Device_UserName = "bob";
        bobs.Device_Identity = IdentityEncoder.encode(MAC);
        bobs.Device_Type = 2;
        backend.store().devices.add(bobs);
        DeviceBindActivity manager = Robolectric.buildActivity(DeviceBindActivity.class).setup().get();
        manager.findViewById(R.id.right_button).performClick();
        Intent scan = shadowOf(manager).getNextStartedActivity();
        DeviceBindDetailActivity detail = Robolectric.buildActivity(DeviceBindDetailActivity.class, scan).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A bind is started for the only found row, with no check of the scan screen's state.
        shadowOf((ListView) detail.findViewById(R.id.listview)).performItemClick(0);
        // The real sleep gives the bind request off the main thread time to finish; idling then
        // runs the result it posted.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, backend.store().devices.size());
        // The store still has a single entry, and it is bob's, so the refused bind neither added
        // nor took over the device.
        assertEquals("bob", backend.store().devices.get(0).Device_UserName);
    }

    @Test
    public void aFirmwareThatCanNotBeDownloadedFailsTheUpgrade() throws Exception {
        // One catalogue entry for type 2 names a file whose download then fails, as the asserted
        // message shows.
        backend.store().content.add("firmware", JsonParser.parseString("[{Firmware_DeviceType:2,Firmware_Version:1,"
                + "Firmware_Software_Version:1,Firmware_Software_SubVersion:2,Firmware_Mode:2,"
                + "Firmware_FileName:'missing.bin'}]"));
        DeviceInfo rope = new DeviceInfo();
        rope.setName("Lenwave jump rope");
        rope.setAddress(MAC);
        BleConnectionManager.getInstance().pause(); // no session start: its command is empty (SportsFragmentTest)
        // Connecting creates the current session that the upgrade screen reads, and the 550 ms
        // idle lets the connection attempt run.
        DeviceSession.createDevice(rope).connectDevice();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(550));

        FirmwareUpgradeActivity upgrade = Robolectric.buildActivity(FirmwareUpgradeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Button button = upgrade.findViewById(R.id.bt_upgrade);
        // The upgrade button is enabled only after the screen has checked the firmware, so the
        // test waits for it before clicking.
        await(() -> button.isEnabled());
        button.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The button's text turns to the failure label, and a new dialog gives the cause.
        await(() -> "升级失败".equals(button.getText().toString()));
        MaterialDialog failure = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("升级失败：固件下载失败", failure.getContentView().getText().toString());
        assertTrue(failure.isShowing());
    }
}

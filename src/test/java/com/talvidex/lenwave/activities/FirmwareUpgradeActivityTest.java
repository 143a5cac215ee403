/*
 * Walks a firmware upgrade from the server's file to the rope. The backend gets its content and
 * the 1.2 image, and a type-2 device with a MAC is bound to the user. The same MAC is described to
 * the Bluetooth layer through the stub.device property. MainActivity syncs the rope on its third
 * page, and DeviceSettingsActivity shows the kept version and opens FirmwareUpgradeActivity. That
 * screen's button names the new version once the check returns. After confirming, the test waits
 * for the success text and compares the bytes the connected device received with the image.
 */
package com.talvidex.lenwave.activities;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.core.db.MyDeviceDao;
import com.talvidex.lenwave.device.Crc16Calculator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import device.DeviceStandIn;
import device.InRange;

/**
 * A linked current-family rope (firmware 1.1) gets the newer firmware of the run input from its settings: it
 * reboots into its loader (the link drops and comes back), then the image goes over XMODEM-CRC (a header frame,
 * then 128-byte blocks, each with the CRC-16/XMODEM of its block, checked by the device stand-in, then EOT).
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeActivityTest {

    @Rule
    public final StandIn backend = new StandIn();

    @Test
    public void theNewFirmwareReachesTheRopeBlockByBlock() throws Exception {
        // The calculator is first checked against the CRC-16/XMODEM check value, so a failed
        // transfer cannot come from the checksum itself.
        assertEquals(0x31C3, Crc16Calculator.calculate("123456789".getBytes("US-ASCII"))); // the check value
        backend.content();
        byte[] image = Files.readAllBytes(Paths.get("stubs/server/rope-1.2.bin"));
        // The image is registered under its file name, so a download by that name returns exactly
        // these bytes.
        backend.store().files.put("rope-1.2.bin", image); // beside the run input
        backend.store().add("alice", "secret1");
        backend.device("alice", 2, 1).Device_MacAddress = "C0:FF:EE:00:00:21";
        signIn("alice", "secret1");
        StandIn.bindSportService();
        // The described device has the same MAC as the server's device, which ties the local rope
        // to the user's account.
        System.setProperty("stub.device", "2:Lenwave jump rope:C0:FF:EE:00:00:21:1:stubs/device/rope.txt");
        BluetoothAdapter.getDefaultAdapter().enable();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pages = main.findViewById(R.id.viewPager);
        // Both the third page and the local device row must exist before the rope page is used.
        await(() -> pages.getAdapter().getCount() == 3 && MyDeviceDao.getDeviceByType("alice", 2) != null);
        pages.setCurrentItem(2);
        // The rope page's left button asks for confirmation. Confirming and idling a second lets
        // the sync run, and its end keeps the version shown in settings.
        main.findViewById(R.id.left_button).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.right_button).performClick();
        DeviceSettingsActivity settings = StandIn.build(DeviceSettingsActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("1.1.1", ((TextView) settings.findViewById(R.id.tv_upgrade_value)).getText().toString()); // kept at the sync's end
        settings.findViewById(R.id.action_upgrade).performClick();
        FirmwareUpgradeActivity upgrade = StandIn.build(FirmwareUpgradeActivity.class, shadowOf(settings).getNextStartedActivity());
        // Two seconds of looper time let the upgrade screen ask the server for a newer image
        // before its button is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TextView button = upgrade.findViewById(R.id.bt_upgrade);
        await(() -> button.getText().toString().endsWith("(1.2)"));
        button.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        String success = upgrade.getString(R.string.firmware_upgrade_success);
        // The success text marks the end of the transfer, and the blocks are sent while this
        // waits.
        StandIn.awaitRunning(() -> success.equals(button.getText().toString()));
        // The loader is found by the same MAC, since the rope comes back on it after rebooting.
        DeviceStandIn loader = InRange.connected("C0:FF:EE:00:00:21");
        // Only the first image.length bytes are compared, because the last 128-byte block may
        // carry padding past the image.
        assertArrayEquals(image, Arrays.copyOf(loader.image.toByteArray(), image.length));
    }
}

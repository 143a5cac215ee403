package com.talvidex.lenwave.activities;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonParser;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.device.BleConnectionManager;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.device.session.DeviceSession;
import com.talvidex.lenwave.entities.FirmwareEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.time.Duration;

/**
 * J23 on an early rope: the newest firmware is offered, downloaded from the server and the device is told to reboot
 * into its loader (that command is empty for the early family, so the upgrade waits there).
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeActivityTest {

    @Rule
    public final StandIn backend = new StandIn();

    @Test
    public void theNewFirmwareIsOfferedAndDownloaded() throws Exception {
        byte[] image = new byte[300];
        for (int i = 0; i < image.length; i++) image[i] = (byte) i;
        backend.store().files.put("rope-1.2.bin", image);
        backend.store().content.add("firmware", JsonParser.parseString("[{Firmware_DeviceType:2,Firmware_Version:1,"
                + "Firmware_Software_Version:1,Firmware_Software_SubVersion:2,Firmware_Mode:2,"
                + "Firmware_FileName:'rope-1.2.bin',Firmware_Note:'计数更准'}]"));
        backend.store().add("alice", "secret1");
        signIn("alice", "secret1");
        StandIn.bindSportService();
        System.setProperty("stub.device", "2:Lenwave jump rope:C0:FF:EE:00:00:01:0");
        BluetoothAdapter.getDefaultAdapter().enable();
        DeviceInfo rope = new DeviceInfo();
        rope.setName("Lenwave jump rope");
        rope.setAddress("C0:FF:EE:00:00:01");
        BleConnectionManager.getInstance().pause(); // no session start: its command is empty (SportsFragmentTest)
        DeviceSession.createDevice(rope).connectDevice();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(550));

        FirmwareUpgradeActivity upgrade = Robolectric.buildActivity(FirmwareUpgradeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // it checks after a second
        Button button = upgrade.findViewById(R.id.bt_upgrade);
        await(() -> button.getText().toString().equals("新版本 (1.2)"));
        button.performClick();
        MaterialDialog start = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("计数更准\n升级过程中请勿关闭设备", start.getContentView().getText().toString());
        start.getActionButton(DialogAction.POSITIVE).performClick();
        TextView message = upgrade.findViewById(R.id.tv_message);
        await(() -> message.getText().toString().equals("设备正在重启…"));
        FirmwareEntity firmware = new FirmwareEntity();
        firmware.Firmware_FileName = "rope-1.2.bin";
        assertArrayEquals(image, Files.readAllBytes(firmware.getPath().toPath()));
    }
}

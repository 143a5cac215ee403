/*
 * One Robolectric test follows a badminton racket from its Sports page through its settings
 * screen. The server holds the racket and today's count of 250, and "stub.device" puts the racket
 * in range with its packet file. After linking, the session reports an 85% battery, and the
 * settings screen shows that and the connected state. The test then sets a target, which the
 * server and the page both reflect. It turns voice broadcast off and renames the racket, checking
 * both the racket and the server. Last, it sends reset, reboot and shutdown; shutdown ends with
 * the screen showing the link dropped.
 */
package com.talvidex.lenwave.activities;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aigestudio.wheelpicker.WheelPicker;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.core.db.MyDeviceDao;
import com.talvidex.lenwave.core.util.SoundPrefs;
import com.talvidex.lenwave.device.session.DeviceSession;
import com.talvidex.lenwave.views.ViewPagerAdapter2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import device.DeviceStandIn;
import device.InRange;
import server.Store;

/**
 * Today's data and the target of a badminton racket's page; linking it (its details in its settings); its
 * settings: voice broadcast (kept on the phone), rename (confirmed by the racket, on the server), reset, reboot and
 * shutdown (each a command the racket acknowledges; shut down, it drops the link).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsActivityTest {

    @Rule
    public final StandIn backend = new StandIn();

    @Test
    public void targetTodayAndSettingsOfTheRacket() throws Exception {
        backend.store().add("alice", "secret1");
        Store.Device racket = new Store.Device();
        racket.Device_UserName = "alice";
        racket.Device_PhoneType = 1;
        racket.Device_Type = 1;
        racket.Device_Level = 1;
        racket.Device_Name = "Lenwave Badminton";
        racket.Device_MacAddress = "C0:FF:EE:00:00:02";
        racket.Device_Identity = "B-1";
        backend.store().devices.add(racket);
        // Today's server count for type 1 is keyed by the current date in yyyy-MM-dd form, so the
        // page can show 250.
        backend.store().day("alice", 1, new SimpleDateFormat("yyyy-MM-dd").format(new Date())).Count = 250;
        signIn("alice", "secret1");
        StandIn.bindSportService();
        // After the MAC and the final 1 field comes the packet file the racket plays.
        System.setProperty("stub.device", "1:Lenwave Badminton:C0:FF:EE:00:00:02:1:"
                + "stubs/device/racket.txt");
        BluetoothAdapter.getDefaultAdapter().enable();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pages = main.findViewById(R.id.viewPager);
        // Three pages with one bound device put the racket on page 2, and the database check makes
        // sure the racket is loaded locally.
        await(() -> pages.getAdapter().getCount() == 3 && MyDeviceDao.getDeviceByType("alice", 1) != null);
        pages.setCurrentItem(2);
        View page = ((ViewPagerAdapter2) pages.getAdapter()).getFragment(2).getView();
        TextView today = page.findViewById(R.id.curVal);
        await(() -> "250".equals(today.getText().toString()));

        // Connect it; after the session start it sends its details: battery and firmware in its settings
        main.findViewById(R.id.left_button).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // One second lets the session start and the racket send its details, including the 85%
        // battery.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DeviceSession session = DeviceSession.getCurrentSession();
        assertTrue(session.isReady());
        assertEquals(85, session.getInfo().getBatteryPercent());
        main.findViewById(R.id.right_button).performClick();
        DeviceSettingsActivity settings = Robolectric.buildActivity(DeviceSettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("已连接", ((TextView) settings.findViewById(R.id.tv_device_state_value)).getText().toString());
        assertEquals("85%", ((TextView) settings.findViewById(R.id.tv_battery_value)).getText().toString());

        // A target of 1000 strokes: on the server, in the settings and on the page (250 of 1000)
        settings.findViewById(R.id.action_target).performClick();
        View picker = shadowOf(settings.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelPicker) picker.findViewById(R.id.main_wheel)).setSelectedItemPosition(1);
        picker.findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("目标次数：1000", ((TextView) settings.findViewById(R.id.tv_target_value)).getText().toString());
        await(() -> backend.store().targets.size() == 1);
        assertEquals(1000, backend.store().targets.get(0).Device_CountTarget);
        // The page's completion is today's count over the target: 250 / 1000 = 25%.
        assertEquals("25%", ((TextView) page.findViewById(R.id.tv_goal_complete)).getText().toString());

        // Voice broadcast off, kept on the phone
        settings.findViewById(R.id.action_broadcast_settings).performClick();
        shadowOf(settings.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.need_number_turn_on).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast setting is stored on the phone per device type, here type 1, and the
        // server is not involved.
        assertFalse(SoundPrefs.isSoundOpened(1));
        assertEquals("关闭", ((TextView) settings.findViewById(R.id.tv_sound_value)).getText().toString());

        // rename: the name goes to the racket, which confirms it; the note goes to the server
        DeviceStandIn racketInRange = InRange.connected("C0:FF:EE:00:00:02");
        settings.findViewById(R.id.action_rename).performClick();
        MaterialDialog rename = (MaterialDialog) ShadowDialog.getLatestDialog();
        rename.getInputEditText().setText("羽拍一号");
        rename.getActionButton(DialogAction.POSITIVE).performClick();
        // One second lets the rename reach the racket and its confirmation come back before the
        // name is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("羽拍一号", racketInRange.name);
        assertEquals("羽拍一号", ((TextView) settings.findViewById(R.id.tv_rename_value)).getText().toString());
        // The new name is sent to the server as the device's remark, so the test waits for
        // Device_Remark.
        await(() -> "羽拍一号".equals(backend.store().devices.get(0).Device_Remark));

        // reset, reboot and shutdown: asked, toasted, each its command to the racket
        int[] commands = {R.id.action_reset, 0x14, R.string.reset, R.id.action_reboot, 0x13, R.string.reboot,
                R.id.action_shutdown, 0x15, R.string.shutdown};
        // The array holds triples of settings row, command byte and toast string, so the loop
        // steps by three.
        for (int i = 0; i < commands.length; i += 3) {
            settings.findViewById(commands[i]).performClick();
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
            assertEquals(settings.getString(commands[i + 2]), ShadowToast.getTextOfLatestToast());
            byte[] sent = racketInRange.written.get(racketInRange.written.size() - 1);
            // Each command is expected as a four-byte packet of command, 0, command, 0; for reset
            // that is {0x14, 0, 0x14, 0}.
            assertArrayEquals(new byte[]{(byte) commands[i + 1], 0, (byte) commands[i + 1], 0}, sent);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // shut down, the racket drops the link
        assertEquals("未连接", ((TextView) settings.findViewById(R.id.tv_device_state_value)).getText().toString());
    }
}

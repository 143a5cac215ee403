package com.talvidex.lenwave.activities;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;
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
import com.talvidex.lenwave.device.BleConnectionManager;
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

import server.Store;

/**
 * J21 today's data and the target of an early badminton racket's page; J22 its settings: voice broadcast (kept on the
 * phone), rename (on the server), reboot (a device command: empty in the first commit, so nothing goes out).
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
        racket.Device_Name = "Lenwave Badminton";
        racket.Device_MacAddress = "C0:FF:EE:00:00:02";
        racket.Device_Identity = "B-1";
        backend.store().devices.add(racket);
        backend.store().day("alice", 1, new SimpleDateFormat("yyyy-MM-dd").format(new Date())).Count = 250;
        signIn("alice", "secret1");
        StandIn.bindSportService();
        System.setProperty("stub.device", "1:Lenwave Badminton:C0:FF:EE:00:00:02:0");
        BluetoothAdapter.getDefaultAdapter().enable();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pages = main.findViewById(R.id.viewPager);
        await(() -> pages.getAdapter().getCount() == 3 && MyDeviceDao.getDeviceByType("alice", 1) != null);
        pages.setCurrentItem(2);
        View page = ((ViewPagerAdapter2) pages.getAdapter()).getFragment(2).getView();
        TextView today = page.findViewById(R.id.curVal);
        await(() -> "250".equals(today.getText().toString()));

        // connect it; its session start is held back, as FirmwareUpgradeActivity does (the start command is empty
        // in the first commit, see SportsFragmentTest)
        BleConnectionManager.getInstance().pause();
        main.findViewById(R.id.left_button).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(550));
        main.findViewById(R.id.right_button).performClick();
        DeviceSettingsActivity settings = Robolectric.buildActivity(DeviceSettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        // J21: a target of 1000 strokes: on the server, in the settings and on the page (250 of 1000)
        settings.findViewById(R.id.action_target).performClick();
        View picker = shadowOf(settings.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelPicker) picker.findViewById(R.id.main_wheel)).setSelectedItemPosition(1);
        picker.findViewById(R.id.done).performClick();
        assertEquals("目标次数：1000", ((TextView) settings.findViewById(R.id.tv_target_value)).getText().toString());
        await(() -> backend.store().targets.size() == 1);
        assertEquals(1000, backend.store().targets.get(0).Device_CountTarget);
        assertEquals("25%", ((TextView) page.findViewById(R.id.tv_goal_complete)).getText().toString());

        // J22: voice broadcast off, kept on the phone
        settings.findViewById(R.id.action_broadcast_settings).performClick();
        shadowOf(settings.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.need_number_turn_on).performClick();
        assertFalse(SoundPrefs.isSoundOpened(1));
        assertEquals("关闭", ((TextView) settings.findViewById(R.id.tv_sound_value)).getText().toString());

        // rename: an early device's note goes to the server
        settings.findViewById(R.id.action_rename).performClick();
        MaterialDialog rename = (MaterialDialog) ShadowDialog.getLatestDialog();
        rename.getInputEditText().setText("羽拍一号");
        rename.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("羽拍一号", ((TextView) settings.findViewById(R.id.tv_rename_value)).getText().toString());
        await(() -> "羽拍一号".equals(backend.store().devices.get(0).Device_Remark));

        // reboot: asked, toasted; its command bytes are empty, so nothing is written to the racket
        int written = device.InRange.connected("C0:FF:EE:00:00:02").written.size();
        settings.findViewById(R.id.action_reboot).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(settings.getString(R.string.reboot), ShadowToast.getTextOfLatestToast());
        assertEquals(written, device.InRange.connected("C0:FF:EE:00:00:02").written.size());
    }
}

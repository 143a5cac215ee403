package com.talvidex.lenwave.fragments;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.activities.MainActivity;
import com.talvidex.lenwave.core.db.MyDeviceDao;
import com.talvidex.lenwave.device.session.DeviceSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import device.InRange;
import server.Store;

/** The Sports tab, a page per sport and bound device; its left button connects and disconnects the device. */
@RunWith(RobolectricTestRunner.class)
public class SportsFragmentTest {

    @Rule
    public final StandIn backend = new StandIn();

    @Test
    public void connectAndDisconnectTheRope() throws Exception {
        backend.store().add("alice", "secret1");
        Store.Device rope = new Store.Device();
        rope.Device_UserName = "alice";
        rope.Device_PhoneType = 1;
        rope.Device_Type = 2;
        rope.Device_Name = "Lenwave jump rope";
        rope.Device_MacAddress = "C0:FF:EE:00:00:01";
        rope.Device_Identity = "R-1";
        backend.store().devices.add(rope);
        signIn("alice", "secret1");
        StandIn.bindSportService();
        System.setProperty("stub.device", "2:Lenwave jump rope:C0:FF:EE:00:00:01:0:stubs/device/early-rope.txt");
        BluetoothAdapter.getDefaultAdapter().enable();

        MainActivity main;
        synchronized (backend.store()) { // the server answers only once the tab is built
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        await(() -> MyDeviceDao.getDeviceByType("alice", 2) != null);
        // the devices arrive after the tab was built; the app rebuilds it on internet_bind_device, once they are saved
        ViewPager pages = main.findViewById(R.id.viewPager);
        await(() -> pages.getAdapter().getCount() == 3);
        pages.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.left_button).performClick();
        MaterialDialog connect = (MaterialDialog) ShadowDialog.getLatestDialog();
        connect.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(9, DeviceSession.getInstance().getDeviceInfo().getState());
        ImageView icon = main.findViewById(R.id.left_button_icon);
        assertEquals(R.mipmap.icon_left_jump_high, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // 100 ms later the session start goes out, the rope answers with its details: the session is ready
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertArrayEquals(new byte[]{3}, InRange.connected("C0:FF:EE:00:00:01").written.get(0));
        assertTrue(DeviceSession.getInstance().isReady());

        main.findViewById(R.id.left_button).performClick();
        MaterialDialog disconnect = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.disconnect_bluetooth_confirm), disconnect.getContentView().getText().toString());
        disconnect.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(null, DeviceSession.getInstance());
        assertEquals(R.mipmap.icon_left_jump_light, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}

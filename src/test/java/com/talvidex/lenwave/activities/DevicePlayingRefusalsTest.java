/*
 * One Robolectric test walks through the play screen's refusals for a bound rope and then for an
 * unbound speed ball. Bluetooth is off first, so the message asks to turn it on. The screen's
 * button turns Bluetooth on, and the "not connected" dialog follows. Cancelling that dialog leaves
 * the "connect first" message, and the button brings the dialog back. A device entity with no
 * binding instead gets the "not bound" dialog, whose OK opens the scan screen for type 5.
 */
package com.talvidex.lenwave.activities;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.core.db.MyDeviceDao;
import com.talvidex.lenwave.entities.MyDeviceEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.Store;

/** The play screen's refusals: Bluetooth off (its button turns it on), nothing bound (go and bind), not connected (connect first). */
@RunWith(RobolectricTestRunner.class)
public class DevicePlayingRefusalsTest {

    @Rule
    public final StandIn backend = new StandIn();

    @Test
    public void refusals() throws Exception {
        // A server-side rope for alice; MainActivity later syncs it into the local database, from
        // which the play screen's entity is read.
        Store.Device device = new Store.Device();
        device.Device_UserName = "alice";
        device.Device_PhoneType = 1;
        device.Device_Type = 2;
        device.Device_Level = 1;
        device.Device_Name = "Lenwave rope";
        device.Device_MacAddress = "C0:FF:EE:00:00:02";
        device.Device_Identity = "R-2";
        backend.store().devices.add(device);
        backend.store().add("alice", "secret1");
        signIn("alice", "secret1");
        StandIn.bindSportService();
        // Bluetooth is turned off before any screen exists, so the play screen's first check fails
        // on it.
        BluetoothAdapter.getDefaultAdapter().disable();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for the sync that MainActivity starts, because the entity must come from the local
        // database.
        await(() -> MyDeviceDao.getDeviceByType("alice", 2) != null);
        MyDeviceEntity rope = MyDeviceDao.getDeviceByType("alice", 2);

        DevicePlayingActivity play = Robolectric.buildActivity(DevicePlayingActivity.class,
                new Intent().putExtra("device", rope)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = play.findViewById(R.id.tv_msg);
        assertEquals(play.getString(R.string.open_bluetooth), message.getText().toString());
        play.findViewById(R.id.ll_bt_open_btn).performClick();
        // After the button turns Bluetooth on, 500 ms lets the screen move on to its next check:
        // the rope is bound but has no link.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Bluetooth on: the rope is bound but not linked
        TextView dialog = ShadowDialog.getLatestDialog().findViewById(R.id.tv_title);
        assertEquals(play.getString(R.string.not_connect_device), dialog.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        // Cancelling the dialog leaves the message asking to connect first.
        assertEquals(play.getString(R.string.connect_device_first), message.getText().toString());
        play.findViewById(R.id.ll_bt_open_btn).performClick();
        // Pressing the button again shows the dialog again.
        assertEquals(true, ShadowDialog.getLatestDialog().isShowing());

        // Only the type is set, so the screen finds no binding for it and shows the "not bound"
        // dialog.
        MyDeviceEntity unbound = new MyDeviceEntity();
        unbound.setDevice_Type(5);
        DevicePlayingActivity other = Robolectric.buildActivity(DevicePlayingActivity.class,
                new Intent().putExtra("device", unbound)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.tv_title);
        assertEquals(other.getString(R.string.not_bind_device), title.getText().toString());
        // Clearing the started activities ensures that the intent read next is the one started by
        // the dialog's OK.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        Intent bind = shadowOf(other).getNextStartedActivity();
        assertEquals(DeviceBindDetailActivity.class.getName(), bind.getComponent().getClassName());
        // The scan screen is told the device type through the "deviceType" extra, so the user
        // binds the kind of device they tried to play.
        assertEquals(5, bind.getIntExtra("deviceType", 0));
    }
}

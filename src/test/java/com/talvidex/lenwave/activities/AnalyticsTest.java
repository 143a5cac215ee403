/*
 * Checks what the JAnalytics and Bugtags classes record in their RECORDED collections. A real
 * login screen signs in, then its controller is paused to produce the page-end and pause records.
 * The test then drives a device session: it sets a system property and enables the Bluetooth
 * adapter, connects a DeviceInfo, lets the looper run, and posts a sync-completed event on the
 * EventBus. Each asynchronous record is awaited rather than asserted at once.
 */
package com.talvidex.lenwave.activities;

import static com.talvidex.lenwave.StandIn.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.bugtags.library.Bugtags;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.device.BleConnectionManager;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.device.session.DeviceSession;

import java.time.Duration;

import org.simple.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Pages, sign-ins and device sessions are recorded by JAnalytics, screens' resume and pause by Bugtags. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Rule
    public final StandIn backend = new StandIn();

    @Test
    public void aSignInItsScreenAndADeviceSessionAreRecorded() throws Exception {
        backend.store().add("alice", "secret1");
        // The controller is kept so the screen can be paused later to produce the page-end and
        // pause records.
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = screen.get();
        ((EditText) login.findViewById(R.id.et_login_username)).setText("alice");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("secret1");
        login.findViewById(R.id.bt_login).performClick();
        // Sign-in is asynchronous, so the test waits for the login event to be recorded.
        await(() -> JAnalyticsInterface.RECORDED.stream().anyMatch(e -> e.startsWith("event LoginEvent")));
        screen.pause();
        // RECORDED's contents are the failure message, so a failing run shows what was recorded.
        assertTrue(JAnalyticsInterface.RECORDED.toString(), JAnalyticsInterface.RECORDED.containsAll(
                java.util.Arrays.asList("pageStart LoginActivity", "pageEnd LoginActivity")));
        assertTrue(Bugtags.RECORDED.containsAll(java.util.Arrays.asList("resume LoginActivity", "pause LoginActivity")));

        // A device session that ends its sync reports how long the device was connected.
        StandIn.bindSportService();
        // The system property is set before the adapter is enabled and the device connected.
        System.setProperty("stub.device", "2:Lenwave jump rope:C0:FF:EE:00:00:01:0");
        BluetoothAdapter.getDefaultAdapter().enable();
        DeviceInfo rope = new DeviceInfo();
        rope.setName("Lenwave jump rope");
        rope.setAddress("C0:FF:EE:00:00:01");
        BleConnectionManager.getInstance().pause();
        DeviceSession.createDevice(rope).connectDevice();
        // Advances the looper 550ms so the connect work posted on the main thread runs before the
        // sync event is posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(550));
        // The Intent with state "completed" is posted under the "DEVICE_SYNC" tag; the browse
        // event it leads to is awaited below.
        EventBus.getDefault().post(new Intent().putExtra("state", "completed"), "DEVICE_SYNC");
        await(() -> JAnalyticsInterface.RECORDED.stream().anyMatch(e -> e.startsWith("event BrowseEvent")));
    }
}

/*
 * Robolectric tests of the play screen started from each sport page. Five devices are put on the
 * server, one per type, before alice signs in. MainActivity then fills its pager with seven pages,
 * so the pages from index 2 on belong to the devices in bind order. Each page's start button opens
 * DevicePlayingActivity, which is built from the recorded intent. The test then checks the
 * screen's fragment and its "connecting" message. Finally the session's ongoing notification is
 * followed to the older DevicePlayActivity.
 */
package com.talvidex.lenwave.activities;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.core.db.MyDeviceDao;
import com.talvidex.lenwave.entities.MyDeviceEntity;
import com.talvidex.lenwave.fragments.BadmintonGenerationFragment;
import com.talvidex.lenwave.fragments.playing_fragment.BadmintonDetailFragment;
import com.talvidex.lenwave.fragments.playing_fragment.PingPongDetailFragment;
import com.talvidex.lenwave.fragments.playing_fragment.RopeSkippingDetailFragment;
import com.talvidex.lenwave.fragments.playing_fragment.SpeedBallDetailFragment;
import com.talvidex.lenwave.fragments.sports_fragment.DeviceGenerationFragment;
import com.talvidex.lenwave.views.ViewPagerAdapter2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.Store;

/** A sport page's start opens the play screen of its device, which checks Bluetooth, the binding and the link. */
@RunWith(RobolectricTestRunner.class)
public class DevicePlayingActivityTest {

    @Rule
    public final StandIn backend = new StandIn();

    /**
     * Puts a server-side device for alice whose MAC ends in its type digit and whose identity is
     * "D-" plus the type, so each entry is distinct.
     */
    private void bind(int type, int level, String name) {
        Store.Device device = new Store.Device();
        device.Device_UserName = "alice";
        device.Device_PhoneType = 1;
        device.Device_Type = type;
        device.Device_Level = level;
        device.Device_Name = name;
        device.Device_MacAddress = "C0:FF:EE:00:00:0" + type;
        device.Device_Identity = "D-" + type;
        backend.store().devices.add(device);
    }

    /**
     * The user must exist in the store before signIn, and the sport service is bound after signing
     * in.
     */
    private void signedInWithTheSportService() throws Exception {
        backend.store().add("alice", "secret1");
        signIn("alice", "secret1");
        StandIn.bindSportService();
    }

    /**
     * Each device's page (types 2, 1, 5, 3, 4) starts the play screen with that device's fragment (none is linked:
     * linking stops at the session start, whose command bytes are empty); the play notification opens the older one.
     */
    @Test
    public void startOpensThePlayFragmentOfEachDevice() throws Exception {
        bind(2, 1, "Lenwave rope");
        bind(1, 1, "Lenwave Badminton");
        bind(5, 1, "Lenwave speed ball");
        bind(3, 1, "Lenwave ping-pong");
        bind(4, 0, "Lenwave tennis");
        signedInWithTheSportService();
        BluetoothAdapter.getDefaultAdapter().enable();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pages = main.findViewById(R.id.viewPager);
        // The pager reaches seven pages only once the five devices are loaded, hence the wait.
        await(() -> pages.getAdapter().getCount() == 7);

        // Fragment classes in the order of pages 2 to 6, which matches the bind order: rope,
        // badminton, speed ball, ping-pong, then tennis.
        Class<?>[] fragments = {RopeSkippingDetailFragment.class, BadmintonDetailFragment.class,
                SpeedBallDetailFragment.class, PingPongDetailFragment.class, DeviceGenerationFragment.class};
        for (int i = 0; i < fragments.length; i++) {
            pages.setCurrentItem(2 + i);
            shadowOf(Looper.getMainLooper()).idle();
            ((ViewPagerAdapter2) pages.getAdapter()).getFragment(2 + i).getView().findViewById(R.id.ll_start_view).performClick();
            // Robolectric only records the start, so the play screen is built by hand from the
            // recorded intent.
            Intent start = shadowOf(main).getNextStartedActivity();
            DevicePlayingActivity play = Robolectric.buildActivity(DevicePlayingActivity.class, start).setup().get();
            // 100 ms is enough for the screen to pass its Bluetooth and binding checks and show
            // the connecting message.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(fragments[i], play.getSupportFragmentManager().findFragmentById(R.id.fragment).getClass());
            assertEquals(play.getString(R.string.connecting_bluetooth), ((TextView) play.findViewById(R.id.tv_msg)).getText().toString());
            // Each screen is finished before the next page is started.
            play.finish();
        }

        // the session's ongoing notification opens the older play screen with the old fragment of the device
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification's PendingIntent is unwrapped to its saved intent, and that intent
        // builds the older screen.
        Intent older = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        DevicePlayActivity old = Robolectric.buildActivity(DevicePlayActivity.class, older).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BadmintonGenerationFragment.class, old.getSupportFragmentManager().findFragmentById(R.id.fragment).getClass());
    }
}

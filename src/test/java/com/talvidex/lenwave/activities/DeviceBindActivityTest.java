/*
 * Robolectric tests that bind a jump rope through the device manager and its scan screen, then
 * check what the Sports pager and the backend show. The StandIn rule provides the backend whose
 * store the assertions read. setUp runs before each test and does four things: it seeds alice,
 * names one device in range through the "stub.device" property, turns Bluetooth on and binds the
 * sport service. bind() is shared by the first two tests, while openSports() is used only by the
 * first. A third test destroys one of two managers and checks that a later Bluetooth broadcast
 * reaches only the open one.
 */
package com.talvidex.lenwave.activities;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.core.db.MyDeviceDao;
import com.talvidex.lenwave.core.util.IdentityEncoder;
import com.talvidex.lenwave.fragments.sports_fragment.DeviceFragment;
import com.talvidex.lenwave.fragments.sports_fragment.RopeSkippingFragment;
import com.talvidex.lenwave.views.ViewPagerAdapter2;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Bind the rope in range, switch to its page, unbind it: device manager, scan screen, Sports tab. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBindActivityTest {
    /**
     * The MAC of the single rope in range; the server is expected to hold it only in
     * IdentityEncoder's encoded form.
     */
    private static final String MAC = "C0:FF:EE:00:00:01";

    @Rule
    public final StandIn backend = new StandIn();
    private MainActivity main;
    private ViewPager sports;

    @Before
    public void setUp() throws Exception {
        backend.store().add("alice", "secret1");
        // The colon-joined value gives type 2, the rope's name, the MAC and a final 0 field, so
        // the scan screen finds exactly one device.
        System.setProperty("stub.device", "2:Lenwave jump rope:" + MAC + ":0");
        // Bluetooth is on before any screen is built, so the manager's Bluetooth banner starts
        // hidden, as the third test asserts.
        BluetoothAdapter.getDefaultAdapter().enable();
        StandIn.bindSportService();
    }

    private void openSports() throws Exception {
        signIn("alice", "secret1");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        sports = main.findViewById(R.id.viewPager);
        // Idling runs the work the activity posted during setup, so the pager's fragments exist
        // before page 2 is inspected.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Binds the device in range through the manager's "+" and the scan screen. */
    private DeviceBindActivity bind() {
        // The manager's right button is its "+"; Robolectric only records the started intent, so
        // the scan screen is built by hand from it.
        DeviceBindActivity manager = Robolectric.buildActivity(DeviceBindActivity.class).setup().get();
        manager.findViewById(R.id.right_button).performClick();
        Intent scan = shadowOf(manager).getNextStartedActivity();
        DeviceBindDetailActivity detail = Robolectric.buildActivity(DeviceBindDetailActivity.class, scan).setup().get();
        // One simulated second lets the scan deliver its result; the row count of 1 matches the
        // single device named in setUp.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView found = detail.findViewById(R.id.listview);
        assertEquals(1, found.getAdapter().getCount());
        shadowOf(found).performItemClick(0);
        // Picking a row finishes the scan screen, and the manager is returned so callers can read
        // its bound list.
        assertTrue(detail.isFinishing());
        return manager;
    }

    @Test
    public void bindTheRopeSwitchToItsPageAndUnbindIt() throws Exception {
        openSports();
        // Before binding, page 2 holds the generic DeviceFragment, and only after binding does it
        // become RopeSkippingFragment.
        assertTrue(((ViewPagerAdapter2) sports.getAdapter()).getFragment(2) instanceof DeviceFragment);
        DeviceBindActivity manager = bind();
        ListView bound = manager.findViewById(R.id.listview);
        // The manager's list refreshes asynchronously after the bind, hence the wait for its
        // single row.
        await(() -> bound.getAdapter().getCount() == 1);
        assertEquals("Lenwave jump rope", MyDeviceDao.getDeviceByType("alice", 2).getDevice_Name());
        assertEquals(IdentityEncoder.encode(MAC), backend.store().devices.get(0).Device_Identity);
        assertEquals(2, sports.getCurrentItem());
        assertTrue(((ViewPagerAdapter2) sports.getAdapter()).getFragment(2) instanceof RopeSkippingFragment);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();

        // A tap on the row goes to its page
        sports.setCurrentItem(0);
        // The pager was moved to page 0 first, so the tap's return to page 2 is observable; the
        // tap starts MainActivity.
        shadowOf(bound).performItemClick(0);
        assertEquals(MainActivity.class.getName(), shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, sports.getCurrentItem());

        // A long press, then OK
        bound.getOnItemLongClickListener().onItemLongClick(bound, null, 0, 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The local record and the list clear at once, while the server deletion and the page swap
        // back to DeviceFragment happen later, hence the awaits.
        assertNull(MyDeviceDao.getDeviceByType("alice", 2));
        assertEquals(0, bound.getAdapter().getCount());
        await(() -> backend.store().devices.isEmpty());
        await(() -> ((ViewPagerAdapter2) sports.getAdapter()).getFragment(2) instanceof DeviceFragment);
    }

    @Test
    public void aRopeAnotherUserHoldsIsRefusedAndTheEarlierRopeStaysBound() throws Exception {
        // The entry is given the in-range MAC's encoded identity, so bob's scan finds a rope that
        // alice already holds.
        backend.device("alice", 2, 0).Device_Identity = IdentityEncoder.encode(MAC); // alice holds the rope in range
        backend.store().add("bob", "secret1");
        backend.device("bob", 2, 0); // bob's earlier rope, C0:FF:EE:00:00:02
        signIn("bob", "secret1");
        // Loads bob's devices into the local database, so his earlier rope is known before the
        // failed bind.
        StandIn.loadDevices();
        DeviceBindActivity manager = bind();
        // Waits for the literal failure toast, because the refusal arrives after the server's
        // answer.
        await(() -> "设备绑定失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("C0:FF:EE:00:00:02", MyDeviceDao.getDeviceByType("bob", 2).getDevice_MacAddress());
        ListView bound = manager.findViewById(R.id.listview);
        assertEquals(1, bound.getAdapter().getCount());
        // The manager's one row is still bob's earlier rope, so the refused bind left no entry
        // behind.
        assertEquals("C0:FF:EE:00:00:02",
                ((DeviceBindActivity.DeviceItem) bound.getAdapter().getItem(0)).entity.getDevice_MacAddress());
    }

    @Test
    public void aClosedManagerIsNoLongerToldOfBluetooth() throws Exception {
        signIn("alice", "secret1");
        ActivityController<DeviceBindActivity> closed = Robolectric.buildActivity(DeviceBindActivity.class).setup();
        DeviceBindActivity open = Robolectric.buildActivity(DeviceBindActivity.class).setup().get();
        // Idling lets both managers read the Bluetooth state; with it on, the first banner is
        // GONE.
        shadowOf(Looper.getMainLooper()).idle();
        View closedBanner = closed.get().findViewById(R.id.bt_warring_rl);
        assertEquals(View.GONE, closedBanner.getVisibility());
        closed.pause().stop().destroy();

        // The user turns Bluetooth off; Android tells the app
        BluetoothAdapter.getDefaultAdapter().disable();
        // The broadcast is sent by hand and carries STATE_OFF in EXTRA_STATE, as Android's
        // state-change broadcast would.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, open.findViewById(R.id.bt_warring_rl).getVisibility());
        // The destroyed manager's banner keeps its earlier GONE, so only the open manager reacted
        // to the broadcast.
        assertEquals(View.GONE, closedBanner.getVisibility());
    }
}

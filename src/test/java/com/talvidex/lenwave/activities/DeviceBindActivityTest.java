package com.talvidex.lenwave.activities;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.core.db.MyDeviceDao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** J17 bind a device in range, J18 switch to it, J19 unbind it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBindActivityTest {

    @Rule
    public final StandIn backend = new StandIn();

    @Test
    public void bindTheRopeInRange() throws Exception {
        backend.store().add("alice", "secret1");
        signIn("alice", "secret1");
        StandIn.bindSportService();
        System.setProperty("stub.device", "2:Lenwave jump rope:C0:FF:EE:00:00:01:0");

        DeviceBindActivity manager = Robolectric.buildActivity(DeviceBindActivity.class).setup().get();
        manager.findViewById(R.id.right_button).performClick();
        Intent scan = shadowOf(manager).getNextStartedActivity();
        DeviceBindDetailActivity detail = Robolectric.buildActivity(DeviceBindDetailActivity.class, scan).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView found = detail.findViewById(R.id.listview);
        assertEquals(1, found.getAdapter().getCount());
        shadowOf(found).performItemClick(0);
        await(() -> ((ListView) manager.findViewById(R.id.listview)).getAdapter().getCount() == 1);
        assertTrue(detail.isFinishing());
        assertEquals("Lenwave jump rope", MyDeviceDao.getDeviceByType("alice", 2).getDevice_Name());
        assertEquals(1, backend.store().devices.size());
    }
}

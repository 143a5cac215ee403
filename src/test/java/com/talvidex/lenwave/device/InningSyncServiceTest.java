package com.talvidex.lenwave.device;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;

import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.core.db.InningDao;
import com.talvidex.lenwave.device.bean.BadmintonDataBean;
import com.talvidex.lenwave.entities.InningEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import server.Store;

/**
 * J20, upload: the sessions the device sync stored are uploaded with their data by the InningSyncService that the
 * SportService starts (Inning/UploadAndCheck), added to the user's day on the server and marked uploaded. (The sync
 * itself stops at the device's empty command bytes, README "Devices".)
 */
@RunWith(RobolectricTestRunner.class)
public class InningSyncServiceTest {

    @Rule
    public final StandIn backend = new StandIn();

    @Test
    public void syncedSessionIsUploadedWithItsData() throws Exception {
        backend.store().add("alice", "secret1");
        signIn("alice", "secret1");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        InningEntity inning = StandIn.session("alice", 1, 1, "g-1", today + " 08:00:00", 150);
        BadmintonDataBean data = new BadmintonDataBean();
        data.Inning_TotalPower = 12000;
        data.Inning_ForehandCount = 90;
        StandIn.synced(inning, data);

        StandIn.bindSportService();
        await(() -> InningDao.findNotUploaded("alice").isEmpty());
        Store.Inning kept = backend.store().innings.get(0);
        assertEquals("alice", kept.userName);
        assertEquals(150, kept.Inning_Count);
        assertEquals(today + " 08:00:00", kept.Inning_StartTime);
        assertEquals(true, kept.data.contains("\"Inning_ForehandCount\":90"));
        Store.Day day = backend.store().day("alice", 1, today);
        assertEquals(150, day.Count);
        assertEquals(12000, day.TotalPower);
    }
}

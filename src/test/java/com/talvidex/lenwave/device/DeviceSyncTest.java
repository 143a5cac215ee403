package com.talvidex.lenwave.device;

import static com.talvidex.lenwave.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.core.db.InningDao;
import com.talvidex.lenwave.core.db.TodayDataRepository;
import com.talvidex.lenwave.core.db.dao.DailyDataDao;
import com.talvidex.lenwave.entities.InningEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Linked from the Sports tab, a device syncs the sessions it holds (stubs/device packet files) into the phone
 * (InningDao, the day's totals), with a toast and a notification, and the SportService's InningSyncService uploads
 * them (Inning/UploadAndCheck), marked uploaded once the server answers.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSyncTest {

    @Rule
    public final StandIn backend = new StandIn();

    /** The current family: the record count, each record (RopeSkippingSyncController), the end. */
    @Test
    public void linkedRacketSyncsAndUploadsItsSessions() throws Exception {
        backend.link("alice", 1, 1, "stubs/device/racket.txt");

        assertEquals("同步完成：新增370条记录，另有3条", ShadowToast.getTextOfLatestToast());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification end = shadowOf(notifications).getNotification(1929282);
        assertEquals("同步完成", end.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("同步完成：新增370条记录，另有3条", end.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(120, InningDao.findInningByStartTime("2024-05-21 08:00:00", "alice", 1, 1).Inning_Count);
        assertEquals(3, InningDao.listInningsByDevice("alice", 1).size());
        assertEquals(220, TodayDataRepository.findByDate(2024, 5, 21, "alice", 1, 1).getTodayBeatTimes());
        await(() -> backend.store().innings.size() == 3);
        assertEquals(220, backend.store().day("alice", 1, "2024-05-21").Count);
        await(() -> InningDao.findNotUploaded("alice").isEmpty()); // the server's answer marks them, not sent again
    }

    /** An early rope is asked for the days it holds records for (08), then each day's records (09), kept in the day cache. */
    @Test
    public void linkedEarlyRopeSyncsAndUploadsItsDays() throws Exception {
        backend.link("bob", 2, 0, "stubs/device/early-rope.txt");

        InningEntity session = InningDao.findInningByDate(2024, 5, 20, "bob", 2, 0);
        assertEquals(300, session.Inning_Count);
        assertEquals(300, new DailyDataDao(RuntimeEnvironment.getApplication()).getHistoryCache(2024, 5, 20).getTotalCount());
        backend.restartSportService(); // its upload loop runs once a minute
        await(() -> backend.store().innings.size() == 1);
        assertEquals(300, backend.store().innings.get(0).Inning_Count);
    }
}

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
import com.talvidex.lenwave.device.bean.GsensorRopeSkippingActionBean;
import com.talvidex.lenwave.device.bean.HistoryRopeSkippingDataBean;
import com.talvidex.lenwave.device.inning.BaseInningSet;
import com.talvidex.lenwave.device.inning.InningSet;
import com.talvidex.lenwave.device.session.RopeSkippingDevice;
import com.talvidex.lenwave.entities.InningEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;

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
        List<?> failureListeners = ReflectionHelpers.getField(BleConnectionManager.getInstance().getProtocol(), "failureListeners");
        assertEquals(0, failureListeners.size()); // the ended sync no longer hears of command failures
        backend.restartSportService(); // its upload loop runs once a minute
        await(() -> backend.store().innings.size() == 1);
        assertEquals(300, backend.store().innings.get(0).Inning_Count);
    }

    /** A rope's inning: an earlier trip's record coming after a later one adds nothing; a first motion report without jumps is taken. */
    @Test
    public void ropeInningTakesAnEarlierTripsRecordAndAFirstReportWithoutJumps() throws Exception {
        backend.link("dave", 2, 1, "stubs/device/rope-history.txt");
        BaseInningSet rope = ((RopeSkippingDevice) RopeSkippingDevice.getInstance()).getHandler(1);
        Calendar now = Calendar.getInstance();
        InningSet inning = new InningSet(rope, now.getTime(), 1, 1, rope.getDeviceInfo(), null);
        for (int[] trip : new int[][]{{1, 50, 25}, {2, 120, 60}, {1, 50, 25}}) { // trip index, jumps, seconds
            HistoryRopeSkippingDataBean record = new HistoryRopeSkippingDataBean();
            record.year = now.get(Calendar.YEAR);
            record.month = now.get(Calendar.MONTH) + 1;
            record.day = now.get(Calendar.DATE);
            record.hour = 9;
            record.min = trip[0];
            record.state = 2;
            record.matchId = 7;
            record.stumbleIndex = trip[0];
            record.stumbleVal = trip[1];
            record.timeDuration = trip[2];
            inning.recordHistory(record);
        }
        assertEquals(120, inning.getCount());
        assertEquals(60, inning.getDuration());

        InningSet live = new InningSet(rope, now.getTime(), 1, 1, rope.getDeviceInfo(), null);
        GsensorRopeSkippingActionBean report = new GsensorRopeSkippingActionBean();
        report.year = now.get(Calendar.YEAR);
        report.month = now.get(Calendar.MONTH) + 1;
        report.day = now.get(Calendar.DATE);
        report.hour = 10;
        report.state = 2;
        report.match_id = 8;
        report.stumble_index = 1;
        report.time_duration = 3;
        live.recordGsensor(report);
        assertEquals(3, live.getDuration());
    }
}

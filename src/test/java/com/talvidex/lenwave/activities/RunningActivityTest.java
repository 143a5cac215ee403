package com.talvidex.lenwave.activities;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.core.db.dao.RunningInningFileDao;
import com.talvidex.lenwave.entities.RunningInningFileEntity;
import com.talvidex.lenwave.running.LocationService;
import com.talvidex.lenwave.running.RunningInningFileHelper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/**
 * Runs, rides and walks recorded from a GPS track (-Dstub.gps, the host's GPS) on RunningActivity, the lock
 * screen, their upload, the history with its detail and pace, and the totals; the rules of the GPS-weak prompt, the
 * pause and the pace per kilometre.
 */
@RunWith(RobolectricTestRunner.class)
public class RunningActivityTest {
    /** The track's speed: 4 m/s, 4'10" a kilometre. */
    private static final double SPEED = 4;

    @Rule
    public final StandIn backend = new StandIn();
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private Store.User alice;
    private RunningActivity running;

    @Before
    public void setUp() throws Exception {
        alice = backend.store().add("alice", "secret1");
        alice.User_Height = 170;
        alice.User_Weight = 60;
        signIn("alice", "secret1");
        StandIn.bindSportService();
        track(5);
    }

    /**
     * The phone's GPS (-Dstub.gps): it stands still for 10 s, then goes north at SPEED, a fix every 2 s, for 40
     * minutes, each fix that accurate (in metres).
     */
    private void track(int accuracy) throws Exception {
        StringBuilder track = new StringBuilder("0,22.5431,113.9344," + accuracy + "\n");
        for (int t = 10; t < 2400; t += 2) {
            track.append(t).append(',').append(22.5431 + (t - 10) * SPEED / 111195).append(",113.9344,").append(accuracy).append('\n');
        }
        File file = folder.newFile();
        Files.write(file.toPath(), track.toString().getBytes("UTF-8"));
        System.setProperty("stub.gps", file.getPath());
    }

    private static void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the run screen in that mode; Android starts the location service it asks for. */
    private void open(int mode) {
        running = Robolectric.buildActivity(RunningActivity.class, new Intent(app, RunningActivity.class).putExtra("mode", mode)).setup().get();
        Intent start = shadowOf(app).getNextStartedService();
        while (!start.getComponent().getClassName().equals(LocationService.class.getName())) start = shadowOf(app).getNextStartedService();
        Robolectric.buildService(LocationService.class, start).create().startCommand(0, 0);
    }

    /** The finger slides the control across: the run pauses. */
    private void slideToPause() {
        View slider = running.findViewById(R.id.slider);
        long now = SystemClock.uptimeMillis();
        float y = slider.getHeight() / 2f;
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, slider.getWidth() - 1, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, slider.getWidth() - 1, y, 0));
    }

    /** Starts the run 5 s after opening (a fix is in), runs for the seconds given after the countdown. */
    private void run(int mode, int seconds) {
        open(mode);
        pass(5);
        running.findViewById(R.id.iv_start_btn).performClick();
        pass(3 + seconds);
    }

    /** Ends the run and saves it: the detail opens; the saved run as the app stored it. */
    private RunningInningFileEntity stopAndSave() {
        slideToPause();
        running.findViewById(R.id.iv_end_btn).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Intent detail = shadowOf(running).getNextStartedActivity();
        assertEquals(RunningHistoryDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(running.isFinishing());
        return new RunningInningFileDao(app).getInning(detail.getStringExtra("sno"));
    }

    private RunningInningFileEntity record(int mode, int seconds) {
        run(mode, seconds);
        return stopAndSave();
    }

    @Test
    public void aRunKeepsItsDistanceDurationAndPaceWithoutThePause() {
        run(5, 100);
        slideToPause();
        assertEquals(View.VISIBLE, running.findViewById(R.id.ll_pause_view).getVisibility());
        pass(30);
        running.findViewById(R.id.iv_resume_btn).performClick();
        pass(200);
        RunningInningFileEntity run = stopAndSave();

        assertEquals(5, run.mode);
        // the app's one-second timer runs a frame late now and then: about a second lost a minute
        assertEquals(300, run.duration, 6);
        // the track goes on while paused: those 30 s (120 m) are not counted; the last fixes wait in the buffer
        assertEquals(SPEED * (330 - 2) - 120, run.distance, 60);
        assertEquals(1000 / SPEED / 60, run.ave_pace, 0.3);
        assertEquals(60 * run.distance / 1000 * 1.03023, run.calories, 1);
        // pace per kilometre: the first full kilometre's split
        RunningInningFileEntity file = RunningInningFileHelper.loadFileEntity(run.sno);
        assertEquals(1000, file.track.segment.get(0).distance, 20);
        assertEquals(1000 / SPEED / 60, file.track.segment.get(0).pace, 0.3);
        // the route has each fix once, in order: going north, every point lies past the one before
        for (int i = 1; i < file.track.geography.size(); i++) {
            assertTrue(file.track.geography.get(i).latitude - file.track.geography.get(i - 1).latitude > 0.00001);
        }
    }

    @Test
    public void ridesAndWalksAreRecordedInTheirModes() {
        RunningInningFileEntity ride = record(6, 120);
        assertEquals(6, ride.mode);
        assertEquals(120, ride.duration, 3);
        assertEquals(SPEED * 118, ride.distance, 60);

        RunningInningFileEntity walk = record(7, 120);
        assertEquals(7, walk.mode);
        assertEquals(SPEED * 118, walk.distance, 60);
        // steps from the stride of the user's height (0.415 x 170 cm)
        assertEquals((int) (walk.distance * 100 / (0.415f * 170)), walk.step);
    }

    @Test
    public void gpsWeakPromptWithoutSatellitesStillLetsTheRunStart() throws Exception {
        // 200 m fixes: no satellite in use
        track(200);
        open(5);
        pass(5);
        running.findViewById(R.id.iv_start_btn).performClick();
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.running_signal_week_tip), prompt.getContentView().getText().toString());
        assertEquals(View.GONE, running.findViewById(R.id.ll_count_down).getVisibility());
        prompt.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(View.VISIBLE, running.findViewById(R.id.ll_count_down).getVisibility());
        pass(5);
        assertEquals("00:00:02", text(running, R.id.tv_duration));
    }

    @Test
    public void lockScreenShowsTheRunAndUnlocksWithADoubleTap() {
        run(5, 60);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(RunningLockActivity.class.getName(), lock.getComponent().getClassName());
        RunningLockActivity screen = Robolectric.buildActivity(RunningLockActivity.class, lock).setup().get();
        pass(30);
        assertEquals("00:" + text(screen, R.id.tv_duration2), text(running, R.id.tv_duration));
        assertEquals(text(running, R.id.tv_mile2), text(screen, R.id.tv_mile2) + "KM");
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.tv_unlock).performClick();
        screen.findViewById(R.id.tv_unlock).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aSavedRunIsUploadedWithItsTrack() throws Exception {
        RunningInningFileEntity run = record(5, 100);
        RunningInningFileDao dao = new RunningInningFileDao(app);
        await(() -> dao.getInning(run.sno).isUploaded == 1);
        com.google.gson.JsonObject stored = backend.store().runs.get("alice").get(run.sno);
        assertEquals(run.distance, stored.get("distance").getAsFloat(), 0.01);
        assertEquals(run.duration, stored.get("duration").getAsInt());
        assertEquals(RunningInningFileHelper.loadFileEntity(run.sno).track.geography.size(),
                stored.getAsJsonObject("track").getAsJsonArray("geography").size());
    }

    @Test
    public void historyListsTheRunItsDetailFromTheServerItsPaceAndDeletesIt() throws Exception {
        RunningInningFileEntity run = record(5, 300);
        RunningInningFileDao dao = new RunningInningFileDao(app);
        await(() -> dao.getInning(run.sno).isUploaded == 1);
        new File(RunningInningFileHelper.getSportsDataPath(), run.sno).delete();

        BigHistoryActivity history = Robolectric.buildActivity(BigHistoryActivity.class,
                new Intent().putExtra("tag", app.getString(R.string.sports))).setup().get();
        ListView list = history.findViewById(R.id.lv_history_list);
        await(() -> list.getAdapter().getCount() == 2);
        // row 0 heads the month; row 1 is the run
        list.performItemClick(null, 1, 0);
        Intent open = shadowOf(history).getNextStartedActivity();
        assertEquals(run.sno, open.getStringExtra("sno"));
        RunningHistoryDetailActivity detail = Robolectric.buildActivity(RunningHistoryDetailActivity.class, open).setup().get();
        String km = new java.text.DecimalFormat("#0.##").format(run.distance / 1000) + "KM";
        await(() -> km.equals(text(detail, R.id.tv_mile)));
        assertTrue(new File(RunningInningFileHelper.getSportsDataPath(), run.sno).exists());

        detail.findViewById(R.id.pace_btn).performClick();
        RunningPaceActivity pace = Robolectric.buildActivity(RunningPaceActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView paces = pace.findViewById(R.id.paceList);
        // one row a full kilometre, then the footer of the last part
        assertEquals((int) (run.distance / 1000), paces.getAdapter().getCount() - 1);
        assertEquals(com.talvidex.lenwave.core.util.DateUtils.formatDegrees(run.ave_pace), text(pace, R.id.ave_pace_value));

        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        await(() -> app.getString(R.string.delete_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.store().runs.get("alice").isEmpty());
        assertNull(dao.getInning(run.sno));
        assertEquals(0, list.getAdapter().getCount());
    }

    /**
     * Runs uploaded from another phone without a kilometre split (an empty list, or none): their detail shows
     * them, the line in the colour of the average pace.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void detailOfARunWithoutASplitDrawsItsLineInItsAveragePacesColour() throws Exception {
        java.util.Map<String, com.google.gson.JsonObject> runs = new java.util.LinkedHashMap<>();
        backend.store().runs.put("alice", runs);
        for (String segment : new String[] {",segment:[]", ""}) {
            String sno = "r" + segment.length();
            runs.put(sno, com.google.gson.JsonParser.parseString("{sno:'" + sno + "',mode:5,distance:600,duration:150,ave_pace:4.2,"
                    + "start_time:'2024-05-01 07:00:00',track:{geography:[{latitude:22.5431,longitude:113.9344},"
                    + "{latitude:22.5458,longitude:113.9344},{latitude:22.5485,longitude:113.9344}]" + segment + "}}").getAsJsonObject());
            RunningHistoryDetailActivity detail = Robolectric.buildActivity(RunningHistoryDetailActivity.class,
                    new Intent(app, RunningHistoryDetailActivity.class).putExtra("sno", sno)).setup().get();
            await(() -> "0.6KM".equals(text(detail, R.id.tv_mile)));
            // the line goes north through the middle of the map, fitted to it, in 4'12"'s colour on the running
            // scale (red at 3', yellow at 6'30", green at 10')
            View map = detail.findViewById(R.id.mapView);
            Bitmap shot = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
            map.draw(new Canvas(shot));
            assertEquals(Integer.toHexString(0xFFFF5700), Integer.toHexString(shot.getPixel(map.getWidth() / 2, map.getHeight() / 2)));
        }
    }

    /** The detail opened with no sno goes through its lifecycle; opened offline for a run stored nowhere, its loading closes. */
    @Test
    public void detailWithoutSnoOrOfflineWithoutACopyNeitherCrashesNorKeepsLoading() {
        Robolectric.buildActivity(RunningHistoryDetailActivity.class, new Intent(app, RunningHistoryDetailActivity.class))
                .setup().pause().saveInstanceState(new Bundle()).stop().destroy();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(RunningHistoryDetailActivity.class,
                new Intent(app, RunningHistoryDetailActivity.class).putExtra("sno", "nowhere")).setup();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Shows the page in an activity of its own, as the Sports tab's pager would; its total once it reads as given. */
    private static void showsTotal(android.support.v4.app.Fragment page, String km) throws Exception {
        android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        await(() -> km.equals(text(host, R.id.curVal)));
    }

    @Test
    public void runningAndCyclingPagesShowTheServersTotals() throws Exception {
        // runs uploaded before, from another phone
        java.util.Map<String, com.google.gson.JsonObject> runs = new java.util.LinkedHashMap<>();
        for (String run : new String[] {"{sno:'r1',mode:5,distance:3200,duration:1200}", "{sno:'r2',mode:5,distance:1800,duration:700}",
                "{sno:'c1',mode:6,distance:12000,duration:2400}"}) {
            com.google.gson.JsonObject json = com.google.gson.JsonParser.parseString(run).getAsJsonObject();
            runs.put(json.get("sno").getAsString(), json);
        }
        backend.store().runs.put("alice", runs);
        showsTotal(com.talvidex.lenwave.fragments.sports_fragment.RunningFragment.newInstance(), "5");
        showsTotal(com.talvidex.lenwave.fragments.sports_fragment.CyclingFragment.newInstance(), "12");
        assertEquals(2, new RunningInningFileDao(app).getTotalData(5).round);
    }
}

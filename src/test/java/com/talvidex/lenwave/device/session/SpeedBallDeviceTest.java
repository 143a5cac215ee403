package com.talvidex.lenwave.device.session;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.activities.DeviceSettingsActivity;
import com.talvidex.lenwave.core.db.MyDeviceDao;
import com.talvidex.lenwave.core.util.RopePrefs;
import com.talvidex.lenwave.device.DeviceController;
import com.talvidex.lenwave.device.bean.GsensorSpeedBallActionBean;
import com.talvidex.lenwave.device.bean.SpeedBallDataBean;
import com.talvidex.lenwave.device.bean.SpeedBarAction;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rules of a linked speed ball's live hits (0x50 frames from its packet file): a hit's crit flag and which counts
 * the voice announces.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedBallDeviceTest {

    @Rule
    public final StandIn backend = new StandIn();

    private static String hit(int count, int strength, int crits) {
        return String.format("50 17 YYYY MM DD 09 1e 0a %02x 00 0a 00 %02x 00 %02x 00 %02x 00 78 00 82 00 %02x 00 CS 00\n",
                count, strength, strength, strength, crits);
    }

    private static List<String> spoken() {
        List<String> paths = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AudioPlayer")) {
            paths.add(item.msg.substring(item.msg.lastIndexOf('/') + 1));
        }
        return paths;
    }

    /**
     * The device's hits after the session start: a crit shows where the device's running crit total grows, and only
     * the inning counts at the broadcast step (50 unless set) are spoken, a crit hit's count never.
     */
    @Test
    public void hitsKeepTheirCritAndOnlyTheStepCountsSpeak() throws Exception {
        File file = File.createTempFile("speedball", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), ("10> 10 0a 50 01 05 01 03 00 01 02 53 31 fb 00\n"
                + "1d> 1d 02 28 00 CS 00\n"
                + hit(1, 40, 0) + hit(5, 40, 1) + hit(49, 40, 1) + hit(50, 40, 3) + hit(99, 40, 3) + hit(100, 40, 3)
                + hit(150, 40, 4)).getBytes("UTF-8"));
        ShadowLog.clear();
        backend.link("alice", 5, 1, file.getPath());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        SpeedBallDataBean data = (SpeedBallDataBean) DeviceSession.getInstance().getDeviceData();
        List<Boolean> crits = new ArrayList<>();
        for (SpeedBarAction bar : data.getInning_Details()) crits.add(bar.isCrit());
        assertEquals(Arrays.asList(false, true, false, true, false, false, true), crits);
        assertEquals(4, data.getInning_CritCount());
        assertEquals(Arrays.asList("H0001.mp3", "H100u.mp3"), spoken());
    }


    private static void hit(DeviceController controller, int count, int strength) {
        GsensorSpeedBallActionBean hit = new GsensorSpeedBallActionBean();
        hit.year = 2026;
        hit.month = 1;
        hit.day = 1;
        hit.counts = count;
        hit.duration = count;
        hit.now_str_value = hit.max_str_value = hit.average_str_value = strength;
        controller.dispatchAction(hit);
    }

    /**
     * On the settings page of the linked ball, the crit coefficient the device reports (0x1d: notifyCritCoefficient -> onCritCoefficientReceived)
     * shows in newtons, a non-positive one is dropped; a hit's strength is the device's under the standard spring and
     * half again as much under the reinforced spring chosen in the spring-factor dialog.
     */
    @Test
    public void critCoefficientAndSpringFactor() throws Exception {
        backend.link("alice", 5, 1, "stubs/device/speedball.txt");
        DeviceSettingsActivity settings = StandIn.build(DeviceSettingsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                DeviceSettingsActivity.class).putExtra("device", MyDeviceDao.getDeviceByType("alice", 5)));
        TextView crit = settings.findViewById(R.id.tv_crit_coefficient_value);
        DeviceController controller = DeviceSession.getInstance().controller;
        controller.notifyCritCoefficient(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("25N", crit.getText().toString());
        controller.notifyCritCoefficient(40);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40, RopePrefs.getCritCoefficient());
        assertEquals("40N", crit.getText().toString());

        int[] powers = new int[2];
        for (int spring = 0; spring < 2; spring++) {
            settings.findViewById(R.id.action_spring).performClick();
            StandIn.choose(spring);
            hit(controller, 101 + spring, 40);
            SpeedBallDataBean data = (SpeedBallDataBean) DeviceSession.getInstance().getDeviceData();
            powers[spring] = data.getInning_Details().get(data.getInning_Details().size() - 1).getInning_Power();
        }
        assertEquals("[40, 60]", Arrays.toString(powers));
    }
}

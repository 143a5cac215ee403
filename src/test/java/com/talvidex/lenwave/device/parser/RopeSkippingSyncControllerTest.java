package com.talvidex.lenwave.device.parser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.talvidex.lenwave.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.stream.Collectors;

/**
 * The current family's sync when the device never answers the sync request (its packet file without that answer):
 * after 10 s without an answer it times out, and its notification says so.
 */
@RunWith(RobolectricTestRunner.class)
public class RopeSkippingSyncControllerTest {

    @Rule
    public final StandIn backend = new StandIn();

    @Test
    public void aSyncWithoutAnswerTimesOut() throws Exception {
        File silent = File.createTempFile("badminton", ".txt"); // badminton.txt without its answer to the sync (1e)
        Files.write(silent.toPath(), Files.lines(Paths.get("stubs/device/badminton.txt"))
                .filter(line -> !line.startsWith("1e>")).collect(Collectors.toList()));
        backend.link("dora", 1, 1, silent.getPath());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String timeout = RuntimeEnvironment.getApplication().getString(com.talvidex.lenwave.R.string.sync_timeout);
        Thread.sleep(11000); // it counts the 10 s on the wall clock
        StandIn.awaitRunning(() -> {
            Notification end = shadowOf(notifications).getNotification(1929282);
            return end != null && timeout.equals(end.extras.getString(Notification.EXTRA_TITLE));
        });
    }
}

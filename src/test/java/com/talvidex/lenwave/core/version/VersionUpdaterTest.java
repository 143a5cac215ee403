/*
 * Drives the main screen's version check against a backend that lists two published versions.
 * startMain stores that list, starts the activity and advances the main looper two seconds so the
 * delayed check runs. It then waits until a new VersionChecker reports the requested version as
 * latest. One test accepts the offer dialog and expects the downloaded file plus a package-install
 * intent for it; the other expects no dialog.
 */
package com.talvidex.lenwave.core.version;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonParser;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.activities.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Two seconds after the main screen opens, a newer published version is offered, downloaded and installed. */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdaterTest {

    @Rule
    public final StandIn backend = new StandIn();

    @Before
    public void setUp() throws Exception {
        StandIn.bindSportService();
        backend.store().add("alice", "secret1");
        signIn("alice", "secret1");
    }

    private MainActivity startMain(String version) throws Exception {
        // Only the second entry carries the version under test and its note, so the dialog title,
        // text and download name come from it.
        backend.store().content = JsonParser.parseString("{versions: [{Application_Version: '2.9.0', Application_DownloadUrl: 'old.apk'},"
                + " {Application_Version: '" + version + "', Application_Note: '修复若干问题', Application_DownloadUrl: 'lenwave.apk'}]}")
                .getAsJsonObject();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advances the main looper two seconds, past the delay after which the screen starts its
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        VersionChecker checker = new VersionChecker(main, null);
        // Because startMain waits here, the check has finished before any assertion, so a missing
        // dialog in noNewerVersionNoDialog does not just mean the check is still running.
        await(() -> checker.getLatestVersion() != null && checker.getLatestVersion().getVersion().equals(version));
        return main;
    }

    @Test
    public void aNewerVersionIsDownloadedAndInstalled() throws Exception {
        byte[] apk = {'P', 'K', 3, 4, 1, 2};
        // Served under the name the listed entry downloads, so the saved file must hold exactly
        // these six bytes.
        backend.store().files.put("lenwave.apk", apk);
        MainActivity main = startMain("3.1.0");

        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog offer = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("新版本3.1.0", offer.getTitleView().getText().toString());
        assertEquals("修复若干问题", offer.getContentView().getText().toString());
        offer.getActionButton(DialogAction.POSITIVE).performClick();

        File installed = new VersionChecker(main, null).getLatestVersion().getApkFile();
        await(installed::exists);
        assertArrayEquals(apk, Files.readAllBytes(installed.toPath()));
        Intent install;
        // The screen may start other activities first; this skips them until the view intent that
        // installs the APK.
        do {
            install = shadowOf(main).getNextStartedActivity();
        } while (!Intent.ACTION_VIEW.equals(install.getAction()));
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(installed.getName(), install.getData().getLastPathSegment());
    }

    @Test
    public void noNewerVersionNoDialog() throws Exception {
        startMain("3.0.17");
        assertNull(ShadowDialog.getLatestDialog());
    }
}

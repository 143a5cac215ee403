/*
 * Tests the scan screen end to end: scan() draws a QR code of the given text into a PNG file,
 * points the stub.scan.image property at it, opens ScanCaptureActivity and waits for the toast
 * that shows the decoded text. The test signs alice in and scans a sign-in link twice, expecting
 * the second scan to fail because the code works once. It then scans an app link and checks which
 * activity the resulting intent resolves to.
 */
package com.talvidex.lenwave.activities;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talvidex.lenwave.StandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** A scanned sign-in code signs the other screen in (once); any other app link opens its screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanCaptureActivityTest {

    @Rule
    public final StandIn backend = new StandIn();
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /** Scans a QR code of the text (the scanner stand-in's image in place of the camera). */
    private ScanCaptureActivity scan(String text) throws Exception {
        // The encoder returns a 200x200 BitMatrix, not an image, where get(x, y) is true for a
        // dark module; the loop copies it pixel by pixel into a bitmap that can be saved.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap image = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) image.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
        }
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the 100 quality value has no effect and the modules stay sharp
            // enough to decode.
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("stub.scan.image", file.getPath());
        // The count is taken before the launch so the await waits for a toast from this scan, not
        // an earlier one; with 3 toasts already shown, it waits for a 4th.
        int toasts = ShadowToast.shownToastCount();
        ScanCaptureActivity scanner = Robolectric.buildActivity(ScanCaptureActivity.class).setup().get();
        await(() -> ShadowToast.shownToastCount() > toasts);
        // showedToast matches any toast shown so far, not only the latest one.
        assertTrue(ShadowToast.showedToast(text));
        return scanner;
    }

    @Test
    public void signInCodeSignsInOnceAndAppLinksOpenTheirScreen() throws Exception {
        backend.store().add("alice", "secret1").User_LastLoginTime = new Date();
        signIn("alice", "secret1");
        scan("iptapp://scanlogin?code=web-1");
        // The sleep lets real time pass for the sign-in request off the main thread, and the idle
        // then runs whatever that request posted back before the toast is read.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // The latest toast is still the scanned text, so the first sign-in showed no error of its
        // own.
        assertEquals("iptapp://scanlogin?code=web-1", ShadowToast.getTextOfLatestToast());
        scan("iptapp://scanlogin?code=web-1");
        await(() -> "二维码已失效".equals(ShadowToast.getTextOfLatestToast()));

        // scan returns the activity so the intents it started can be read from its shadow.
        Intent link = shadowOf(scan("iptapp://sport/concours/detail?id=7")).getNextStartedActivity();
        assertEquals("iptapp://sport/concours/detail?id=7", link.getDataString());
        // The link is resolved through the package manager rather than read from a component, so
        // the test checks that the manifest routes this URI to ConcoursIntroActivity.
        assertEquals(ConcoursIntroActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // Cleared so later tests in the same JVM do not scan this image.
        System.clearProperty("stub.scan.image");
    }
}

/*
 * Puts alice on the server with a current last login, signs her in and opens the My tab, keeping
 * the view of MyProfileFragment as header. The cover test taps the picture, picks the album and
 * returns a PNG as the album's result. It then runs CropActivity, hands its result back and waits
 * until the server's user and the signed-in user share the new photo path and the store holds that
 * file. The signature test goes through EditorActivity the same way. The share test picks the
 * first platform and waits for the success toast. Each step finds the intent the header launched
 * through started.
 */
package com.talvidex.lenwave.fragments;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.activities.CropActivity;
import com.talvidex.lenwave.activities.EditorActivity;
import com.talvidex.lenwave.activities.MainActivity;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.storage.StoragePaths;
import com.talvidex.lenwave.ui.TabControl;
import com.talvidex.lenwave.views.listviews.StaticLinearListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/**
 * The My header's cover picture (album, crop) and signature are changed on the server and shown. The
 * app is shared from the My tab once the user's activity days are loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class MyProfileHeaderTest {

    @Rule
    public final StandIn backend = new StandIn();
    private MainActivity main;
    private View header;
    /**
     * The server's record of alice, which the tests read to check what the uploads changed.
     */
    private Store.User alice;

    @Before
    public void setUp() throws Exception {
        StandIn.bindSportService();
        alice = backend.store().add("alice", "secret1");
        alice.User_LastLoginTime = new Date();
        signIn("alice", "secret1");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabControl) main.findViewById(R.id.tabControl)).getTabAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // If MyProfileFragment is not attached, header stays null and each test fails on its first
        // lookup.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyProfileFragment) header = f.getView();
        }
    }

    /** The activity the header asked for (skipping what the main screen started before). */
    private Intent started(String action, Class<?> type) {
        // Started intents are taken from the queue in order. Any skipped on the way are gone for
        // later calls.
        for (Intent next = shadowOf(main).getNextStartedActivity(); next != null; next = shadowOf(main).getNextStartedActivity()) {
            // An intent matches by the given action or by the given class. Callers pass an empty
            // action or Void.class for the side they don't match on.
            if (action.equals(next.getAction()) || next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
        // Reached when the queue runs out without a match.
        throw new AssertionError("not started: " + action + " " + type);
    }

    @Test
    public void coverFromTheAlbumIsCroppedAndUploaded() throws Exception {
        header.findViewById(R.id.iv_top_image).performClick();
        ListView choices = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 1 of the choices dialog is the album, and picking it starts an ACTION_PICK intent.
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        Intent album = started(Intent.ACTION_PICK, Void.class);
        // The album hands back the picture the user picked.
        File picture = new File(StoragePaths.getAppDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The album's answer carries the file's URI as its data, and the main screen passes it on
        // to cropping.
        shadowOf(main).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Intent cropRequest = started("", CropActivity.class);
        // The crop screen is built from the request the main screen sent, so it receives the
        // picked picture.
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropRequest).setup().get();
        crop.findViewById(R.id.right_button).performClick();
        // The confirm button must finish the crop screen, leaving a result behind.
        assertTrue(crop.isFinishing());
        // The crop result goes back to the main screen, which then uploads the cover.
        shadowOf(main).receiveResult(cropRequest, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        // The server's user and the session's user must hold the same, non-null photo path.
        await(() -> alice.User_Personalized_Photo != null && alice.User_Personalized_Photo.equals(AuthSession.getUser().User_Personalized_Photo));
        // The stored file is named by the last path segment of that photo URL.
        String name = alice.User_Personalized_Photo.substring(alice.User_Personalized_Photo.lastIndexOf('/') + 1);
        assertTrue(backend.store().file(name).length > 0);
    }

    @Test
    public void signatureIsEditedFromTheHeader() throws Exception {
        TextView signature = header.findViewById(R.id.tv_signature);
        // Alice has no signature set, so the header shows the default text.
        assertEquals(main.getString(R.string.default_signature), signature.getText().toString());
        signature.performClick();
        // Tapping the signature starts EditorActivity, which is matched by its class.
        Intent request = started("", EditorActivity.class);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, request).setup().get();
        ((EditText) editor.findViewById(R.id.etEditView)).setText("每天跳绳一千下");
        editor.findViewById(R.id.right_button).performClick();
        assertTrue(editor.isFinishing());
        assertNotNull(shadowOf(editor).getResultIntent());
        // Handing the editor's result back lets the main screen send the new signature to the
        // server.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

        // The header shows the new text once the update returns, and the server store must hold
        // the same text.
        await(() -> "每天跳绳一千下".equals(signature.getText().toString()));
        assertEquals("每天跳绳一千下", alice.User_Signature);
    }

    @Test
    public void theAppIsSharedWithTheActivityDays() throws Exception {
        // Clears earlier dialogs so the wait below can only be met by the dialog the share entry
        // opens.
        ShadowDialog.reset();
        ((StaticLinearListView) header.findViewById(R.id.static_list_view)).findItemByTitle(R.string.share_app).getView().performClick();
        // The platform list is a plain AlertDialog and only appears once the activity days have
        // loaded.
        await(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        ListView platforms = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Choosing the first platform. The toast then confirms the share.
        platforms.performItemClick(null, 0, 0);
        await(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}

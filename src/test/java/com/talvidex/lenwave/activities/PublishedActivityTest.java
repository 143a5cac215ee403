/*
 * Tests publishing talks from the talk tab and by direct EventBus posts, with the backend store as
 * the place to verify the results. pickPictures presses the tab's camera button and writes real
 * PNG files in the given colours. It hands their paths back as the picker's result and builds the
 * PublishedActivity that MainActivity then starts. The test revokes the session first, to show
 * that nothing is uploaded without a token. It then signs in again and publishes a text-only talk,
 * a two-picture talk, a talk with a link that cannot be downloaded, and two talks posted in quick
 * succession. The main field must be set before any helper runs, since every fragment lookup goes
 * through it.
 */
package com.talvidex.lenwave.activities;

import static com.talvidex.lenwave.StandIn.awaitRunning;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.fragments.MomentSquareFragment;
import com.talvidex.lenwave.fragments.TalksFragment;
import com.talvidex.lenwave.ui.TabControl;
import com.talvidex.lenwave.upload.TalkPost;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import me.iwf.photopicker.PhotoPickerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.simple.eventbus.EventBus;

import server.Store;

/** Publishing a talk of text alone and one with pictures (Qiniu upload token, the upload itself, the Square). */
@RunWith(RobolectricTestRunner.class)
public class PublishedActivityTest {

    @Rule
    public final StandIn backend = new StandIn();

    /**
     * Assigned in the test before pickPictures or square() is called; both dereference it.
     */
    private MainActivity main;

    /**
     * Only TalksFragment and its children are searched. A matching child is returned before the
     * TalksFragment itself, and null comes back when nothing matches.
     */
    private Fragment fragment(Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TalksFragment) {
                for (Fragment child : f.getChildFragmentManager().getFragments()) if (type.isInstance(child)) return child;
                if (type.isInstance(f)) return f;
            }
        }
        return null;
    }

    private ListView square() {
        // Throws if MomentSquareFragment is absent or has no view yet.
        return fragment(MomentSquareFragment.class).getView().findViewById(R.id.listview);
    }

    /** The talk tab's camera, the picker's pictures (files of those colours) handed back, the publisher opened. */
    private ActivityController<PublishedActivity> pickPictures(int... colours) throws Exception {
        // The camera button is the right button in the talk tab's view.
        fragment(TalksFragment.class).getView().findViewById(R.id.right_button).performClick();
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        for (int colour : colours) {
            // The files are real temp files, so the publisher and the upload can read actual
            // bytes.
            File file = File.createTempFile("picked", ".png");
            // A 40 by 30 ARGB bitmap filled with one colour gives every picture distinct,
            // non-empty PNG content.
            Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            picture.eraseColor(colour);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(file.getPath());
        }
        // Delivers the picker's result to MainActivity under the SELECTED_PHOTOS extra;
        // MainActivity answers by starting PublishedActivity, which the next lines check.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", paths));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PublishedActivity.class.getName(), next.getComponent().getClassName());
        // The controller is returned rather than the activity, so callers can pause and resume it.
        return Robolectric.buildActivity(PublishedActivity.class, next).setup();
    }

    @Test
    public void aTalkOfTextAloneAndOneWithTwoPicturesAreShownOnTheSquare() throws Exception {
        // The stub.location properties supply the city, which is asserted as 上海市 on the
        // two-picture talk.
        System.setProperty("stub.location.lat", "31.23");
        System.setProperty("stub.location.lng", "121.47");
        System.setProperty("stub.location.city", "上海市");
        StandIn.bindSportService();
        backend.store().add("alice", "secret").User_LastLoginTime = new Date();
        signIn("alice", "secret");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabControl) main.findViewById(R.id.tabControl)).getTabAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // With the session gone the server gives no upload token: nothing is uploaded or published.
        PublishedActivity publisher = pickPictures(Color.GREEN).get();
        // The token is revoked after the publisher is built, so the app still believes it is
        // signed in but the server refuses the upload token.
        backend.store().revoke(AuthSession.getAuthToken());
        publisher.findViewById(R.id.right_button).performClick();
        // Thirty always-true waits give queued callbacks time to run, so the emptiness checks come
        // after the refused round trip rather than before it.
        for (int i = 0; i < 30; i++) awaitRunning(() -> true);
        assertTrue(backend.store().talks.isEmpty());
        assertTrue(backend.store().files.isEmpty());

        // Signing in again issues a fresh token for the remaining publishes.
        signIn("alice", "secret");
        // A talk of text alone: its only picture is opened and deleted.
        ActivityController<PublishedActivity> textOnly = pickPictures(Color.GREEN);
        ((ViewGroup) textOnly.get().findViewById(R.id.ll_images)).getChildAt(0).performClick();
        Robolectric.buildActivity(PhotoActivity.class, shadowOf(textOnly.get()).getNextStartedActivity()).setup()
                .get().findViewById(R.id.photo_bt_del).performClick();
        // Pausing and resuming the publisher lets it show the picture list after the deletion.
        textOnly.pause().resume();
        ((EditText) textOnly.get().findViewById(R.id.et_content)).setText("今天跳了一千下");
        textOnly.get().findViewById(R.id.right_button).performClick();
        awaitRunning(() -> square().getCount() == 1);
        assertEquals("今天跳了一千下", backend.store().talks.get(0).Talk_Content);
        // No images on the stored talk confirms that the deleted picture was not uploaded.
        assertTrue(backend.store().talks.get(0).Talk_Images.isEmpty());

        publisher = pickPictures(Color.RED, Color.BLUE).get();
        ((EditText) publisher.findViewById(R.id.et_content)).setText("两张照片");
        publisher.findViewById(R.id.right_button).performClick();
        // The publisher finishes as soon as publish is pressed, before the upload completes, so
        // the Square is awaited separately.
        assertTrue(publisher.isFinishing());
        awaitRunning(() -> square().getCount() == 2);
        Store.Talk talk = backend.store().talks.get(1);
        assertEquals("两张照片", talk.Talk_Content);
        assertEquals("上海市", talk.Talk_City);
        assertEquals(2, talk.Talk_Images.size());
        for (Store.Image image : talk.Talk_Images) {
            // The key is whatever follows "/files/"; the 7 skips that marker's seven characters.
            String key = image.Image_OriginalUrl.substring(image.Image_OriginalUrl.indexOf("/files/") + 7);
            // The key is also the failure message, and its file must exist in the store with at
            // least one byte.
            assertTrue(key, key.startsWith("talk/images/") && backend.store().files.get(key).length > 0);
        }
        // Row 0 holds the two-picture talk: image slots 0 and 1 are shown and slot 2 is hidden.
        ViewGroup pictures = square().getAdapter().getView(0, null, square()).findViewById(R.id.fl_image);
        assertEquals(android.view.View.VISIBLE, pictures.getChildAt(1).getVisibility());
        assertEquals(android.view.View.GONE, pictures.getChildAt(2).getVisibility());
        // Two counts the text-only talk and the two-picture one; the refused first attempt added
        // nothing.
        assertEquals(2, AuthSession.getUser().User_Talk_Count);

        // A talk of a picture and a picture's link that cannot be downloaded (as the enrolment's poster is
        // given) is published with the picture alone.
        File picture = File.createTempFile("picked", ".png");
        // A blank bitmap is enough here, since only the number of uploaded images is checked.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TalkPost post = new TalkPost();
        post.content = "一张照片";
        post.priority = 1;
        // The second path is a URL under the backend's base address that names no stored file, so
        // its download fails.
        post.imagePaths = new ArrayList<>(Arrays.asList(picture.getPath(), backend.baseUrl() + "files/missing.png"));
        // Posting with the publish_talk tag bypasses the publisher screen.
        EventBus.getDefault().post(post, "publish_talk");
        awaitRunning(() -> backend.store().talks.size() == 3);
        // Only the local file is uploaded; the failed link is dropped instead of failing the whole
        // talk.
        assertEquals(1, backend.store().talks.get(2).Talk_Images.size());

        // Two talks with a picture handed over in a row, whose upload tokens arrive together: each is published once.
        for (String content : Arrays.asList("第一条", "第二条")) {
            TalkPost next = new TalkPost();
            next.content = content;
            next.priority = 1;
            next.imagePaths = new ArrayList<>(Arrays.asList(picture.getPath()));
            EventBus.getDefault().post(next, "publish_talk");
        }
        shadowOf(Looper.getMainLooper()).idle(); // both ask for their tokens,
        Thread.sleep(500); // whose answers wait on the main thread together
        // Waiting for at least five talks, then letting queued work run, gives any duplicate
        // publish time to appear before the list is compared.
        awaitRunning(() -> backend.store().talks.size() >= 5);
        for (int i = 0; i < 30; i++) awaitRunning(() -> true);
        List<String> published = new ArrayList<>();
        for (Store.Talk t : backend.store().talks.subList(3, backend.store().talks.size())) published.add(t.Talk_Content);
        Collections.sort(published); // the tokens may come back in either order
        // A duplicate or missing talk changes this list, so it must be exactly these two contents.
        assertEquals(Arrays.asList("第一条", "第二条"), published);
    }
}

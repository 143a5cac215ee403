/*
 * Drives the full profile editor opened from MainActivity's fifth tab. Each row opens a dialog or
 * a screen, the test answers it, and leaving the editor with back saves every field to the
 * backend's stored user. Nested screens (address and city list, signature editor, album pick and
 * crop) are not run by the system. Instead each request is taken from the opener's shadow, the
 * screen is built with that intent, and its result is handed back by hand. The avatar upload is
 * awaited on its own. After the editor's result reaches MainActivity, a pause and resume must show
 * the new name and signature in the profile header.
 */
package com.talvidex.lenwave.activities;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.choose;
import static com.talvidex.lenwave.StandIn.input;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;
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

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.core.storage.StoragePaths;
import com.talvidex.lenwave.fragments.MyProfileFragment;
import com.talvidex.lenwave.ui.TabControl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.Store;

/** Every field of the full profile is edited, saved with User/ModifyUserInfo and shown in the My header. */
@RunWith(RobolectricTestRunner.class)
public class EditUserActivityTest {

    /**
     * The user added to this rule's store is the one signed in and later inspected field by field.
     */
    @Rule
    public final StandIn backend = new StandIn();

    /** Opens the screen the row asks for, lets the user act on it, and hands its result back. */
    private static <A extends Activity> A answer(Activity from, Class<A> type, java.util.function.Consumer<A> act) {
        // Takes the next intent the opener started and requires it to target the expected screen,
        // so the triggering click must come just before.
        Intent request = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), request.getComponent().getClassName());
        // The screen is built with the request intent, so it sees whatever extras the opener
        // passed.
        A screen = Robolectric.buildActivity(type, request).setup().get();
        act.accept(screen);
        // The action must have finished the screen; only then are its result code and data
        // complete to hand back.
        assertTrue(screen.isFinishing());
        // Delivers the result to the opener as the system would, which runs the opener's result
        // handling.
        shadowOf(from).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void everyFieldIsSavedAndShownInTheHeader() throws Exception {
        StandIn.bindSportService();
        Store.User alice = backend.store().add("alice", "secret1");
        alice.User_NickName = "Alice";
        alice.User_Birth = "1995-01-01";
        alice.User_Height = 160;
        alice.User_Weight = 50;
        // A last-login time makes this a returning user, so MainActivity has no first-sign-in
        // screen to open.
        alice.User_LastLoginTime = new Date();
        signIn("alice", "secret1");
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        ((TabControl) main.findViewById(R.id.tabControl)).getTabAt(4).performClick();
        // Idling lets the tab's page attach, so the edit row can be found and clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rl_edit_user).performClick();
        Intent editRequest;
        // MainActivity may have started other screens during setup, so intents are drained until
        // the editor's request. That request is kept to return the editor's result at the end.
        do {
            editRequest = shadowOf(main).getNextStartedActivity();
        } while (!editRequest.getComponent().getClassName().equals(EditUserActivity.class.getName()));
        EditUserActivity edit = Robolectric.buildActivity(EditUserActivity.class, editRequest).setup().get();

        edit.findViewById(R.id.ly_nickname).performClick();
        input("跳绳达人");
        edit.findViewById(R.id.ly_sex).performClick();
        choose(1);
        edit.findViewById(R.id.ly_birth).performClick();
        // Idling runs the pending fragment transaction, so the date picker can be found by its
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        ((DatePickerDialog) edit.getSupportFragmentManager().findFragmentByTag("datepicker")).onDayOfMonthSelected(1990, 4, 20);
        edit.findViewById(R.id.ly_height).performClick();
        input("175");
        edit.findViewById(R.id.ly_weight).performClick();
        input("65");
        edit.findViewById(R.id.ly_user_hand).performClick();
        choose(1);
        String[] city = new String[1];
        edit.findViewById(R.id.ly_address).performClick();
        // The address screen opens the city list in turn. The inner answer delivers the city to
        // the address screen before the outer one checks that it finished and returns to the
        // editor.
        answer(edit, AddressActivity.class, address -> {
            // a tap on the recommended-city header itself, beside its city buttons, opens nothing
            ((ListView) address.findViewById(R.id.listview_provinces)).performItemClick(null, 0, 0);
            ((ListView) address.findViewById(R.id.listview_provinces)).performItemClick(null, 1, 1);
            CityListActivity cities = answer(address, CityListActivity.class, list -> {
                ListView view = list.findViewById(R.id.listview_cities);
                // The first city's name is captured, so the stored address can be compared without
                // fixing the list's content here.
                city[0] = ((com.talvidex.lenwave.entities.CityEntity) view.getAdapter().getItem(0)).name;
                view.performItemClick(null, 0, 0);
            });
        });
        edit.findViewById(R.id.ly_signature).performClick();
        answer(edit, EditorActivity.class, editor -> {
            ((EditText) editor.findViewById(R.id.etEditView)).setText("天天向上");
            editor.findViewById(R.id.right_button).performClick();
        });

        // Avatar: a picture from the album, squared by the system's crop.
        edit.findViewById(R.id.iv_photo).performClick();
        // Option 1 of the avatar dialog leads to the album, as the ACTION_PICK check below
        // confirms.
        choose(1);
        // A real PNG is written under the app directory, so the Uri handed back as the pick points
        // to a readable file.
        File picture = new File(StoragePaths.getAppDir(), "picked.png");
        Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent album = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        shadowOf(edit).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The crop request must carry the picked file's Uri; its result returns the bitmap in the
        // data extra.
        Intent crop = shadowOf(edit).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(picture), crop.getData());
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The avatar is uploaded before back is pressed. The last path segment of the stored head
        // names the backend's kept file, whose bytes must be non-empty.
        await(() -> alice.User_Head != null);
        assertTrue(backend.store().file(alice.User_Head.substring(alice.User_Head.lastIndexOf('/') + 1)).length > 0);

        assertEquals("175cm", text(edit, R.id.tv_height));
        edit.onBackPressed();
        // The field checks follow the editor finishing, so the save must have reached the store by
        // then.
        await(edit::isFinishing);
        assertEquals("跳绳达人", alice.User_NickName);
        assertEquals(1, alice.User_Sex);
        assertEquals("1990-05-20", alice.User_Birth);
        assertEquals(175f, alice.User_Height, 0f);
        assertEquals(65f, alice.User_Weight, 0f);
        assertEquals(1, alice.User_Hand);
        assertEquals(city[0], alice.User_Address);
        assertEquals("天天向上", alice.User_Signature);

        // The editor's result goes back to MainActivity by hand, and the pause and resume give the
        // profile fragment a chance to refresh its header.
        shadowOf(main).receiveResult(editRequest, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        mainController.pause().resume();
        View header = null;
        // The profile fragment is found by type among the activity's fragments, and its view holds
        // the header texts.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyProfileFragment) header = f.getView();
        }
        assertEquals("跳绳达人", ((TextView) header.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("天天向上", ((TextView) header.findViewById(R.id.tv_signature)).getText().toString());
    }
}

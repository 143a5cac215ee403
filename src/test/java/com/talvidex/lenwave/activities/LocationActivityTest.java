/*
 * Drives one publishing flow under Robolectric from picked pictures to a stored post. Two
 * generated PNG files are handed to PublishedActivity, one is deleted through PhotoActivity, a
 * place is chosen in LocationActivity and its result is fed back, and the post is then sent. The
 * StandIn rule's store holds the place list and receives the talk, while system properties fix the
 * stubbed device position; both are set before any activity is built. The assertions follow the
 * data from the picture strip and the location label through to the Talk the store records.
 */
package com.talvidex.lenwave.activities;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.core.baidu.Place;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.Store;

/** The publisher's place (nearby places from Baidu's Place API) and its picture viewer. */
@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {

    /**
     * Gives the test its own backend store, which is read both to seed the places and to check the
     * saved talk.
     */
    @Rule
    public final StandIn backend = new StandIn();

    @Test
    public void aPlaceNearbyAndOnePictureLeftGoIntoThePost() throws Exception {
        // The third seeded place lies about 0.055 degrees further east than this point, while the
        // list below is expected to hold only two entries.
        System.setProperty("stub.location.lat", "31.2304");
        System.setProperty("stub.location.lng", "121.4737");
        System.setProperty("stub.location.city", "上海市");
        backend.store().content = JsonParser.parseString("{places: ["
                + "{name: '人民公园', address: '南京西路231号', city: '上海市', tag: '公园', location: {lat: 31.2323, lng: 121.4716}},"
                + "{name: '咖啡馆', address: '黄河路1号', city: '上海市', tag: '美食', location: {lat: 31.2310, lng: 121.4730}},"
                + "{name: '源深体育中心', address: '张杨路', city: '上海市', tag: '体育', location: {lat: 31.2290, lng: 121.5290}}]}").getAsJsonObject();
        StandIn.bindSportService();
        backend.store().add("alice", "secret").User_LastLoginTime = new Date();
        signIn("alice", "secret");
        ArrayList<String> picked = new ArrayList<>();
        // Writes two real 40 by 30 pixel PNG files so the publisher gets decodable images; their
        // paths go in under the image_list extra.
        for (int i = 0; i < 2; i++) {
            File file = File.createTempFile("picked", ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            picked.add(file.getPath());
        }
        ActivityController<PublishedActivity> controller = Robolectric.buildActivity(PublishedActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PublishedActivity.class).putStringArrayListExtra("image_list", picked)).setup();
        PublishedActivity publisher = controller.get();
        LinearLayout pictures = publisher.findViewById(R.id.ll_images);
        // Each picked path becomes one child of the picture strip, so two paths give two children.
        assertEquals(2, pictures.getChildCount());

        // The second picture, viewed and removed.
        pictures.getChildAt(1).performClick();
        // Robolectric records the started intent instead of launching it, so the viewer is built
        // from that intent by hand.
        PhotoActivity viewer = Robolectric.buildActivity(PhotoActivity.class, shadowOf(publisher).getNextStartedActivity()).setup().get();
        viewer.findViewById(R.id.photo_bt_del).performClick();
        viewer.findViewById(R.id.photo_bt_enter).performClick();
        assertTrue(viewer.isFinishing());
        // The strip is checked after this pause and resume cycle, when it holds one picture
        // instead of two.
        controller.pause().resume();
        assertEquals(1, pictures.getChildCount());

        publisher.findViewById(R.id.tv_location).performClick();
        Intent pick = shadowOf(publisher).getNextStartedActivity();
        LocationActivity places = Robolectric.buildActivity(LocationActivity.class, pick).setup().get();
        ListView list = places.findViewById(R.id.listview);
        // Places arrive asynchronously, so await polls for both rows; item 1 is the first seeded
        // place, so the list does not keep the seed order.
        await(() -> list.getCount() == 2);
        assertEquals("人民公园", ((Place) list.getAdapter().getItem(1)).name);
        list.performItemClick(null, 1, 1);
        assertTrue(places.isFinishing());
        // Hands the picker's result back by hand with the same pick intent, as no real task stack
        // links the two activities.
        shadowOf(publisher).receiveResult(pick, Activity.RESULT_OK, shadowOf(places).getResultIntent());
        // The label joins the city and the place name with a bullet.
        assertEquals("上海市•人民公园", ((TextView) publisher.findViewById(R.id.tv_location)).getText().toString());

        publisher.findViewById(R.id.right_button).performClick();
        // The wait also requires images on the talk, so the remaining picture's upload is done
        // before its count is checked.
        await(() -> backend.store().talks.size() == 1 && !backend.store().talks.get(0).Talk_Images.isEmpty());
        Store.Talk talk = backend.store().talks.get(0);
        assertEquals("人民公园", talk.Talk_Location);
        assertEquals("上海市", talk.Talk_City);
        assertTrue(talk.Talk_ShowLocation);
        assertEquals(1, talk.Talk_Images.size());
    }
}

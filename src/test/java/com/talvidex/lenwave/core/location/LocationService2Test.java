/*
 * Signs a user in, opens the main screen and waits until the backend holds that user's location.
 * It then checks the city and latitude the backend received, that the same city became the only
 * push tag, and that the user name became the push alias.
 */
package com.talvidex.lenwave.core.location;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.activities.MainActivity;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen starts locating; the fix goes to the server and the city becomes the push tag. */
@RunWith(RobolectricTestRunner.class)
public class LocationService2Test {

    @Rule
    public final StandIn backend = new StandIn();

    @Test
    public void theFixIsReportedAndItsCityTagsThePushes() throws Exception {
        // The location code reports these properties as its fix, so the assertions below expect
        // exactly these strings.
        System.setProperty("stub.location.lat", "31.2304");
        System.setProperty("stub.location.lng", "121.4737");
        System.setProperty("stub.location.city", "上海市");
        backend.store().add("alice", "secret");
        signIn("alice", "secret");
        StandIn.bindSportService();
        StandIn.build(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Reporting happens after the screen starts, so the test waits for the backend's entry
        // before reading it.
        await(() -> backend.store().locations.containsKey("alice"));
        assertEquals("上海市", backend.store().locations.get("alice").get("city"));
        assertEquals("31.2304", backend.store().locations.get("alice").get("latitude"));
        assertEquals(Collections.singleton("上海市"), JPushInterface.tags);
        assertEquals("alice", JPushInterface.alias);
    }
}

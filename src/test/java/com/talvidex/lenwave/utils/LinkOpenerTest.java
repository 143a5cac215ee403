/*
 * Checks where LinkOpener sends each kind of URL from a running MainActivity by resolving the
 * intent it starts to an activity class. Intents without a component are resolved through the
 * package manager, so the manifest's intent filters decide app links. The shop home link first
 * goes to MainActivity as a deep link, and MainActivity then starts the mall itself when that link
 * is delivered with newIntent. A goods link is also followed into its screen until the product
 * page loads in the WebView.
 */
package com.talvidex.lenwave.utils;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.activities.ActivityDetailActivity;
import com.talvidex.lenwave.activities.ConcoursIntroActivity;
import com.talvidex.lenwave.activities.MainActivity;
import com.talvidex.lenwave.activities.MallWebActivity;
import com.talvidex.lenwave.activities.RunningHistoryDetailActivity;
import com.talvidex.lenwave.activities.TalkDetailActivity;
import com.talvidex.lenwave.activities.WebActivity;
import com.talvidex.lenwave.shopping.activity.MallGoodsDetailActivity;
import com.talvidex.lenwave.shopping.activity.MallMainActivity;

import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A link reaches its screen: app links through the manifest's filters, the points mall, the shop's home through
 * MainActivity's deep link, any other page in WebActivity; the push redirect actions reach their screens too.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkOpenerTest {

    @Rule
    public final StandIn backend = new StandIn();
    private MainActivity main;

    /** The screen Android starts for the intent. */
    private static String screen(Intent intent) {
        // An explicit component wins; otherwise resolveActivity picks the activity whose manifest
        // filter matches.
        return intent.getComponent() != null ? intent.getComponent().getClassName()
                : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

    private Intent open(String url) {
        LinkOpener.openLink(main, url);
        // Returns the intent that LinkOpener started, or null when it started none.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void linksReachTheirScreens() throws Exception {
        backend.store().add("alice", "secret1").User_LastLoginTime = new Date();
        signIn("alice", "secret1");
        StandIn.bindSportService();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Drops whatever MainActivity started during setup, so open() only sees LinkOpener's
        // intents.
        shadowOf(main).clearNextStartedActivities();

        assertEquals(MallWebActivity.class.getName(), screen(open("http://pmall.shop.example/goods/1")));
        Intent page = open("https://news.example/1");
        assertEquals(WebActivity.class.getName(), screen(page));
        // The page URL reaches WebActivity unchanged in the url extra.
        assertEquals("https://news.example/1", page.getStringExtra("url"));

        Intent home = open("http://buy.shop.example/");
        // The home link is rewritten to the app's own mall deep link, which resolves to
        // MainActivity.
        assertEquals("iptapp://mall/home", home.getDataString());
        assertEquals(MainActivity.class.getName(), screen(home));
        // Delivering the deep link to the running MainActivity makes it start the mall home.
        controller.newIntent(home);
        assertEquals(MallMainActivity.class.getName(), screen(shadowOf(main).getNextStartedActivity()));

        String[][] links = {
                {"iptapp://mall/goods/detail?id=3", MallGoodsDetailActivity.class.getName()},
                {"iptapp://sport/running/detail?sno=r1", RunningHistoryDetailActivity.class.getName()},
                {"iptapp://sport/activity/detail?id=2", ActivityDetailActivity.class.getName()},
                {"iptapp://sport/concours/detail?id=7", ConcoursIntroActivity.class.getName()}};
        for (String[] link : links) {
            assertEquals(link[1], screen(open(link[0])));
        }
        // a goods link holds only the id: once the goods arrive, their page loads
        backend.content();
        // Builds the goods screen from the intent the link produced.
        MallGoodsDetailActivity goods = StandIn.build(MallGoodsDetailActivity.class, open("iptapp://mall/goods/detail?id=2"));
        // The expected page URL is the server's base URL followed by article/ and the id from the
        // link.
        await(() -> (backend.baseUrl() + "article/2").equals(shadowOf((WebView) goods.findViewById(R.id.webview)).getLastLoadedUrl()));
        // Push redirect actions are plain action intents, resolved through the manifest just like
        // the links.
        assertEquals(TalkDetailActivity.class.getName(), screen(new Intent("com.talvidex.lenwave.action.TALK")));
        assertEquals(ActivityDetailActivity.class.getName(), screen(new Intent("com.talvidex.lenwave.action.ACTIVITY")));
    }
}

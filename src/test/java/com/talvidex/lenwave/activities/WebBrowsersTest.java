/*
 * Exercises the app's web screens after setUp stores and signs in alice: WebActivity, the
 * CommonWebViewActivity opened through WebViewBrowser, MallWebActivity, and three titled pages.
 * loaded idles the main looper for one second so that posted loads run, then reads the last URL
 * recorded by the WebView's shadow. The static block points the backend at the content file before
 * any rule instance exists. The tests check the sign-in token added to links, the policy cookie
 * that names the signed-in user, the rewarded share, and that the button relay is removed when the
 * page is destroyed and works again after a new launch.
 */
package com.talvidex.lenwave.activities;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.activities.privacy.PrivacyProtocolActivity;
import com.talvidex.lenwave.core.auth.AuthSession;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The in-app browsers: WebActivity shares its page (rewarded) and reopens iptopen links with the sign-in token;
 * CommonWebViewActivity sets the policy cookie before loading and relays its toolbar button to the opener; the
 * points mall's menu loads its pages with the token.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBrowsersTest {

    static {
        System.setProperty("stub.content", "stubs/server/content.json");
    }

    @Rule
    public final StandIn backend = new StandIn();

    @Before
    public void setUp() throws Exception {
        backend.store().add("alice", "secret1").User_LastLoginTime = new Date();
        signIn("alice", "secret1");
    }

    private static String loaded(Activity screen) {
        // One second of simulated time lets loads that were posted to the main looper run before
        // the URL is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void webPageSharesAndReopensIptopenLinksWithTheToken() throws Exception {
        String url = backend.baseUrl() + "events/1";
        WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", url)).setup().get();
        assertEquals(url, loaded(web));
        web.findViewById(R.id.right_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        await(() -> backend.store().points.getOrDefault("alice", 0) == 5);

        WebView view = web.findViewById(R.id.webview);
        // Calls the WebViewClient directly, as a link tap would. The iptopen link must open in a
        // new screen with sn set to the URL-encoded token.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url + "?iptopen=true");
        assertEquals(url + "?iptopen=true&sn=" + URLEncoder.encode(AuthSession.getAuthToken()),
                shadowOf(web).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void commonBrowserSetsThePolicyCookieAndRelaysItsButton() throws Exception {
        String url = backend.baseUrl() + "sport/weekly";
        // A one-element array, so the anonymous listener can set a flag the test reads.
        boolean[] relayed = new boolean[1];
        Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
        // setAddAuth leads to the policy cookie, and setRightRes gives the toolbar button whose
        // clicks reach onSecondary.
        WebViewBrowser web = new WebViewBrowser.Builder(opener).setAddAuth(true).setUrl(url).setRightRes(R.mipmap.ab_share)
                .setListener(new WebViewBrowser.ClickListener() {
                    @Override
                    public void onPrimary() {
                    }

                    @Override
                    public void onSecondary() {
                        relayed[0] = true;
                    }
                }).build();
        // launch starts the browser from opener, so its intent is taken from opener's started
        // list.
        web.launch();
        ActivityController<CommonWebViewActivity> page = Robolectric.buildActivity(CommonWebViewActivity.class,
                shadowOf(opener).getNextStartedActivity()).setup();
        CommonWebViewActivity browser = page.get();
        // The cookie is set asynchronously, so the test polls before reading it.
        await(() -> CookieManager.getInstance().getCookie(url) != null);
        // What follows the cookie name is the policy value, and the store maps it back to alice.
        String policy = CookieManager.getInstance().getCookie(url).replace("X-HYD-Policy=", "");
        assertEquals("alice", backend.store().userOf(policy).User_UserName);
        assertEquals(url, loaded(browser));

        // The click lands in the browser screen but must reach the listener given on the opener's
        // side.
        browser.findViewById(R.id.right_button).performClick();
        await(() -> relayed[0]);

        // the page closes: the browser stops listening; launched again, it relays the button again
        page.pause().stop().destroy();
        // Idling lets the destroy finish before the registered receivers are checked for an
        // ActionReceiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(r -> r.getBroadcastReceiver() instanceof WebViewBrowser.ActionReceiver));
        // A second launch must register again. The flag is cleared before the new page's click so
        // the second await proves a new relay.
        web.launch();
        relayed[0] = false;
        Robolectric.buildActivity(CommonWebViewActivity.class, shadowOf(opener).getNextStartedActivity()).setup().get()
                .findViewById(R.id.right_button).performClick();
        await(() -> relayed[0]);
    }

    @Test
    public void mallMenuLoadsItsPagesWithTheToken() throws Exception {
        MallWebActivity mall = Robolectric.buildActivity(MallWebActivity.class).setup().get();
        String sn = "?sn=" + URLEncoder.encode(AuthSession.getAuthToken());
        // The mall opens its home page with the URL-encoded token as the sn query.
        assertEquals("https://store.example/" + sn, loaded(mall));
        mall.findViewById(R.id.right_button).performClick();
        // The menu is a popup window and is not part of the screen's own views. The newest view in
        // WindowManagerGlobal's private list is taken as the menu.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        View menu = windows.get(windows.size() - 1);
        menu.findViewById(R.id.action_orders).performClick();
        // The orders item loads its page with the same token.
        assertEquals("https://store.example/order/list" + sn, loaded(mall));
    }

    @Test
    public void titledPagesLoadTheirLinks() throws Exception {
        String url = backend.baseUrl() + "concours/morerank?code=c1";
        // TitleWebActivity reads its address from url and Event_See_more_UI from web_URL.
        // PrivacyProtocolActivity, given an empty type, loads a fixed agreement address.
        TitleWebActivity help = Robolectric.buildActivity(TitleWebActivity.class, new Intent().putExtra("url", url)).setup().get();
        assertEquals(url, loaded(help));
        Event_See_more_UI more = Robolectric.buildActivity(Event_See_more_UI.class,
                new Intent().putExtra("web_URL", url).putExtra("subTitle", "排行")).setup().get();
        assertEquals(url, loaded(more));
        PrivacyProtocolActivity terms = Robolectric.buildActivity(PrivacyProtocolActivity.class, new Intent().putExtra("type", "")).setup().get();
        assertEquals("http://static.app-vendor.example/Agreement/app.html",
                shadowOf((WebView) terms.findViewById(R.id.wv_privacy_protocol)).getLastLoadedUrl());
    }
}

/*
 * Checks NewsActivity against the StandIn backend, whose content comes from a JSON file named in a
 * system property. The first load shows three items newest first, a pull-up gesture adds one older
 * item, and clicking it starts WebActivity with the item's backend URL, which the WebView then
 * loads. A second test empties the content and checks that loading ends and a pull-up leaves the
 * list empty.
 */
package com.talvidex.lenwave.activities;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.entities.NewsEntity;

import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The news, newest first; pulling up loads older ones, and a piece of news opens its page. */
@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

    static {
        // Runs once when the class loads, ahead of the rule field, so the property is already set
        // whenever a StandIn rule instance is created.
        System.setProperty("stub.content", "stubs/server/content.json");
    }

    @Rule
    public final StandIn backend = new StandIn();

    @Before
    public void setUp() throws Exception {
        backend.store().add("alice", "secret1").User_LastLoginTime = new Date();
        signIn("alice", "secret1");
    }

    /**
     * Reads the layout's private mListener field by reflection and calls it with BOTTOM, as a
     * pull-up gesture would.
     */
    private static void pullUp(NewsActivity news) {
        SwipyRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(news.findViewById(R.id.swipyrefreshlayout), "mListener");
        pull.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
    }

    @Test
    public void latestThenOlderNewsAndOneOpens() throws Exception {
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        ListView list = news.findViewById(R.id.listview);
        // The first page holds three items; one pull-up brings the count to four, with the oldest
        // item last.
        await(() -> list.getAdapter().getCount() == 3);
        assertEquals("春季挑战赛开始报名", ((NewsEntity) list.getAdapter().getItem(0)).News_Title);
        pullUp(news);
        await(() -> list.getAdapter().getCount() == 4);
        assertEquals("应用上线", ((NewsEntity) list.getAdapter().getItem(3)).News_Title);

        // Position 3 is that oldest item, whose page lies under the backend base URL at news/1.
        list.performItemClick(null, 3, 3);
        Intent page = shadowOf(news).getNextStartedActivity();
        assertEquals(backend.baseUrl() + "news/1", page.getStringExtra("url"));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        // One second of idle time lets the web screen load its URL before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(backend.baseUrl() + "news/1", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** No news yet: the loading view gives way to an empty list, and pulling up past it adds nothing. */
    @Test
    public void emptyNewsPage() throws Exception {
        // An empty JSON object replaces the file's content, so every request finds no news.
        backend.store().content = new JsonObject();
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        View loading = news.findViewById(R.id.loading);
        await(() -> loading.getVisibility() == View.GONE);
        pullUp(news);
        SwipyRefreshLayout refresh = news.findViewById(R.id.swipyrefreshlayout);
        // Waiting for the refresh to stop makes sure the pull-up's load has ended before the count
        // of zero is checked.
        await(() -> !refresh.isRefreshing());
        assertEquals(0, ((ListView) news.findViewById(R.id.listview)).getAdapter().getCount());
    }
}

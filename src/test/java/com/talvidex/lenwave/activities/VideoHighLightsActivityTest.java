/*
 * Signs alice in, lists the highlight catalogues, plays the second video of the first tab, and
 * shares it through the first platform in the share dialog. The static block sets the content
 * property when the class loads, before any backend rule instance is created. The test waits for
 * the server to credit 5 points and then for the reward toast.
 */
package com.talvidex.lenwave.activities;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;

import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

/** Highlight videos by catalogue, one plays, and sharing it earns the reward the run input gives. */
@RunWith(RobolectricTestRunner.class)
public class VideoHighLightsActivityTest {

    static {
        System.setProperty("stub.content", "stubs/server/content.json");
    }

    @Rule
    public final StandIn backend = new StandIn();

    @Test
    public void catalogueVideoPlaysAndSharingItIsRewarded() throws Exception {
        backend.store().add("alice", "secret1").User_LastLoginTime = new Date();
        signIn("alice", "secret1");
        VideoHighLightsActivity highlights = Robolectric.buildActivity(VideoHighLightsActivity.class).setup().get();
        TabLayout tabs = highlights.findViewById(R.id.v_tabs);
        // Tabs arrive from the server asynchronously; two catalogues are expected, with the
        // rope-skipping one first.
        await(() -> tabs.getTabCount() == 2);
        assertEquals("跳绳", tabs.getTabAt(0).getText().toString());
        ListView videos = highlights.findViewById(R.id.lv_banner);
        await(() -> videos.getAdapter().getCount() == 2);
        // Position 1 is the second video in the list.
        videos.performItemClick(null, 1, 1);

        Intent play = shadowOf(highlights).getNextStartedActivity();
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        VideoView video = player.findViewById(R.id.video_player);
        assertEquals("花式跳绳集锦", ((TextView) player.findViewById(R.id.tv_title)).getText().toString());
        // The played path must be the backend's base URL followed by the highlight file.
        assertEquals(backend.baseUrl() + "files/highlight.mp4", shadowOf(video).getVideoPath());
        // Started in onCreate; Robolectric's VideoView then records the resume of onResume.
        assertEquals(ShadowVideoView.START, shadowOf(video).getPrevVideoState());

        player.findViewById(R.id.rl_share).performClick();
        AlertDialog platforms = (AlertDialog) ShadowDialog.getLatestDialog();
        // Taps the first platform in the share dialog.
        platforms.getListView().performItemClick(null, 0, 0);
        // Points are checked on the server first, then the toast that reports them.
        await(() -> backend.store().points.getOrDefault("alice", 0) == 5);
        await(() -> "获得5积分".equals(StandIn.toastOnScreen()));
    }
}

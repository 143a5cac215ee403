/*
 * Checks that rewards and vouchers configured in the StandIn backend come back to the app with the
 * act that earns them. Each test fills backend.store() with content and a user before signing in.
 * The share test collects the counts SharePresenter reports through its callback. The voucher test
 * builds MainActivity and looks in the topmost window for the gift popup.
 */
package com.talvidex.lenwave.presenter;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.google.gson.JsonParser;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.activities.MainActivity;
import com.talvidex.lenwave.core.GuideHelper;
import com.talvidex.lenwave.views.callback.RunningInningErrorCallback;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The run input's rewards and vouchers reach the app in the answer to the act that earns them. */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    @Rule
    public final StandIn backend = new StandIn();

    @Test
    public void onlyTheFirstShareOfTheDayEarnsItsReward() throws Exception {
        // Share/ShareNow earns 5 points. That 5 is what the first reported reward and alice's
        // stored points are checked against.
        backend.store().content = JsonParser.parseString("{rewards: [{Event: 'Share/ShareNow', Type: 'points', Acquire: 5}]}").getAsJsonObject();
        backend.store().add("alice", "secret");
        signIn("alice", "secret");
        List<Integer> rewards = new ArrayList<>();
        SharePresenter presenter = new SharePresenter(RuntimeEnvironment.getApplication(), new RunningInningErrorCallback() {
            @Override
            public void onRewards(int count) {
                rewards.add(count);
            }

            @Override
            public void onSuccess(String filePath) {
            }

            @Override
            public void onFailure(String filePath) {
            }
        });
        presenter.shareNow("share_rank", "", "", "");
        // Awaiting the first reward before sharing again keeps the two answers in call order, so
        // the list reads first share, then second.
        await(() -> rewards.size() == 1);
        presenter.shareNow("share_running_history", "", "", "");
        await(() -> rewards.size() == 2);
        // For two shares on the same day, the first reports 5 and the second 0, and the store
        // holds 5 rather than 10.
        assertEquals("[5, 0]", rewards.toString());
        assertEquals(5, (int) backend.store().points.get("alice"));
    }

    @Test
    public void aVoucherInTheSignInAnswerShowsTheGiftPopup() throws Exception {
        backend.store().content = JsonParser.parseString("{vouchers: [{Event: 'User/Login', Type: 'voucher', Title: '新人礼券',"
                + " ImgUrl: '/files/gift.png', RedirectUrl: '/mall/coupons'}]}").getAsJsonObject();
        // The voucher's ImgUrl names /files/gift.png, so a file of that name is served with real
        // image bytes for the popup to load.
        backend.store().files.put("gift.png", java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/server/poster.png")));
        backend.store().add("alice", "secret");
        signIn("alice", "secret");
        GuideHelper.setAppUserGuideShown(RuntimeEnvironment.getApplication());
        StandIn.bindSportService();
        StandIn.build(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        StandIn.awaitRunning(() -> {
            // mViews is WindowManagerGlobal's private list of added windows, read by reflection.
            // Its last entry is the newest window, where the popup is expected.
            List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
            return windows.get(windows.size() - 1).findViewById(R.id.iv_img) != null;
        });
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        assertNotNull(windows.get(windows.size() - 1).findViewById(R.id.iv_close));
    }
}

package com.talvidex.lenwave.fragments;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.gson.JsonObject;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.activities.CommonWebViewActivity;
import com.talvidex.lenwave.activities.MainActivity;
import com.talvidex.lenwave.core.db.MessageDao;
import com.talvidex.lenwave.entities.PedometerEntity;
import com.talvidex.lenwave.message.models.WeeklyNotification;
import com.talvidex.lenwave.ui.TabControl;
import com.talvidex.lenwave.views.listviews.StaticLinearListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.Store;

/**
 * The My tab loads the weekly report the server computes from last week's steps, runs and sessions into the
 * message store; its entry opens the report's page with a share button.
 */
@RunWith(RobolectricTestRunner.class)
public class WeeklyReportTest {

    @Rule
    public final StandIn backend = new StandIn();

    @Test
    public void lastWeeksStepsRunsAndSessionsMakeTheReportThatTheMyTabOpens() throws Exception {
        backend.store().add("alice", "secret");
        signIn("alice", "secret");
        Calendar monday = Calendar.getInstance(); // of last week
        monday.add(Calendar.DAY_OF_MONTH, -7);
        while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) monday.add(Calendar.DAY_OF_MONTH, -1);
        String day = new SimpleDateFormat("yyyy-MM-dd").format(monday.getTime());
        PedometerEntity steps = new PedometerEntity();
        steps.date = monday.getTime();
        steps.steps = 8000;
        StandIn.uploadSteps(steps);
        JsonObject run = new JsonObject();
        run.addProperty("start_time", day + " 07:00:00");
        run.addProperty("distance", 5.5);
        run.addProperty("calories", 300);
        backend.store().runs.computeIfAbsent("alice", k -> new HashMap<>()).put("1", run);
        Store.Inning session = new Store.Inning();
        session.userName = "alice";
        session.Inning_Date = day;
        session.Inning_Calorie = 50;
        backend.store().innings.add(session);

        StandIn.bindSportService();
        MainActivity main = StandIn.build(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ((TabControl) main.findViewById(R.id.tabControl)).getTabAt(4).performClick();
        await(() -> MessageDao.findLatestNotification("profile/weekly", "alice") != null);
        WeeklyNotification report = MessageDao.findLatestNotification("profile/weekly", "alice");
        assertTrue(report.getNotiContent(), report.getNotiContent().endsWith("走了 8000 步，跑步 1 次共 5.5 公里，设备运动 1 次，共消耗 350 千卡"));

        View root = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyProfileFragment) root = f.getView();
        }
        ((StaticLinearListView) root.findViewById(R.id.static_list_view)).findItemByTitle(R.string.weekly).getView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertTrue(page.getStringExtra("url").startsWith(backend.baseUrl() + "sport/weekly?uid=alice&"));
        CommonWebViewActivity browser = StandIn.build(CommonWebViewActivity.class, page);
        browser.findViewById(R.id.right_button).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, MessageDao.countUnread("profile/weekly", "alice")); // read once opened
    }
}

/*
 * Drives one end-to-end scenario through real screens under Robolectric, with the backend rule's
 * store as the shared state between the two users. Bob signs in and builds an activity through the
 * three fragments of the create screen. Carol then opens it by id, and the server copy of the
 * deadline is checked against what was typed. Carol applies with a phone number returned from the
 * editor screen. Bob reopens the same activity to approve her through the member screens and sends
 * a notice from the title bar menu. The order of calls matters: each signIn switches the acting
 * user, and every started screen is taken from Robolectric's queue of started intents.
 */
package com.talvidex.lenwave.activities;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.entities.ActivityEntity;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.Store;

/** One user creates an activity in three steps, another applies with a phone, the first approves and notifies. */
@RunWith(RobolectricTestRunner.class)
public class ActivityDetailActivityTest {

    /**
     * Rule field whose store() is where users are added before sign-in and where sent notices are
     * read back at the end.
     */
    @Rule
    public final StandIn backend = new StandIn();

    /**
     * Runs the tasks queued on the main looper, so work posted by a click, such as showing a
     * dialog, is done before the next step reads views.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the id is
     * not in the layout.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Robolectric removes the intent it returns, so each call yields the next started activity, or
     * null when none is left.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Depth-first search that checks the root itself first and then its children in order. It
     * returns the first match, or null if there is none; a non-group view fails the loop test at
     * once.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Picks a time in the date and time dialog, the date moved on by the given years. */
    private static void pickTime(View field, int years) {
        // The dialog only exists after its posted show has run, which is why idle comes before
        // getLatestAlertDialog reads it.
        field.performClick();
        idle();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        DatePicker date = find(picker.getWindow().getDecorView(), DatePicker.class);
        // Only the year is shifted, and month and day are kept. With years 0 the picker's date
        // stays as it opened; with 1, year Y becomes Y+1.
        date.updateDate(date.getYear() + years, date.getMonth(), date.getDayOfMonth());
        // The positive button of the same dialog object is clicked twice in a row, and both clicks
        // are part of picking the value.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The title bar's right button ("next", "release") of the shown step. */
    private static void next(Fragment step) {
        // The step must already have a view; getView() returning null would throw here.
        step.getView().findViewById(R.id.right_button).performClick();
        idle();
    }

    /** Creates the activity in its three steps; returns the enrolment deadline set on the third. */
    private String create() throws Exception {
        // The "mode" extra set to "new" is what this test gives the create screen; setup() then
        // runs create, start and resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateActivityActivity.class).putExtra("mode", "new");
        CreateActivityActivity create = Robolectric.buildActivity(CreateActivityActivity.class, intent).setup().get();
        // The fragment list order is taken as step order, so index 0 is the first step and index 2
        // the third.
        List<Fragment> steps = create.getSupportFragmentManager().getFragments();
        View first = steps.get(0).getView();
        ((TextView) first.findViewById(R.id.et_activity_theme)).setText("周末跳绳约起");
        ((TextView) first.findViewById(R.id.et_activity_address)).setText("人民公园南门");
        first.findViewById(R.id.et_activity_theme).requestFocus();
        // Focus is recorded in the shadow as well as on the view, so getCurrentFocus() returns the
        // theme field when the type field is clicked.
        shadowOf(create).setCurrentFocus(first.findViewById(R.id.et_activity_theme));
        first.findViewById(R.id.et_activity_type).performClick();
        // Turns the type wheel one row on (跳绳), slowly, and lets it settle.
        View wheel = first.findViewById(R.id.main_wheel);
        long t = SystemClock.uptimeMillis();
        // row is 40dp in pixels: at density 1.0 that is 40px, at 2.0 it is 80px. Moving the finger
        // up by one row turns the wheel one row on.
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f, row = 40 * wheel.getResources().getDisplayMetrics().density;
        // All three events share down time t, and their event times are spread 1000ms apart.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y - row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - row, 0));
        // Advances the looper clock 300ms, then computeScroll lets the wheel's scroller finish at
        // its final row before the type text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        wheel.computeScroll();
        assertEquals("跳绳", ((TextView) first.findViewById(R.id.et_activity_type)).getText().toString());
        // The start keeps the picker's own date, while the end is moved one year later.
        pickTime(first.findViewById(R.id.et_activity_start_time), 0);
        pickTime(first.findViewById(R.id.et_activity_end_time), 1);
        next(steps.get(0));

        // The cover: picked from the album, then cut in CropActivity.
        View second = steps.get(1).getView();
        second.findViewById(R.id.activity_img).performClick();
        // Clicking the cover starts a pick activity for result; answering that intent with
        // RESULT_OK and a file Uri makes the screen start the crop activity next.
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        // A relative path resolves against the test's working directory, so this needs the module
        // root as the working directory.
        File album = new File("src/main/res/mipmap/applogo.png").getAbsoluteFile();
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
        Intent crop = shadowOf(create).getNextStartedActivityForResult().intent;
        // The crop intent is run as a real CropActivity. Its result code and intent, set by
        // onLeftClick, are passed back to the create screen by hand.
        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
        cropper.onLeftClick();
        shadowOf(create).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        ((TextView) second.findViewById(R.id.et_activity_des)).setText("一起跳绳，新手也欢迎");
        next(steps.get(1));

        View third = steps.get(2).getView();
        ((TextView) third.findViewById(R.id.et_activity_number_of_person)).setText("10");
        third.findViewById(R.id.check_turn_off).performClick();
        third.findViewById(R.id.need_number_turn_off).performClick();
        // A deadline picked here, half an hour on: before the hour-before-start (start two hours on) the first step set.
        Calendar deadline = Calendar.getInstance();
        deadline.add(Calendar.MINUTE, 30);
        ((TextView) third.findViewById(R.id.et_activity_deadline)).setText(DateUtils.formatDotDateTime(deadline.getTime()));
        next(steps.get(2));
        // Creation completes asynchronously, so the test waits for the screen to finish before
        // reading the success toast.
        await(create::isFinishing);
        assertEquals("活动创建成功", ShadowToast.getTextOfLatestToast());
        // The same Calendar is formatted again, so the returned string equals the text typed into
        // the deadline field.
        return DateUtils.formatDotDateTime(deadline.getTime());
    }

    /**
     * Opens the detail screen through the "activityId" extra, then waits until the loading view is
     * GONE, which this test takes as the sign that the data has arrived.
     */
    private static ActivityDetailActivity detail(int id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDetailActivity.class).putExtra("activityId", id);
        ActivityDetailActivity detail = Robolectric.buildActivity(ActivityDetailActivity.class, intent).setup().get();
        await(() -> detail.findViewById(R.id.loading).getVisibility() == View.GONE);
        return detail;
    }

    @Test
    public void createApplyApproveAndNotify() throws Exception {
        // Both users share the password "secret1"; the store must hold them before signIn is
        // called.
        backend.store().add("bob", "secret1");
        backend.store().add("carol", "secret1");
        signIn("bob", "secret1");
        String deadline = create();

        signIn("carol", "secret1");
        // Id 1 is the activity bob just created, the first one in the store.
        ActivityDetailActivity detail = detail(1);
        // Reads the private field so the deadline is compared with the server's value, not with
        // the screen's formatting of it.
        ActivityEntity stored = ReflectionHelpers.getField(detail, "activityEntity");   // as the server sent it
        assertEquals(deadline, DateUtils.formatDotDateTime(stored.getActivity_EnrollClosedDate()));
        assertEquals("周末跳绳约起", text(detail, R.id.tv_activity_theme));
        assertEquals("跳绳", text(detail, R.id.activity_type));
        // Carol is not the initiator, so the button offers to apply; after the phone round trip it
        // becomes the pending label and is disabled.
        assertEquals("我要报名", text(detail, R.id.activity_apply_btn));
        detail.findViewById(R.id.activity_apply_btn).performClick();
        Intent phone = shadowOf(detail).getNextStartedActivityForResult().intent;
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, phone).setup().get();
        ((TextView) editor.findViewById(R.id.etEditView)).setText("13900139000");
        editor.onLeftClick();
        // The editor's result is passed back to the detail screen, which sends the application.
        shadowOf(detail).receiveResult(phone, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        await(() -> "报名待审核".equals(text(detail, R.id.activity_apply_btn)));
        assertFalse(detail.findViewById(R.id.activity_apply_btn).isEnabled());

        signIn("bob", "secret1");
        // Signed in as the initiator, the same button now opens member management through
        // startActivity, so it is read with next(), not as a for-result start.
        ActivityDetailActivity mine = detail(1);
        assertEquals("待审核（1）", text(mine, R.id.tv_activity_wait_examination_number));
        mine.findViewById(R.id.activity_apply_btn).performClick();
        ActivityMemberManager members = Robolectric.buildActivity(ActivityMemberManager.class, next()).setup().get();
        await(() -> "待审核（1）".equals(text(members, R.id.examination_nums)));
        members.findViewById(R.id.activity_waiting_for_examination).performClick();
        MemberManagerActivity review = Robolectric.buildActivity(MemberManagerActivity.class, next()).setup().get();
        ListView applicants = review.findViewById(R.id.membersList);
        // A null convertView makes the adapter bind a fresh row for position 0.
        View carol = applicants.getAdapter().getView(0, null, applicants);
        assertEquals("13900139000", ((TextView) carol.findViewById(R.id.phone_number)).getText().toString());
        carol.findViewById(R.id.agree_btn).performClick();
        // The row is bound again on each poll, so the label reflects the adapter's current data
        // after the approval.
        await(() -> "已通过".equals(((TextView) applicants.getAdapter().getView(0, null, applicants)
                .findViewById(R.id.operationState)).getText().toString()));
        // The member count 2 covers bob and carol.
        await(() -> "全部成员（2）".equals(text(members, R.id.all_members_nums)));

        // The title bar's menu (a window of its own): send a notice to the members.
        mine.findViewById(R.id.right_button).performClick();
        // Reads WindowManagerGlobal's private list of added window views; the menu was added last,
        // so the last entry is taken.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        windows.get(windows.size() - 1).findViewById(R.id.activity_send_msg_btn).performClick();
        NotifyActivity notify = Robolectric.buildActivity(NotifyActivity.class, next()).setup().get();
        ((TextView) notify.findViewById(R.id.notify_title)).setText("集合时间");
        ((TextView) notify.findViewById(R.id.notify_content)).setText("周六早上八点南门集合");
        notify.findViewById(R.id.right_button).performClick();
        // Sending is asynchronous; exactly one notice is expected, addressed to carol, the only
        // approved member.
        await(() -> backend.store().notices.size() == 1);
        Store.Notice notice = backend.store().notices.get(0);
        assertEquals("carol", notice.username);
        assertEquals("周六早上八点南门集合", notice.content);
    }
}

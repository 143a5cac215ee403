/*
 * Covers family members from adding to reloading. Each add or edit opens a form from
 * FamilyMemberActivity; fill drives that form's dialogs and its save, and a toast follows each
 * server answer. After a new sign-in the members are checked again, so they must come from the
 * server, including the uploaded avatar file. Last, the server property points at an address where
 * nothing listens, and a new list must still show the member the phone kept from the previous
 * load.
 */
package com.talvidex.lenwave.activities;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.build;
import static com.talvidex.lenwave.StandIn.choose;
import static com.talvidex.lenwave.StandIn.input;
import static com.talvidex.lenwave.StandIn.signIn;
import static com.talvidex.lenwave.StandIn.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.core.storage.StoragePaths;
import com.talvidex.lenwave.entities.FamilyMember;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Family members added with an avatar, edited and deleted, kept by the server and, for a failed load, the phone. */
@RunWith(RobolectricTestRunner.class)
public class FamilyMemberActivityTest {

    /**
     * Accounts and uploaded files live in this rule's store, which the test reads back at the end.
     */
    @Rule
    public final StandIn backend = new StandIn();

    private static ListView members(Activity list) {
        // The member list carries the tv_family_member id, and its adapter items are FamilyMember
        // objects.
        return list.findViewById(R.id.tv_family_member);
    }

    private static String nickName(Activity list, int row) {
        return ((FamilyMember) members(list).getAdapter().getItem(row)).getNickName();
    }

    /** Fills the form through its dialogs (the avatar from the album, squared by the system's crop) and saves it. */
    private static void fill(Activity form, String nickName, int sex, int year, String height, String weight) throws Exception {
        // The avatar comes first: option 1 of its dialog leads to the album. The two results
        // handed back below answer the pick and then the crop, in the order they were started.
        form.findViewById(R.id.rl_avatar).performClick();
        choose(1);
        File picture = new File(StoragePaths.getAppDir(), "member.png");
        Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The pick's result carries the file Uri and the crop's carries the bitmap in its data
        // extra; swapping them would give each request the wrong data.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", photo));
        form.findViewById(R.id.rl_nick_name).performClick();
        input(nickName);
        form.findViewById(R.id.rl_sex).performClick();
        choose(sex);
        form.findViewById(R.id.rl_age).performClick();
        // Idling attaches the date picker so it can be found by tag. Month 5 counts from zero, so
        // the stored birth is year-06-01.
        shadowOf(Looper.getMainLooper()).idle();
        ((DatePickerDialog) ((android.support.v4.app.FragmentActivity) form).getSupportFragmentManager()
                .findFragmentByTag("datepicker")).onDayOfMonthSelected(year, 5, 1);
        form.findViewById(R.id.rl_height).performClick();
        input(height);
        form.findViewById(R.id.rl_weight).performClick();
        input(weight);
        form.findViewById(R.id.right_button).performClick();
        // Saving is awaited through the form finishing, so the next step sees the server's answer
        // and its toast.
        await(form::isFinishing);
    }

    @Test
    public void addEditAndDeleteMembersKeptAfterAFreshSignIn() throws Exception {
        backend.store().add("alice", "secret1");
        signIn("alice", "secret1");
        // The list stays open through every add, edit and delete, and its adapter must reflect
        // each one.
        FamilyMemberActivity list = build(FamilyMemberActivity.class, null);
        list.findViewById(R.id.iv_add_member).performClick();
        // The form opened by the add button is the one filled: sex option 0, born 2015, 120 tall.
        fill(started(), "小明", 0, 2015, "120", "25");
        assertEquals("家庭成员添加成功", ShadowToast.getTextOfLatestToast());
        list.findViewById(R.id.iv_add_member).performClick();
        fill(started(), "小红", 1, 2017, "105", "18");
        // Two adds give two rows once the list has reloaded.
        await(() -> members(list).getCount() == 2);

        // Row 0 is the first member added, whose height of 120 shows as 120cm in the edit form.
        members(list).performItemClick(null, 0, 0);
        ModifyFamilyMemberActivity edit = started();
        assertEquals("120cm", ((TextView) edit.findViewById(R.id.tv_height)).getText().toString());
        edit.findViewById(R.id.rl_height).performClick();
        input("125");
        edit.findViewById(R.id.right_button).performClick();
        await(edit::isFinishing);
        assertEquals("家庭成员已更新", ShadowToast.getTextOfLatestToast());
        // Row 1, the second member, is opened only to be deleted.
        members(list).performItemClick(null, 1, 1);
        ModifyFamilyMemberActivity delete = started();
        delete.findViewById(R.id.tv_delete_btn).performClick();
        await(delete::isFinishing);
        assertEquals("家庭成员已删除", ShadowToast.getTextOfLatestToast());

        // A second sign-in and a new list show what the server kept: one member, with the edited
        // height.
        signIn("alice", "secret1");
        FamilyMemberActivity again = build(FamilyMemberActivity.class, null);
        await(() -> members(again).getCount() == 1);
        assertEquals("小明", nickName(again, 0));
        FamilyMember kept = (FamilyMember) members(again).getAdapter().getItem(0);
        assertEquals(125f, kept.getHeight(), 0f);
        // The picked date (2015, 5, 1) is stored as June, since months count from zero.
        assertEquals("2015-06-01", kept.getBirth());
        // The head path's last segment names the uploaded file in the backend's files, which must
        // be non-empty.
        assertTrue(backend.store().file(kept.getHead().substring(kept.getHead().lastIndexOf('/') + 1)).length > 0);

        // A failed load shows the members the phone kept from the last one.
        System.setProperty("lenwave.server", "http://127.0.0.1:1/");
        FamilyMemberActivity offline = build(FamilyMemberActivity.class, null);
        await(() -> members(offline).getCount() == 1);
        assertEquals("小明", nickName(offline, 0));
    }
}

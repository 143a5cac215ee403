/*
 * Walks the address screens against the StandIn backend: the manager list, the new-address form
 * and the region picker. setUp signs alice in. The test seeds one address and adds a second
 * through the form, whose save is first refused without a region and then fails while signed out.
 * It then moves the default between the two and deletes both. Store state is read back through
 * OrderActivityTest's addresses helper.
 */
package com.talvidex.lenwave.shopping.activity;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.build;
import static com.talvidex.lenwave.StandIn.returnResult;
import static com.talvidex.lenwave.StandIn.signIn;
import static com.talvidex.lenwave.StandIn.started;
import static com.talvidex.lenwave.shopping.activity.MallMainActivityTest.row;
import static com.talvidex.lenwave.shopping.activity.MallMainActivityTest.text;
import static com.talvidex.lenwave.shopping.activity.OrderActivityTest.addresses;
import static com.talvidex.lenwave.shopping.activity.OrderActivityTest.saveAddress;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.shopping.fragment.MyFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shipping addresses: add one with its region, make another the default, delete. */
@RunWith(RobolectricTestRunner.class)
public class AddressManagerActivityTest {

    static {
        // The static block sets the content file when the class loads, so it is in place before
        // any rule or test method runs.
        System.setProperty("stub.content", "stubs/server/content.json");
    }

    @Rule
    public final StandIn backend = new StandIn();

    @Before
    public void setUp() throws Exception {
        backend.store().add("alice", "secret1");
        signIn("alice", "secret1");
    }

    /** Taps the row the list shows with that text, after it loaded. */
    private static void pick(ListView list, String title) throws Exception {
        // The title check keeps a tap from landing on the previous level's rows while the next
        // level loads. Only row 0 is ever tapped, so the wanted place must be listed first.
        await(() -> list.getAdapter().getCount() > 0 && title.equals(((TextView) row(list, 0).findViewById(R.id.local_title)).getText().toString()));
        list.performItemClick(row(list, 0), 0, 0);
    }

    @Test
    public void addressIsAddedWithItsRegionAnotherMadeDefaultAndOneDeleted() throws Exception {
        saveAddress("北京市", "北京市", "朝阳区");
        AddressManagerActivity manager = build(AddressManagerActivity.class, new Intent().putExtra("from", MyFragment.TAG));
        ListView list = manager.findViewById(R.id.address_list);
        // Exactly one seeded address is listed before adding, so the later count of 2 means
        // exactly one was added.
        await(() -> list.getAdapter().getCount() == 1);

        manager.findViewById(R.id.add_new_address).performClick();
        NewAddressActivity form = started();
        ((TextView) form.findViewById(R.id.et_receiver)).setText("李四");
        ((TextView) form.findViewById(R.id.et_receiver_phone)).setText("13900139000");
        ((TextView) form.findViewById(R.id.et_address)).setText("天河路1号");
        form.findViewById(R.id.right_button).performClick();
        // Receiver, phone and street are filled but the region is not, so the save is expected to
        // be refused with the region toast.
        assertEquals("所在地区不能为空", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.rl_region).performClick();
        LocalActivity regions = started();
        ListView places = regions.findViewById(R.id.local_list);
        pick(places, "广东省");
        pick(places, "广州市");
        pick(places, "天河区");
        // Hands the region activity's result back to the form, which then shows the three picked
        // names joined by spaces.
        returnResult(regions, form);
        assertEquals("广东省 广州市 天河区", text(form, R.id.tv_region));
        // a save that fails can be tried again
        AuthSession.logout();
        // While signed out, this save fails. Awaiting the button's re-enabling shows the form
        // stays usable, and after signing back in the same button saves.
        form.findViewById(R.id.right_button).performClick();
        await(() -> form.findViewById(R.id.right_button).isEnabled());
        signIn("alice", "secret1");
        form.findViewById(R.id.right_button).performClick();
        await(form::isFinishing);
        assertEquals("地址添加成功", ShadowToast.getTextOfLatestToast());
        await(() -> list.getAdapter().getCount() == 2);

        row(list, 0).findViewById(R.id.ll_set_default).performClick();
        // Re-reads the stored addresses until the first is selected, and fails once 20 reads have
        // not shown it.
        for (int i = 0; !addresses().get(0).Shipping_Selected; i++) assertTrue(i < 20);
        row(list, 1).findViewById(R.id.ll_set_default).performClick();
        for (int i = 0; !addresses().get(1).Shipping_Selected; i++) assertTrue(i < 20);
        // After the second address is made the default, it is the one recorded for 李四, and the
        // first is no longer selected, so only one of the two is the default.
        assertEquals("李四 false", addresses().get(1).Shipping_Recipient + " " + addresses().get(0).Shipping_Selected);

        row(list, 0).findViewById(R.id.ll_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        await(() -> list.getAdapter().getCount() == 1);
        row(list, 0).findViewById(R.id.ll_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Deleting the last address shows the empty view, and the store holds no addresses.
        await(() -> manager.findViewById(R.id.tv_no_address).getVisibility() == View.VISIBLE);
        assertEquals(0, addresses().size());
    }
}

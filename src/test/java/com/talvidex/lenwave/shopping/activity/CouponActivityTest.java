/*
 * Exercises the voucher centre and the coupon list against the backend content file, with alice
 * signed in and bob added by setUp. One test claims an offer as alice and checks how the same
 * offers read for bob. The other claims two coupons through OrderActivityTest's claim helper. It
 * then opens CouponActivity plain, with an order price and cart, and with a price only, checking
 * which coupon can be chosen and what result comes back.
 */
package com.talvidex.lenwave.shopping.activity;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.build;
import static com.talvidex.lenwave.StandIn.signIn;
import static com.talvidex.lenwave.shopping.activity.MallMainActivityTest.row;
import static com.talvidex.lenwave.shopping.activity.OrderActivityTest.claim;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.shopping.entity.CartItemEntity;
import com.talvidex.lenwave.shopping.entity.VoucherEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The coupon centre, my coupons and choosing one for an order. */
@RunWith(RobolectricTestRunner.class)
public class CouponActivityTest {

    static {
        System.setProperty("stub.content", "stubs/server/content.json");
    }

    @Rule
    public final StandIn backend = new StandIn();

    @Before
    public void setUp() throws Exception {
        backend.store().add("alice", "secret1");
        backend.store().add("bob", "secret2");
        signIn("alice", "secret1");
    }

    /**
     * Reads the claim-state label of row n from a view the adapter builds fresh.
     */
    private static String state(ListView list, int n) {
        return ((TextView) row(list, n).findViewById(R.id.tv_voucher_state)).getText().toString();
    }

    @Test
    public void couponCentreGivesOneOfEachOfferToAUserWhileItLasts() throws Exception {
        VoucherCenterActivity centre = build(VoucherCenterActivity.class, null);
        ListView offers = centre.findViewById(R.id.coupon_list);
        await(() -> offers.getAdapter().getCount() == 2);
        // Row 1 is still claimable before alice taps it, and after the tap its label turns to
        // claimed.
        assertEquals("立即领取", state(offers, 1));
        offers.performItemClick(row(offers, 1), 1, 0);
        await(() -> "已领取".equals(state(offers, 1)));

        signIn("bob", "secret2");
        ListView forBob = build(VoucherCenterActivity.class, null).findViewById(R.id.coupon_list);
        await(() -> forBob.getAdapter().getCount() == 2);
        // For bob, row 0 is claimable while row 1 reads as sold out, so alice's claim took what
        // that offer had left.
        assertEquals("立即领取 已抢光", state(forBob, 0) + " " + state(forBob, 1));
    }

    @Test
    public void myCouponsAreOfferedToAnOrderThatReachesTheirMinimum() throws Exception {
        claim(1);
        claim(2);
        ListView mine = build(CouponActivity.class, null).findViewById(R.id.coupon_list);
        await(() -> mine.getAdapter().getCount() == 2);
        assertEquals("可使用", ((TextView) row(mine, 0).findViewById(R.id.tv_available)).getText().toString());

        // A one-line cart of article 2 at 50 matches the price extra of 50, which each coupon's
        // minimum is judged against.
        CartItemEntity band = new CartItemEntity();
        band.Cart_ArticleID = 2;
        band.Cart_ArticleSpecialPrice = 50;
        band.Cart_Count = 1;
        CouponActivity choose = build(CouponActivity.class, new Intent().putExtra("price", 50f)
                .putExtra("cartList", (Serializable) new ArrayList<>(Collections.singletonList(band))));
        ListView offered = choose.findViewById(R.id.coupon_list);
        await(() -> offered.getAdapter().getCount() == 2);
        assertEquals("不可用", ((TextView) row(offered, 0).findViewById(R.id.tv_available)).getText().toString());
        // Tapping the unusable coupon leaves the screen open. Tapping row 1 picks that coupon and
        // puts it in the result intent.
        offered.performItemClick(row(offered, 0), 0, 0);
        assertFalse(choose.isFinishing());
        offered.performItemClick(row(offered, 1), 1, 0);
        assertEquals("无门槛5元", ((VoucherEntity) shadowOf(choose).getResultIntent().getSerializableExtra("couponEntity")).Title);

        CouponActivity none = build(CouponActivity.class, new Intent().putExtra("price", 50f));
        // With only a price and no pick, the right button returns RESULT_OK with no coupon in the
        // result.
        none.findViewById(R.id.right_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(none).getResultCode());
        assertNull(shadowOf(none).getResultIntent().getSerializableExtra("couponEntity"));
    }
}

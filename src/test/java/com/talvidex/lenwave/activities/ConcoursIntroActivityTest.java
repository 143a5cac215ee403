/*
 * One Robolectric test registers alice for competition 1 with a fee of 1000 through
 * ConcoursPresenter. It then opens ConcoursIntroActivity from a view intent carrying the
 * competition id in its query. It checks the title and the pending-payment text of the enrol
 * button, shares through the first platform in the dialog and waits for the success toast. Finally
 * it taps the button and inspects the PayInfo handed to PayActivity.
 */
package com.talvidex.lenwave.activities;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.presenter.ConcoursPresenter;
import com.talvidex.lenwave.presenter.ResultCallback;
import com.talvidex.lenwave.wallet.PayActivity;
import com.talvidex.lenwave.wallet.PayInfo;
import com.talvidex.lenwave.wallet.WalletManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A competition opened by its link, shared to WeChat, and its unpaid fee handed to PayActivity. */
@RunWith(RobolectricTestRunner.class)
public class ConcoursIntroActivityTest {

    @Rule
    public final StandIn backend = new StandIn();

    @Test
    public void linkLoadsTheCompetitionSharingCompletesAndTheUnpaidFeeOpensPayment() throws Exception {
        backend.content();
        backend.store().add("alice", "secret1");
        signIn("alice", "secret1");
        // The wallet manager is initialised before the intro screen opens.
        WalletManager.init(RuntimeEnvironment.getApplication());
        boolean[] registered = new boolean[1];
        // Registers with fee 1000 and item 11 and leaves the fee unpaid, which is the state the
        // enrol button's text reflects below.
        new ConcoursPresenter(RuntimeEnvironment.getApplication()).registerConcours(1, "爱丽丝", 1, "1990-01-01",
                "13800138000", 1000, new int[] {11}, new ResultCallback() {
                    @Override
                    protected void onSuccess(Object data) {
                        registered[0] = true;
                    }
                });
        await(() -> registered[0]);

        // The id=1 query selects the competition; no extra is passed.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("iptapp://sport/concours/detail?id=1"));
        ConcoursIntroActivity intro = Robolectric.buildActivity(ConcoursIntroActivity.class, link).setup().get();
        TextView enroll = intro.findViewById(R.id.btnReg);
        // The button text is set once the competition has loaded, so it is polled.
        await(() -> "已报名，等待付款".equals(enroll.getText().toString()));
        assertEquals("绳彩飞扬跳绳大赛", ((TextView) intro.findViewById(R.id.textview)).getText().toString());

        intro.findViewById(R.id.bar_share_icon).performClick();
        ListView platforms = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Platform 0 is the one clicked next.
        assertEquals("Wechat", platforms.getAdapter().getItem(0));
        platforms.performItemClick(null, 0, 0);
        await(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));

        enroll.performClick();
        // Tapping the enrol button while the fee is unpaid starts PayActivity.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        PayInfo info = (PayInfo) pay.getSerializableExtra("data");
        assertEquals(1000, info.getMoney());
        // The trade number joins competition id 1 and username alice as concours:1|alice.
        assertEquals("concours:1|alice", info.getOut_trade_no());
    }
}

/*
 * Checks the wallet screens against the backend store: the balance shown, recharge through WeChat
 * Pay and Alipay, and the paged trade records. setUp stores alice and signs her in before each
 * test. openWallet starts WalletActivity and waits for the balance text, while open and recharge
 * follow taps into the screens those taps start. StandIn helpers drive the payment answers:
 * paymentServicesPay switches whether payment succeeds, and weChatAnswers delivers a WeChat result
 * code to the app. Store money is in cents and shown as yuan with two decimals, so 1250 reads as
 * ￥12.50.
 */
package com.talvidex.lenwave.activities;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static com.talvidex.lenwave.StandIn.weChatAnswers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.wallet.WalletRecord;
import com.tencent.mm.opensdk.modelbase.BaseResp;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** Balance, recharge (WeChat Pay, Alipay), records: the wallet screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WalletActivityTest {

    @Rule
    public final StandIn backend = new StandIn();
    /**
     * Kept so tests can reach alice's wallet and trades in the store.
     */
    private Store.User alice;
    /**
     * Set by openWallet; recharge and the record test open further screens from it.
     */
    private WalletActivity wallet;

    @Before
    public void setUp() throws Exception {
        alice = backend.store().add("alice", "secret1");
        signIn("alice", "secret1");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void openWallet(String balance) throws Exception {
        wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        // The balance loads asynchronously, so the test polls until the text matches.
        await(() -> balance.equals(text(wallet, R.id.tvBalance)));
    }

    /** Taps the view and starts the screen it asks for, as Android would. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        // The started intent names its class, so one helper can build any screen. The cast to T is
        // unchecked, so the caller's declared type must match the started screen.
        return (T) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
    }

    private WalletRechargeActivity recharge(int amountId, int methodId) throws Exception {
        // The order of taps matters: amount first, then payment method, then tv_pay to submit.
        WalletRechargeActivity recharge = open(wallet, R.id.btnRecharge);
        recharge.findViewById(amountId).performClick();
        recharge.findViewById(methodId).performClick();
        recharge.findViewById(R.id.tv_pay).performClick();
        return recharge;
    }

    /** The payment services' answer in the stand-in: unpaid, unless a test sets it. */
    @Test
    public void balanceIsTheServersWallet() throws Exception {
        // 1250 cents in the store shows as ￥12.50.
        backend.store().wallet(alice).money = 1250;
        openWallet("￥12.50");
    }

    @Test
    public void weChatRechargePaidGrowsTheBalance() throws Exception {
        openWallet("￥0.00");
        WalletRechargeActivity recharge = recharge(R.id.tvMoney3, R.id.wechat_btn);
        // WeChat is not on the device: the app says so; the trade waits unpaid.
        await(() -> "请先安装微信".equals(ShadowToast.getTextOfLatestToast()));
        // The trade is recorded with the unpaid state even though no payment app ran.
        assertEquals("未支付", backend.store().trades.get(0).state);
        TextView agreement = recharge.findViewById(R.id.tvAgreement);
        ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class)[0].onClick(agreement);
        assertEquals("http://static.fitband.example/Agreement/Wallet/recharge.html",
                shadowOf(recharge).getNextStartedActivity().getStringExtra("url"));
        // The finally block switches payment back off, so later tests start unpaid again.
        StandIn.paymentServicesPay(true);
        try {
            // An OK answer from WeChat completes the recharge; tvMoney3 buys ￥50.00, which the
            // wallet screen then shows.
            weChatAnswers(BaseResp.ErrCode.ERR_OK);
            await(recharge::isFinishing);
            assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
            await(() -> "￥50.00".equals(text(wallet, R.id.tvBalance)));
            // A null state marks the trade as paid.
            assertNull(backend.store().trades.get(0).state);
        } finally {
            StandIn.paymentServicesPay(false);
        }
    }

    @Test
    public void rechargeStaysUnpaidWhenThePaymentAppSaysSo() throws Exception {
        openWallet("￥0.00");
        // Registers an Alipay app for the alipays scheme, so the app finds a handler and tries the
        // payment, which then fails.
        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new ActivityInfo();
        alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipay.activityInfo.name = "AlipayApp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), alipay);
        WalletRechargeActivity recharge = recharge(R.id.tvMoney1, R.id.aliPay_btn);
        await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

        // Retrying with WeChat creates a second trade.
        recharge.findViewById(R.id.wechat_btn).performClick();
        recharge.findViewById(R.id.tv_pay).performClick();
        await(() -> backend.store().trades.size() == 2);
        // A cancel answer and a communication error answer each show their own toast.
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        await(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
        weChatAnswers(BaseResp.ErrCode.ERR_COMM);
        await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

        // After all three failures, both trades stay unpaid and the balance stays 0.
        for (Store.Trade t : backend.store().trades) assertEquals("未支付", t.state);
        assertEquals(0, backend.store().wallet(alice).money);
    }

    @Test
    public void recordsListTheTradesNewestFirstAPageAtATime() throws Exception {
        // Trades with an even i are income of 100·i cents and those with an odd i are spending.
        // Trade 21 is odd and is the only unpaid one.
        for (int i = 1; i <= 21; i++) {
            Store.Trade t = new Store.Trade();
            t.trade_no = "T" + i;
            t.username = alice.User_UserName;
            t.subject = "交易" + i;
            t.money = i % 2 == 0 ? 100 * i : -100 * i;
            t.state = i == 21 ? "未支付" : null;
            backend.store().trades.add(t);
        }
        openWallet("￥0.00");
        WalletRecordActivity records = open(wallet, R.id.right_button);
        ListView list = records.findViewById(R.id.list_view);
        // The first page holds 20 of the 21 trades.
        await(() -> list.getAdapter().getCount() == 20);
        WalletRecord first = (WalletRecord) list.getAdapter().getItem(0);
        // Newest first: trade 21 leads, with its state and amount in the subject and money 0, so
        // the unpaid sum is not counted. Next comes trade 20 with 100·20 = 2000.
        assertEquals("交易21（未支付 ￥21.00）", first.getSubject());
        assertEquals(0, first.getMoney());
        assertEquals(2000, ((WalletRecord) list.getAdapter().getItem(1)).getMoney());

        // Selects the last row and idles the looper. The list's scroll listener is then called
        // directly with the idle state, since no real scroll happens, and this should load the
        // next page.
        list.setSelection(19);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await(() -> list.getAdapter().getCount() == 21);
        // The second page adds the oldest trade as row 21.
        assertEquals("交易1", ((WalletRecord) list.getAdapter().getItem(20)).getSubject());
    }
}

/*
 * Tests PayActivity under Robolectric against the backend rule's store. Each test signs alice in
 * and loads her wallet through WalletManager. It then starts the pay screen from the intent
 * WalletManager fires and taps its keypad and buttons. Finally it checks the toasts, the prompt,
 * the stored wallet and trades, and the EventBus events the screen posts. The test instance is
 * itself the subscriber, so setUp registers it before the wallet load it waits on. Delayed work on
 * the main looper runs only when a test idles the looper, so idles follow taps whose results come
 * later.
 */
package com.talvidex.lenwave.wallet;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.activities.WalletActivity;
import com.talvidex.lenwave.core.util.IdentityEncoder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import server.Store;

/** Pay from the wallet with the pay password (set the first time), withdraw: both through PayActivity. */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    @Rule
    public final StandIn backend = new StandIn();
    private Store.User alice;
    /** What reaches a paying screen (a competition's, the wallet's): the events PayActivity posts. */
    private final List<String> caller = new ArrayList<>();
    /**
     * Counts onWallet events; loadWallet compares against it to tell a fresh load from an earlier
     * one.
     */
    private int walletsLoaded;

    /**
     * The tag must match the one PayActivity posts, or the tests waiting on caller never end.
     */
    @Subscriber(tag = "onPaySuccess")
    public void onPaySuccess(BaseResponse response) {
        caller.add("paid");
    }

    @Subscriber(tag = "onPayCancelled")
    public void onPayCancelled(BaseResponse response) {
        caller.add("cancelled");
    }

    @Subscriber(tag = "onWallet")
    public void onWallet(WalletEntity wallet) {
        walletsLoaded++;
    }

    @Before
    public void setUp() throws Exception {
        // The password here is alice's sign-in password for the store, unrelated to the six-digit
        // pay password.
        alice = backend.store().add("alice", "secret1");
        signIn("alice", "secret1");
        EventBus.getDefault().register(this);
        loadWallet();
    }

    /** Loads the wallet into WalletManager's cache, as MainActivity's start does. */
    private void loadWallet() throws Exception {
        // Taking the count before init means only an event from this load ends the wait, not one
        // from setUp's load.
        int loaded = walletsLoaded;
        WalletManager.init(RuntimeEnvironment.getApplication());
        await(() -> walletsLoaded > loaded);
    }

    @After
    public void tearDown() {
        // Unregistering stops this finished instance from collecting events posted during the next
        // test.
        EventBus.getDefault().unregister(this);
    }

    private static void idle(long ms) {
        // Runs whatever the main looper has due within that much simulated time, including delayed
        // posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts PayActivity as the paying screens do, with the wallet as it now stands. */
    private PayActivity pay(int money, boolean password) throws Exception {
        // Reloads first so the pay screen sees balances and flags the test just wrote into the
        // store.
        loadWallet();
        PayInfo info = new PayInfo();
        info.setMoney(money);
        info.setPay_type(3);
        // The first test reads this subject back from the stored trade.
        info.setSubject("比赛报名费");
        info.setPrompt("请输入支付密码");
        WalletManager.startPayActivity(info, password);
        return start();
    }

    private static PayActivity start() {
        // Takes the intent WalletManager or WalletActivity just fired, so a call must come right
        // after that launch.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, next).setup().get();
        // Two and a half simulated seconds let the screen's delayed startup work run, such as the
        // dialog the first test taps.
        idle(2500);
        return pay;
    }

    /** Taps the digits on the pad on top, then lets it clear itself. */
    private static void type(PayActivity pay, String digits) {
        ViewGroup main = pay.findViewById(R.id.main);
        // The last child of main is the pad drawn on top, so after a password step a newly added
        // pad receives the taps.
        GridView keys = main.getChildAt(main.getChildCount() - 1).findViewById(R.id.keyboard);
        for (char c : digits.toCharArray()) {
            // Digits 1 to 9 map to adapter positions 0 to 8 and '0' maps to 10: "123" taps 0, 1,
            // 2, and position 9 is never tapped.
            int position = c == '0' ? 10 : c - '1';
            keys.getAdapter().getView(position, null, keys).findViewById(R.id.item).performClick();
        }
    }

    private static String prompt(PayActivity pay) {
        ViewGroup main = pay.findViewById(R.id.main);
        return ((TextView) main.getChildAt(main.getChildCount() - 1).findViewById(R.id.tv_prompt)).getText().toString();
    }

    private static void confirm(PayActivity pay) {
        pay.findViewById(R.id.bt_confirm).performClick();
        idle(100);
    }

    @Test
    public void firstPaySetsThePasswordThenPaysFromTheBalance() throws Exception {
        // Amounts are in hundredths: 5000 less the 3000 paid leaves the 2000 checked below, and
        // WalletActivity shows 5000 as ￥50.00.
        backend.store().wallet(alice).money = 5000;
        PayActivity pay = pay(3000, true);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle(0);
        type(pay, "123456");
        type(pay, "654321");
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
        // Lets the pad clear after the mismatch before the next six digits go in.
        idle(500);
        type(pay, "123456");
        await(() -> !backend.store().wallet(alice).empty_paypass);
        // The store keeps the encoded digits, so this compares against the same encoding of
        // "123456".
        assertEquals(IdentityEncoder.encode("123456"), backend.store().wallet(alice).paypass);

        // The confirm button appears only once the new password is saved.
        await(() -> pay.findViewById(R.id.bt_confirm) != null);
        confirm(pay);
        type(pay, "123456");
        await(pay::isFinishing);
        assertEquals("付款成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2000, backend.store().wallet(alice).money);
        assertEquals("比赛报名费", backend.store().trades.get(0).subject);
        await(() -> caller.contains("paid"));
    }

    @Test
    public void wrongPasswordAndTooSmallBalanceAreRefusedAndBackCancels() throws Exception {
        Store.Wallet w = backend.store().wallet(alice);
        w.paypass = IdentityEncoder.encode("123456");
        w.empty_paypass = false;
        w.money = 2999;
        // A balance of 2999 is one short of 3000, so the right password must still be refused for
        // the balance.
        PayActivity pay = pay(3000, true);
        confirm(pay);
        type(pay, "111111");
        await(() -> "支付密码错误".equals(prompt(pay)));
        idle(500);
        type(pay, "123456");
        await(() -> "余额不足".equals(prompt(pay)));
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        // The refused payment leaves the balance untouched.
        assertEquals(2999, w.money);

        // Back on the open screen posts onPayCancelled and finishes it.
        pay.onBackPressed();
        await(() -> caller.contains("cancelled"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void backAtOnceLeavesNoDialogOnTheClosedScreen() throws Exception {
        PayInfo info = new PayInfo();
        info.setMoney(3000);
        info.setPay_type(3);
        WalletManager.startPayActivity(info, true);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<PayActivity> screen = Robolectric.buildActivity(PayActivity.class, next).setup();
        screen.get().onBackPressed();
        assertTrue(screen.get().isFinishing());
        // Destroying the screen before idling means any dialog it still had queued would come
        // after it closed.
        screen.pause().stop().destroy();
        // Two seconds covers the screen's delayed startup, so a dialog queued at start would show
        // up here.
        idle(2000);
        assertNull("a dialog shown after the pay screen closed", ShadowDialog.getLatestDialog());
    }

    @Test
    public void withdrawTakesTheWholeBalance() throws Exception {
        Store.Wallet w = backend.store().wallet(alice);
        w.empty_paypass = false;
        w.money = 5000;
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        TextView balance = wallet.findViewById(R.id.tvBalance);
        // Waits for the wallet screen's own load; 5000 hundredths shows as ￥50.00.
        await(() -> "￥50.00".equals(balance.getText().toString()));
        wallet.findViewById(R.id.btnWithdrawals).performClick();
        PayActivity pay = start();
        assertEquals("立即提现", ((TextView) pay.findViewById(R.id.bt_confirm)).getText().toString());
        confirm(pay);
        await(pay::isFinishing);
        assertEquals("提现成功", ShadowToast.getTextOfLatestToast());
        await(() -> "￥0.00".equals(balance.getText().toString()));
        // The withdrawal is stored as a trade of minus the whole balance.
        assertEquals(-5000, backend.store().trades.get(0).money);
    }
}

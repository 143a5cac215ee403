/*
 * Robolectric tests fill ConcoursEnrollActivity's form as a user would and follow the activity it
 * starts. For free competition 2 that is ConcoursRegSuccessActivity directly. For competition 1 it
 * is PayActivity, and the test then pays the fee from the user's wallet. setUp fixes the SMS code,
 * signs alice in and subscribes the test to EventBus talk posts, and tearDown undoes the
 * subscription and the property. next() waits for the next started activity and takes it.
 */
package com.talvidex.lenwave.activities;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.entities.ConcoursEntity;
import com.talvidex.lenwave.entities.ConcoursRegResponse;
import com.talvidex.lenwave.upload.TalkPost;
import com.talvidex.lenwave.presenter.ConcoursPresenter;
import com.talvidex.lenwave.presenter.ResultCallback;
import com.talvidex.lenwave.wallet.PayActivity;
import com.talvidex.lenwave.wallet.WalletManager;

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
import org.robolectric.shadows.ShadowDialog;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import server.Store;

/** Enrolling, for a free competition and for one whose fee is paid through PayActivity. */
@RunWith(RobolectricTestRunner.class)
public class ConcoursEnrollActivityTest {

    @Rule
    public final StandIn backend = new StandIn();
    private Store.User alice;
    /**
     * Talks received on the publish_talk tag, in arrival order.
     */
    private final List<TalkPost> talks = new ArrayList<>();

    /**
     * Only posts on the publish_talk tag reach this method, and only while the test is registered.
     */
    @Subscriber(tag = "publish_talk")
    public void onPublishTalk(TalkPost post) {
        talks.add(post);
    }

    @Before
    public void setUp() throws Exception {
        // Fixed to 1357, the value typed into the verify-code field.
        System.setProperty("stub.sms.code", "1357");
        backend.content();
        alice = backend.store().add("alice", "secret1");
        signIn("alice", "secret1");
        // Registration follows sign-in. tearDown unregisters, so no later test keeps this instance
        // as a subscriber.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        System.clearProperty("stub.sms.code");
    }

    /**
     * Loads the competition and blocks until it arrives. With no onFailure override, a failed load
     * leaves loaded[0] null and the await never succeeds.
     */
    private static ConcoursEntity concours(int id) throws Exception {
        ConcoursEntity[] loaded = new ConcoursEntity[1];
        new ConcoursPresenter(RuntimeEnvironment.getApplication()).getConcours(id, new ResultCallback() {
            @Override
            protected void onSuccess(Object data) {
                loaded[0] = (ConcoursEntity) data;
            }
        });
        await(() -> loaded[0] != null);
        return loaded[0];
    }

    /** Fills the form as a user does (name, sex from the dialog, the birthday picker's default day, phone and code) and submits. */
    private static void enroll(int concoursId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConcoursEnrollActivity.class).putExtra("concours", concours(concoursId));
        ConcoursEnrollActivity form = Robolectric.buildActivity(ConcoursEnrollActivity.class, intent).setup().get();
        ((TextView) form.findViewById(R.id.et_name)).setText("爱丽丝");
        form.findViewById(R.id.ll_sex).performClick();
        // Sex is picked from the MaterialDialog's list; row 1 is clicked through its own view.
        ListView sexes = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        sexes.performItemClick(sexes.getAdapter().getView(1, null, sexes), 1, 1);
        form.findViewById(R.id.ll_birthday).performClick();
        // Idles the looper so the birthday picker dialog is showing before its done button is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
        // Accepting the picker's default day gives 1999-06-01.
        assertEquals("1999-06-01", ((TextView) form.findViewById(R.id.tv_birthday)).getText().toString());
        ((TextView) form.findViewById(R.id.et_reg_phone)).setText("13800138000");
        form.findViewById(R.id.tv_get_verify_code).performClick();
        ((TextView) form.findViewById(R.id.et_verify_code)).setText("1357");
        form.findViewById(R.id.tv_agree_ment).performClick();
        form.findViewById(R.id.bt_reg_submit).performClick();
    }

    private static Intent next() throws Exception {
        // peek leaves the intent queued; getNextStartedActivity then removes it, so the next call
        // sees the following activity.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void freeCompetitionRegistersAtOnceAndPostsTheTalk() throws Exception {
        enroll(2);
        Intent success = next();
        assertEquals(ConcoursRegSuccessActivity.class.getName(), success.getComponent().getClassName());
        ConcoursRegResponse result = (ConcoursRegResponse) success.getSerializableExtra("result");
        // A free competition leaves no payment pending.
        assertEquals(false, result.isWaitPay());
        assertEquals("成人组", result.getGroup().getName());
        ConcoursRegSuccessActivity shown = Robolectric.buildActivity(ConcoursRegSuccessActivity.class, success).setup().get();
        assertEquals("爱丽丝", ((TextView) shown.findViewById(R.id.tv_person_name)).getText().toString());
        assertEquals("我已报名了：一分钟计数跳", talks.get(0).topic);
        // A fresh load shows the registration state the backend now holds.
        assertEquals("REGISTERED", concours(2).getReg_state());
    }

    @Test
    public void feeWaitsForPaymentUntilPayActivityPaysIt() throws Exception {
        Store.Wallet wallet = backend.store().wallet(alice);
        // Sets 5000 in the wallet with a pay password; after the 1000 fee is paid it holds 4000.
        wallet.money = 5000;
        wallet.empty_paypass = false;
        WalletManager.init(RuntimeEnvironment.getApplication());
        // The wallet must be loaded before enrolling.
        await(() -> WalletManager.getWallet() != null);
        enroll(1);
        Intent pay = next();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // Before payment, the registration waits for it.
        assertEquals("WAIT_PAY", concours(1).getReg_state());

        PayActivity payment = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        // Advances 2.5 s of virtual time before confirming the payment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        payment.findViewById(R.id.bt_confirm).performClick();
        Intent success = next();
        assertEquals(ConcoursRegSuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals(4000, wallet.money);
        assertEquals("REGISTERED", concours(1).getReg_state());
    }
}

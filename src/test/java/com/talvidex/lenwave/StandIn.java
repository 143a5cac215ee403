package com.talvidex.lenwave;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talvidex.lenwave.activities.MainActivity;
import com.talvidex.lenwave.bean.TodayDataBean;
import com.talvidex.lenwave.core.db.InningDao;
import com.talvidex.lenwave.core.db.MyDeviceDao;
import com.talvidex.lenwave.core.db.TodayDataRepository;
import com.talvidex.lenwave.device.bean.DeviceDataBean;
import com.talvidex.lenwave.device.session.DeviceSession;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.entities.MyDeviceEntity;
import com.talvidex.lenwave.entities.PedometerEntity;
import com.talvidex.lenwave.presenter.BindDevicePresenter;
import com.talvidex.lenwave.presenter.LoginPresenter;
import com.talvidex.lenwave.presenter.PedometerUploadPresenter;
import com.talvidex.lenwave.services.SportService;
import com.talvidex.lenwave.views.callback.MessageCallback;
import com.talvidex.lenwave.views.callback.MyDeviceCallback;
import com.talvidex.lenwave.views.callback.PageActionCallback;
import com.talvidex.lenwave.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import server.BackendServer;
import server.Store;

/**
 * What the tests share: as a rule, the backend stand-in the app talks to during each test (started before,
 * stopped after); and waiting for answers, binding SportService and signing in, as the app does them.
 */
public class StandIn extends ExternalResource {

    private BackendServer server;
    /** The SportService of the last link(), if any. */
    private SportService linked;
    /** The screens the test built through build() or started(), destroyed after it (they listen on the event bus). */
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Override
    protected void before() throws Exception {
        server = new BackendServer(0);
        server.start();
        System.setProperty("lenwave.server", server.baseUrl());
    }

    @Override
    protected void after() {
        DeviceSession.releaseInstance(); // the device session ends, the devices leave range,
        System.clearProperty("stub.device");
        if (linked != null) linked.onDestroy(); // and the SportService's upload loop ends
        for (int i = screens.size() - 1; i >= 0; i--) screens.get(i).pause().stop().destroy();
        screens.clear();
        System.clearProperty("lenwave.server");
        server.stop();
    }

    public Store store() {
        return server.store;
    }

    public String baseUrl() {
        return server.baseUrl();
    }

    /** The README's run input (stubs/server/content.json) as the server's content. */
    public JsonObject content() throws IOException {
        server.store.content = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/content.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        return server.store.content;
    }

    /**
     * Idles the main looper until the condition holds (HTTP answers arrive on other threads), for at most
     * five seconds. The condition is not asked again once it holds: some take what they check.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 200);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** As await, with the clock running: for screens that load after a delay (the talk feeds, two seconds). */
    public static void awaitRunning(BooleanSupplier condition) throws InterruptedException {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Android creates the service the app binds; Robolectric hands over a binder given beforehand. */
    public static SportService bindSportService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, SportService.class);
        SportService service = Robolectric.buildService(SportService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, SportService.class), service.onBind(intent));
        return service;
    }

    /** Signs in through the app's presenter, which stores the session. */
    public static void signIn(String username, String password) throws InterruptedException {
        final boolean[] done = new boolean[1];
        new LoginPresenter(RuntimeEnvironment.getApplication(), new PageActionCallback() {
            @Override
            public void onLoginSuccess(int rewards) {
                done[0] = true;
            }

            @Override
            public void onLoginFailure() {
            }
        }).login(username, password);
        await(() -> done[0]);
    }

    /** Starts the screen as Android would. */
    public static <T extends Activity> T build(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Starts the screen the app asked for last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T started() throws Exception {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return (T) build(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** Hands the result of a screen that finished to the one that started it for a result. */
    public static void returnResult(Activity finished, Activity below) {
        assertTrue(finished.isFinishing());
        shadowOf(below).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** WeChat's answer to a pay request, sent to the app's callback screen through the opensdk's own channel. */
    public static void weChatAnswers(int errCode) {
        Application app = RuntimeEnvironment.getApplication();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.token = "com.tencent.mm.openapi.token";
        MMessageActV2.send(app, args);
        Intent answer = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", args.token);
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
    }

    /** Sets what the payment services answer (the stand-in's private switch): paid or, as they do, unpaid. */
    public static void paymentServicesPay(boolean paid) throws Exception {
        Field field = BackendServer.class.getDeclaredField("paid");
        field.setAccessible(true);
        field.set(null, paid);
    }

    /** The text of the toast (FrozenToast) on screen: a window of its own, titled Toast (null: none). */
    public static String toastOnScreen() {
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View window : windows) {
            if ("Toast".contentEquals(((WindowManager.LayoutParams) window.getLayoutParams()).getTitle())) {
                return ((TextView) window.findViewById(R.id.textview)).getText().toString();
            }
        }
        return null;
    }

    /** The user's rope (type 2, level 1, C0:FF:EE:00:00:01) bound on the phone only, with Bluetooth on. */
    public static void ropeBoundOnPhone(String user) {
        MyDeviceEntity rope = new MyDeviceEntity();
        rope.setDevice_Type(2);
        rope.setDevice_Level(1);
        rope.setDevice_Name("Lenwave jump rope");
        rope.setDevice_MacAddress("C0:FF:EE:00:00:01");
        rope.setDevice_UserName(user);
        MyDeviceDao.insertDevice(rope);
        BluetoothAdapter.getDefaultAdapter().enable();
    }

    /** The material dialog on top. */
    public static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks row index of the dialog's list. */
    public static void choose(int index) {
        ListView list = dialog().getListView();
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
    }

    /** Types the text into the dialog's field and confirms it. */
    public static void input(String text) {
        dialog().getInputEditText().setText(text);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * Signs the user in, whose device (type, level, the stand-in device answering from that packet file) is bound, and
     * links it from its page on the Sports tab, as the user does; two seconds pass. The phone keeps what it learnt of
     * each address (its device database outlives a test), so the address follows type and level. Returns the
     * SportService the main screen bound.
     */
    public SportService link(String user, int type, int level, String file) throws Exception {
        server.store.add(user, "secret1");
        String mac = "C0:FF:EE:00:0" + level + ":0" + type;
        device(user, type, level).Device_MacAddress = mac;
        signIn(user, "secret1");
        linked = bindSportService();
        System.setProperty("stub.device", type + ":Lenwave " + type + ":" + mac + ":" + level + ":" + file);
        BluetoothAdapter.getDefaultAdapter().enable();
        MainActivity main = build(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        await(() -> MyDeviceDao.getDeviceByType(user, type) != null);
        ViewPager pages = main.findViewById(R.id.viewPager);
        await(() -> pages.getAdapter().getCount() == 3);
        pages.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.left_button).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return linked;
    }

    /** The SportService started again (the app's next start), after the last one ended. */
    public void restartSportService() {
        linked.onDestroy();
        linked = bindSportService();
    }

    /** A day's steps uploaded as the daily alarm does (PedometerUploadPresenter), once the server took them. */
    public static void uploadSteps(PedometerEntity day) throws InterruptedException {
        final boolean[] sent = new boolean[1];
        new PedometerUploadPresenter(RuntimeEnvironment.getApplication(), new MessageCallback() {
            @Override
            public void onUploaded() {
                sent[0] = true;
            }

            @Override
            public void onError(String message) {
            }
        }).uploadPedometer(day);
        await(() -> sent[0]);
    }

    /** A device of the user's on the server (one per type), as binding it leaves it. */
    public Store.Device device(String user, int type, int level) {
        Store.Device d = new Store.Device();
        d.Device_UserName = user;
        d.Device_PhoneType = 1;
        d.Device_Type = type;
        d.Device_Level = level;
        d.Device_Name = "Lenwave " + type;
        d.Device_MacAddress = "C0:FF:EE:00:00:0" + type;
        d.Device_Identity = "D-" + type;
        server.store.devices.add(d);
        return d;
    }

    /** The signed-in user's bound devices kept on the phone, as the main screen loads them when it opens. */
    public static void loadDevices() throws InterruptedException {
        final boolean[] done = new boolean[1];
        new BindDevicePresenter(RuntimeEnvironment.getApplication(), new MyDeviceCallback() {
            @Override
            public void onDevicesLoaded(List<MyDeviceEntity> devices) {
                done[0] = true;
            }

            @Override
            public void onDeviceResult(int ret) {
            }
        }).loadDevices();
        await(() -> done[0]);
    }

    /** A session of a device (InningEntity as the device sessions fill it), not uploaded yet. */
    public static InningEntity session(String user, int type, int level, String guid, String start, int count) {
        InningEntity inning = new InningEntity();
        inning.userName = user;
        inning.Inning_DeviceType = type;
        inning.Inning_DeviceLevel = level;
        inning.Inning_Guid = guid;
        inning.Inning_StartTime = start;
        inning.Inning_EndTime = start;
        inning.Inning_Date = start.substring(0, 10);
        inning.Inning_Count = count;
        inning.Inning_Duration = count * 2;
        inning.Inning_Calorie = count / 10.0;
        inning.Inning_Game = 1;
        inning.Inning_Mode = 1;
        return inning;
    }

    /** A session of today as the device sync stores it: in InningDao with its data, its figures added to the day. */
    public static void synced(InningEntity inning, DeviceDataBean data) {
        data.Inning_Guid = inning.Inning_Guid;
        InningDao.saveInning(inning, data);
        TodayDataBean day = TodayDataRepository.getOrCreateToday(inning.userName, inning.Inning_DeviceType, inning.Inning_DeviceLevel);
        day.setTodayBeatTimes(day.getTodayBeatTimes() + inning.Inning_Count);
        day.setTodayDuration(day.getTodayDuration() + inning.Inning_Duration);
        day.setTodayKaluli(day.getTodayKaluli() + inning.Inning_Calorie);
        day.setRound(day.getRound() + 1);
        TodayDataRepository.saveIfActive(day);
    }

    /** A session an earlier install of the user's uploaded, with its data, as the server keeps it. */
    public void uploaded(InningEntity inning, DeviceDataBean data) {
        data.Inning_Guid = inning.Inning_Guid;
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        Store.Inning kept = gson.fromJson(gson.toJson(inning), Store.Inning.class);
        kept.data = gson.toJson(data);
        server.store.innings.add(kept);
    }
}

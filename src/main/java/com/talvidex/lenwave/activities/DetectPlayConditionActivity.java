/*
 * Reads the game setup and limits from the intent and checks four conditions on every resume and
 * every "bluetooth_state_changed" broadcast: a bound device of the type, Bluetooth on, the session
 * connected, and plays left. Start is enabled only when all four hold, no game is running and the
 * session is a RopeSkippingDevice. While playing, "bluetooth_gsensor_data" broadcasts refresh the
 * count and the clock from the game handler's inning. The "onBleFinished" event ends play, uses up
 * one play and passes the inning to a ScoreUploader built by reflection. Its success shows the
 * score and rank and, when a callback name was given, posts the figures under "web_data".
 */
package com.talvidex.lenwave.activities;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.ImageDisplayHelper;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.MyDeviceDao;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.device.bean.RopeSkippingDataBean;
import com.talvidex.lenwave.device.callback.ScoreUploader;
import com.talvidex.lenwave.device.callback.UploadCallback;
import com.talvidex.lenwave.device.session.DeviceSession;
import com.talvidex.lenwave.device.session.RopeSkippingDevice;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.entities.MyDeviceEntity;
import com.talvidex.lenwave.entities.WebDataEntity;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.ToastUtil;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 比赛/赛事开始前检测条件并进行比赛: checks that the user has a device of "deviceType", that
 * Bluetooth is on, that the device is connected and that plays are left ("remanentCount" of
 * "allowCount"). Start runs the game ("game", "mode", "modeArgs") on the rope; when the inning
 * ends its score is sent through the "uploader" (a ScoreUploader class name) for "eventId" and
 * "itemId", and the rank and score are shown; an event's page that started it hears the figures
 * through its "callback" ("web_data").
 */
public class DetectPlayConditionActivity extends BaseActivity {

    private ImageView backgroundImage;
    private TextView subTitleText;
    private TextView checkInfoText;
    private TextView remanentText;
    private TextView deviceStateText;
    private TextView bluetoothStateText;
    private TextView connectStateText;
    private TextView countText;
    private TextView durationText;
    private TextView resultText;
    private TextView startButton;

    /**
     * game, mode and modeArgs go unchanged to startGame; game also picks the handler whose inning
     * and rope data are read later.
     */
    private int game;
    private int mode;
    private int modeArgs;
    /**
     * deviceType selects the bound device from MyDeviceDao and decides whether the current session
     * can be reused.
     */
    private int deviceType;
    private int allowCount;
    /**
     * Plays left; Start needs a value above zero, and onBleFinished lowers it by one on this
     * screen only.
     */
    private int remanentCount;
    private int eventId;
    private int itemId;
    /**
     * Fully qualified ScoreUploader class name; upload needs that class to have a public
     * constructor taking a Context.
     */
    private String uploaderName;
    /**
     * Method name put into the WebDataEntity; when null, no "web_data" event is posted.
     */
    private String callback;

    private MyDeviceEntity device;
    /**
     * Either the shared current session or one created for the bound device; it stays null while
     * no device is bound.
     */
    private DeviceSession session;
    /**
     * True from start until the inning ends; only then is a finished inning this game's.
     */
    private boolean playing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detect_play_condition);

        Intent intent = getIntent();
        game = intent.getIntExtra("game", 1);
        mode = intent.getIntExtra("mode", 1);
        modeArgs = intent.getIntExtra("modeArgs", 1);
        deviceType = intent.getIntExtra("deviceType", 2);
        allowCount = intent.getIntExtra("allowCount", 1);
        // The default of 0 means a caller that omits "remanentCount" gets a disabled Start.
        remanentCount = intent.getIntExtra("remanentCount", 0);
        eventId = intent.getIntExtra("eventId", 0);
        itemId = intent.getIntExtra("itemId", 0);
        uploaderName = intent.getStringExtra("uploader");
        callback = intent.getStringExtra("callback");

        initToolbar(R.id.bar);
        getToolbarHelper().setTitleText(intent.getStringExtra("title"));

        initViews();
        ImageDisplayHelper.displayPoster(intent.getStringExtra("backgroundUrl"), backgroundImage);
        subTitleText.setText(intent.getStringExtra("subTitle"));
        String checkInfo = intent.getStringExtra("checkInfo");
        checkInfoText.setText(checkInfo);
        // The check info line is hidden when the text is empty, so no blank row is left.
        checkInfoText.setVisibility(Validator.isEmpty(checkInfo) ? View.GONE : View.VISIBLE);

        // The EventBus registration delivers onBleFinished and the receiver delivers both
        // broadcast actions; onDestroy undoes both.
        EventBus.getDefault().register(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("bluetooth_state_changed");
        filter.addAction("bluetooth_gsensor_data");
        registerReceiver(receiver, filter);

        // Runs before the first onResume, so checkConditions already finds the device and session.
        loadData();
    }

    @Override
    protected void initViews() {
        super.initViews();
        backgroundImage = (ImageView) findView(R.id.iv_background);
        subTitleText = (TextView) findView(R.id.tv_sub_title);
        checkInfoText = (TextView) findView(R.id.tv_check_info);
        remanentText = (TextView) findView(R.id.tv_remanent);
        deviceStateText = (TextView) findView(R.id.tv_device_state);
        bluetoothStateText = (TextView) findView(R.id.tv_bluetooth_state);
        connectStateText = (TextView) findView(R.id.tv_connect_state);
        countText = (TextView) findView(R.id.tv_count);
        durationText = (TextView) findView(R.id.tv_duration);
        resultText = (TextView) findView(R.id.tv_result);
        startButton = (TextView) findView(R.id.tv_start);

        deviceStateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The binding screen opens only while no device is bound; a tap on a bound device
                // does nothing.
                if (device == null) {
                    startActivity(new Intent(DetectPlayConditionActivity.this, DeviceBindActivity.class));
                }
            }
        });
        bluetoothStateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null && !adapter.isEnabled()) {
                    // Asks the adapter to turn on only when it exists and is off.
                    adapter.enable();
                }
            }
        });
        connectStateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reconnects only when a session exists and is not connected.
                if (session != null && !session.isConnected()) {
                    session.connectDevice();
                }
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPlay();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecking on resume picks up changes made on other screens, such as a device bound in
        // DeviceBindActivity, because checkConditions reloads when none was found.
        checkConditions();
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Looks the device up by the signed-in user name and deviceType; on null the method
        // returns and leaves any earlier session as it was.
        device = MyDeviceDao.getDeviceByType(AuthSession.getUsername(), deviceType);
        if (device == null) {
            return;
        }
        // The session of this device is used when it exists; otherwise one is made for it.
        session = DeviceSession.getCurrentSession();
        // The current session is reused only when its device type equals deviceType; otherwise a
        // DeviceInfo with state 1 is filled from the stored entity and a new session is created.
        if (session == null || session.getDeviceInfo().getDeviceType() != deviceType) {
            DeviceInfo info = new DeviceInfo();
            info.setLevel(device.getDevice_Level());
            info.setDeviceType(device.getDevice_Type());
            info.setName(device.getDevice_Name());
            info.setAddress(device.getDevice_MacAddress());
            info.setState(1);
            info.setRequiredAuthorization(device.getDevice_RequiredAuthorization());
            session = DeviceSession.createDevice(info);
        }
    }

    /**
     * Start is possible only when every condition holds and no game is running.
     */
    private boolean checkConditions() {
        // Loading again lets a device bound after onCreate be found without restarting the screen.
        if (device == null) {
            loadData();
        }
        boolean bound = device != null;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        boolean bluetoothOn = adapter != null && adapter.isEnabled();
        boolean connected = session != null && session.isConnected();
        boolean left = remanentCount > 0;

        deviceStateText.setText(bound ? R.string.detect_device_bound : R.string.detect_device_unbound);
        bluetoothStateText.setText(bluetoothOn ? R.string.detect_bluetooth_on : R.string.detect_bluetooth_off);
        connectStateText.setText(connected ? R.string.detect_connected : R.string.detect_not_connected);
        // The format takes remanentCount first and then allowCount, so with 2 plays left of 3 it
        // is filled with 2 and then 3.
        remanentText.setText(String.format(getString(R.string.detect_remanent), remanentCount, allowCount));

        // startPlay casts the session to RopeSkippingDevice only after this instanceof check has
        // passed.
        boolean ready = bound && bluetoothOn && connected && left && !playing
                && session instanceof RopeSkippingDevice;
        startButton.setEnabled(ready);
        return ready;
    }

    private void startPlay() {
        // Conditions are checked again on the click, because Bluetooth or the connection may have
        // changed since the last refresh.
        if (!checkConditions()) {
            return;
        }
        // Setting playing first lets the live broadcasts and the finish event through, and it
        // keeps Start disabled in checkConditions.
        playing = true;
        resultText.setText("");
        countText.setText("0");
        durationText.setText(DateUtils.formatClock(0));
        startButton.setEnabled(false);
        ((RopeSkippingDevice) session).startGame(game, mode, modeArgs, null);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A Bluetooth state change redraws every condition and Start.
            if (intent.getAction().equals("bluetooth_state_changed")) {
                checkConditions();
            }
            // Live figures are shown only while playing; the handler's inning can still be null
            // before the first data arrives.
            if (intent.getAction().equals("bluetooth_gsensor_data") && playing) {
                InningEntity inning = ((RopeSkippingDevice) session).getHandler(game).getInningEntity();
                if (inning != null) {
                    countText.setText(inning.getInning_Count() + "");
                    durationText.setText(DateUtils.formatClock(inning.getInning_Duration()));
                }
            }
        }
    };

    /**
     * The inning of this game ended: its score is sent.
     */
    @Subscriber(tag = "onBleFinished")
    public void onBleFinished(InningEntity inning) {
        // A finish arriving when no game was started here, or a second finish for the same game,
        // is ignored.
        if (!playing) {
            return;
        }
        playing = false;
        countText.setText(inning.getInning_Count() + "");
        durationText.setText(DateUtils.formatClock(inning.getInning_Duration()));
        // With remanentCount at 1 it becomes 0, so the checkConditions call right after leaves
        // Start disabled.
        remanentCount--;
        checkConditions();
        upload(inning);
    }

    private void upload(InningEntity inning) {
        ScoreUploader uploader;
        try {
            // If the class is missing, has no public Context constructor or is not a
            // ScoreUploader, the stack trace is printed and nothing is uploaded or shown.
            uploader = (ScoreUploader) Class.forName(uploaderName).getConstructor(Context.class).newInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The rope data is read before the upload and kept final for the success callback.
        final RopeSkippingDataBean rope = ((RopeSkippingDevice) session).getHandler(game).getRopeData();
        uploader.setCallback(new UploadCallback() {
            @Override
            public void onSuccess(InningEntity entity, int rank, int score) {
                // The result format receives the score first and then the rank.
                resultText.setText(String.format(getString(R.string.detect_result), score, rank));
                // Only a caller that passed "callback" gets the figures posted under "web_data".
                if (callback != null) {
                    WebDataEntity data = new WebDataEntity();
                    data.methodName = callback;
                    data.count = entity.getInning_Count();
                    data.duration = entity.getInning_Duration();
                    data.calorie = (float) entity.getInning_Calorie();
                    data.guid = entity.getInning_Guid();
                    data.numberOfTrips = rope.getInning_TripCount();
                    data.maxCountOfTrips = rope.getInning_MaxRopeCount();
                    EventBus.getDefault().post(data, "web_data");
                }
            }

            @Override
            public void onFailed(String message) {
                // An empty failure message shows no toast.
                if (!Validator.isEmpty(message)) {
                    ToastUtil.showToast(message);
                }
            }
        });
        uploader.upload(eventId, itemId, inning, rope);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(receiver);
    }
}

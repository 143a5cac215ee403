/*
 * Controls one connected BLE device through its GattClient and relays what the device reports to
 * registered listeners. The constructor picks one of two protocol stacks from
 * deviceInfo.isEarlyDevice(): early devices use fixed fff0-service characteristics with
 * ResponseParser and CommandWriter, others use default channels with DeviceDataParser and
 * DeviceCommandSender and are scanned for firmware-upgrade services. Outgoing requests go through
 * commandSender, and incoming characteristic data goes to packetParser, or to activeUpgrader while
 * the upgrading flag is set. The parsers, upgraders and sync controllers are built with this
 * controller, which gives them the public notify and dispatch methods; most of these post a
 * Runnable to handler, so listeners run on the handler's thread. A command timeout runs alongside:
 * sendCommand arms a 3 s timer, acknowledgeCommand cancels it, each expiry resends the last write
 * up to three times and then fails, and release stops this and drops both channels.
 */
package com.talvidex.lenwave.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Message;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.device.bean.ActionBean;
import com.talvidex.lenwave.device.bean.GenerationActionBean;
import com.talvidex.lenwave.device.bean.HistoryDataBean;
import com.talvidex.lenwave.device.parser.BadmintonSyncController;
import com.talvidex.lenwave.device.parser.DeviceCommandSender;
import com.talvidex.lenwave.device.parser.DeviceDataParser;
import com.talvidex.lenwave.device.parser.RopeSkippingSyncController;
import com.talvidex.lenwave.device.protocol.CommandWriter;
import com.talvidex.lenwave.device.protocol.HistorySyncController;
import com.talvidex.lenwave.device.protocol.ResponseParser;
import com.talvidex.lenwave.device.upgrade.BaseUpdater;
import com.talvidex.lenwave.device.upgrade.BlockUpdater;
import com.talvidex.lenwave.device.upgrade.OadServiceMatcher;
import com.talvidex.lenwave.device.upgrade.OtaUuids;
import com.talvidex.lenwave.device.upgrade.XmodemUpdater;

import java.io.InvalidObjectException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Extends ContextWrapper so the controller itself serves as the Context handed to channels,
 * parsers and updaters, and so getString can resolve the upgrade error text.
 */
public class DeviceController extends ContextWrapper {

    /** 正在升级*/
    private boolean upgrading;
    /** 设备信息*/
    private DeviceInfo deviceInfo;
    /** 设备控制*/
    private GattClient device;
    /** 当前发送的命令*/
    private byte command;
    /** 设备指令命令写入通道转换*/
    private CharacteristicWriter commandChannel;
    /** Notify通道转换*/
    private NotifyCharacteristicSet dataChannel;
    /** 数据解析接口*/
    private CharacteristicHandler packetParser;
    /** 命令发送接口*/
    private CommandSender commandSender;
    /** 升级提供类*/
    private BaseUpdater activeUpgrader;
    /** 发送命令是否成功*/
    private static final int STATE_NONE = 0;
    /**
     * Command states: DONE means the last command was acknowledged, WAITING means a timeout is
     * pending for it.
     */
    private static final int STATE_DONE = 1;
    private static final int STATE_WAITING = 2;
    /**
     * Number of resends before failing. Traced without an ack: sent at 0 s, resends at 3, 6 and 9
     * s (retryCount 1, 2, 3), and at 12 s retryCount is no longer below 3, so
     * FailureListener.onExhausted fires.
     */
    private static final int RETRY_LIMIT = 3;
    private static final int RETRY_DELAY_MS = 3000;
    /** 当前发送命令状态,0没有发送指令，1发送指令成功，2正在发送指令*/
    private int state = STATE_NONE;
    /**
     * Counts resends of the current command byte; it is reset only when a different byte is sent,
     * not on acknowledgement.
     */
    private int retryCount = 0;
    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
     * the controller. Message 0 is the command timeout and message 1 carries a HistoryDataBean in
     * obj; messages posted by runOnHandler carry a callback and never reach handleMessage.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // While upgrading, an expired timeout is neither resent nor re-armed, so a command
                // still waiting then is dropped with state left at WAITING.
                if (upgrading) {
                    return;
                }
                if (released) return;
                // An ack may land after the timer was queued but before it fires; in that case
                // nothing is resent.
                if (state == STATE_DONE) {
                    return;
                }
                // Only the last write is repeated through the channel; sendCommand itself writes
                // nothing and merely marks the byte as pending.
                if (state == STATE_WAITING && retryCount < RETRY_LIMIT && commandChannel != null) {
                    commandChannel.resendLast();
                    retryCount++;

                    // Re-arm for the next check, so there is at most one timeout pending per
                    // attempt.
                    handler.sendEmptyMessageDelayed(0, RETRY_DELAY_MS);
                }else if (state == STATE_WAITING) {
                    // Reached once the retries are used up, or immediately when there is no
                    // command channel, for example after a constructor call with null info.
                    notifyFailure();
                }
            }else if (msg.what == 1) {
                // The try wraps the whole loop, so a listener that throws stops the remaining
                // listeners from getting this bean; the notify methods below share this behavior.
                try {
                    for (HistoryListener hl : historyListeners) {
                        hl.onHistory((HistoryDataBean) msg.obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Slot of the latest summary received, updated by notifySummary and sent as the final argument
     * of setSchedule; 0 until a summary arrives.
     */
    private int sequence;
    /** 设备广播监听*/
    private List<DataListener> dataListeners = Collections.synchronizedList(new ArrayList<DataListener>());
    /** 升级监听*/
    private List<UpgradeListener> progressListeners = Collections.synchronizedList(new ArrayList<UpgradeListener>());
    private List<ActionListener> actionListeners = Collections.synchronizedList(new ArrayList<ActionListener>());
    private List<HistoryListener> historyListeners = Collections.synchronizedList(new ArrayList<HistoryListener>());
    /** 设备状态监听*/
    private List<StateListener> stateListeners = Collections.synchronizedList(new ArrayList<StateListener>());
    /**
     * Told through onExhausted when a command goes unacknowledged after all resends.
     */
    private List<FailureListener> failureListeners = Collections.synchronizedList(new ArrayList<FailureListener>());
    /**
     * Set once by release; makes the timeout handler and notifyFailure do nothing afterwards.
     * Nothing shown resets it.
     */
    private boolean released;
    /**
     * OTA upgrade service found by discoverServices; createUpgrader refuses version 1 upgrades
     * while it is null.
     */
    private BluetoothGattService upgradeService;
    /**
     * OAD service, passed along to BlockUpdater and allowed to be null.
     */
    private BluetoothGattService secondaryService;
    /**
     * Holds the DeviceDataManager made by the latest startTask call.
     */
    private DeviceDataManager startupTask;

    /**
     * With null info the constructor stops after storing the client, so deviceInfo, the channels,
     * packetParser and commandSender all stay null for this instance.
     */
    public DeviceController(Context base, GattClient client, DeviceInfo info)
            throws InvalidObjectException {
        super(base);

        device = client;
        if (info == null) {
            return;
        }

        deviceInfo = info;
        // Early devices talk through fixed characteristics of service fff0: commands go to fff1
        // and notifications arrive on fff2 to fff4. They skip the service scan, so upgradeService
        // stays null for them.
        if (deviceInfo.isEarlyDevice()) {
            commandChannel = new CharacteristicWriter(this, client, "0000fff0-0000-1000-8000-00805f9b34fb", "0000fff1-0000-1000-8000-00805f9b34fb");
            dataChannel = new NotifyCharacteristicSet(client, "0000fff0-0000-1000-8000-00805f9b34fb","0000fff2-0000-1000-8000-00805f9b34fb", "0000fff3-0000-1000-8000-00805f9b34fb","0000fff4-0000-1000-8000-00805f9b34fb");

            packetParser = new ResponseParser(this);
            commandSender = new CommandWriter(commandChannel);
        } else {
            commandChannel = new CharacteristicWriter(this, client);
            dataChannel = new NotifyCharacteristicSet(client);

            packetParser = new DeviceDataParser(this);
            commandSender = new DeviceCommandSender(commandChannel);

            // Services are scanned only here, once; a service that appears on the client later is
            // not picked up.
            discoverServices(client);
        }
    }

    /**
     * Each service is checked against both matchers, so one service can fill both fields. Services
     * with no characteristics are skipped, and when several match, the last one in the list wins.
     */
    private void discoverServices(GattClient client) {
        List<BluetoothGattService> services = client.getServices();
        for (int i = 0; i < services.size(); i++) {
            BluetoothGattService service = services.get(i);

            if (OtaUuids.isOtaService(service)
                    && service.getCharacteristics().size() > 0) {
                upgradeService = service;
            }

            if (OadServiceMatcher.isOadService(service)
                    && service.getCharacteristics().size() > 0) {
                secondaryService = service;
            }
        }
    }

    /**
     * Marks the controller released before cancelling the timer, so a timeout that is already
     * being handled returns early. activeUpgrader and the listener lists are kept.
     */
    public void release() {
        released = true;
        handler.removeMessages(0);

        // Each channel gets its enableNotify call and is then dropped; later resends, startChannel
        // and Xmodem upgraders created afterwards will see null.
        if (commandChannel != null) {
            commandChannel.enableNotify();
            commandChannel = null;
        }

        if (dataChannel != null) {
            dataChannel.enableNotify();
            dataChannel = null;
        }

        state = STATE_NONE;
    }

    /**
     * Turns on notifications for the data characteristics only; it does nothing after release.
     */
    public void startChannel() {
        if (dataChannel != null) {
            dataChannel.enableNotifications();
        }
    }

    /**
     * Tracks a command for acknowledgement without writing it. Example: sendCommand(5) twice keeps
     * retryCount, so both calls share one budget of three resends, while sendCommand(6) then
     * starts from 0. removeMessages keeps a single timeout pending.
     */
    public void sendCommand(byte command) {
        if (this.command != command) {
            retryCount = 0;
        }

        this.command = command;
        state = STATE_WAITING;

        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, RETRY_DELAY_MS);
    }

    /**
     * An ack for any other byte is ignored and the timer keeps running; retryCount is left as it
     * was.
     */
    public void acknowledgeCommand(byte command) {
        if (this.command == command) {
            state = STATE_DONE;
            handler.removeMessages(0);
        }
    }

    /**
     * Routes by the upgrading flag. Parser exceptions reach the caller, while upgrader exceptions
     * are caught and sent to StateListener.onError; while upgrading with no upgrader set, the data
     * is dropped.
     */
    public void handleCharacteristic(BluetoothGattCharacteristic characteristic)
            throws InvalidObjectException {
        if (!upgrading) {
            packetParser.onCharacteristic(characteristic);
            return;
        }

        if (activeUpgrader != null) {
            try {
                activeUpgrader.onCharacteristicNotify(characteristic);
            } catch (Exception e) {
                e.printStackTrace();
                notifyError(e);
            }
        }
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void startSession() {
        commandSender.sendStart();
    }

    public void stopSession() {
        commandSender.sendReset();
    }

    public void syncTime() {
        commandSender.sendTime(new Date());
    }

    /**
     * sendParams, configure, setSchedule and setMode each pick the commandSender.sendCommand
     * overload that takes their number of arguments.
     */
    public void sendParams(int duration, int extra) {
        commandSender.sendCommand(duration, extra);
    }

    public void requestStatus() {
        commandSender.sendStatusQuery();
    }

    /**
     * Goes out as the sender's resume request; requestDeviceInfo is the path that sends
     * sendQueryVersion.
     */
    public void requestVersion() {
        commandSender.sendResume();
    }

    /**
     * Goes out as the sender's clear request.
     */
    public void requestBattery() {
        commandSender.sendClear();
    }

    public void requestData() {
        commandSender.sendQuery();
    }

    public void configure(int mode, int duration, int interval, int extra) {
        commandSender.sendCommand(mode, duration, interval, extra);
    }

    /**
     * sendUserInfo and sendProfile encode the same username payload and differ only in sending it
     * as a request or as a response.
     */
    public void sendUserInfo() {
        byte[] payload = UserProfileEncoder
                .encode(AuthSession.getUsername());
        commandSender.sendRequest(payload);
    }

    public void sendProfile() {
        byte[] payload = UserProfileEncoder
                .encode(AuthSession.getUsername());
        commandSender.sendResponse(payload);
    }

    public void sendQueryVersion() {
        commandSender.sendQueryVersion();
    }

    public void sendReboot() {
        commandSender.sendReboot();
    }

    /**
     * Encodes as UTF-8 before sending. A failure, such as a null value, is printed and swallowed,
     * and nothing is sent.
     */
    public void sendString(String value) {
        try {
            byte[] payload = value
                    .getBytes(Charset.forName("UTF-8"));
            commandSender.sendPayload(payload);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendShutdown() {
        commandSender.sendShutdown();
    }

    /**
     * Sends the four time fields and repeat together with sequence, so the schedule targets the
     * slot of the last summary received.
     */
    public void setSchedule(int startH, int startM, int endH, int endM,
                            int repeat) {
        commandSender.sendCommand(startH, startM, endH, endM, repeat, sequence);
    }

    public void rebootToLoader() {
        commandSender.sendRebootToLoader();
    }

    /**
     * Names are sent through the same UTF-8 payload path as sendString.
     */
    public void setDeviceName(String name) {
        sendString(name);
    }

    public void requestDeviceInfo() {
        sendQueryVersion();
    }

    public void startSync() {
        sendSyncRequest();
    }

    public void reboot() {
        sendReboot();
    }

    public void shutdown() {
        sendShutdown();
    }

    /**
     * Sent by the speed-ball session once its history sync is over; the device answers with its
     * status (the crit coefficient arrives through onCritCoefficientReceived).
     */
    public void onTargetsLoaded() {
        requestStatus();
    }

    /**
     * Every callback here is delivered on the handler's thread through the matching notify method.
     */
    public interface DataListener {
        void onGameStateReceived(int mode, int state);
        void onSummary(int recordId, int timestamp, int duration, int bandIndex, int score, int flags, int slot);
        void onDeviceInfo(int battery, int hardVersion, int deviceType, int level, String uniqueId, int firmwareVersion, int softVersion, int softSubVersion);
        void onText(int recordId, String message);
        void onHistoryCount(int command, int count);
        void onRenameResult(int result);
        void onFlag(int flag);
        void onDuration(int duration);
        void onEvent(int eventType);
        void onSkipAuthorizationResult(int result);
        void onAuthorizationResult(int result);
        void onDeviceMode(int mode);
        void onCritCoefficientReceived(int coefficient);
    }

    /**
     * onReady and onFinish come from notifyStateChange and onError from notifyError, all on the
     * handler's thread.
     */
    public interface StateListener {
        void onReady();

        void onError(Throwable e);

        void onFinish();
    }

    public interface UpgradeListener {
        void onStep(int step);

        void onSuccess(int step);

        void onFailure(int step);

        void onBatteryLevel(int level);
    }

    /**
     * onActionDone is posted to the handler, but onAction runs on whichever thread calls
     * dispatchAction.
     */
    public interface ActionListener {
        void onActionDone();
        void onAction(ActionBean bean);
    }

    /**
     * onHistory runs either on the caller's thread through dispatchHistory or on the handler
     * through message 1; onRecord and onGeneration are always posted.
     */
    public interface HistoryListener {
        void onHistory(HistoryDataBean bean);
        void onRecord(DeviceEventListener record);
        void onGeneration(GenerationActionBean bean);
    }

    public interface FailureListener{
        void onExhausted();
    }

    /**
     * The add methods skip a listener already present by equals, so registering one twice still
     * gives one callback per event.
     */
    public void addDataListener(DataListener listener) {
        if (!dataListeners.contains(listener)) {
            dataListeners.add(listener);
        }
    }

    public void addUpgradeListener(UpgradeListener listener) {
        if (!progressListeners.contains(listener)) {
            progressListeners.add(listener);
        }
    }

    public void addActionListener(ActionListener listener){
        if(!actionListeners.contains(listener)){
            actionListeners.add(listener);
        }
    }

    public void addHistoryListener(HistoryListener listener){
        if (!historyListeners.contains(listener)) {
            historyListeners.add(listener);
        }
    }

    public void addStateListener(StateListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void addFailureListener(FailureListener listener){
        if (!failureListeners.contains(listener)) {
            failureListeners.add(listener);
        }
    }

    /**
     * The remove methods do nothing for a listener that is not registered.
     */
    public void removeDataListener(DataListener listener) {
        if (dataListeners.contains(listener)) {
            dataListeners.remove(listener);
        }
    }

    public void removeUpgradeListener(UpgradeListener listener) {
        if (progressListeners.contains(listener)) {
            progressListeners.remove(listener);
        }
    }

    public void removeActionListener(ActionListener listener){
        if(actionListeners.contains(listener)){
            actionListeners.remove(listener);
        }
    }

    public void removeHistoryListener(HistoryListener listener){
        if(historyListeners.contains(listener)){
            historyListeners.remove(listener);
        }
    }

    public void removeStateListener(StateListener listener) {
        if (stateListeners.contains(listener)) {
            stateListeners.remove(listener);
        }
    }

    public void removeFailureListener(FailureListener listener){
        if (failureListeners.contains(listener)){
            failureListeners.remove(listener);
        }
    }

    /**
     * Besides routing incoming data to the upgrader, this flag makes the command timeout give up
     * silently.
     */
    public void setUpgrading(boolean upgrading) {
        this.upgrading = upgrading;
    }

    public final void runOnHandler(Runnable task) {
        // Not a plain post, which is message 0 and would be dropped with the timeout (removeMessages(0)).
        Message message = Message.obtain(handler, task);
        // With a callback set, the handler runs the Runnable directly and handleMessage never sees
        // it; -1 keeps it apart from timeout 0 and history 1.
        message.what = -1;
        handler.sendMessage(message);
    }

    /**
     * Unlike the other notify methods, each listener gets its own try and exceptions are discarded
     * silently, so one failing listener does not stop the rest.
     */
    public void notifyBatteryLevel(final int level) {
        runOnHandler(new Runnable() {
            @Override
            public void run() {
                for (UpgradeListener listener : progressListeners) {
                    try {
                        listener.onBatteryLevel(level);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    public void notifyDeviceInfo(final int battery, final int hardVersion,
                             final int deviceType, final int level, final String uniqueId,
                             final int firmwareVersion, final int softVersion, final int softSubVersion) {
        runOnHandler(new Runnable() {
            @Override
            public void run() {
                try {
                    for (DataListener dl : dataListeners) {
                        dl.onDeviceInfo(battery, hardVersion, deviceType, level, uniqueId,
                                firmwareVersion, softVersion, softSubVersion);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * sequence is updated at once on the calling thread, before any listener runs, so a
     * setSchedule issued right after this call already uses the new slot.
     */
    public void notifySummary(final int recordId, final int timestamp,
                              final int duration, final int bandIndex, final int score,
                              final int flags, final int slot) {
        sequence = slot;

        runOnHandler(new Runnable() {
            @Override
            public void run() {
                try {
                    for (DataListener dl : dataListeners) {
                        dl.onSummary(recordId, timestamp, duration, bandIndex,
                                score, flags, slot);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * State byte 0 means ready, 1 becomes an UpgradeException sent to onError, 2 means finished,
     * and any other value is ignored. An error takes one extra handler turn because notifyError
     * posts again.
     */
    public void notifyStateChange(final byte state) {
        runOnHandler(new Runnable() {
            @Override
            public void run() {
                if (state == 0) {
                    try {
                        for (StateListener sl : stateListeners) {
                            sl.onReady();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (state == 1) {
                    notifyError(new UpgradeException());
                } else if (state == 2) {
                    try {
                        for (StateListener sl : stateListeners) {
                            sl.onFinish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void notifyEvent(final byte eventType) {
        runOnHandler(new Runnable() {
            @Override
            public void run() {
                try {
                    for (DataListener dl : dataListeners) {
                        dl.onEvent(eventType);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void notifyMode(final int mode) {
        runOnHandler(new Runnable() {
            @Override
            public void run() {
                try {
                    for (DataListener dl : dataListeners) {
                        dl.onDeviceMode(mode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void notifyHistoryCount(final byte command, final int count) {
        runOnHandler(new Runnable() {
            @Override
            public void run() {
                try {
                    for (DataListener dl : dataListeners) {
                        dl.onHistoryCount(command, count);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void notifySkipAuthorizationResult(final int result) {
        runOnHandler(new Runnable() {
            @Override
            public void run() {
                try {
                    for (DataListener dl : dataListeners) {
                        dl.onSkipAuthorizationResult(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void notifyAuthorizationResult(final int result) {
        runOnHandler(new Runnable() {
            @Override
            public void run() {
                try {
                    for (DataListener dl : dataListeners) {
                        dl.onAuthorizationResult(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Used for upgrader exceptions and for the error state of notifyStateChange.
     */
    public void notifyError(final Throwable e) {
        runOnHandler(new Runnable() {
            @Override
            public void run() {
                try {
                    for (StateListener sl : stateListeners) {
                        sl.onError(e);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    public void notifyGameState(final int mode, final int state) {
        runOnHandler(new Runnable() {
            @Override
            public void run() {
                try {
                    for (DataListener dl : dataListeners) {
                        dl.onGameStateReceived(mode, state);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void notifyText(final int recordId, final String message) {
        runOnHandler(new Runnable() {
            @Override
            public void run() {
                try {
                    for (DataListener dl : dataListeners) {
                        dl.onText(recordId, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reports upgrade progress; the value is passed through to onStep unchanged.
     */
    public void notifyProgress(final int page) {
        runOnHandler(new Runnable() {
            @Override
            public void run() {
                try {
                    for (UpgradeListener ul : progressListeners) {
                        ul.onStep(page);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * notifyComplete and notifyFailed pass their code to onSuccess and onFailure as the step
     * argument.
     */
    public void notifyComplete(final int code) {
        runOnHandler(new Runnable() {
            @Override
            public void run() {
                try {
                    for (UpgradeListener ul : progressListeners) {
                        ul.onSuccess(code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void notifyFailed(final int code) {
        runOnHandler(new Runnable() {
            @Override
            public void run() {
                try {
                    for (UpgradeListener ul : progressListeners) {
                        ul.onFailure(code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void notifyFlag(final int flags) {
        runOnHandler(new Runnable() {
            @Override
            public void run() {
                try {
                    for (DataListener dl : dataListeners) {
                        dl.onFlag(flags);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void notifyRenameResult(final int result) {
        runOnHandler(new Runnable() {
            @Override
            public void run() {
                try {
                    for (DataListener dl : dataListeners) {
                        dl.onRenameResult(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void notifyHistory(final DeviceEventListener record) {
        runOnHandler(new Runnable() {
            @Override
            public void run() {
                try {
                    for (HistoryListener hl : historyListeners) {
                        hl.onRecord(record);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread, unlike the handler's message 1 route to the same
     * callback.
     */
    public void dispatchHistory(HistoryDataBean bean) {
        try {
            for(HistoryListener hl : historyListeners){
                hl.onHistory(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronous too; callers off the handler thread get onAction on their own thread.
     */
    public void dispatchAction(ActionBean bean){
        try{
            for(ActionListener al : actionListeners){
                al.onAction(bean);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    public void notifyActionDone() {
        runOnHandler(new Runnable() {
            @Override
            public void run() {
                try{
                    for (ActionListener al : actionListeners){
                        al.onActionDone();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void dispatchGeneration(final GenerationActionBean bean){
        runOnHandler(new Runnable() {
            @Override
            public void run() {
                try{
                    for (HistoryListener hl : historyListeners){
                        hl.onGeneration(bean);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * released is checked when the call is made, not when the Runnable runs, so a release in
     * between still lets this one notification through.
     */
    public void notifyFailure(){
        if (released) return;
        runOnHandler(new Runnable() {
            @Override
            public void run() {
                try {
                    for (FailureListener fl : failureListeners){
                        fl.onExhausted();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    public void notifyDuration(final int duration) {
        runOnHandler(new Runnable() {
            @Override
            public void run() {
                try {
                    for (DataListener dl : dataListeners) {
                        dl.onDuration(duration);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void notifyCritCoefficient(final int coefficient) {
        runOnHandler(new Runnable() {
            @Override
            public void run() {
                try {
                    for (DataListener dl : dataListeners) {
                        dl.onCritCoefficientReceived(coefficient);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * createUpgrader创建升级
     */
    public BaseUpdater createUpgrader(int version) throws InvalidObjectException {
        // Early devices never support firmware upgrade, whatever the version.
        if (deviceInfo.isEarlyDevice()) {
            throw new InvalidObjectException(
                    getString(R.string.firmware_upgrade_not_supported));
        }

        // Version 1 selects block upgrade over the OTA service; any other value falls through to
        // Xmodem over the command channel.
        if (version == 1) {
            if (upgradeService == null) {
                throw new InvalidObjectException(
                        getString(R.string.firmware_upgrade_not_supported));
            }

            BlockUpdater blockUpdater = new BlockUpdater(this, device, upgradeService,
                    secondaryService);
            blockUpdater.setCommander(this);
            // Remembering the upgrader lets handleCharacteristic and onUpgradeWrite reach it;
            // incoming notifications only get to it after setUpgrading(true).
            activeUpgrader = blockUpdater;

            return activeUpgrader;
        }

        XmodemUpdater updater = new XmodemUpdater(this);
        updater.setCommander(this);
        // After release, commandChannel is null, so an Xmodem upgrader created then has no writer.
        updater.setWriter(commandChannel);
        activeUpgrader = updater;

        return activeUpgrader;
    }

    /**
     * Early devices get HistorySyncController and all others RopeSkippingSyncController, each
     * built with this controller.
     */
    public DeviceSession createTransport() {
        if (deviceInfo.isEarlyDevice()) {
            return new HistorySyncController(this, this);
        }

        return new RopeSkippingSyncController(this, this);
    }

    /**
     * Both branches build the same BadmintonSyncController.
     */
    public DeviceEventWrapper createFormatter() {
        if (deviceInfo.isEarlyDevice()) {
            return new BadmintonSyncController(this);
        }
        return new BadmintonSyncController(this);
    }

    /**
     * Every call makes a new DeviceDataManager and flushes at once, replacing the reference to any
     * earlier one.
     */
    public void startTask() {
        startupTask = new DeviceDataManager(this);
        startupTask.flushData();
    }

    /**
     * Write results go to the current upgrader whether or not the upgrading flag is set; the gatt
     * argument is not used, and without an upgrader the call does nothing.
     */
    public void onUpgradeWrite(BluetoothGatt gatt,
                               BluetoothGattCharacteristic characteristic, int status) {
        if (activeUpgrader != null) {
            activeUpgrader.onCharacteristicWrite(characteristic, status);
        }
    }

    /**
     * Passes the notify state on to the active parser; with null info at construction there is no
     * parser to receive it.
     */
    public void enableNotify(boolean enabled) {
        packetParser.setNotifying(enabled);
    }

    public void enableIndicate(boolean enabled) {
        packetParser.setWriting(enabled);
    }

    public void setMode(int mode) {
        commandSender.sendCommand(mode);
    }

    public void sendSyncRequest() {
        commandSender.sendSyncRequest();
    }


    public void sendSleep() {
        commandSender.sendSleep();
    }

}

/*
 * Runs one competitive game over a set of ropes. checkAndStart or start records the devices and
 * mode, builds a fresh inning with one CompetitiveDeviceData per device, then starts a BLE scan
 * and a one-second tick thread. Scan results overwrite the matching device's counts, duration and
 * ready state by MAC. Each tick, and each scan timeout, asks ProgressTracker whether every device
 * has reached the target, and the game finishes when it has. The state field gates every callback,
 * and a Callback must be set before starting because starts, finishes and device counts are all
 * reported through it.
 */
package com.talvidex.lenwave.device.session;

import android.bluetooth.BluetoothDevice;
import android.os.SystemClock;

import com.talvidex.lenwave.SportApplication;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.device.AdvertisementData;
import com.talvidex.lenwave.device.BluetoothScanner;
import com.talvidex.lenwave.entities.CompetitiveDeviceData;
import com.talvidex.lenwave.entities.CompetitiveDeviceInfo;
import com.talvidex.lenwave.entities.CompetitiveInning;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The constructor registers this object as the scanner's callback, so scan results and scan
 * timeouts arrive at onDeviceFound and onScanTimeout.
 */
public class CompetitiveSession implements LeScanner.ScanCallback {
    /**
     * 状态：未开始
     */
    private static final int STATE_UNSTART = 0;
    /**
     * 状态：进行中
     */
    private static final int STATE_STARTED = 1;
    /**
     * onScanTimeout treats this state like STATE_STARTED when deciding to rescan, but finishes the
     * game at once when it sees it.
     */
    private static final int STATE_EXCEPTION = 2;
    /**
     * 状态：已完成
     */
    private static final int STATE_FINISHED = 3;
    /**
     * getInstance creates it on the first call without taking a lock.
     */
    private static CompetitiveSession instance;
    private LeScanner scanner;
    private Thread timer;
    /**
     * Keeps the caller's list as given and reads it only while building the inning data.
     */
    private List<CompetitiveDeviceInfo> deviceInfos;
    /**
     * Rebuilt on every start. The scan callbacks, the timer thread and UI readers all share it
     * through getDeviceData.
     */
    private List<CompetitiveDeviceData> deviceData;
    private BluetoothScanner deviceManager;
    private CompetitiveInning inning;
    private ProgressTracker progress;
    private Callback callback;
    /**
     * Derived by CoreUtils.getGameMode from the raw mode. Only 2 (duration) and 3 (count) have an
     * end condition.
     */
    private int gameMode;
    /**
     * The raw mode value, which is passed on to CoreUtils to get the target duration or count.
     */
    private int gameArg;
    /**
     * Reset to 0 on each start and raised by one on each tick while the game runs.
     */
    private int elapsedTicks;


    /**
     * Starts as 0, which is STATE_UNSTART, by Java's default.
     */
    private int state;

    /**
     * 单例
     */
    public static CompetitiveSession getInstance() {
        if (instance == null) {
            instance = new CompetitiveSession();
        }
        return instance;
    }

    private CompetitiveSession() {
        deviceManager = BluetoothScanner.getInstance();
        scanner = new LeScanner(SportApplication.getInstance(), deviceManager.getBluetoothAdapter());
        // Without this link, scan results would never reach the session.
        scanner.setCallback(this);

    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public int getElapsedTicks() {
        return elapsedTicks;
    }

    public CompetitiveInning getInning() {
        return inning;
    }

    public List<CompetitiveDeviceData> getDeviceData() {
        return deviceData;
    }

    /**
     * 核对并开始比赛
     */
    public void checkAndStart(List<CompetitiveDeviceInfo> devices,
                              int mode) {
        int connectedDeviceCount = 0;
        int disconnectedDeviceCount = 0;
        // Every device adds to connectedDeviceCount. Only devices whose competitive state is not 1
        // add to disconnectedDeviceCount.
        for (int i = 0; i < devices.size(); i++) {

            CompetitiveDeviceInfo device = devices.get(i);

            connectedDeviceCount++;
            if (device.getCompetitiveState() != 1) {
                ++disconnectedDeviceCount;
            }
        }

        // Three devices all in state 1 give 3 and 0, so the game starts. A single device gives 1
        // and 0, and two devices with one not in state 1 give 2 and 1; both are only reported.
        if (disconnectedDeviceCount <= 0 && connectedDeviceCount >= 2) {
            startInning(devices, mode);
        } else {
            callback.onDeviceCountChanged(connectedDeviceCount, disconnectedDeviceCount);
        }
    }

    /**
     * Synchronized so it cannot interleave with onTick or the scan callbacks and finish a game
     * twice.
     */
    public synchronized void stopIfRunning() {
        boolean running = (state == STATE_STARTED);

        if (running) {
            finish();
        }
    }

    private void finish() {
        // The state changes first, so the tick loop and the scan callbacks, which all check it,
        // stop acting. Its callers hold the lock.
        state = STATE_FINISHED;
        scanner.stopScan();
        callback.onStateChanged(state);
    }

    private void startInning(List<CompetitiveDeviceInfo> devices,
                             int mode) {
        // The fields must be set before createInningData reads them. The state must be STARTED
        // before the scan and the thread start, because both stop at once otherwise.
        this.deviceInfos = devices;
        this.gameMode = CoreUtils.getGameMode(mode);
        this.gameArg = mode;
        elapsedTicks = 0;
        state = STATE_STARTED;
        createInningData();

        callback.onStateChanged(state);

        scanner.startScan();

        timer = new Thread(new TickRunnable());
        timer.start();
    }

    /**
     * Skips the device count and ready checks that checkAndStart applies.
     */
    public void startAnyway(List<CompetitiveDeviceInfo> deviceInfo, int gameArg) {
        start(deviceInfo, gameArg);
    }

    /**
     * 开始比赛
     */
    public void start(List<CompetitiveDeviceInfo> deviceInfo, int gameArg) {
        startInning(deviceInfo, gameArg);

    }

    /**
     * Runs on the timer thread, so elapsedTicks is roughly the seconds since start. Modes other
     * than 2 (duration) and 3 (count) only count ticks and never finish here. It holds the lock of
     * the scan callbacks and of stopIfRunning, so a game finishes (and is stored) once.
     */
    private synchronized void onTick() {
        boolean running = (state == STATE_STARTED);
        if (!running)
            return;

        ++elapsedTicks;

        if (gameMode == 2) {
            checkDurationEnd();

        } else if (gameMode == 3) {
            checkCountEnd();
        }
    }

    private void checkDurationEnd() {
        // Each tick tells the UI to read getDeviceData and getElapsedTicks again.
        callback.onProgress();
        if (progress.isComplete()) {
            finish();
        }

    }

    private void checkCountEnd() {
        callback.onProgress();

        if (progress.isComplete()) {
            finish();
        }

    }

    @Override
    public synchronized void onDeviceFound(BluetoothDevice bluetoothDevice,
                                           AdvertisementData advData) {

        if (state != STATE_STARTED) {

            return;
        }

        // The member is found by its MAC (CompetitiveDeviceData compares MACs); other ropes are ignored.
        CompetitiveDeviceData heard = new CompetitiveDeviceData();
        heard.setDeviceMac(bluetoothDevice.getAddress());
        int index = deviceData.indexOf(heard);
        if (index < 0) {
            return;
        }
        CompetitiveDeviceData member = deviceData.get(index);
        // Counts and duration are replaced by the latest advertised values, not added to them.
        member.setCounts(advData.counts);
        member.setDuration(advData.duration);
        // A flagBits value of exactly 1 marks the rope ready; any other value marks it not ready.
        member.setCompetitiveState(advData.flagBits == 1 ? CompetitiveDeviceInfo.COMPETITIVE_STATE_READY
                : CompetitiveDeviceInfo.COMPETITIVE_STATE_NOT_READY);
    }

    @Override
    public void onScanTimeout() {

        // The lock is released around the two-second sleep, so ticks and scan results are not
        // blocked while waiting.
        synchronized (this) {
            if (state != STATE_STARTED && state != STATE_EXCEPTION) {
                return;
            }
            // A game whose targets were all met between ticks ends here instead of rescanning.
            if (progress.isComplete() || state == STATE_EXCEPTION) {
                finish();
                return;
            }
            progress.reset();
        }
        SystemClock.sleep(2000);
        synchronized (this) {
            // Checked again after the sleep, because a tick or stopIfRunning may have finished the
            // game meanwhile.
            if (state == STATE_STARTED || state == STATE_EXCEPTION) {
                scanner.startScan();
            }
        }
    }

    private void createInningData() {

        inning = new CompetitiveInning();

        inning.setGameMode(gameMode);
        inning.setGameArgs(gameArg);
        // A new random UUID links this inning with every CompetitiveDeviceData made below.
        inning.setInningUUid(UUID.randomUUID().toString());
        inning.setStartTime(new Date());
        inning.setDeviceType(2);
        inning.setUserName(AuthSession.getUsername());

        deviceData = Collections
                .synchronizedList(new ArrayList<CompetitiveDeviceData>());

        for (int i = 0; i < deviceInfos.size(); i++) {

            CompetitiveDeviceInfo info = deviceInfos.get(i);

            CompetitiveDeviceData datum = new CompetitiveDeviceData();
            datum.setDeviceName(info.getName());
            datum.setDeviceMac(info.getAddress());
            datum.setInningUuid(inning.getInningUUid());
            // Each entry starts from the device's pre-game state until its advertisements replace
            // it.
            datum.setCompetitiveState(info.getCompetitiveState());

            deviceData.add(datum);

        }

        inning.setNumber(deviceData.size());

        // The tracker reads this same list, so it sees every update from onDeviceFound.
        progress = new ProgressTracker(deviceData);
    }

    public boolean isRunning() {
        boolean running = state == STATE_STARTED;
        return running;
    }

    public boolean isFinished() {
        // STATE_UNSTART also counts as finished, so this is true before any game has started.
        boolean finished = (state == STATE_FINISHED || state == STATE_UNSTART);
        return finished;
    }

    private class ProgressTracker {
        private List<CompetitiveDeviceData> devices;
        private List<CompetitiveDeviceData> completed;

        public ProgressTracker(List<CompetitiveDeviceData> devices) {
            this.devices = devices;
            completed = Collections
                    .synchronizedList(new ArrayList<CompetitiveDeviceData>());
        }

        /**
         * True only when every device meets the target. For example, a count target of 100 with
         * devices at 120 and 90 gives false. An empty list gives true in modes 2 and 3, and other
         * modes always give false.
         */
        public boolean isComplete() {
            boolean complete = true;
            int objective;
            if (gameMode == 2) {
                objective = CoreUtils
                        .getTargetDuration(gameArg);

                for (int i = 0; i < devices.size(); ++i) {
                    CompetitiveDeviceData device = deviceData.get(i);
                    complete &= device.getDuration() >= objective;
                }
            } else if (gameMode == 3) {
                objective = CoreUtils
                        .getTargetCount(gameArg);

                for (int i = 0; i < deviceData.size(); ++i) {
                    CompetitiveDeviceData data = deviceData.get(i);
                    complete &= data.getCounts() >= objective;
                }
            } else {
                complete = false;
            }

            return complete;
        }

        public void reset() {
            completed.clear();
        }
    }

    /**
     * Sleeps one second, then ticks. An interrupt during the sleep is caught, which also clears
     * the flag, so the loop ends only once the state leaves STARTED.
     */
    private class TickRunnable implements Runnable {
        @Override
        public void run() {
            while (!timer.isInterrupted() && state == STATE_STARTED) {
                try {
                    Thread.sleep(1000);
                    // Checked again because the game may have finished during the sleep.
                    if (state == STATE_STARTED) {
                        onTick();
                    }

                } catch (Exception e) {
                    continue;
                }
            }
        }
    }

    public interface Callback {
        void onProgress();

        /**
         * Receives STATE_STARTED (1) when a game starts and STATE_FINISHED (3) when it finishes.
         */
        void onStateChanged(int state);

        void onDeviceCountChanged(int totalConnected, int totalDisconnected);
    }

}

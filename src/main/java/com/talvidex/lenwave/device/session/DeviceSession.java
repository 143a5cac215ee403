/*
 * Keeps one live session per process for a connected sport device and tracks its connection state,
 * today's totals, the current inning and a status-bar notification. The constructor publishes the
 * static instance, listens on BleConnectionManager, registers on EventBus and runs initialize(),
 * which loads the date, the latest inning, the notification and the goals. When the connector
 * reports the protocol ready, StateListener attaches action, upgrade and data listeners to the
 * DeviceController and sets ready. From then on, device callbacks and DEVICE_SYNC events are
 * routed to abstract hooks that the subclasses implement. A disconnect while started and not
 * paused starts a ReconnectManager, and dispose() undoes the registrations and clears the
 * instance.
 */
package com.talvidex.lenwave.device.session;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.SportApplication;
import com.talvidex.lenwave.activities.DevicePlayActivity;
import com.talvidex.lenwave.bean.TodayDataBean;
import com.talvidex.lenwave.core.DateFormatter;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.InningDao;
import com.talvidex.lenwave.core.db.MyDeviceDao;
import com.talvidex.lenwave.core.db.TodayDataRepository;
import com.talvidex.lenwave.core.task.TaskTracker;
import com.talvidex.lenwave.core.util.IdentityEncoder;
import com.talvidex.lenwave.device.BleConnectionManager;
import com.talvidex.lenwave.device.DeviceController;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.device.DeviceListenerAdapter;
import com.talvidex.lenwave.device.InningSyncService;
import com.talvidex.lenwave.device.ReconnectManager;
import com.talvidex.lenwave.device.SyncStats;
import com.talvidex.lenwave.device.bean.ActionBean;
import com.talvidex.lenwave.device.bean.DeviceDataBean;
import com.talvidex.lenwave.device.bean.GenerationActionBean;
import com.talvidex.lenwave.device.bean.HistoryDataBean;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.entities.TargetEntity;
import com.talvidex.lenwave.entities.TodayActivityInfoEntity;
import com.talvidex.lenwave.presenter.DevicePresenter;
import com.talvidex.lenwave.views.callback.TargetCallback;
import com.talvidex.lenwave.views.callback.TodayActivityCallback;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class DeviceSession extends BrowseTracker {
    /**
     * The single process-wide session. The constructor sets it, dispose() clears it, and
     * createDevice reuses it while it is non-null.
     */
    private static DeviceSession instance;
    private boolean active;
    protected DeviceController controller;

    /**
     * Filled by initDate from Calendar with a 1-based month, so a date in March gives month 3.
     */
    protected int year, month, day;
    protected NotificationCompat.Builder notificationBuilder;
    /**
     * Holds the name sent by setDeviceName until onRenameResult(0) applies it.
     */
    private String pendingName;
    /**
     * Non-null only while a reconnect attempt is running; startMonitor and stopMonitor create and
     * clear it under the session lock.
     */
    private ReconnectManager monitor;
    /**
     * Cached bean for the current day. getTodayData reloads it on first use or when the day has
     * changed.
     */
    private TodayDataBean todayData;
    /**
     * One-entry cache for getDataForDate, kept apart from todayData so that looking up past days
     * does not replace today's bean.
     */
    private TodayDataBean dateData;
    protected DateFormatter dateFormat;
    private TaskTracker.Listener dataListener;
    private DeviceInfo device;
    protected BleConnectionManager connector;
    protected TaskTracker analytics;
    protected NotificationManager notificationManager;
    /**
     * The same id is used for show, update, refresh and cancel, so each post replaces the one
     * notification.
     */
    private final int NOTIFICATION_ID = 22928;
    public DeviceSession(DeviceInfo device) {
        dateFormat = new DateFormatter();
        // A new session is never ready; StateListener.onProtocolReady is the only place that sets
        // this to true.
        this.ready = false;
        // Only task progress is forwarded to the subclass; the tasks-loaded callback is ignored.
        this.dataListener = new TaskTracker.Listener() {
            @Override
            public void onProgress(String taskName, int taskProgress) {
                onTaskProgress(taskName, taskProgress);
            }
            @Override
            public void onTasksLoaded() {
            }
        };
        // Published before initialize() runs, so getCurrentSession() already returns this session while
        // its data is still loading.
        instance = this;
        this.device = device;
        connector = BleConnectionManager.getInstance();
        // The listener is added only when a connector exists; connectDevice fetches the connector
        // again later if it was null here.
        if (null != this.connector)
            this.connector.addListener(this.onStateCallback);
        // Tasks are loaded for this device's type, and their progress reaches onTaskProgress
        // through dataListener.
        analytics = new TaskTracker(SportApplication.getInstance());
        analytics.setListener(dataListener);
        analytics.loadTasks(device.getDeviceType());
        notificationManager = (NotificationManager)SportApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Registering makes onSync and onFirmwaveUpgrade receive tagged events; dispose()
        // unregisters.
        EventBus.getDefault().register(this);
        // initialize() runs inside the base constructor, and it calls subclass hooks such as
        // getNotificationData. Any subclass code reached from here sees that subclass's own fields
        // before their initializers have run.
        initialize();
    }
    public static DeviceSession getCurrentSession() {
        return instance;
    }

    public static void releaseInstance() {
        if (getCurrentSession() != null) {
            // getCurrentSession() is read again for each call. dispose() clears the static, so it must
            // come after the disconnect.
            getCurrentSession().disconnectDevice();
            getCurrentSession().dispose();
        }
    }

    // Reuses the live session; otherwise picks the implementation for the device type.
    public static synchronized DeviceSession createDevice(DeviceInfo device) {
        // On reuse only the device reference is swapped; initialize() does not run again, so the
        // goals, today's data and the notification stay as loaded for the earlier device.
        if (null != instance) {
            instance.device = device;
            return instance;
        }
        // Early devices always get SportSession, whatever their type. Other devices are matched on
        // type code, and an unknown code returns null without creating or publishing a session.
        if (device.isEarlyDevice())
            return new SportSession(device);
        if (device.getDeviceType() == 1)
            return new BadmintonDevice(device);
        if (device.getDeviceType() == 2)
            return new RopeSkippingDevice(device);
        if (device.getDeviceType() == 5)
            return new SpeedBallDevice(device);
        if (device.getDeviceType() == 4)
            return new BadmintonDevice(device);
        if (device.getDeviceType() == 3)
            return new PingPongDevice(device);
        return null;
    }

    public DeviceInfo getDeviceInfo() { return device; }

    /**
     * Returns the same static as getCurrentSession, so it is null after dispose().
     */
    public static DeviceSession getInstance() {
        return instance;
    }

    /**
     * Called at sign-in: the live session of the previous user is disconnected and dropped.
     */
    public static void onSignIn() {
        releaseInstance();
    }

    public DeviceInfo getDevice() {
        return device;
    }

    public DeviceInfo getInfo() {
        return device;
    }

    public void connect() {
        connectDevice();
    }

    public void disconnect() {
        disconnectDevice();
    }

    public boolean isConnected() {
        return isDeviceConnected();
    }

    public void pause() {
        pauseDevice();
    }

    protected String getString(int id) {
        return getResourceString(id);
    }
    /**
     * State codes 8 and 9 are written by StateListener.onConnecting and onConnected. Because
     * started is checked too, both methods report false after disconnectDevice even while the
     * stored state is still 8 or 9.
     */
    public boolean isDeviceConnecting() { return isStarted() && device.getState() == 8; }
    public boolean isDeviceConnected() { return isStarted() && device.getState() == 9; }
    public boolean isReady() {
        return isDeviceConnected() && ready;
    }
    /**
     * The connector watchdog is started when an authorization or skip-authorization result is 0.
     */
    public boolean isWatchdogExpired() { return isReady() && connector.isWatchdogExpired(); }
    /**
     * Clearing started keeps the next onDisconnect from starting a reconnect monitor. The
     * connector itself is not disconnected here.
     */
    public void pauseDevice() {
        active = true;
        this.started = false;
        stopMonitor();
    }
    public void shouldSave() {
        this.active = false;
    }

    /**
     * The device is not disconnected here; releaseInstance does that first. Controller listeners
     * are removed only if onProtocolReady ever attached them.
     */
    public synchronized void dispose() {
        instance = null;
        cancelNotification();
        EventBus.getDefault().unregister(this);
        if (null != this.connector) {
            this.connector.removeListener(this.onStateCallback);
        }
        if (null != this.controller) {
            this.controller.removeActionListener(this.actionListener);
            this.controller.removeUpgradeListener(this.uploadListener);
            this.controller.removeDataListener(this.deviceListener);
        }
    }
    @Subscriber(tag = "DEVICE_SYNC")
    public void onSync(Intent intent) {
        String state = intent.getStringExtra("state");
        if (state.equals("begin")) {
            this.onSyncBegin();
        } else if (state.equals("synchronizing")) {
            int totalInning = intent.getIntExtra("totalInning", 0);
            int position = intent.getIntExtra("inning", 0);
            int value = intent.getIntExtra("total", 0);
            int index = intent.getIntExtra("progress", 0);
            boolean isFinished = intent.getBooleanExtra("newInning", false);
            boolean done = intent.getBooleanExtra("generationData", false);
            HistoryDataBean data = (HistoryDataBean) intent.getSerializableExtra("data");
            if (isFinished) {
                onHistorySynced(totalInning, position, value, index, data);
            } else {
                if (done) {
                    onGenerationSynced(totalInning, position, value, index, (GenerationActionBean) intent.getSerializableExtra("generationActionBean"));
                } else {
                    onActionSynced(totalInning, position, value, index, (ActionBean) intent.getSerializableExtra("gsensorActionBean"));
                }
            }
        } else if (state.equals("completed")) {
            onSyncCompleted();
            // Completion and timeout are also reported through sendEvent with the encoded address,
            // the type name, the state string and the full version.
            this.sendEvent(IdentityEncoder.encode(this.device.getAddress()), this.getDeviceTypeName(this.device.getDeviceType()), state, this.device.getFullVersion());
        } else if (state.equals("timeout")) {
            this.onSyncTimeout();
            this.sendEvent(IdentityEncoder.encode(this.device.getAddress()), this.getDeviceTypeName(this.device.getDeviceType()), state, this.device.getFullVersion());
        }
    }
    @Subscriber(tag = "DEVICE_UPGRADE")
    public void onFirmwaveUpgrade(Intent intent) {
        this.onUpgradeNeeded();
    }
    public TodayDataBean getTodayData() {
        // At a day change the previous day's bean is saved if it has any beats (for example, 120
        // beats from yesterday) before today's bean is loaded or created.
        if (todayData == null || !todayData.isToday()) {
            if (todayData != null && todayData.getTodayBeatTimes() > 0)
                TodayDataRepository.saveIfActive(todayData);
            loadTodayData();
        }
        return todayData;
    }
    public TodayDataBean getDataForDate(Date targetDate) {
        // Date.getYear counts from 1900 and getMonth is 0-based, so a date in March 2021 gives 121
        // + 1900 = 2021 and 2 + 1 = 3.
        int targetYear = targetDate.getYear() + 1900;
        int targetMonth = targetDate.getMonth() + 1;
        int targetDay = targetDate.getDate();
        if (todayData != null && todayData.isSameDay(targetDate))
            return todayData;
        if (dateData != null && dateData.isSameDay(targetDate))
            return dateData;
        // Looked up by date, user, device type and level.
        dateData = TodayDataRepository.findByDate(targetYear, targetMonth, targetDay, AuthSession.getUsername(), device.getDeviceType(), device.getLevel());
        // With no stored record, an empty bean is built for that date. It copies today's goals
        // when today's bean exists and is only cached in dateData; nothing here persists it.
        if (dateData == null) {
            dateData = new TodayDataBean();
            dateData.setYear(targetYear);
            dateData.setMonth(targetMonth);
            dateData.setUserId(AuthSession.getUsername());
            dateData.setDeviceType(device.getDeviceType());
            dateData.setDay(targetDay);
            dateData.setTodayDate(new SimpleDateFormat("yyyy-MM-dd").format(targetDate));
            dateData.setDeviceLevel(device.getLevel());
            if (this.todayData != null) {
                dateData.setGoalBeatTimes(todayData.getGoalBeatTimes());
                dateData.setGoalDuration(todayData.getGoalDuration());
                dateData.setGoalKaluli(todayData.getGoalKaluli());

            }
        }
        return dateData;
    }
    public InningEntity getCurrentInning() {
        return currentInning;
    }

    public void sendBroadcast(Intent intent) {
        SportApplication.getInstance().sendBroadcast(intent);
    }
    public void setDeviceName(String name) {
        if (null != this.controller) {
            // Kept until the device acknowledges with onRenameResult(0), which then applies it. With no
            // controller the name is dropped.
            pendingName = name;
            this.controller.sendString(name);
        }
    }


    /**
     * Set by subclass code; clearSession resets it to null.
     */
    public ActionBean getCurrentAction() {
        return currentAction;
    }

    public void reboot() {
        if (null != this.controller) {
            this.controller.sendReboot();
        }
    }

    /**
     * Sends the profile command through the controller; does nothing before a controller is
     * attached.
     */
    public void pauseSync() {
        if (null != this.controller) {
            this.controller.sendProfile();
        }
    }
    public void shutdown() {
        // Progress is saved before started is cleared and the shutdown command goes out.
        saveProgress();
        this.started = false;
        if (null != this.controller) {
            this.controller.sendShutdown();
        }
    }
    public void clearSession() {
        // The current inning is saved before it is dropped. The broadcast carries no extras, and
        // requestData then asks the device for fresh data.
        saveProgress();
        currentInning = null;
        currentAction = null;
        sendBroadcast(new Intent("bluetooth_gsensor_data"));
        if (null != this.controller) {
            this.controller.requestData();
        }
    }
    public void connectDevice() {
        this.started = true;
        // Fetched lazily in case the constructor found no connector.
        if (null == this.connector)
            this.connector = BleConnectionManager.getInstance();
        this.connector.connect(device);
        this.onStarted();
    }
    public synchronized void disconnectDevice() {
        // started is cleared before the disconnect so that the resulting onDisconnect callback
        // does not start a reconnect monitor. stopMonitor then ends any monitor that is already
        // running.
        this.started = false;
        this.connector.disconnect();
        stopMonitor();
    }
    public void saveProgress() {
        if (this.currentInning != null) {
            // Marked 0 before the local save and the hand-off to InningSyncService.
            // applyTodayActivity marks server-supplied innings 1 instead.
            this.currentInning.Inning_Uploaded = 0;
            InningDao.saveInning(this.currentInning, getDeviceData());
            saveInning(this.currentInning);
        }

        // getTodayData may roll over to a new day here, which saves the old bean first.
        TodayDataBean today = getTodayData();
        if (today != null && today.getTodayBeatTimes() > 0)
            TodayDataRepository.saveIfActive(today);
    }

    public boolean isStarted() {
        return this.started;
    }

    protected void loadTargets() {
        // The target configs for this type are synced before the targets are loaded, and the
        // callback then reapplies the goals to today's bean.
        DevicePresenter presenter = new DevicePresenter(SportApplication.getInstance());
        presenter.syncTargetConfigs(this.device.getDeviceType());
        presenter.loadTargets(new TargetCallback() {
            @Override
            public void onTargetsLoaded(List<TargetEntity> targets) {
                // Targets are applied first so today's goals are in place before activity and
                // subclass handling. onTargetError also loads today's activity, so it can arrive
                // twice.
                applyTargets();
                loadTodayActivity();
                DeviceSession.this.onTargetsLoaded();
            }
            @Override
            public void onTargetSet(int ret) {
            }
            @Override
            public void onTargetError() {
                loadTodayActivity();
            }
        });
    }

    protected void loadTodayActivity() {
        // The result is merged into today's bean by applyTodayActivity and then passed to the
        // subclass through onTodayActivity.
        DevicePresenter presenter = new DevicePresenter(SportApplication.getInstance());
        presenter.loadTodayData(new TodayActivityCallback() {
            @Override
            public void onTodayActivityLoaded(TodayActivityInfoEntity dto) {
                todayActivity = dto;
                applyTodayActivity(todayActivity);
                DeviceSession.this.onTodayActivity(todayActivity);
            }
        });
    }
    private void loadCurrentInning() {
        // Today's bean is loaded before the latest inning is looked up for the same user, type and
        // level.
        this.loadTodayData();
        currentInning = InningDao.findLatestInning(AuthSession.getUsername(),
                this.device.getDeviceType(),
                this.device.getLevel());
    }

    protected void initialize() {
        // The order matters. The date and today's bean come first, the notification then asks the
        // subclass for its text, the locally stored targets are applied, and loadTargets fetches
        // fresh ones that are applied again in its callback.
        initDate();
        loadCurrentInning();
        showNotification();
        applyTargets();
        loadTargets();
    }

    protected void loadTodayData() {
        // When the repository returns null, an unsaved bean dated now is built in memory with the
        // current user, type and level.
        this.todayData = TodayDataRepository.getOrCreateToday(
                AuthSession.getUsername(),
                this.device.getDeviceType(),
                this.device.getLevel());
        if (null == this.todayData) {
            Date now = new Date();
            int year = now.getYear() + 1900;
            int month = now.getMonth() + 1;
            int day = now.getDate();
            this.todayData = new TodayDataBean();
            this.todayData.setYear(year);
            this.todayData.setMonth(month);
            this.todayData.setUserId(AuthSession.getUsername());
            this.todayData.setDeviceType(this.device.getDeviceType());
            this.todayData.setDay(day);
            this.todayData.setTodayDate(this.dateFormat.getCurrentDate());
            this.todayData.setDeviceLevel(this.device.getLevel());
        }
    }

    private void showNotification() {
        Intent intent = new Intent(SportApplication.getInstance(), DevicePlayActivity.class);
        // The tap intent opens DevicePlayActivity with the user's stored device record for this
        // type.
        intent.putExtra("device", MyDeviceDao.getDeviceByType(AuthSession.getUsername(), device.getDeviceType()));
        // Request code 0 with FLAG_UPDATE_CURRENT means a later call replaces the extras of the
        // same pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(SportApplication.getInstance(),
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The content is filled only when the subclass returns data; otherwise only the icon and
        // ticker are set.
        NotificationData data = getNotificationData();
        notificationBuilder = new NotificationCompat.Builder(SportApplication.getInstance());
        notificationBuilder.setSmallIcon(getNotificationIcon());
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setTicker(getDeviceTypeName(device.getDeviceType()) + getResourceString(R.string.notification_play_preparing));
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(SportApplication.getInstance().getResources(), getNotificationIcon()));
        notificationBuilder.setOngoing(false);
        if (data != null) {
            notificationBuilder.setContentTitle(data.title);
            notificationBuilder.setContentText(data.text);
        }
        notificationBuilder.setContentIntent(pendingIntent);
        Notification notification = notificationBuilder.build();
        // FLAG_NO_CLEAR keeps the entry from being removed by a clear-all, although setOngoing is
        // false.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        if (null != notificationManager)
            notificationManager.notify(NOTIFICATION_ID, notification);
    }

    // Entries of R.array.device_type look like "<type>,<name>".
    private String getDeviceTypeName(int deviceType) {
        String[] array = SportApplication.getInstance().getResources().getStringArray(R.array.device_type);
        for (int i = 0; i < array.length; ++i) {
            // Matches on the text before the comma and returns only the second comma-separated
            // field; returns an empty string when no entry matches.
            if (array[i].startsWith("" + deviceType)) {
                String s = array[i].split(",")[1];
                return s;
            }
        }
        return "";
    }

    private void cancelNotification() {
        if (null != notificationManager)
            notificationManager.cancel(NOTIFICATION_ID);
    }

    private void initDate() {
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    private int getNotificationIcon() {
        // Each known type code has its own icon; any other code gives 0.
        if (device.getDeviceType() == 5) {
            return R.mipmap.ico_device_bright_speedball;
        } else if (device.getDeviceType() == 1) {
            return R.mipmap.ico_device_bright_badmintion;
        } else if (device.getDeviceType() == 2) {
            return R.mipmap.ico_device_bright_rope_skipping;
        } else if (device.getDeviceType() == 3) {
            return R.mipmap.ico_device_bright_pingpong;
        } else if (device.getDeviceType() == 4) {
            return R.mipmap.ico_device_bright_tenis;
        }
        return 0;
    }

    protected String getResourceString(int id) {
        return SportApplication.getInstance().getString(id);
    }

    /**
     * The listeners are held in fields so that dispose() can remove the same instances that
     * onProtocolReady added.
     */
    private ActionListener actionListener = new ActionListener();
    private StateListener onStateCallback = new StateListener();
    private DeviceController.UpgradeListener uploadListener = new UploadListener();
    /**
     * onDisconnect checks this before starting the reconnect monitor.
     */
    private boolean retryEnabled = true;
    protected DeviceListenerAdapter deviceListener = new DeviceListenerAdapter() {
        @Override
        public void onDeviceInfo(int battery, int hardVersion, int deviceType, int level, String uniqueId, int firmwareVersion, int softVersion, int softSubVersion) {
            // The values reported by the device overwrite the in-memory DeviceInfo, which
            // saveDeviceInfo then persists.
            device.setDeviceType(deviceType);
            device.setLevel(level);
            device.setFirmwareVersion(firmwareVersion);
            device.setSoftVersion(softVersion);
            device.setSoftSubVersion(softSubVersion);
            saveDeviceInfo();
            // An upgrade is requested only when no firmware exists for the device and it is not an
            // early device; every other case reports the firmware as ready.
            boolean safe = device.firmwareExists();
            if (!safe && !device.isEarlyDevice()) {
                onUpgradeNeeded();
            } else {
                onFirmwareReady();
            }
        }

        @Override
        public void onRenameResult(int result) {
            super.onRenameResult(result);
            // Result 0 confirms the rename sent by setDeviceName.
            if (result == 0) {
                device.setName(pendingName);
                onNameChanged(pendingName);
                // After a confirmed rename the version is queried again from the device.
                controller.sendQueryVersion();
            }
        }

        @Override
        public void onGameStateReceived(int mode, int state) {
            super.onGameStateReceived(mode, state);
            onGameState(mode, state);
        }

        @Override
        public void onSkipAuthorizationResult(int result) {
            onMatchResult(result);
            // A zero result, like result 0 in onAuthorizationResult, starts the connector watchdog that isWatchdogExpired
            // checks.
            if (result == 0)
                connector.startWatchdog();
        }

        @Override
        public void onAuthorizationResult(int result) {
            onAuthenticateResult(result);
            if (result == 0)
                connector.startWatchdog();
        }

        @Override
        public void onDeviceMode(int mode) {
            super.onDeviceMode(mode);
            // Only device mode 4 brings the switch-mode warning.
            if (mode == 4) {
                onSwitchModeWarning();
            }
        }

        @Override
        public void onCritCoefficientReceived(int coefficient) {
            super.onCritCoefficientReceived(coefficient);
            // Non-positive coefficients are not forwarded.
            if (coefficient > 0)
                onCritCoefficient(coefficient);
        }

    };
    public SyncStats getSyncStats() {
        return null;
    }
    public class NotificationData {
        private String title;
        private String text;
        public void setTitle(String t) {this.title = t;}
        public void setText(String text) {this.text = text;}
    }

    public class ActionListener implements DeviceController.ActionListener {
        @Override
        public void onAction(ActionBean actionBean) {
            DeviceSession.this.onAction(actionBean);
        }
        @Override
        public void onActionDone() {
        }
    }

    public class StateListener implements BleConnectionManager.ConnectionListener {

        @Override
        public void onProtocolReady(DeviceController controller) {
            DeviceSession.this.controller = controller;
            DeviceSession.this.controller.addActionListener(actionListener);
            DeviceSession.this.controller.addUpgradeListener(uploadListener);
            DeviceSession.this.controller.addDataListener(deviceListener);
            // ready is set only after all three listeners are attached, so onControllerReady() runs with a
            // usable controller.
            DeviceSession.this.ready = true;
            DeviceSession.this.onControllerReady();
        }

        @Override
        public void onConnected(DeviceInfo device) {
            // A completed connection stops any reconnect monitor before the subclass is told the
            // device is ready.
            DeviceSession.this.device.setState(9);
            stopMonitor();
            onReadyState();
        }

        @Override
        public void onConnecting(DeviceInfo device) {
            DeviceSession.this.device.setState(8);
            DeviceSession.this.onConnectingState();
        }

        @Override
        public void onConnectFailed(DeviceInfo device) {
        }

        @Override
        public void onDisconnect(DeviceInfo device) {
            // State 3 marks the device as disconnected. A monitor is started only if the session
            // is still started, the connector is not paused and retries are enabled; startMonitor
            // itself ignores the call when a monitor already exists.
            DeviceSession.this.device.setState(3);
            DeviceSession.this.ready = false;
            if (started && connector.isPaused() == false && retryEnabled) {
                startMonitor();
            }
            onSessionEnded();
        }

        @Override
        public void onDisconnected(DeviceInfo device) {
            // Both disconnect callbacks clear ready, so isReady is false until the protocol
            // is ready again.
            DeviceSession.this.ready = false;
        }
    }
    public class UploadListener implements DeviceController.UpgradeListener {
        @Override
        public void onStep(int step) {
            // Step 0 from either a progress or a success callback ends the session through
            // onSessionEnded.
            if (step == 0) {
                onSessionEnded();
            }
        }

        @Override
        public void onSuccess(int step) {
            if (step == 0) {
                onSessionEnded();
            }
        }

        @Override
        public void onBatteryLevel(int level) {
            onBatteryChanged(level);
        }

        /**
         * Upgrade failures are ignored here.
         */
        @Override
        public void onFailure(int r) {

        }
    }

    private synchronized void startMonitor() {
        // Keeps at most one ReconnectManager; when it gives up, the subclass hears about it
        // through onReconnectGaveUp.
        if (null != monitor)
            return;
        monitor = new ReconnectManager(this.connector);
        monitor.setCallback(new ReconnectManager.ReconnectCallback() {
            @Override
            public void onGiveUp() {
                onReconnectGaveUp();
            }
        });
        monitor.start();
    }

    private synchronized void stopMonitor() {
        // Safe to call repeatedly, since it does nothing when no monitor is running.
        if (null != monitor) {
            monitor.stop();
            monitor = null;
        }
    }
    public void applyTargets() {
        DevicePresenter presenter = new DevicePresenter(SportApplication.getInstance());
        // Uses the locally stored target for this type and does nothing when there is none.
        TargetEntity config = presenter.getTarget(device.getDeviceType());
        if (config != null) {
            TodayDataBean data = getTodayData();
            data.setGoalBeatTimes(config.getDevice_CountTarget());
            data.setGoalDuration(config.getDevice_TimeTarget());
            data.setGoalKaluli(config.getDevice_CalorieTarget());
            data.setDeviceType(device.getDeviceType());
        }
    }
    protected void applyTodayActivity(TodayActivityInfoEntity info) {
        // Server activity is merged only when the device is not connected (state 9). Each total
        // keeps the larger value, so a local count of 300 against a server count of 250 stays 300.
        if (info != null && device.getState() != 9) {
            TodayDataBean data = getTodayData();
            data.setTodayBeatTimes(Math.max(data.getTodayBeatTimes(), info.Count));
            data.setTodayKaluli(Math.max(data.getTodayKaluli(), info.Calorie));
            data.setTodayDuration(Math.max(data.getTodayDuration(), (int) info.Time));
            data.setSumSpeed(Math.max(data.getSumSpeed(), (int) info.TotalSpeed));
            data.setSumPower(Math.max(data.getSumPower(), (int) info.TotalPower));
            if (info.Inning != null) {
                // The server inning replaces the current one only when none exists or its index is
                // higher, for example 7 over a current 5.
                boolean shouldUpdate = currentInning == null || info.Inning.Inning_Index > currentInning.Inning_Index;
                if (shouldUpdate) {
                    if (currentInning == null)
                        currentInning = new InningEntity();
                    currentInning.Inning_Index = info.Inning.Inning_Index;
                    currentInning.Inning_Calorie = info.Inning.Inning_Calorie;
                    currentInning.Inning_Count = info.Inning.Inning_Count;
                    currentInning.Inning_Duration = info.Inning.Inning_Duration;
                    currentInning.Inning_Date = dateFormat.getCurrentDate();
                    currentInning.Inning_Uploaded = 1;
                }
            }
        }
    }
    protected void reportFirstConnect() {
        analytics.completeTask("first_connect");
    }
    protected void reportCompletion() {
        TodayDataBean data = this.getTodayData();
        if (data == null)
            return;
        // complete_count gets today's raw beat count. The three target tasks match only when the
        // goal is positive and reached; for example, a goal of 500 with 520 beats matches, and a
        // goal of 0 never matches.
        analytics.completeIfReached("complete_count", data.getTodayBeatTimes());
        analytics.completeIfMatches("complete_target_count", data.getTodayBeatTimes(), new TaskTracker.ValueMatcher<Integer>() {
            @Override
            public boolean test(Integer value) {
                return todayData.getGoalBeatTimes() > 0 && todayData.getGoalBeatTimes() <= value;
            }
        });
        analytics.completeIfMatches("complete_target_duration", data.getTodayDuration(), new TaskTracker.ValueMatcher<Integer>() {
            @Override
            public boolean test(Integer value) {
                return todayData.getGoalDuration() > 0 && todayData.getGoalDuration() <= value;
            }
        });
        analytics.completeIfMatchesDouble("complete_target_calorie", data.getTodayKaluli(), new TaskTracker.ValueMatcher<Double>() {
            @Override
            public boolean test(Double value) {
                return todayData.getGoalKaluli() > 0 && todayData.getGoalKaluli() <= value;
            }
        });
    }
    public void updateNotification(NotificationData data) {
        // Posts only while connected and reuses the builder from showNotification, so initialize()
        // must have run first.
        if (this.isDeviceConnected() && data != null) {
            notificationBuilder.setContentTitle(data.title);
            notificationBuilder.setContentText(data.text);
            Notification notification = notificationBuilder.build();
            notification.flags |= Notification.FLAG_NO_CLEAR;
            if (null != notificationManager)
                notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }
    public void refreshNotification() {
        // Unlike updateNotification, this posts whatever the connection state is, using data from
        // the subclass hook.
        NotificationData data = getNotificationData();
        if (data != null) {
            notificationBuilder.setContentTitle(data.title);
            notificationBuilder.setContentText(data.text);
            Notification notification = notificationBuilder.build();
            notification.flags |= Notification.FLAG_NO_CLEAR;
            if (null != notificationManager)
                notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }
    private void saveDeviceInfo() {
        DeviceInfo di = this.device;
        if (null == di)
            return;
        // Virtual devices are never persisted. Otherwise the device is stamped with the current
        // time, and an existing record with the same address is updated field by field; without
        // one, this DeviceInfo is saved as is.
        if (di.isVirtual())
            return;
        di.setTime(new Date());
        DeviceInfo db = MyDeviceDao.getDeviceInfoByAddress(di.getAddress());
        if (null != db) {
            db.setName(di.getName());
            db.setState(di.getState());
            db.setDeviceType(di.getDeviceType());
            db.setFirmwareVersion(di.getFirmwareVersion());
            db.setSoftSubVersion(di.getSoftSubVersion());
            db.setSoftVersion(di.getSoftVersion());
            db.setTime(di.getTime());
            db.setLevel(di.getLevel());
            db.setRequiredAuthorization(di.getRequiredAuthorization());
            MyDeviceDao.saveDeviceInfo(db);
        } else
            MyDeviceDao.saveDeviceInfo(di);
    }
    public void setMode(int mode) {
        if (null != this.controller)
            this.controller.setMode(mode);
    }

    public void fetchData() {
        if (null != this.controller)
            this.controller.sendSyncRequest();
    }

    protected void saveInning(InningEntity inningEntity) {
        // A new InningSyncService is created for each inning sent.
        InningSyncService sync = new InningSyncService(SportApplication.getInstance());
        sync.sendInning(inningEntity);
    }

    /**
     * Subclass hooks. Device callbacks, connection-state changes, EventBus sync events, target and
     * activity loads and task progress each reach one of these from the paths above.
     */
    protected abstract void onGameState(int mode, int state);
    protected abstract void onBatteryChanged(int level);
    protected abstract void onActionSynced(int totalInning, int inningIndex, int totalAction, int actionIndex, ActionBean actionBean);
    protected abstract void onGenerationSynced(int totalInning, int inningIndex, int totalAction, int actionIndex, GenerationActionBean actionBean);
    protected abstract void onHistorySynced(int totalInning, int inningIndex, int totalAction, int actionIndex, HistoryDataBean historyDataBean);
    protected abstract void onAuthenticateResult(int result);
    protected abstract void onAction(ActionBean actionBean);
    protected abstract void onTaskProgress(String taskName, int taskProgress);
    protected abstract void onSyncCompleted();
    protected abstract void onSyncBegin();
    protected abstract void onTodayActivity(TodayActivityInfoEntity info);
    protected abstract void onReconnectGaveUp();
    protected abstract void onSessionEnded();
    protected abstract NotificationData getNotificationData();
    protected abstract void onCritCoefficient(int coefficient);
    protected abstract void onReadyState();
    protected abstract void onMatchResult(int result);
    protected abstract void onControllerReady();
    protected abstract void onTargetsLoaded();
    protected abstract void onFirmwareReady();
    protected abstract void onSwitchModeWarning();
    protected abstract void onConnectingState();
    protected abstract void onNameChanged(String name);
    protected abstract void onUpgradeNeeded();
    public abstract DeviceDataBean getDeviceData();
    protected abstract void onSyncTimeout();
    /**
     * Last activity result from the server, set in loadTodayActivity before it is merged and
     * passed on.
     */
    protected TodayActivityInfoEntity todayActivity;
    /**
     * Latest inning. It is loaded at initialize, may be replaced by server data, is saved by
     * saveProgress and is cleared by clearSession.
     */
    protected InningEntity currentInning;
    /**
     * Set by connectDevice and cleared by pauseDevice, disconnectDevice and shutdown; it gates the
     * connection checks and reconnect attempts.
     */
    protected boolean started;
    protected ActionBean currentAction;
    /**
     * True only between onProtocolReady and the next disconnect callback.
     */
    protected boolean ready;
}

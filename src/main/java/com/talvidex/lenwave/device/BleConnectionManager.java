/*
 * Drives one BLE device from a connect request to a live protocol session and back, and reports
 * each step to registered listeners. connect() records the device and posts delayed handler
 * messages. The handler then enables the adapter, opens a GattClient, and turns GATT callbacks
 * (forwarded as messages) into state changes, service discovery and a DeviceController. A
 * 30-second timeout message bounds each attempt and is cancelled once the controller is built.
 * Disconnect paths release the controller and the client, reset the flags, and save the device
 * record through FinalDb, looked up by address.
 */
package com.talvidex.lenwave.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.talvidex.lenwave.core.Logger;
import com.talvidex.lenwave.core.db.access.DbFactory;
import com.talvidex.lenwave.core.util.HexFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 蓝牙连接管理器
 */
public class BleConnectionManager extends ContextWrapper {
    private DeviceInfo deviceInfo; //当前设备的信息
    private DeviceController protocol; //通信协议
    private BluetoothDevice bluetoothDevice; //当前连接设备的蓝牙实例
    private GattClient gattClient; //当前操作Gatt(属性)的客户端
    /**
     * protocolStarted makes repeated STATE_CONNECTED events no-ops until cleanupConnection clears
     * it. idle is set by cleanup and cleared by enableBluetoothAndConnect; while it is set, a
     * connect event skips service discovery.
     */
    private boolean paused, protocolStarted, connectedOnce, idle; //暂停、协议已启动、曾连接成功、空闲状态

    /**
     * These are held as mutable ints but used as constants. connectionState starts at 0, which
     * matches none of them, so isConnected and notifyProtocolReady are false before the first
     * attempt.
     */
    private int stateConnecting = 1,
            stateConnected = 2,
            stateDisconnected = 3,
            connectionState = 0; //3种状态：连接中，已连接，断开；connectionState为当前状态，初始为0

    private final String tag = BleConnectionManager.class.getSimpleName(); //日志标签
    /**
     * Assigned by every constructor call, so getInstance returns the most recently built manager.
     */
    private static BleConnectionManager instance; //本类的单例对象
    private SyncNotificationService watchdog; //同步通知的服务
    private FinalDb database; //获得数据库 的对象

    private List<ConnectionListener> listeners = new ArrayList<ConnectionListener>(); //侦听器集合
    /**
     * Handler() binds to the looper of the thread that builds this object, so GATT callbacks
     * posted here are replayed on that thread in order. The message codes form the connect
     * pipeline: 11 and 4 start an attempt, 6 opens GATT, 3 carries the new state, 1 follows
     * discovery, 10 starts the session and 5 is the timeout.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) { //服务发现完成
                if (initProtocol()) { //初始化协议成功
                    // Cancelling the timeout only here means an attempt counts as done once a
                    // controller exists; if initProtocol fails, the timeout still fires later and
                    // disconnects.
                    handler.removeMessages(5); //移除连接超时消息
                    protocol.startChannel(); //打开通信
                    notifyProtocolReady(); //通知侦听器协议已准备好
                    // While paused, the channel is opened and listeners are told, but no session
                    // starts, and resumeConnection does not queue one afterwards.
                    if (!isPaused()) { //如果不是暂停状态中
                        scheduleProtocolStart(); //开始协议会话
                    }
                }
            } else if (msg.what == 2) { //接收到特征值数据的时候
                BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) msg.obj;  //取出特征值
                dispatchCharacteristic(characteristic); //交给协议处理
            } else if (msg.what == 3) { //连接状态发生改变的时候
                onGattStateChanged(msg.arg1); //处理连接状态的变化
            } else if (msg.what == 4) { //重新连接
                enableBluetoothAndConnect(); //重新连接
            } else if (msg.what == 5) { //当连接超时的时候
                Logger.info(tag, "\u8fde\u63a5\u8d85\u65f6"); //日志打印
                // Stops the two-second retry loop from onGattStateChanged, so a timed-out attempt
                // does not restart after being torn down.
                handler.removeMessages(4); //移除重新连接消息
                disconnect(); //断开连接
                notifyDisconnected(); //通知侦听器已断开
            } else if (msg.what == 6) { //连接蓝牙设备
                if (gattClient != null) { //当Gatt客户端不为空的时候
                    // The previous client is closed so that only one BluetoothGatt stays open
                    // before a new one is created.
                    gattClient.close(); //关闭客户端连接
                }
                BluetoothGatt bluetoothGatt = null; //蓝牙Gatt连接
                int sdkVersion = Build.VERSION.SDK_INT; //获取系统版本号
                // autoConnect false asks for a direct connection attempt; below API 19 the
                // background autoConnect mode is used instead.
                if (sdkVersion >= 19) { //如果系统API版本大于等于19
                    Logger.info(tag, "\u5f00\u59cb\u8fde\u63a5\u84dd\u7259\u8bbe\u5907\uff1aAutoConnect\uff08false\uff09");
                    bluetoothGatt = bluetoothDevice.connectGatt(BleConnectionManager.this, false, gattCallback); //连接蓝牙
                } else { //如果系统API版本低于19
                    Logger.info(tag, "\u5f00\u59cb\u8fde\u63a5\u84dd\u7259\u8bbe\u5907\uff1aAutoConnect\uff08true\uff09");
                    bluetoothGatt = bluetoothDevice.connectGatt(BleConnectionManager.this, true, gattCallback); //连接蓝牙
                }

                if (bluetoothGatt != null) { //如果当前的连接不为空
                    gattClient = new GattClient(bluetoothDevice, bluetoothGatt); //创建Gatt客户端
                }
            } else if (msg.what == 10) { //开始协议会话
                // Checked again because a disconnect in the 100 ms since scheduling may have
                // released and cleared the controller.
                if (protocol != null) { //如果协议不为空
                    protocol.startSession(); //开始会话
                }
            } else if (msg.what == 11) { //启用蓝牙连接
                enableBluetoothAndConnect(); //调用开启蓝牙连接方法
            }
        }
    };

    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() { //创建Bluetooth属性回调的实例化对象
        //蓝牙特征值发生改变的时候
        // 参数一：当前蓝牙的属性
        // 参数二：当前蓝牙属性的特征值
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // This runs on the binder callback thread and calls dispatchCharacteristic directly,
            // not through the handler, so the controller gets incoming data on that thread.
            Logger.info(BleConnectionManager.class.getSimpleName(), HexFormatter.toHexString(characteristic.getValue()));
            dispatchCharacteristic(characteristic); //传递特征值的参数
        }

        //当读取蓝牙特征值的时候
        // 参数一：当前蓝牙的属性
        // 参数二：当前蓝牙属性的特征值
        // 参数三：操作的状态码
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Logger.debug(tag, "onCharacteristicRead" + status);
        }

        //当写入蓝牙特征值的时候
        // 参数一：当前蓝牙的连接属性
        // 参数二：写入的特征值
        // 参数三：操作的状态码
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Logger.debug(tag, "onCharacteristicWrite:" + status);
            // Copied to a local so that a cleanup nulling the field between the check and the call
            // cannot cause a NullPointerException.
            DeviceController current = protocol; //取当前协议的本地引用
            if (current != null) { //如果协议不为空
                current.onUpgradeWrite(gatt, characteristic, status); //传递写入结果
            }
            if (status == BluetoothGatt.GATT_SUCCESS) { //GATT_SUCCESS表示的值是成功写数据
                Logger.info("BluetoothGatt", "GATT SUCCESS");
            }

            if (status == BluetoothGatt.GATT_CONNECTION_CONGESTED) { //连接拥塞
                Logger.info("BluetoothGatt", "GATT WRITE connection congested");
            }

            if (status == BluetoothGatt.GATT_WRITE_NOT_PERMITTED) { //GATT_WRITE_NOT_PERMITTED表示的是不允许写入
                Logger.info("BluetoothGatt", "GATT WRITE not permitted");
            }

            if (status == BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH) { //GATT_INVALID_ATTRIBUTE_LENGTH表示的是属性长度无效
                Logger.info("BluetoothGatt", "GATT invalid attribute length");
            }

            if (status == BluetoothGatt.CONNECTION_PRIORITY_HIGH) { //状态码1
                Logger.info("BluetoothGatt", "GATT connection priority high");
            }

            if (status == BluetoothGatt.GATT_FAILURE) { //GATT_FAILURE 失败的表示
                Logger.info("BluetoothGatt", "GATT WRITE other errors");
            }
            if (status == BluetoothGatt.GATT_CONNECTION_CONGESTED) { //连接拥塞
                Logger.info("BluetoothGatt", "GATT WRITE congested");
            }
            if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) { //认证不足
                Logger.info("BluetoothGatt", "GATT WRITE authentication");
            } else { // 其他情况打印当前的状态码
                Logger.info("BluetoothGatt", "GATT WRITE :" + status);
            }
        }

        //当发现蓝牙服务的时候
        //参数一：当前蓝牙的连接属性
        //参数二：服务发现的状态码
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Logger.info(tag, "\u53d1\u73b0\u84dd\u7259\u670d\u52a1"); //打印日志
            // Discovery results that arrive after a disconnect, or with a failed status, are
            // dropped, which leaves the 30-second timeout to end the attempt.
            if (connectionState == stateConnected && status == BluetoothGatt.GATT_SUCCESS) { //当前为已连接状态并且服务发现成功的时候
                handler.obtainMessage(1).sendToTarget(); //发送服务发现完成的消息
            }
        }

        //蓝牙连接状态发生改变的时候
        //参数一：当前蓝牙的连接属性
        //参数二：操作的状态码
        //参数三：新的连接状态
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Only newState travels, as arg1; the callback's status is dropped, and
            // onGattStateChanged receives the state in its status parameter.
            handler.obtainMessage(3, newState, 1).sendToTarget(); //把新的连接状态交给Handler处理
        }
    };
    private BluetoothScanner bluetoothController; //蓝牙

    //构造方法，以蓝牙控制器作为上下文
    public BleConnectionManager(BluetoothScanner bluetoothController) {
        // The scanner serves as the Context for connectGatt and for database access.
        super(bluetoothController);
        this.bluetoothController = bluetoothController;
        instance = this;
    }

    //获取当前蓝牙连接的实例
    public static BleConnectionManager getInstance() {
        if (instance == null) { //蓝牙实例为空的时候
            instance = new BleConnectionManager(BluetoothScanner.getInstance()); //创建一个新的实例
        }
        return instance; //返回当前的实例
    }

    //进入暂停状态
    public void pause() {
        paused = true; //设置暂停状态中
    }

    //从暂停状态恢复
    public void resumeConnection(boolean restart) {
        // Only the pause flag is cleared. With restart, the current device is also marked state 3
        // and fully torn down, so a fresh connect is needed afterwards.
        paused = false; //修改暂停状态
        if (restart) { //如果需要重置连接
            if (deviceInfo == null) { //如果没有设备信息
                deviceInfo = DeviceInfoHolder.getInstance().getCurrentDevice(); //获取当前设备信息
            }
            deviceInfo.setState(3); //设置为断开状态
            disconnect(); //使设备断开连接
        }
    }

    public void pauseConnection() {
        pause();
    }

    //判断当前是否处于暂停的状态
    public boolean isPaused() {
        return paused;
    }

    //获取当前通信的Gatt客户端实例化对象
    public GattClient getGattClient() {
        return gattClient;
    }

    //获取当前连接设备所使用的协议实例程序
    public DeviceController getProtocol() {
        return protocol;
    }

    //重新连接当前设备
    public synchronized void reconnectCurrent() {
        // Repeats the connect pipeline for the stored device; connect ignores null, so this does
        // nothing before a device has been set.
        connect(deviceInfo); //连接当前设备
    }

    public void close() {
        disconnect();
    }

    //关闭蓝牙连接的方法
    public synchronized void disconnect() {
        // Teardown notifies onDisconnect first, then the record is saved again with its final
        // state.
        resetConnection(); //重置连接
        saveDeviceInfo();
    }

    //重置连接
    public synchronized void resetConnection() {
        cleanupConnection(); //清理连接
        handleDisconnect();
    }

    //延时发送开始协议会话的消息
    private void scheduleProtocolStart() {
        // Posted rather than called, so the session starts 100 ms later on the handler, after the
        // current message returns.
        handler.sendMessageDelayed(handler.obtainMessage(10), 100); //开启协议会话
    }

    //清理当前连接
    private void cleanupConnection() {
        // Removing the timeout stops a pending message 5 from running a second teardown and
        // onDisconnected after this one.
        handler.removeMessages(5); //移除连接超时消息
        if (deviceInfo == null) { //如果没有绑定的设备
            deviceInfo = DeviceInfoHolder.getInstance().getCurrentDevice(); //获取当前绑定的设备
        }
        deviceInfo.setState(3); //设置为断开状态
        pauseWatchdog(); //暂停同步服务
        protocolStarted = false; //协议未启动
        idle = true;//闲置状态为是

        // finally nulls the controller even if release throws; that exception still reaches the
        // caller and skips the client disconnect below.
        try {
            if (protocol != null) {
                protocol.release();  //释放当前协议
            }

        } finally {
            protocol = null;
        }

        try {
            if (gattClient != null) { //如果Gatt客户端不为空的时候
                gattClient.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        connectionState = this.stateDisconnected;
    }

    //开启蓝牙并且连接
    public synchronized void enableBluetoothAndConnect() {
        if (bluetoothController == null) {
            return;
        }
        if (!bluetoothController.isEnabled()) { //如果手机蓝牙未开启
            Logger.info(tag, "\u5f00\u542f\u624b\u673a\u84dd\u7259");
            bluetoothController.enableBluetooth(); //开启蓝牙
            try {
                // Blocks the calling thread, often the handler's, for one second so the adapter
                // can come up; stopping a scan below can add another 500 ms.
                Thread.sleep(1000); // 设定延时时间
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        this.connectionState = stateConnecting;
        if (bluetoothController.isScanning()) {
            Logger.info(tag, "\u5173\u95ed\u84dd\u7259\u626b\u63cf");
            bluetoothController.stopScan();
            try {
                Thread.sleep(500); // 设定延时时间
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (deviceInfo != null) {
            // State 8 is what onGattStateChanged checks on a disconnect to decide whether to
            // retry.
            deviceInfo.setState(8);
            handleConnecting();
        }
        this.idle = false;
        BluetoothAdapter bluetoothAdapter = bluetoothController.getBluetoothAdapter();
        if (bluetoothAdapter == null) {
            return;
        }
        Logger.info(tag, "\u83b7\u53d6\u84dd\u7259\u8bbe\u5907\u9a71\u52a8");
        // The remote device is looked up by the stored address; deviceInfo must already be set
        // here, since only the state update above is guarded.
        bluetoothDevice = bluetoothAdapter.getRemoteDevice(deviceInfo.getAddress());
        if (bluetoothDevice == null) {
            handleConnectFailed();
            return;
        }
        // Opening GATT is deferred to message 6, 10 ms later, so it runs as its own handler step.
        handler.sendEmptyMessageDelayed(6, 10);
    }

    public boolean isConnected() {
        // The internal state and the device's own state 9 must both hold, so a device that is
        // GATT-connected but later marked 3 reads as not connected.
        return (this.connectionState == this.stateConnected) && deviceInfo != null && deviceInfo.getState() == 9;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public DeviceInfo getCurrentDeviceInfo() {
        return deviceInfo;
    }

    public boolean isWatchdogActive() {
        return watchdog != null && watchdog.isSynchronizing();
    }

    public boolean isWatchdogExpired() {
        return watchdog != null && watchdog.isFinished();
    }

    public void addListener(ConnectionListener listener) {
        try {
            // indexOf uses equals, so a listener registered twice is kept only once.
            if (listeners.indexOf(listener) == -1) {
                listeners.add(listener);
            }
        } catch (Exception ex) {

        }
    }

    public void removeListener(ConnectionListener listener) {
        try {
            listeners.remove(listener);
        } catch (Exception ex) {

        }
    }

    private boolean initProtocol() {
        // Any previous controller is released before it is replaced, so at most one stays active.
        if (protocol != null) {
            protocol.release();
        }

        Logger.info(tag, "\u521d\u59cb\u84dd\u7259\u5316\u534f\u8bae");
        try {
            // A constructor exception returns false, which leaves the timeout pending and
            // listeners uninformed.
            protocol = new DeviceController(this, getGattClient(), getDeviceInfo());
            return true;
        } catch (Exception ex) {
            Logger.debug(tag, "\u521d\u59cb\u84dd\u7259\u5316\u534f\u8bae\u5931\u8d25");
            return false;
        }
    }

    private void dispatchCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (protocol != null) {
            try {
                protocol.handleCharacteristic(characteristic);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyDisconnected() {
        try {
            // A listener that throws ends this loop, so later listeners miss the event; the other
            // notify loops behave the same, except handleConnectFailed.
            for (ConnectionListener listener : this.listeners) {
                listener.onDisconnected(deviceInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onGattStateChanged(int status) {
        if (deviceInfo != null) {
            if (status == BluetoothGatt.STATE_CONNECTED) {
                // Duplicate connect events are ignored until cleanupConnection resets
                // protocolStarted.
                if (protocolStarted) {
                    return;
                }

                Logger.info(tag, "\u84dd\u7259\u8fde\u63a5\u6210\u529f");
                connectedOnce = true;
                connectionState = stateConnected;
                deviceInfo.setState(9);
                protocolStarted = true;

                // After a cleanup, idle stays true until the next enableBluetoothAndConnect, so a
                // stray connect event in between skips discovery and no controller is built.
                if (!idle) {
                    if (gattClient != null) {
                        gattClient.discoverServices();
                    }
                }
                handleConnected();
            } else if (status == BluetoothGatt.STATE_CONNECTING) {
                connectionState = stateConnecting;
                deviceInfo.setState(8);
                Logger.info(tag, "\u6b63\u5728\u8fde\u63a5\u84dd\u7259\u3002\u3002\u3002");
                handleConnecting();
            } else if (status == BluetoothGatt.STATE_DISCONNECTED) {
                // Read before teardown because it decides the outcome. State 8, set on the
                // connecting path, retries after 2 s through message 4; state 9 runs a full
                // disconnect; any other value only closes the client. Message 4 does not reset the
                // timeout, so retries continue until the 30 s timeout set by connect fires.
                int currentstate = deviceInfo.getState();
                Logger.info(tag, "\u84dd\u7259\u65ad\u5f00");
                if (gattClient != null) {
                    // Closed and nulled here so that the next message 6 opens a fresh client.
                    gattClient.close();
                    gattClient = null;
                }

                if (currentstate == 8) {
                    handler.sendEmptyMessageDelayed(4, 2000);
                } else if (currentstate == 9) {
                    this.disconnect();
                }
            }
        }
    }

    private void notifyProtocolReady() {
        // Listeners hear about a controller only while the connection state is still connected.
        if (this.connectionState == stateConnected) {
            try {
                for (ConnectionListener listener : this.listeners) {
                    listener.onProtocolReady(protocol);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void handleDisconnect() {
        watchdog = null;
        if (deviceInfo == null) {
            return;
        }
        saveDeviceInfo();
        resumeWatchdog();
        // This marks the holder's current device, which may be a different object from deviceInfo.
        DeviceInfo info = DeviceInfoHolder.getInstance().getCurrentDevice();
        info.setState(3);
        try {
            for (ConnectionListener listener : this.listeners) {
                listener.onDisconnect(deviceInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleConnected() {
        if (deviceInfo == null) {
            return;
        }
        DeviceInfoHolder.getInstance().setSelectedDevice(deviceInfo);
        saveDeviceInfo();
        try {
            for (ConnectionListener listener : this.listeners) {
                listener.onConnected(deviceInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleConnecting() {
        if (deviceInfo == null) {
            return;
        }
        DeviceInfoHolder.getInstance().setSelectedDevice(deviceInfo);
        try {
            for (ConnectionListener listener : this.listeners) {
                listener.onConnecting(deviceInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleConnectFailed() {
        watchdog = null;
        if (deviceInfo == null) {
            return;
        }
        this.saveDeviceInfo();
        resumeWatchdog();
        // Here the try sits inside the loop, so one failing listener does not stop the others.
        for (ConnectionListener listener : this.listeners) {
            try {
                listener.onConnectFailed(deviceInfo);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * 通过当前协议发送用户信息
     */
    public void stopProtocol() {
        if (protocol != null) {

            protocol.sendUserInfo(); //sendUserInfo发送用户信息
        }
    }


    /**
     * Asks the device to authorise the signed-in user; the device answers through onAuthorizationResult (see
     * DeviceSession), with 0 for success.
     */
    public void startAuthorization() {
        stopProtocol();
    }

    /**
     * For devices that need no authorisation: the user id is handed over directly and the device
     * answers through onSkipAuthorizationResult, with 0 when it is ready to sync.
     */
    public void skipAuthorization() {
        if (protocol != null) {
            protocol.sendProfile();
        }
    }

    public void startWatchdog() {
        // A running sync is left alone. Otherwise any old service gets restartSync(0) before a new
        // one is built and started.
        if (isWatchdogActive()) {
            return;
        }
        pauseWatchdog();
        watchdog = new SyncNotificationService(this);
        watchdog.startSync();
    }

    private void pauseWatchdog() {
        if (watchdog != null) {
            watchdog.restartSync(0);
        }
    }

    private void resumeWatchdog() {
        if (watchdog != null) {
            watchdog.restartSync(1);
        }
    }

    private void saveDeviceInfo() {
        if (deviceInfo == null) {
            return;
        }
        try {
            deviceInfo.setTime(new Date());
            // A FinalDb handle is opened on each save and kept in the field.
            database = DbFactory.createBluetoothDb(this);
            String address = deviceInfo.getAddress();
            // 转义单引号，避免拼接到查询条件时出错
            String escapedAddress = String.valueOf(address).replace("'", "''");
            List<DeviceInfo> models = database.findAllByWhere(DeviceInfo.class, "[address]='" + escapedAddress + "'");
            // Only the first matching row is updated; with no match, the device is stored as new
            // through saveBindId.
            if (models != null && models.size() > 0) {
                DeviceInfo model = models.get(0);
                model.setName(deviceInfo.getName());
                model.setState(deviceInfo.getState());
                model.setDeviceType(deviceInfo.getDeviceType());
                model.setFirmwareVersion(deviceInfo.getFirmwareVersion());
                model.setSoftSubVersion(deviceInfo.getSoftSubVersion());
                model.setSoftVersion(deviceInfo.getSoftVersion());
                model.setTime(deviceInfo.getTime());
                model.setRequiredAuthorization(deviceInfo.getRequiredAuthorization());
                database.update(model);
            } else {
                database.saveBindId(deviceInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //连接指定的设备
    public synchronized void connect(DeviceInfo device) {
        if (device == null) {
            return;
        }
        if (deviceInfo != null) {
            // The previously selected device object is marked 3 before it is replaced.
            deviceInfo.setState(3);
        }
        deviceInfo = device;

        try {
            Logger.info(tag, "\u51c6\u5907\u8fde\u63a5\u84dd\u7259\u8bbe\u5907");
            // Each call queues its own message 11 and restarts the 30 s timeout, so the timeout
            // counts from the latest call.
            handler.sendEmptyMessageDelayed(11, 500);
            handler.removeMessages(5);
            handler.sendEmptyMessageDelayed(5, 30000);

        } catch (Exception ex) {

        }
    }

    /**
     * Order as raised here: onConnecting, onConnected, then onProtocolReady. onDisconnect comes
     * from any teardown, onDisconnected only after the timeout, and onConnectFailed only when
     * getRemoteDevice returns null.
     */
    public interface ConnectionListener {
        void onConnected(DeviceInfo info);

        void onProtocolReady(DeviceController controller);

        void onDisconnect(DeviceInfo info);

        void onConnecting(DeviceInfo info);

        void onConnectFailed(DeviceInfo info);

        void onDisconnected(DeviceInfo info);
    }
}

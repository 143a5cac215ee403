/*
 * Shows a sports device's detail screen and walks the user through a chain of detection steps
 * before a device session is used. Once the service is bound, a fragment is picked from the
 * device's type and the scanner's Bluetooth listener is registered. Unless the current
 * DeviceSession already reports a connected device, detection starts through the handler.
 * Detection runs as numbered steps posted as handler messages: find the stored device of this type
 * for the user, check that the GATT manager is connected, then build a DeviceInfo and create a
 * session. The text shown in messageView doubles as state, since the open button picks its action
 * by comparing that text with string resources.
 */
package com.talvidex.lenwave.activities;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.MyDeviceDao;
import com.talvidex.lenwave.device.BleConnectionManager;
import com.talvidex.lenwave.device.BluetoothScanner;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.device.DeviceInfoHolder;
import com.talvidex.lenwave.device.session.DeviceSession;
import com.talvidex.lenwave.entities.MyDeviceEntity;
import com.talvidex.lenwave.fragments.DeviceFragment;
import com.talvidex.lenwave.fragments.TenisFragment;
import com.talvidex.lenwave.fragments.playing_fragment.BadmintonDetailFragment;
import com.talvidex.lenwave.fragments.playing_fragment.PingPongDetailFragment;
import com.talvidex.lenwave.fragments.playing_fragment.RopeSkippingDetailFragment;
import com.talvidex.lenwave.fragments.playing_fragment.SpeedBallDetailFragment;
import com.talvidex.lenwave.fragments.sports_fragment.DeviceGenerationFragment;
import com.talvidex.lenwave.services.SportService;
import com.talvidex.lenwave.views.TapTextView;

/**
 * Work starts in the onServiceBound callback of ServiceActivity; onCreate only reads the intent
 * and wires up views and listeners.
 */
public class DevicePlayingActivity extends ServiceActivity {

    private RelativeLayout stateLayout;
    private TextView messageView;
    private LinearLayout openButtonLayout;

    private TapTextView titleView;

    /**
     * Starts as the "device" intent extra. checkBoundDevice replaces it with the stored entity of
     * the same type for the current user, or with null when none is stored.
     */
    private MyDeviceEntity device;

    private DeviceFragment detailFragment;

    /**
     * Read from the "playMode" extra, default 1, and passed on only to the rope skipping fragment
     * (type 2).
     */
    public int playMode = 1;

    private BluetoothScanner sportMonitor;
    private BluetoothScanner.ScanStateListener stateListener;
    /**
     * The current DeviceSession; replaced by the session created in connectDevice.
     */
    private DeviceSession bluetoothConnection;
    /**
     * The GATT manager taken from the scanner; returned by getDeviceSession and checked before
     * connecting.
     */
    private BleConnectionManager deviceSession;
    private Dialog connectingDialog;

    /**
     * Holds the next detection step rather than a retry count: each passed check increments it and
     * posts it as msg.obj, so 0 leads to 1 and then to 2. restartDetection resets it to 0.
     */
    private int detectionRetries = 0;
    /**
     * Set once the not-bound dialog is requested and never cleared here; while true,
     * showNotConnectedDialog reposts the current step instead of showing its dialog.
     */
    private boolean noDeviceBound = false;
    private MaterialDialog notConnectedDialog;
    private MaterialDialog notBoundDialog;

    // what 1: run the detection step in obj, what 2: restart detection if bluetooth is enabled
    private Handler handler = new Handler() {
        // The handler is created with the activity's looper, so every step runs on the UI thread;
        // msg.obj is an Integer boxed from detectionRetries.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    setDetectionStep(((Integer) msg.obj).intValue());
                    break;
                case 2:
                    // Detection is skipped while Bluetooth is off; onBluetoothOn posts this
                    // message again once it is turned on.
                    if (sportMonitor != null && sportMonitor.isEnabled()) {
                        restartDetection();
                    }
                    break;
                default:
                    break;
            }
        };

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_playing);
        playMode = getIntent().getIntExtra("playMode", 1);
        // May be null; setupFragment then shows the not-found dialog and adds no fragment.
        device = (MyDeviceEntity) getIntent().getSerializableExtra("device");
        initViews();
        initToolbar();
        bindListeners();
        loadData();
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initViews() {
        openButtonLayout = findViewById(R.id.ll_bt_open_btn);
        messageView = findViewById(R.id.tv_msg);
        stateLayout = findViewById(R.id.rl_bt_state);
    }

    private void initToolbar() {
        initToolbar(R.id.bar);
        titleView = (TapTextView) getToolbarHelper().getView(R.id.textview);
        getToolbarHelper().setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    @Override
    protected void onServiceBound(Service service) {
        super.onServiceBound(service);
        // initSportMonitor must run before message 2 is posted below, because the handler skips
        // detection while sportMonitor is null.
        setupFragment();
        initSportMonitor();
        bluetoothConnection = DeviceSession.getCurrentSession();
        // If an active session already reports isDeviceConnected(), the status panel is hidden and
        // detection is not started.
        if (bluetoothConnection != null && bluetoothConnection.isDeviceConnected()) {
            stateLayout.setVisibility(View.GONE);
        } else {
            stateLayout.setVisibility(View.VISIBLE);
            // A delay of 0 still defers detection until after this callback returns.
            handler.sendEmptyMessageDelayed(2, 0);
        }
    }

    private void setupFragment() {
        if (device == null) {
            showDeviceNotFoundDialog();
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("device", device);
        // The generation flag takes precedence over the type number. Type 1 maps to badminton, 4
        // to tennis, 3 to ping-pong, 2 to rope skipping (which also gets playMode) and 5 to speed
        // ball.
        if (device.isGeneration()) {
            detailFragment = new DeviceGenerationFragment();
        } else if (device.getDevice_Type() == 1) {
            detailFragment = new BadmintonDetailFragment();
        } else if (device.getDevice_Type() == 4) {
            detailFragment = new TenisFragment();
        } else if (device.getDevice_Type() == 3) {
            detailFragment = new PingPongDetailFragment();
        } else if (device.getDevice_Type() == 2) {
            detailFragment = new RopeSkippingDetailFragment();
            bundle.putInt("playMode", playMode);
        } else if (device.getDevice_Type() == 5) {
            detailFragment = new SpeedBallDetailFragment();
        }
        detailFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment, detailFragment);
        // commitAllowingStateLoss lets the add go through even if this callback arrives after the
        // activity state was saved.
        transaction.commitAllowingStateLoss();
    }

    private void showDeviceNotFoundDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(this).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                dialog.dismiss();
                // Confirming closes the activity, since it has no device to show.
                finish();
            }
        }).build();
        dialog.setContent(getString(R.string.connect_bluetooth_notfound_device));
        dialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
        dialog.show();
    }

    private void initSportMonitor() {
        sportMonitor = SportService.getDeviceManager();
        // The listener is kept in a field so onDestroy can remove it.
        sportMonitor.addStateListener(stateListener = new BluetoothScanner.ScanStateListener() {
            @Override
            public void onBluetoothOn() {
                showBluetoothOpenedState();
                // After 200 ms, message 2 re-checks isEnabled and restarts detection from step 0.
                handler.sendEmptyMessageDelayed(2, 200);
            }

            @Override
            public void onBluetoothOff() {
                // The panel is shown again even if a connected session had hidden it, so the
                // open-Bluetooth prompt is visible.
                stateLayout.setVisibility(View.VISIBLE);
                showBluetoothClosedState();
            }
        });

        deviceSession = sportMonitor.getGattManager();
    }

    private void restartDetection() {
        openButtonLayout.setVisibility(View.GONE);
        detectionRetries = 0;
        setDetectionStep(detectionRetries);
    }

    private void showBluetoothClosedState() {
        messageView.setText(R.string.open_bluetooth);
        openButtonLayout.setVisibility(View.VISIBLE);
    }

    private void showBluetoothOpenedState() {
        messageView.setText(R.string.bluetooth_opened);
        openButtonLayout.setVisibility(View.GONE);

    }

    /**
     * Each step sets its status text before running its check. Values other than 0, 1 and 2 do
     * nothing, which ends the chain.
     */
    private void setDetectionStep(int step) {
        switch (step) {
            case 0:
                showDetectingBindState();
                checkBoundDevice();
                break;
            case 1:
                showDetectingBluetoothState();
                checkBluetoothConnection();
                break;
            case 2:
                connectDevice();
                break;
        }
    }

    private void showDetectingBindState() {
        messageView.setText(R.string.detecting_binded_device);
        openButtonLayout.setVisibility(View.GONE);
    }

    private void checkBoundDevice() {
        // With no device at all, detection stops here without posting a message or showing a
        // dialog.
        if (device == null) {
            return;
        }

        // Looks up the stored device for the logged-in user by type. Its MAC address, name, level
        // and authorization flag are what connectDevice later copies.
        device = MyDeviceDao.getDeviceByType(AuthSession.getUsername(), device.getDevice_Type());

        if (device != null) {
            // Example: coming from restartDetection, detectionRetries goes from 0 to 1, so step 1
            // runs 10 ms later.
            detectionRetries++;
            Message message = new Message();
            message.what = 1;
            message.obj = detectionRetries;
            handler.sendMessageDelayed(message, 10);
        } else {
            showNotBoundDialog();
        }
    }

    private void showDetectingBluetoothState() {
        messageView.setText(R.string.Detecting_bluetooth_connection);
        openButtonLayout.setVisibility(View.GONE);

    }

    private void checkBluetoothConnection() {
        // Incremented before the check, so the value is 2 whichever branch runs. The not-connected
        // dialog's connect button then posts step 2.
        detectionRetries++;
        // A missing scanner or GATT manager is handled the same way as a manager that is not
        // connected.
        if (sportMonitor == null || sportMonitor.getGattManager() == null) {
            showConnectingState();
            showNotConnectedDialog();
            return;
        }

        deviceSession = sportMonitor.getGattManager();
        // Only an already-connected GATT manager moves on to step 2 by itself; otherwise the user
        // must confirm in the dialog.
        if (deviceSession.isConnected()) {
            showBluetoothConnectedState();
            Message message = new Message();
            message.what = 1;
            message.obj = detectionRetries;
            handler.sendMessageDelayed(message, 10);
        } else {
            showConnectingState();
            showNotConnectedDialog();
        }
    }

    private void connectDevice() {
        if (deviceSession == null) {
            return;
        }
        DeviceSession bleGlobal = DeviceSession.getCurrentSession();
        if (bleGlobal != null) {
            DeviceInfo sessionDevice = bleGlobal.getDeviceInfo();
            // A session for a different device type is disposed, after disconnecting the GATT
            // manager if it is connected. A session of the same type is left alone, and a new
            // session is created below in either case.
            if (sessionDevice != null && sessionDevice.getDeviceType() != device.getDevice_Type()) {
                if (deviceSession.isConnected()) {
                    deviceSession.disconnect();
                }
                bleGlobal.dispose();
            }
        }

        // Copies the stored entity's fields into a DeviceInfo with state 1. It is then registered
        // as the selected device in DeviceInfoHolder before the session is created from it.
        DeviceInfo bleInfo = new DeviceInfo();
        bleInfo.setLevel(device.getDevice_Level());
        bleInfo.setDeviceType(device.getDevice_Type());
        bleInfo.setAddress(device.getDevice_MacAddress());
        bleInfo.setName(device.getDevice_Name());
        bleInfo.setState(1);
        bleInfo.setRequiredAuthorization(device.getDevice_RequiredAuthorization());
        DeviceInfoHolder.getInstance().setSelectedDevice(bleInfo);
        bluetoothConnection = DeviceSession.createDevice(bleInfo);
        checkConnectionResult();
    }

    private void showBluetoothConnectedState() {
        messageView.setText(R.string.bluetooth_connected);
        openButtonLayout.setVisibility(View.GONE);
    }

    private void showConnectingState() {
        messageView.setText(R.string.connecting_bluetooth);
        openButtonLayout.setVisibility(View.GONE);
    }

    private void checkConnectionResult() {
        // With no session, or with isDeviceConnected() or isDeviceConnecting() returning true, the status panel
        // is hidden and no connection attempt is started.
        if (bluetoothConnection == null || bluetoothConnection.isDeviceConnected() || bluetoothConnection.isDeviceConnecting()) {
            stateLayout.setVisibility(View.GONE);
        } else {
            // Only a session that is neither connected nor connecting gets the progress dialog and
            // an explicit connect call.
            showConnectingState();
            showConnectingDialog();
        }
    }

    private void showConnectingDialog() {
        // The dialog and its cancel listener are built once and reused on later attempts.
        if (connectingDialog == null) {
            connectingDialog = new ProgressDialogs.ProgressDialogBuilder(this).create();
            connectingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the dialog shows the "connect first" state, which makes the open
                    // button retry via showNotConnectedDialog, and calls disconnectDevice() on the
                    // session.
                    showConnectFirstState(); // 显示提示：请先连接设备
                    if (bluetoothConnection != null) {
                        bluetoothConnection.disconnectDevice();
                    }
                }
            });
        }
        connectingDialog.show();
        // bluetoothConnection is non-null here, because checkConnectionResult calls this only in
        // its non-null branch.
        bluetoothConnection.connectDevice();
    }

    private void showConnectFirstState() {
        messageView.setText(R.string.connect_device_first);
        openButtonLayout.setVisibility(View.VISIBLE);
    }

    private void showNotBoundDialog() {
        // Set before any dialog check, so it becomes true even when no dialog ends up shown.
        noDeviceBound = true;
        // The dialog is built only when none exists and the activity is not destroyed; otherwise
        // an existing dialog is re-shown.
        if (notBoundDialog == null && !isDestroyed()) {
            DialogViews dialogViews = new DialogViews(DevicePlayingActivity.this);
            dialogViews.titleText.setText(R.string.not_bind_device);
            dialogViews.contentText.setText(R.string.not_bind_device_content);
            dialogViews.okButton.setText(R.string.go_bind);
            dialogViews.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBindFirstState(); // 显示提示：请绑定设备
                    if (notBoundDialog != null && notBoundDialog.isShowing()) {
                        notBoundDialog.dismiss();
                    }
                }
            });
            dialogViews.okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // device is null once nothing is stored for it; the type to bind is the intent's.
                        MyDeviceEntity wanted = (MyDeviceEntity) getIntent().getSerializableExtra("device");
                        if (wanted != null) {
                            Intent intent = new Intent(DevicePlayingActivity.this, DeviceBindDetailActivity.class);
                            intent.putExtra("deviceType", wanted.getDevice_Type());
                            startActivity(intent);
                            if (notBoundDialog != null && notBoundDialog.isShowing()) {
                                notBoundDialog.dismiss();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // If the activity is not resumed, no dialog is stored, so the next call builds the
            // views again.
            if (isResumed()) {
                // Not cancelable, so the user must pick one of the two buttons.
                notBoundDialog = new MaterialDialog.Builder(this).customView(dialogViews.rootView, false).cancelable(false).show();
            }
        } else {
            if (notBoundDialog != null && !notBoundDialog.isShowing() && isResumed()) {
                notBoundDialog.show();
            }
        }
    }

    private void showBindFirstState() {
        messageView.setText(R.string.bind_device_first);
        openButtonLayout.setVisibility(View.VISIBLE);
    }

    private void showNotConnectedDialog() {
        // When no device is bound, the connect dialog is skipped and the current step is posted
        // again after 20 ms.
        if (noDeviceBound) {
            Message message = new Message();
            message.what = 1;
            message.obj = detectionRetries;
            handler.sendMessageDelayed(message, 20);
            return;
        }

        if (notConnectedDialog == null) {
            DialogViews dialogViews = new DialogViews(DevicePlayingActivity.this);
            dialogViews.titleText.setText(R.string.not_connect_device);
            dialogViews.contentText.setVisibility(View.GONE);
            dialogViews.okButton.setText(R.string.pop_device_connection);
            dialogViews.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConnectFirstState();
                    if (notConnectedDialog != null && notConnectedDialog.isShowing()) {
                        notConnectedDialog.dismiss();
                    }
                }
            });
            dialogViews.okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts the current detectionRetries, which is 2 after step 1, so this button
                    // leads to connectDevice.
                    Message message = new Message();
                    message.what = 1;
                    message.obj = detectionRetries;
                    handler.sendMessageDelayed(message, 20);
                    if (notConnectedDialog != null && notConnectedDialog.isShowing()) {
                        notConnectedDialog.dismiss();
                    }
                }
            });

            if (isResumed()) {
                // Cancelable, unlike the not-bound dialog; cancelling shows the connect-first
                // state so the open button can bring the dialog back.
                notConnectedDialog = new MaterialDialog.Builder(this).customView(dialogViews.rootView, false).cancelable(true).cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showConnectFirstState();
                    }
                }).show();
            }
        } else {
            if (!notConnectedDialog.isShowing() && isResumed()) {
                notConnectedDialog.show();
            }
        }
    }

    /**
     * Holds the views of one inflated warning layout; a new instance is made each time a dialog is
     * first built.
     */
    class DialogViews {
        public View rootView;
        public TextView titleText;
        public TextView contentText;
        public TextView okButton;
        public TextView cancelButton;

        public DialogViews(Context context) {
            rootView = LayoutInflater.from(context).inflate(R.layout.dialog_detect_warring, null);
            titleText = (TextView) rootView.findViewById(R.id.tv_title);
            contentText = (TextView) rootView.findViewById(R.id.tv_content);
            okButton = (TextView) rootView.findViewById(R.id.tv_ok);
            cancelButton = (TextView) rootView.findViewById(R.id.tv_cancel);
        }
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    /**
     * Null until the service is bound and initSportMonitor has run; refreshed in
     * checkBluetoothConnection.
     */
    public BleConnectionManager getDeviceSession() {
        return deviceSession;
    }

    /**
     * Hides the status panel and closes the progress dialog if it is showing.
     */
    public void hideStatePanel() {
        stateLayout.setVisibility(View.GONE);
        dismissConnectingDialog();
    }

    private void dismissConnectingDialog() {
        if (connectingDialog != null && connectingDialog.isShowing()) {
            connectingDialog.dismiss();
        }
    }

    private void bindListeners() {
        openButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sportMonitor != null) {
                    // The displayed message decides the action, so the three strings compared here
                    // must match what the state methods set. Any other text makes the click do
                    // nothing.
                    if (messageView.getText().toString().equals(getString(R.string.open_bluetooth))) {
                        showOpeningBluetoothState();
                        // This only requests enabling; the listener's onBluetoothOn then restarts
                        // detection.
                        sportMonitor.enableBluetooth();
                    } else if (messageView.getText().toString().equals(getString(R.string.bind_device_first))) {
                        showBindingState();
                        showNotBoundDialog();
                    } else if (messageView.getText().toString().equals(getString(R.string.connect_device_first))) {
                        showConnectingState();
                        showNotConnectedDialog();
                    }
                }
            }
        });
    }

    private void showOpeningBluetoothState() {
        messageView.setText(R.string.opening_bluetooth);
        openButtonLayout.setVisibility(View.GONE);
    }

    private void showBindingState() {
        messageView.setText(R.string.binding_device);
        openButtonLayout.setVisibility(View.GONE);
    }

    @Override
    public void onTitleClick() {
        // The cast matches the setupFragment branch that creates RopeSkippingDetailFragment for
        // type 2 without the generation flag.
        if (device != null && device.getDevice_Type() == 2 && !device.isGeneration()) {
            ((RopeSkippingDetailFragment) detailFragment).onTap(titleView);
        }
    }

    public void setToolbarIcon(int toolbarIcon) {
        getToolbarHelper().setIcon(toolbarIcon);
    }

    public void setToolbarTitleRes(int titleRes) {
        getToolbarHelper().setLeftTextRes(titleRes);
    }

    @Override
    public void onLeftClick() {
        // Uses the same type checks as setupFragment to choose the cast: type 5 stops sampling and
        // type 2 resets playing.
        if (detailFragment != null && device != null && !device.isGeneration()) {
            if (device.getDevice_Type() == 5) {
                ((SpeedBallDetailFragment) detailFragment).stopSampling();
            } else if (device.getDevice_Type() == 2) {
                ((RopeSkippingDetailFragment) detailFragment).resetPlaying();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the listener added in initSportMonitor; sportMonitor is still null if the
        // service was never bound.
        if (sportMonitor != null) sportMonitor.removeStateListener(stateListener);
        super.onDestroy();
    }
}

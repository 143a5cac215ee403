/*
 * Shows the signed-in user's bound devices and handles unbinding them and taking in newly bound
 * ones. Stored devices are read once into boundDevices, which backs the list adapter. A long press
 * asks to unbind. A tap, with Bluetooth on, opens MainActivity and posts the device on the
 * "switch_pager" tag. Devices bound on the scan screen arrive through the "bind_ok" event and
 * replace any listed item of the same type. The Bluetooth warning bar follows the scanner obtained
 * in onServiceBound, so taps and the enable link do nothing until the service is bound.
 */
package com.talvidex.lenwave.activities;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.adapters.DeviceGridAdapter;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.MyDeviceDao;
import com.talvidex.lenwave.device.BluetoothScanner;
import com.talvidex.lenwave.device.session.DeviceSession;
import com.talvidex.lenwave.entities.MyDeviceEntity;
import com.talvidex.lenwave.presenter.BindDevicePresenter;
import com.talvidex.lenwave.services.SportService;
import com.talvidex.lenwave.views.ToastUtil;
import com.talvidex.lenwave.views.callback.MyDeviceCallback;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑定设备
 *
 */
public class DeviceBindActivity extends ServiceActivity {

    private ListView deviceListView;
    private DeviceGridAdapter adapter;
    private BluetoothScanner scanService;
    /**
     * Kept so onDestroy can remove the exact listener that onServiceBound added.
     */
    private BluetoothScanner.ScanStateListener stateListener;
    /**
     * The adapter reads this list directly, so every add or remove here is followed by
     * adapter.notifyDataSetChanged().
     */
    private List<DeviceItem> boundDevices = new ArrayList<DeviceItem>();
    /**
     * Kept so a second bind event does not open another "try it" dialog while one is still
     * showing.
     */
    private MaterialDialog confirmDialog;
    private TextView openBluetoothText;
    private RelativeLayout warningLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_device);
        initToolbar(R.id.bar);
        // Enables the bind_ok subscriber below; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        initViews();
        loadData();
        this.setTitle(R.string.device_manager);
        Intent intent = getIntent();
        // A deviceType extra of 0 or more opens the unbind prompt for that type at once, and the
        // default of -1 skips it. The item is looked up in storage by type, so its entity is null
        // when nothing of that type is stored.
        int deviceType = intent.getIntExtra("deviceType", -1);
        if (deviceType > -1) {
            confirmUnbind(new DeviceItem(deviceType));
        }
    }

    @Override
    protected void initViews() {
        deviceListView = (ListView) this.findView(R.id.listview);
        openBluetoothText = (TextView) findViewById(R.id.open_bt);
        warningLayout = (RelativeLayout) findViewById(R.id.bt_warring_rl);
           /* 添加按钮 */
        getToolbarHelper().setRightIcon(R.mipmap.ico_add);
    }

    @Override
    public void onRightClick() {
        Intent intent = new Intent(this, DeviceBindDetailActivity.class);
        // Type 0 matches none of the 1 to 5 cases in the scan screen's icon and filter-name
        // switches.
        intent.putExtra("deviceType", 0);
        startActivity(intent);
    }

    @Override
    protected void loadData() {
        loadBoundDevices();
        adapter = new DeviceGridAdapter(this, boundDevices);
        deviceListView.setAdapter(adapter);
        // Returning true consumes the long press, so the normal item click does not also fire.
        deviceListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                DeviceItem item = (DeviceItem) adapter.getItem(i);
                confirmUnbind(item);
                return true;
            }
        });
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignored until the service is bound and Bluetooth is on.
                if (scanService == null || !scanService.isEnabled()) {
                    return;
                }

                DeviceItem item = (DeviceItem) adapter.getItem(position);
           /* 回到主页面 */
                Intent intent = new Intent(DeviceBindActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
                // Posts the item's entity, not the item itself; showTryDialog posts the same kind
                // of payload on this tag.
                EventBus.getDefault().post(item.entity, "switch_pager");
            }
        });

        openBluetoothText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scanService != null) {
                    scanService.enableBluetooth();
                }
            }
        });
    }

    private void loadBoundDevices() {
        try {
            // Any exception is swallowed, leaving boundDevices with whatever entries were added
            // before it, so the screen shows a partial or empty list.
            List<MyDeviceEntity> entities = MyDeviceDao.getDevicesByUser(AuthSession.getUser().getUser_UserName());
            for (int i = 0; i < entities.size(); i++) {
                MyDeviceEntity entity = entities.get(i);
                // A stored entry that is already listed (same type, address compared ignoring
                // case) is skipped. Entries after it are still added.
                if (hasDevice(entity.getDevice_Type(), entity.getDevice_MacAddress())) {
                    continue;
                }
                // The constructor first looks up an entity by type; this row then replaces it, so
                // two stored devices of one type keep their own records.
                DeviceItem item = new DeviceItem(entity.getDevice_Type());
                item.entity = entity;
                boundDevices.add(item);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Only a positive press unbinds; cancel or dismiss leaves everything unchanged.
     */
    private void confirmUnbind(final DeviceItem item) {
        MaterialDialog dialog = new MaterialDialog.Builder(this).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                unbindDevice(item);
            }
        }).build();
        dialog.setContent(getString(R.string.device_unbind_confirm));
        dialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
        dialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);

        dialog.show();
    }

    private void unbindDevice(DeviceItem item) {
        // A running device session is disconnected and disposed before the unbind request is made.
        if (DeviceSession.getInstance() != null && DeviceSession.getInstance().isStarted()) {
            DeviceSession.getInstance().disconnectDevice();
            DeviceSession.getInstance().dispose();
        }
            /* 解除绑定 重置list绑定 */
        BindDevicePresenter presenter = new BindDevicePresenter(this, new MyDeviceCallback() {
            @Override
            public void onDevicesLoaded(List<MyDeviceEntity> entities) {

            }

            @Override
            public void onDeviceResult(int ret) {
                // unbind_ok is posted only when the presenter reports a result. The local cleanup
                // in finishUnbind does not wait for this.
                EventBus.getDefault().post(new Intent(), "unbind_ok");
            }
        });

        // Without a stored entity no presenter request is made, but finishUnbind still runs.
        if (item.entity != null) {
            presenter.unbindDevice(item.entity);
        }
        finishUnbind(item);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Uses the stored reference because removal needs the same listener object that was added.
        if (scanService != null) scanService.removeStateListener(stateListener);
        super.onDestroy();
    }

    private MyDeviceEntity loadEntityByType(int deviceType) {
        return MyDeviceDao.getDeviceByType(AuthSession.getUsername(), deviceType);
    }

    /**
     * Matches on type and on address ignoring case, e.g. "AA:BB" equals "aa:bb".
     */
    private boolean hasDevice(int deviceType, String deviceAddress) {
        for (int i = 0; i < boundDevices.size(); i++) {
            DeviceItem di = boundDevices.get(i);
            if (di.type == deviceType &&
                    di.entity.getDevice_MacAddress().equalsIgnoreCase(deviceAddress)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first item of that type, or null; when several share a type, list order decides
     * which one.
     */
    private DeviceItem findItemByType(int deviceType) {
        for (int i = 0; i < boundDevices.size(); i++) {
            DeviceItem di = boundDevices.get(i);
            if (di.type == deviceType) {
                return di;
            }
        }
        return null;
    }

    /**
     * Receives the Intent that the scan screen posts after a successful bind, with the entity in
     * the "device" extra.
     */
    @Subscriber(tag = "bind_ok")
    public void onBind(Intent intent) {
        MyDeviceEntity entity = (MyDeviceEntity) intent.getSerializableExtra("device");
        if (entity != null) {
            // Same type and address already listed: nothing changes and no dialog is shown.
            if (hasDevice(entity.getDevice_Type(), entity.getDevice_MacAddress())) {
                return;
            }
            DeviceItem item = new DeviceItem(entity.getDevice_Type());
            item.entity = entity;
            // Only the first listed item of this type is replaced. E.g. with items of types 1 and
            // 3, a new type-3 device removes the old type-3 item and is appended after the type-1
            // item.
            DeviceItem old = findItemByType(entity.getDevice_Type());
            if (old != null) {
                this.boundDevices.remove(old);
            }
            this.boundDevices.add(item);
            adapter.notifyDataSetChanged();
            showTryDialog(item);
        }
    }

    @Override
    protected void onServiceBound(Service service) {
        super.onServiceBound(service);

        // The listener is stored in stateListener as it is added so that onDestroy can remove it.
        scanService = SportService.getDeviceManager();
        scanService.addStateListener(stateListener = new BluetoothScanner.ScanStateListener() {

            @Override
            public void onBluetoothOn() {
                warningLayout.setVisibility(View.GONE);
            }

            @Override
            public void onBluetoothOff() {
                warningLayout.setVisibility(View.VISIBLE);
            }
        });

        // Sets the warning bar from the current state instead of waiting for a listener call.
        checkBluetoothState();
    }

    private void checkBluetoothState() {
        if (scanService == null) {
            return;
        }
        // Not available: hides the bar and shows a toast. Available but off: shows the bar and
        // asks to enable Bluetooth. On: hides the bar.
        if (scanService.isAvailable()) {
            if(!scanService.isEnabled()) {
                warningLayout.setVisibility(View.VISIBLE);
                scanService.enableBluetooth();
            } else {
                warningLayout.setVisibility(View.GONE);
            }
        } else {
            warningLayout.setVisibility(View.GONE);
            ToastUtil.showToast(R.string.bluetooth_not_supported);
        }
    }

    private void showTryDialog(final DeviceItem item) {
        // Callers suppress the dialog with isNeedShowDialog=false; a missing extra counts as true.
        if (!getIntent().getBooleanExtra("isNeedShowDialog", true)) return;
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }

        confirmDialog = new MaterialDialog.Builder(this).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                dialog.dismiss();
                // With an entity, OK switches to that device and closes this screen; without one,
                // the dialog just closes.
                if (item.entity != null) {
                    EventBus.getDefault().post(item.entity, "switch_pager");
                    DeviceBindActivity.this.finish();
                }
            }
        }).build();
        confirmDialog.setContent(getString(R.string.show_try));
        confirmDialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
        confirmDialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);

        confirmDialog.show();
    }

    /**
     * Runs right after the unbind request whatever its result: closes any GATT manager, shows the
     * success toast and deletes the stored device of the item's type for this user.
     */
    private void finishUnbind(DeviceItem item) {
        if (scanService != null && scanService.getGattManager() != null) {
            scanService.getGattManager().close();
        }
        ToastUtil.showToast(R.string.unbind_success);
        if (item != null) {
            MyDeviceDao.deleteDeviceByType(AuthSession.getUsername(), item.type);
            // Identity removal fails for an item built from the deviceType extra, because it is a
            // new object. The first listed item of the same type is then removed instead; if there
            // is none, remove(null) returns false and the list stays unchanged.
            if (!boundDevices.remove(item)) {
                boundDevices.remove(findItemByType(item.type));
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Inner, not static, so its constructor can call the activity's loadEntityByType. It uses
     * default equality, which finishUnbind's identity removal depends on.
     */
    public class DeviceItem {
        public int type;
        public MyDeviceEntity entity;

        public DeviceItem(int type) {
            this.type = type;
            this.entity = loadEntityByType(type);
        }
    }
}

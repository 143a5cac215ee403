/*
 * Scans for one kind of device and binds the one the user taps. The type comes from the deviceType
 * extra (default 1) and sets the title, scan text and icon. Once the service is bound,
 * startScanning shows progress and posts message 1 after 500 ms. The handler then restarts the
 * scanner with a filter, and each device found comes back as message 2 and is inserted into the
 * list in RSSI order. Tapping a device stops the scan, sends a bind request and closes the screen;
 * a successful result stores the device and posts "bind_ok".
 */
package com.talvidex.lenwave.activities;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.partials.BindDevicePartial;
import com.talvidex.lenwave.adapters.DeviceListAdapter;
import com.talvidex.lenwave.core.DeviceIdHelper;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.MyDeviceDao;
import com.talvidex.lenwave.device.AdvertisementData;
import com.talvidex.lenwave.device.BluetoothScanner;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.device.ScanFilter;
import com.talvidex.lenwave.entities.MyDeviceEntity;
import com.talvidex.lenwave.presenter.BindDevicePresenter;
import com.talvidex.lenwave.services.SportService;
import com.talvidex.lenwave.views.ToastUtil;
import com.talvidex.lenwave.views.callback.MyDeviceCallback;

import org.simple.eventbus.EventBus;

import java.util.List;

/**
 * 设备绑定搜索页面
 *
 */
public class DeviceBindDetailActivity extends ServiceActivity {

    /**
     * Null until onServiceBound, so the stop calls check it first.
     */
    private BluetoothScanner scanner;
    private View listContainer;
    private ListView deviceListView;
    private DeviceListAdapter deviceAdapter;
    private ProgressBar progressBar;
    private TextView scanningInfoText;
    private ImageView scanningImage;
    private View cancelButton;
    private BindDevicePartial scanHelper;
    /**
     * Read from the intent in loadData; it sets the title, icon, scan text and filter name.
     */
    private int deviceType;

    /**
     * initViews must run before loadData, which attaches the adapter and listeners to the views it
     * finds.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_bind_device_detail);
        initToolbar(R.id.bar);
        getToolbarHelper().setRightText(R.string.refresh);
        initViews();
        loadData();
    }

    /* 按类型取设备名称，数组项格式为 "类型,名称" */
    private String getDeviceTypeName(int deviceType) {
        String[] items = getResources().getStringArray(R.array.device_type);
        for (int i = 0; i < items.length; i++) {
            // Takes the first entry whose text starts with the type's digits and returns the part
            // after the comma, e.g. type 2 with "2,X" gives "X".
            if (items[i].startsWith(deviceType + ""))
                return items[i].split(",")[1];
        }
        // With no match, the title and scan text get no type name.
        return "";
    }

    @Override
    protected void initViews() {
        super.initViews();
        scanningInfoText = (TextView) findView(R.id.tvScanningInfo);
        scanningImage = (ImageView) findView(R.id.imScanningView);
        progressBar = (ProgressBar) findView(R.id.progressBar);
        listContainer = findView(R.id.rlListView);
        deviceListView = (ListView) findView(R.id.listview);
        listContainer.setVisibility(View.GONE);
        cancelButton = findView(R.id.btnCancel);
    }

    @Override
    protected void loadData() {
        super.loadData();
        this.scanHelper = new BindDevicePartial(this);

        this.deviceType = getIntent().getIntExtra("deviceType", 1);
        String type = getDeviceTypeName(deviceType);
        this.setTitle(getString(R.string.device_binding_scanning) + type);
        deviceAdapter = new DeviceListAdapter(this);
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                DeviceInfo info = deviceAdapter.getItem(i);
                onDeviceSelected(info);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });

        // Types outside 1 to 5 keep the image set by the layout.
        switch (deviceType) {
            case 1:
                this.scanningImage.setImageResource(R.mipmap.ico_loading_device_badmintion);
                break;
            case 2:
                this.scanningImage.setImageResource(R.mipmap.ico_loading_device_rope_skipping);
                break;
            case 3:
                this.scanningImage.setImageResource(R.mipmap.ico_loading_device_pingpong);
                break;
            case 4:
                this.scanningImage.setImageResource(R.mipmap.ico_loading_device_tenis);
                break;
            case 5:
                this.scanningImage.setImageResource(R.mipmap.ico_loading_device_speedball);
                break;
        }
    }

    private void onDeviceSelected(DeviceInfo info) {
        bindDevice(info);
    }

    private void bindDevice(DeviceInfo info) {
        // The entity is built from the tapped DeviceInfo before the list holding it is cleared.
        final MyDeviceEntity entity = buildEntity(info);
        // Stops the scan and empties the list before the bind request is made.
        closeDeviceList();
        BindDevicePresenter presenter = new BindDevicePresenter(this, new MyDeviceCallback() {
            @Override
            public void onDevicesLoaded(List<MyDeviceEntity> entities) {
            }

            @Override
            public void onDeviceResult(int ret) {
                ToastUtil.showToast(ret >= 0 ? R.string.device_bind_success : R.string.device_bind_failure);
                if (ret < 0) return; // not bound: the stored device of this type stays as it was
                // Any stored device of this type for the user is deleted before the new one is
                // inserted.
                MyDeviceDao.deleteDeviceByType(AuthSession.getUsername(), entity.getDevice_Type());
                MyDeviceDao.insertDevice(entity);
                Intent outIntent = new Intent();
                outIntent.setAction("bind");
                outIntent.putExtra("device", entity);
                // Delivered to DeviceBindActivity.onBind, which reads the entity from the "device"
                // extra. This fires only when the presenter reports a successful bind.
                EventBus.getDefault().post(outIntent, "bind_ok");
            }
        });
        presenter.bindDevice(info, "");
        // finish is called without waiting for onDeviceResult.
        finish();
    }

    /**
     * Copies the DeviceInfo fields and adds this phone's id from DeviceIdHelper and the signed-in
     * username.
     */
    private synchronized MyDeviceEntity buildEntity(DeviceInfo info) {
        DeviceIdHelper helper = new DeviceIdHelper(this);

        MyDeviceEntity entity = new MyDeviceEntity();
        entity.setDevice_FirmwareVersion(info.getFirmwareVersion());
        entity.setDevice_Identity(info.getIdentity());
        entity.setDevice_Level(info.getLevel());
        entity.setDevice_MacAddress(info.getAddress());
        entity.setDevice_Name(info.getName());
        entity.setDevice_PhoneID(helper.getId().toString());
        entity.setDevice_Type(info.getDeviceType());
        entity.setDevice_SoftVersion(info.getSoftVersion());
        entity.setDevice_SoftSubVersion(info.getSoftSubVersion());
        // Phone type is always written as 1, and the remark is always empty.
        entity.setDevice_PhoneType(1);
        entity.setDevice_Remark("");
        entity.setDevice_UserName(AuthSession.getUsername());
        entity.setDevice_RequiredAuthorization(info.getRequiredAuthorization());

        return entity;
    }

    private void startScanning() {
        String type = getDeviceTypeName(this.deviceType);
        this.scanningInfoText.setText(String.format(
                getString(R.string.device_binding_scanning_info), type));
        progressBar.setVisibility(View.VISIBLE);
        // Only updates the text and progress bar; the scan itself starts when message 1 is handled
        // 500 ms later.
        messageHandler.sendEmptyMessageDelayed(1, 500);
    }

    private void addPlaceholderDevice() {
        ScanFilter filter = new ScanFilter();
        // The filter values are fixed literals. The name depends on the type, type 4 also sets an
        // address string, and type 5 or any other type sets neither.
        filter.setMinType(0);
        filter.setDeviceType(-17216);
        filter.setLevel(-307);

        switch (deviceType) {
            case 1:
                filter.setDeviceName("Lenwave Badminton");
                break;
            case 2:
                filter.setDeviceName("Lenwave jump rope");
                break;
            case 3:
                filter.setDeviceName("Lenwave Pingpongbat");
                break;
            case 4:
                filter.setDeviceName("Lenwave Tennies");
                filter.setAddress("Lenwave Tennis");
                break;
            case 5:
                break;
        }

        // Stops any running scan first so the filtered scan replaces it; refresh relies on this.
        scanner.stopScan();
        scanner.startFilteredScan(filter);
    }

    protected void onServiceBound(Service service) {
        super.onServiceBound(service);
        scanner = SportService.getDeviceManager();
        scanner.addScanCallback(new BluetoothScanner.ScanCallback() {
            @Override
            public void onDeviceFound(DeviceInfo info, AdvertisementData data) {
                // Passes the result to messageHandler as message 2, so the list is changed in
                // handleMessage.
                messageHandler.obtainMessage(2, info).sendToTarget();
            }

            @Override
            public void onScanStopped(int packets) {
                // A scan that ended after receiving packets but with an empty list shows the
                // failure text and the not-found dialog. A scan with zero packets changes nothing.
                if (packets > 0 && deviceAdapter.getDevices().size() == 0) {

                    progressBar.setVisibility(View.GONE);
                    scanningInfoText.setText(R.string.device_bind_failure);

                    showNotFoundDialog();
                }
            }
        });
        // Gives the helper the scanner; onDestroy releases the helper.
        this.scanHelper.setDevice(this.scanner);
        startScanning();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending message 1 so the scan is not restarted after the screen is gone.
        messageHandler.removeMessages(1);
        if (scanner != null) {
            scanner.stopScan();
        }
        this.scanHelper.release();
    }

    public void refreshDeviceList() {
        deviceAdapter.notifyDataSetChanged();
    }

    public void closeDeviceList() {
        if (scanner != null) {
            scanner.stopScan();
        }
        listContainer.setVisibility(View.GONE);
        // Clears the adapter's own list in place, then redraws it.
        deviceAdapter.getDevices().clear();
        deviceAdapter.notifyDataSetChanged();
    }

    private void showNotFoundDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(this).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                // Retry repeats the full start, including the 500 ms delay before scanning.
                DeviceBindDetailActivity.this.startScanning();
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                DeviceBindDetailActivity.this.finish();
            }
        }).build();
        dialog.setContent(this.getString(R.string.device_bind_not_found_device));
        dialog.setActionButton(DialogAction.POSITIVE, R.string.retry);
        dialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);

        dialog.show();
    }

    private void confirmExit() {
        MaterialDialog dialog = new MaterialDialog.Builder(this).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                // Finishes without calling stopScan here; onDestroy stops the scanner.
                DeviceBindDetailActivity.this.finish();
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
            }
        }).build();
        dialog.setContent(this.getString(R.string.device_bind_exit_confirm));
        dialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
        dialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);

        dialog.show();
    }

    /* 按信号强度升序插入 */
    private void addDeviceToList(DeviceInfo info) {
        // A device already in the list by equals is not added again.
        if (deviceAdapter.getDevices().contains(info))
            return;

        boolean isAdded = false;
        if (deviceAdapter.getDevices().size() > 0) {
            // Walks from the end and inserts after the first device whose RSSI is less than or
            // equal to the new one. E.g. with [-80, -60, -40], adding -70 fails against -40 and
            // -60, succeeds at -80, and gives [-80, -70, -60, -40]. An equal RSSI goes after the
            // existing entry.
            for (int i = deviceAdapter.getDevices().size() - 1; i >= 0; i--) {
                if (info.getRSSI() >= deviceAdapter.getDevices().get(i).getRSSI()) {
                    deviceAdapter.getDevices().add(i + 1, info);
                    isAdded = true;
                    break;
                }
            }
        }

        // Reached when the list is empty or every entry is stronger, so the device goes first,
        // e.g. -90 into [-80, -60] gives [-90, -80, -60].
        if (!isAdded) {
            deviceAdapter.getDevices().add(0, info);
        }
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Stops the scan before the default back handling closes the screen.
        if (this.scanner != null) {
            this.scanner.stopScan();
        }
        super.onBackPressed();
    }

    /**
     * Writes nothing and skips the superclass call, so no instance state is saved for recreation.
     */
    protected void onSaveInstanceState(Bundle bundle) {
    }

    public void onEmptyHook() {
    }

    /**
     * Refresh: hides and empties the list, then sends message 1 after 1000 ms, which stops the
     * scanner and starts the filtered scan again.
     */
    @Override
    public void onRightClick() {
        super.onRightClick();
        if (listContainer.getVisibility() == View.VISIBLE) {
            listContainer.setVisibility(View.GONE);
        }
        deviceAdapter.getDevices().clear();
        deviceAdapter.notifyDataSetChanged();
        this.messageHandler.sendEmptyMessageDelayed(1, 1000);
    }

    /* 1: 开始扫描, 2: 发现设备 */
    private Handler messageHandler = new Handler() {
        // Created with the activity on the main thread, so scan results reach the views through
        // that thread's looper.
        public void handleMessage(Message msg) {
            if (1 == msg.what) {
                DeviceBindDetailActivity.this.addPlaceholderDevice();
            } else if (2 == msg.what) {
                // The list becomes visible with the first device found; closeDeviceList and
                // refresh hide it again.
                if (listContainer.getVisibility() == View.GONE) {
                    listContainer.setVisibility(View.VISIBLE);
                }
                DeviceBindDetailActivity.this.addDeviceToList((DeviceInfo) msg.obj);
            }
        }
    };
}

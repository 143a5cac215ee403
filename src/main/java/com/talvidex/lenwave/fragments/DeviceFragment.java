/*
 * Acts as the base for device pages: it holds the device entity from the fragment arguments and an
 * optional DeviceSession that decides whether the device counts as connected. Connection state
 * drives three things: the pulsing title animation, the battery shown in the title bar, and the
 * selected state of a right toolbar button. getDeviceInfo matches the globally held current device
 * against this page's entity and makes the page's device the selected one when they differ. The
 * event bus is registered in onActivityCreated and unregistered in onDestroy. Helpers show the
 * firmware and timeout dialogs, and saveDeviceName saves a new name and note both locally and
 * remotely.
 */
package com.talvidex.lenwave.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.DeviceSettingsActivity;
import com.talvidex.lenwave.activities.FirmwareUpgradeActivity;
import com.talvidex.lenwave.core.Logger;
import com.talvidex.lenwave.core.db.MyDeviceDao;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.device.DeviceInfoHolder;
import com.talvidex.lenwave.device.session.DeviceSession;
import com.talvidex.lenwave.entities.MyDeviceEntity;
import com.talvidex.lenwave.presenter.BindDevicePresenter;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.callback.MyDeviceCallback;

import java.util.List;

import org.simple.eventbus.EventBus;

public class DeviceFragment extends BaseFragment {


    /**
     * Null-checked on every use; a null session is treated as not connected.
     */
    protected DeviceSession deviceConnector;
    /**
     * 当前页面的设备信息
     */
    protected MyDeviceEntity device;
    /**
     * 标题文本的显示动画(带alpha)
     */
    private Animation textFadeInAnim, textFadeOutAnim;
    /**
     * Read by both fade listeners: while true, the end of one fade starts the other. It is set
     * false before the fades are cancelled, so their end callbacks do not restart the loop.
     */
    private boolean animating;

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void refreshData() {
    }

    @Override
    protected void initViews(View view) {
        // Reads the entity stored under "device", the same key openSettings writes. Without
        // arguments, device stays null.
        Bundle args = getArguments();
        if (args != null) {
            device = (MyDeviceEntity) args.getSerializable("device");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Resolves the device to work with in three ways. A virtual current device, or a real one
     * whose address differs from this page's entity, is replaced by a DeviceInfo built from the
     * entity with state 1, and that is stored as the selected device. With no entity, or with
     * matching addresses, the held device is returned unchanged.
     */
    protected DeviceInfo getDeviceInfo() {
        DeviceInfo deviceInfo = DeviceInfoHolder.getInstance().getCurrentDevice();
        if (deviceInfo.isVirtual()) {
            deviceInfo = new DeviceInfo();
            deviceInfo.setLevel(device.getDevice_Level());
            deviceInfo.setDeviceType(device.getDevice_Type());
            deviceInfo.setName(device.getDevice_Name());
            deviceInfo.setAddress(device.getDevice_MacAddress());
            deviceInfo.setState(1);
            deviceInfo.setRequiredAuthorization(device.getDevice_RequiredAuthorization());
            //设置当前设备信息
            DeviceInfoHolder.getInstance().setSelectedDevice(deviceInfo);
            return deviceInfo;
        } else if (device == null) {
            return deviceInfo;
        } else if (deviceInfo.getAddress() != null &&
                deviceInfo.getAddress().equalsIgnoreCase(device.getDevice_MacAddress())) {
            return deviceInfo;
        } else {
            deviceInfo = new DeviceInfo();
            deviceInfo.setLevel(device.getDevice_Level());
            deviceInfo.setDeviceType(device.getDevice_Type());
            deviceInfo.setAddress(device.getDevice_MacAddress());
            deviceInfo.setName(device.getDevice_Name());
            deviceInfo.setState(1);
            deviceInfo.setRequiredAuthorization(device.getDevice_RequiredAuthorization());
            //设置当前设备信息
            DeviceInfoHolder.getInstance().setSelectedDevice(deviceInfo);
            return deviceInfo;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with unregisterEventBus in onDestroy, so registration lasts from activity
        // creation to fragment destruction.
        registerEventBus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
    }

    @Override
    public void releaseEventBus() {
        super.releaseEventBus();
    }

    /**
     * Kept as a field so dismissFirmwareDialog can close it later.
     */
    private MaterialDialog firmwareDialog;

    /**
     * 显示固件升级
     */
    protected void showFirmwareUpgradeDialog() {
        // Only a positive button is set, and the dialog cannot be cancelled, so it closes only
        // through OK, which opens FirmwareUpgradeActivity, or through dismissFirmwareDialog.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext()).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                startActivity(new Intent(getActivity(), FirmwareUpgradeActivity.class));
                dialog.dismiss();
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
            }

            @Override
            public void onAny(MaterialDialog dialog) {
                super.onAny(dialog);
            }
        });
        firmwareDialog = builder.build();
        firmwareDialog.setContent(getString(R.string.firmware_upgrade));
        firmwareDialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
        firmwareDialog.setCancelable(false);
        firmwareDialog.show();
    }

    protected void refreshTitle() {
        getToolbar().setTitle(getDeviceName());
    }

    /**
     * Picks the first non-empty value from the remark, then the name, then the type name. If there
     * is no entity, the result is "".
     */
    protected String getDeviceName() {
        String deviceName = "";
        if (device != null) {
            if (!Validator.isEmpty(device.Device_Remark)) {
                deviceName = device.getDevice_Remark();
            } else if (!Validator.isEmpty(device.Device_Name)) {
                deviceName = device.getDevice_Name();
            } else {
                deviceName = getDeviceTypeName(device.getDevice_Type());
            }
        }
        return deviceName;
    }

    /**
     * Only types 1 to 5 have a name; every other type gives "".
     */
    private String getDeviceTypeName(int type) {
        String typeName = "";
        switch (type) {
            case 1:
                typeName = "Ipt Badminton";
                break;
            case 2:
                typeName = "Ipt RopeSkipping";
                break;
            case 3:
                typeName = "Ipt PingPong";
                break;
            case 4:
                typeName = "Ipt Tennis";
                break;
            case 5:
                typeName = "Ipt SpeedBall";
                break;
        }
        return typeName;
    }

    protected void openSettings(View view) {
        Intent intent = new Intent(getContext(), DeviceSettingsActivity.class);
        // Passed under "device", the key initViews reads, so the settings page gets the same
        // entity.
        intent.putExtra("device", device);
        startActivity(intent);
    }

    /**
     * Updates the entity, renames the held current device, saves the entity, posts "bind_ok", and
     * then sends the note to the server. The presenter callbacks are empty, so the server result
     * is ignored.
     */
    protected void saveDeviceName(String deviceName, String note) {
        device.setDevice_Remark(note);
        device.setDevice_Name(deviceName);
        //重新设置设备信息
        DeviceInfoHolder.getInstance().getCurrentDevice().setName(deviceName);
        //保存名称
        MyDeviceDao.upsertDevice(device);
        // An empty Intent tagged "bind_ok" on the default bus, for subscribers to that tag.
        EventBus.getDefault().post(new Intent(), "bind_ok");

        BindDevicePresenter bindDevicePresenter = new BindDevicePresenter(getContext(), new
                MyDeviceCallback() {
                    @Override
                    public void onDeviceResult(int ret) {

                    }

                    @Override
                    public void onDevicesLoaded(List<MyDeviceEntity> devices) {

                    }
                });
        //修改备注
        bindDevicePresenter.updateNote(device.getDevice_Identity(), note);
    }

    protected void showConnectTimeoutDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity()).callback(new
                MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                dialog.dismiss();
            }
        });
        // Unlike the firmware dialog, this one stays cancellable; OK simply dismisses it.
        final MaterialDialog dialog = builder.build();
        dialog.setContent(getString(R.string.connect_bluetooth_timeout));
        dialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
        dialog.show();
    }


    /**
     * The animations are loaded once. While animating is true, the end of each fade starts the
     * other, so the title pulses until isDeviceConnected() returns true.
     */
    protected void toggleAnimation() {
        // Both animations and their listeners are created on the first call only. Later calls
        // reuse them.
        if (textFadeInAnim == null) {
            textFadeInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.text_alpha_from);
            textFadeOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.text_alpha_to);
            textFadeInAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (animating) {
                        getToolbar().getTitleView().startAnimation(textFadeOutAnim);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            textFadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (animating) {
                        getToolbar().getTitleView().startAnimation(textFadeInAnim);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        // If connected, stops the pulse; otherwise starts it from the fade-in. Both branches do
        // nothing when the toolbar has no title view.
        if (deviceConnector != null && deviceConnector.isDeviceConnected()) {
            if (getToolbar().getTitleView() != null) {
                Logger.debug("device", "clear animation");
                animating = false;
                textFadeInAnim.cancel();
                textFadeOutAnim.cancel();
                getToolbar().getTitleView().clearAnimation();
            }
        } else {
            if (getToolbar().getTitleView() != null) {
                animating = true;
                getToolbar().getTitleView().startAnimation(textFadeInAnim);
            }
        }
    }

    /**
     * The title pulses until the device is connected.
     */
    protected void updateConnectionState() {
        toggleAnimation();
    }

    /**
     * A failed connection (state -1) shows the timeout dialog.
     */
    protected void onConnectionFailed() {
        showConnectTimeoutDialog();
    }

    protected void onStateError() {
        // Errors and disconnects all end in the same timeout dialog.
        onConnectionFailed();
    }

    protected void onDeviceDisconnected() {
        onConnectionFailed();
    }

    /**
     * Shows the battery of a connected device (1 to 102 are drawn) and hides it otherwise.
     */
    protected void refreshDeviceInfo() {
        if (deviceConnector != null && deviceConnector.isDeviceConnected()) {
            int battery = deviceConnector.getDeviceInfo().getBatteryPercent();
            // A value outside 1 to 102 while connected leaves the title bar unchanged, so an
            // earlier battery display stays.
            if (battery > 0 && battery <= 102) {
                getTitleBar().showBattery(battery);
            }
        } else {
            getTitleBar().hideBattery();
        }
    }

    /**
     * The right button given by setupRightButton is shown selected while the device is connected.
     */
    private View rightButton;

    protected void setRightButton(View button) {
        // Stored so refreshToolbar can mark it selected when connected.
        rightButton = button;
    }

    public void setupRightButton() {
    }

    protected void refreshToolbar() {
        // The setupRightButton hook runs first, so a subclass can supply the button through
        // setRightButton before its state is set.
        setupRightButton();
        if (rightButton != null) {
            rightButton.setSelected(deviceConnector != null && deviceConnector.isDeviceConnected());
        }
    }

    /**
     * Hooks that subclasses override; they do nothing here.
     */
    public void onReconnect() {
    }

    public void refreshData2() {
    }

    public void refreshData3() {
    }

    public void onHidden() {
    }

    protected void dismissFirmwareDialog() {
        // Checks isShowing so this is a no-op when the dialog was never shown or is already
        // closed.
        if (firmwareDialog != null && firmwareDialog.isShowing()) {
            firmwareDialog.dismiss();
        }
    }
}

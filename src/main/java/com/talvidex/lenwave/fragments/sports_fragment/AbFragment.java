/*
 * Base for the per-sport device pages. It keeps the bound device entity, builds the DeviceInfo
 * that the shared DeviceInfoHolder treats as selected, and assembles one TodayDataBean for the
 * current day. loadTargets syncs the target configs for the device type, then calls
 * loadTodayActivity, and on success it first writes goals through applyTargets. The activity that
 * loads is merged into the same bean by buildTodayData and handed to the subclass through
 * onTodayDataLoaded. getTodayData reloads the bean when it is missing or isToday() is false, so
 * goals and counts accumulate on one record per day.
 */
package com.talvidex.lenwave.fragments.sports_fragment;

import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.SportApplication;
import com.talvidex.lenwave.activities.FirmwareUpgradeActivity;
import com.talvidex.lenwave.bean.TodayDataBean;
import com.talvidex.lenwave.core.DateFormatter;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.MyDeviceDao;
import com.talvidex.lenwave.core.db.TodayDataRepository;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.device.DeviceInfoHolder;
import com.talvidex.lenwave.device.session.DeviceSession;
import com.talvidex.lenwave.entities.MyDeviceEntity;
import com.talvidex.lenwave.entities.TargetEntity;
import com.talvidex.lenwave.entities.TodayActivityInfoEntity;
import com.talvidex.lenwave.fragments.AbstractFragment;
import com.talvidex.lenwave.presenter.BindDevicePresenter;
import com.talvidex.lenwave.presenter.DevicePresenter;
import com.talvidex.lenwave.views.callback.MyDeviceCallback;
import com.talvidex.lenwave.views.callback.TargetCallback;
import com.talvidex.lenwave.views.callback.TodayActivityCallback;

import java.util.Date;
import java.util.List;

import org.simple.eventbus.EventBus;

public abstract class AbFragment extends AbstractFragment {
    /**
     * Bound device entity. loadTargets and resolveDeviceInfo handle null here, while
     * getCurrentDevice, applyTargets, loadTodayData and renameDevice expect it to be set.
     */
    protected MyDeviceEntity device;
    private MaterialDialog timeoutDialog;
    protected DateFormatter dateProvider = new DateFormatter();
    /**
     * Cached bean for the current day. getTodayData rebuilds it once isToday() turns false.
     */
    private TodayDataBean todayData;
    /**
     * Session for the active device. Subclasses assign it; this class only declares it.
     */
    protected DeviceSession deviceController;
    /**
     * Replaced by a new dialog on each call to showFirmwareUpgradeDialog.
     */
    private MaterialDialog firmwareDialog;

    /**
     * Switching devices goes straight to startPlaying, which is empty here and overridden by
     * subclasses.
     */
    public void onDeviceSwitched(MyDeviceEntity entity) {
        startPlaying();
    }


    /**
     * Only the first entity passed in is kept, and later calls do not replace it. onDeviceBound
     * still fires on every call so the subclass can refresh its session and battery.
     */
    public void setDevice(MyDeviceEntity bindDevice) {
        if (device == null)
            device = bindDevice;
        onDeviceBound();

    }

    /**
     * 连接超时
     */
    protected void showTimeoutDialog() {
        // The dialog is built once and reused. A later timeout only shows it again if it is not
        // already on screen, so repeated timeouts never stack dialogs.
        if (timeoutDialog == null) {
            timeoutDialog = new MaterialDialog.Builder(getActivity())
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            dialog.dismiss();
                        }
                    }).build();
            timeoutDialog.setContent(getString(R.string.connect_bluetooth_timeout));
            timeoutDialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
            timeoutDialog.show();
        } else if (!timeoutDialog.isShowing()) {
            timeoutDialog.show();
        }
    }

    /**
     * When a device is bound to the user.
     **/
    protected void onDeviceBound() {
    }

    /**
     * Writes both names to the entity, the holder's current DeviceInfo and the local database. It
     * then posts the note to the device list under the "updateName" event tag and sends it through
     * BindDevicePresenter, whose callbacks do nothing.
     */
    protected void renameDevice(String deviceName, String noteName) {
        device.setDevice_Remark(noteName);
        device.setDevice_Name(deviceName);
        DeviceInfoHolder.getInstance().getCurrentDevice().setName(deviceName);
        MyDeviceDao.upsertDevice(device);
        // Update the Note on device list.
        EventBus.getDefault().post(noteName, "updateName");
        // We're going to update the note attached to the device.
        BindDevicePresenter presenter = new BindDevicePresenter(getContext(), new MyDeviceCallback() {
            @Override
            public void onDeviceResult(int ret) {

            }

            @Override
            public void onDevicesLoaded(List<MyDeviceEntity> devices) {

            }
        });
        presenter.updateNote(device.getDevice_Identity(), noteName);
    }

    /**
     * 提示版本过低，需要升级
     */
    protected void showFirmwareUpgradeDialog() {
        // Returns early when the fragment is detached, since getContext and getString need a host.
        if (!isAdded())
            return;
        // Only the positive button does work: it opens FirmwareUpgradeActivity and closes the
        // dialog. setCancelable(false) below stops back presses and outside taps from closing it.
        firmwareDialog = new MaterialDialog.Builder(getContext()).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                startActivity(new Intent(SportApplication.getInstance(), FirmwareUpgradeActivity.class));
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
        }).build();
        firmwareDialog.setContent(getString(R.string.firmware_upgrade));
        firmwareDialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
        firmwareDialog.setCancelable(false);
        firmwareDialog.show();
    }

    /**
     * When the holder's current device is virtual, a DeviceInfo copied from the bound entity with
     * state 1 becomes the selected device and is returned. Otherwise the holder's device is
     * returned unchanged, with no address comparison.
     */
    protected DeviceInfo getCurrentDevice() {
        DeviceInfo bindDevice = DeviceInfoHolder.getInstance().getCurrentDevice();
        if (bindDevice.isVirtual()) {
            DeviceInfo copy = new DeviceInfo();
            copy.setLevel(device.getDevice_Level());
            copy.setDeviceType(device.getDevice_Type());
            copy.setName(device.getDevice_Name());
            copy.setAddress(device.getDevice_MacAddress());
            copy.setState(1);
            copy.setRequiredAuthorization(device.getDevice_RequiredAuthorization());
            DeviceInfoHolder.getInstance().setSelectedDevice(copy);
            return copy;
        }
        return bindDevice;
    }


    /**
     * Without a bound entity nothing is synced or loaded, so onTodayDataLoaded is not reached.
     */
    protected void loadTargets() {
        if (device == null)
            return;
        DevicePresenter presenter = new DevicePresenter(SportApplication.getInstance());
        presenter.syncTargetConfigs(device.getDevice_Type());
        presenter.loadTargets(new TargetCallback() {
            // Today's activity is loaded when the target load fails and after targets arrive.
            @Override
            public void onTargetError() {
                loadTodayActivity();
            }

            @Override
            public void onTargetSet(int ret) {

            }

            // applyTargets runs before loadTodayActivity, so the goals are already on the shared
            // bean that buildTodayData later fills with counts.
            @Override
            public void onTargetsLoaded(List<TargetEntity> entities) {
                applyTargets();
                loadTodayActivity();
                onTargetsChanged();
            }
        });
    }

    /**
     * The presenter is keyed by device.Device_Type. Its entity goes through buildTodayData, so the
     * subclass receives null when no activity is delivered.
     */
    protected void loadTodayActivity() {
        DevicePresenter presenter = new DevicePresenter(SportApplication.getInstance());
        presenter.loadTodayDataForDevice(new TodayActivityCallback() {
            @Override
            public void onTodayActivityLoaded(TodayActivityInfoEntity entity) {
                onTodayDataLoaded(buildTodayData(entity));
            }
        }, device.Device_Type);
    }

    protected abstract void onTargetsChanged();

    /**
     * Copies the count, time and calorie goals for this device type into today's bean and stamps
     * the type. With no stored target the bean keeps whatever goals it already had.
     */
    public void applyTargets() {
        TargetEntity target = new DevicePresenter(SportApplication.getInstance()).getTarget(device.getDevice_Type());
        if (target != null) {
            TodayDataBean data = getTodayData();
            data.setGoalBeatTimes(target.getDevice_CountTarget());
            data.setGoalDuration(target.getDevice_TimeTarget());
            data.setGoalKaluli(target.getDevice_CalorieTarget());
            data.setDeviceType(device.getDevice_Type());
        }
    }

    /**
     * The same bean object comes back on every call within a day. Setters used by applyTargets and
     * buildTodayData therefore land on one shared record.
     */
    public TodayDataBean getTodayData() {
        if (todayData == null || !todayData.isToday())
            // ensure that this is still today.
            loadTodayData();

        return todayData;
    }

    /**
     * 从本地数据库加载，找到对应的数据，否则新增一条新数据
     */

    protected void loadTodayData() {
        // First of all, find "today" match the user id and device type id.
        todayData = TodayDataRepository.getOrCreateToday(AuthSession.getUsername(), device.getDevice_Type(), device.getDevice_Level());
        // Fallback when the repository returns nothing: a bean with only the date, user and device
        // fields set, and no counts or goals.
        if (todayData == null) {
            Date current = new Date();
            // Create a bare bone.
            int year = current.getYear() + 1900;
            // Date.getYear counts from 1900 and getMonth starts at 0, so both are shifted to
            // calendar values; for example, month index 2 becomes 3.
            int month = current.getMonth() + 1;
            int day = current.getDate();

            todayData = new TodayDataBean();
            todayData.setYear(year);
            todayData.setMonth(month);
            todayData.setUserId(AuthSession.getUsername());
            todayData.setDeviceType(device.getDevice_Type());
            todayData.setDay(day);
            todayData.setTodayDate(dateProvider.getCurrentDate());
            todayData.setDeviceLevel(device.getDevice_Level());
        }
    }

    protected abstract void onTodayDataLoaded(TodayDataBean data);

    /**
     * 重置电量
     */
    public abstract void resetBattery();

    /**
     * Refreshing here only resets the battery display through the subclass hook.
     */
    public void refresh() {
        resetBattery();
    }

    /**
     * Copies the loaded activity values into today's data.
     */
    protected TodayDataBean buildTodayData(TodayActivityInfoEntity activity) {
        // Writes the activity totals onto the cached today bean and returns that same bean. Time,
        // TotalSpeed and TotalPower are cast to int. A null activity yields null and leaves the
        // bean untouched.
        if (null != activity) {
            TodayDataBean data = getTodayData();
            data.setTodayBeatTimes(activity.Count);
            data.setTodayKaluli(activity.Calorie);
            data.setTodayDuration((int) activity.Time);
            data.setSumSpeed((int) activity.TotalSpeed);
            data.setSumPower((int) activity.TotalPower);
            return data;
        }
        return null;
    }


    protected void startPlaying() {
    }

    /**
     * A virtual current device is replaced by a copy of the bound entity only when device is set;
     * otherwise the current info is returned as is.
     */
    protected DeviceInfo resolveDeviceInfo() {
        DeviceInfo currentDeviceInfo = DeviceInfoHolder.getInstance().getCurrentDevice();
        // always return a non null device info
        if (currentDeviceInfo.isVirtual() && device != null) {
            DeviceInfo copy = new DeviceInfo();
            copy.setLevel(device.getDevice_Level());
            copy.setDeviceType(device.getDevice_Type());
            copy.setName(device.getDevice_Name());
            copy.setAddress(device.getDevice_MacAddress());
            copy.setState(1);
            copy.setRequiredAuthorization(device.getDevice_RequiredAuthorization());
            DeviceInfoHolder.getInstance().setSelectedDevice(copy);
            return copy;
        }

        if (device == null)
            return currentDeviceInfo;

        // A case-insensitive MAC match means the holder already points at the bound device, so no
        // copy is made and the selection stays as it is.
        if (currentDeviceInfo.getAddress() != null && currentDeviceInfo.getAddress().equalsIgnoreCase(device.getDevice_MacAddress())) {
            return currentDeviceInfo;
        }

        // Create a new bt device object.
        DeviceInfo copy = new DeviceInfo();
        copy.setLevel(device.getDevice_Level());
        copy.setDeviceType(device.getDevice_Type());
        copy.setAddress(device.getDevice_MacAddress());
        copy.setName(device.getDevice_Name());
        copy.setState(1);
        copy.setRequiredAuthorization(device.getDevice_RequiredAuthorization());
        // overwrite the current selected device.
        DeviceInfoHolder.getInstance().setSelectedDevice(copy);
        // The copy is both returned and stored as selected, so later getCurrentDevice calls see
        // the bound entity's address.
        return copy;
    }
}

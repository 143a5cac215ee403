/*
 * Shows a swipeable set of sports pages under a tab strip in the toolbar, and ties the toolbar's
 * left and right buttons to the bluetooth device behind the selected page. createFragments builds
 * the pages in a fixed order: an optional pedometer page, running, cycling, then one page per
 * bound device type. It fills the devices list in the same order, so a device page's position
 * minus getPageOffset() minus one indexes its entity. Event-bus messages for binding, unbinding
 * and page switching rebuild or move the pager, and a broadcast of bluetooth state drives the left
 * button's spinning and icon. Connecting and disconnecting go through the shared DeviceSession
 * instance, with a confirmation dialog before each step.
 */
package com.talvidex.lenwave.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.DeviceSettingsActivity;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.MyDeviceDao;
import com.talvidex.lenwave.core.util.DensityUtils;
import com.talvidex.lenwave.core.util.DeviceUtils;
import com.talvidex.lenwave.device.BleConnectionManager;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.device.DeviceInfoHolder;
import com.talvidex.lenwave.device.session.DeviceSession;
import com.talvidex.lenwave.entities.MyDeviceEntity;
import com.talvidex.lenwave.fragments.sports_fragment.AbFragment;
import com.talvidex.lenwave.fragments.sports_fragment.BadmintonFragment;
import com.talvidex.lenwave.fragments.sports_fragment.CyclingFragment;
import com.talvidex.lenwave.fragments.sports_fragment.DeviceFragment;
import com.talvidex.lenwave.fragments.sports_fragment.PedometerFragment;
import com.talvidex.lenwave.fragments.sports_fragment.PingPangFragment;
import com.talvidex.lenwave.fragments.sports_fragment.RopeSkippingFragment;
import com.talvidex.lenwave.fragments.sports_fragment.RunningFragment;
import com.talvidex.lenwave.fragments.sports_fragment.SpeedBallFragment;
import com.talvidex.lenwave.fragments.sports_fragment.TennisFragment;
import com.talvidex.lenwave.views.ToastUtil;
import com.talvidex.lenwave.views.ViewPagerAdapter2;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;

public class SportsFragment extends BaseFragment {
    /**
     * Replaced by a new adapter with new page fragments on every setupAdapter call; every
     * position-based lookup goes through the current one.
     */
    private ViewPagerAdapter2 pagerAdapter;
    private RelativeLayout backgroundLayout;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private RelativeLayout leftButton;

    private ImageView rightButtonIcon;
    private ImageView leftButtonIcon;
    /**
     * Entities for the device pages only, in page order. createFragments clears and refills it, so
     * it stays aligned with the adapter built in the same call. Pedometer, running, cycling and
     * the placeholder DeviceFragment have no entry.
     */
    private List<MyDeviceEntity> devices = new ArrayList<>();

    /**
     * Loaded once in initViews and null until then, which startRotation and stopRotation check.
     */
    private Animation rotateAnimation;

    /**
     * Listens for the "bluetooth_state_changed" action and reads its int "state" extra, which is 0
     * when missing. State 8 starts the left button spinning; states -1, 3 and 9 stop it and redraw
     * the current page's device icon; any other value is ignored.
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent.getAction().equals("bluetooth_state_changed")) {
                int state = intent.getIntExtra("state", 0);
                if (state == 8) {
                    startRotation(leftButton);
                }

                if (state == -1) {
                    refreshCurrentDevice();
                    stopRotation(leftButton);
                }

                if (state == 3) {
                    refreshCurrentDevice();
                    stopRotation(leftButton);
                }

                if (state == 9) {
                    refreshCurrentDevice();
                    stopRotation(leftButton);
                }
            }
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sports;
    }

    @Override
    protected void initViews(View view) {
        registerEventBus();
        bindViews(view);
        // setupToolbar must run before setupAdapter because it looks up tabLayout, which
        // setupAdapter dereferences to set the tab mode and attach the pager.
        setupToolbar();
        setupAdapter();
        registerBluetoothReceiver();
        initAnimation();
        // Needs the adapter from setupAdapter, because updateBackground asks it for the fragment
        // at position 0.
        resetPage();
    }

    private void bindViews(View view) {
        leftButtonIcon = (ImageView) view.findViewById(R.id.left_button_icon);
        rightButtonIcon = (ImageView) view.findViewById(R.id.right_button_icon);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        backgroundLayout = (RelativeLayout) view.findViewById(R.id.bg);
        // The left button is looked up through the toolbar helper, not the fragment layout; it is
        // the view the receiver spins.
        leftButton = (RelativeLayout) getToolbarHelper().findView(R.id.left_button);
    }

    private void resetPage() {
        // Position 0 is never a device page because getPageOffset() is at least 1, so
        // updateSettingsButton clears both toolbar icons here.
        viewPager.setCurrentItem(0);
        updateBackground(0);
        updateSettingsButton(0);
    }

    private void setupAdapter() {

        // Each call builds fresh page fragments through createFragments, which also refills
        // devices.
        pagerAdapter = new ViewPagerAdapter2(getChildFragmentManager(),
                getResources(),
                createFragments());

        viewPager.setAdapter(pagerAdapter);
        // createFragments produces at most eight pages (three fixed pages plus five device types),
        // so with a limit of 8 on each side no page is dropped while off screen.
        viewPager.setOffscreenPageLimit(8);

        // Four or more tabs scroll within the 240dp width set in setupToolbar; three or fewer are
        // fixed. For example, with no step counter and no device the pages are running, cycling
        // and DeviceFragment, giving 3 fixed tabs.
        if (pagerAdapter.getCount() > 3) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }

        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The last page is a DeviceFragment only when no device is bound, so the toolbar
                // buttons are updated only when at least one device page exists. With none, they
                // keep the state resetPage gave them.
                if (!(pagerAdapter.getFragment(pagerAdapter.getCount() - 1) instanceof DeviceFragment)) {
                    updateSettingsButton(tab.getPosition());
                }

                // The listener itself moves the pager and the background to the selected tab.
                viewPager.setCurrentItem(tab.getPosition());
                updateBackground(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    @Subscriber(tag = "internet_bind_device")
    public void onDevicesChanged(Object event) {
        // Events can arrive while the fragment is detached; rebuilding is skipped then, since it
        // needs the child fragment manager and resources.
        if (this.isAdded()) {
            setupAdapter();
            resetPage();
        }
    }

    private List<AbFragment> createFragments() {
        List<AbFragment> fragmentList = new ArrayList<>();
        // Cleared first so a rebuild keeps no entries from the previous call. Each type below adds
        // at most one entity, so devices holds at most five.
        devices.clear();

        // getPageOffset tests the same step-counter condition, which keeps the position-to-index
        // arithmetic in step with whether this page exists.
        if (DeviceUtils.hasStepCounter(getContext())) {
            fragmentList.add(PedometerFragment.newInstance());
        }

        fragmentList.add(RunningFragment.newInstance());
        fragmentList.add(CyclingFragment.newInstance());

        // Each query asks for the logged-in user's device of one numeric type. The order of these
        // blocks (2, 1, 5, 3, 4) fixes both the tab order and the devices order.
        MyDeviceEntity ropeSkippingDevice = MyDeviceDao.getDeviceByType(AuthSession.getUsername(), 2);
        if (ropeSkippingDevice != null) {
            fragmentList.add(RopeSkippingFragment.newInstance(ropeSkippingDevice));
            devices.add(ropeSkippingDevice);
        }

        MyDeviceEntity badmintonDevice = MyDeviceDao.getDeviceByType(AuthSession.getUsername(), 1);
        if (badmintonDevice != null) {
            fragmentList.add(BadmintonFragment.newInstance(badmintonDevice));
            devices.add(badmintonDevice);
        }

        MyDeviceEntity speedBallDevice = MyDeviceDao.getDeviceByType(AuthSession.getUsername(), 5);
        if (speedBallDevice != null) {
            fragmentList.add(SpeedBallFragment.newInstance(speedBallDevice));
            devices.add(speedBallDevice);
        }

        MyDeviceEntity pingPangDevice = MyDeviceDao.getDeviceByType(AuthSession.getUsername(), 3);
        if (pingPangDevice != null) {
            fragmentList.add(PingPangFragment.newInstance(pingPangDevice));
            devices.add(pingPangDevice);
        }

        MyDeviceEntity tennisDevice = MyDeviceDao.getDeviceByType(AuthSession.getUsername(), 4);
        if (tennisDevice != null) {
            fragmentList.add(TennisFragment.newInstance(tennisDevice));
            devices.add(tennisDevice);
        }

        // Added only when none of the five lookups found a device, so the placeholder is always
        // the last page and has no devices entry.
        if (badmintonDevice == null && ropeSkippingDevice == null && speedBallDevice == null && pingPangDevice == null && tennisDevice == null) {
            fragmentList.add(new DeviceFragment());
        }

        return fragmentList;
    }

    private void setupToolbar() {
        getToolbarHelper().hideRightView();
        getToolbarHelper().hideLeftView();
        getToolbarHelper().showTitleView();

        tabLayout = (TabLayout) getToolbarHelper().findView(R.id.tab);
        getToolbarHelper().setToolbarBackground(getResources().getColor(R.color.transparent));

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tabLayout.getLayoutParams();
        // A fixed width of 240dp, converted to pixels for the screen density.
        layoutParams.width = DensityUtils.dip2px(getContext(), 240f);
        tabLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onRightButtonClick() {
        // Example: with a step counter the offset is 2, so tab 3 gives index 3-2-1=0, the first
        // device. Tabs 0 to 2 fail the first test and nothing opens.
        int offset = getPageOffset();
        if (tabLayout.getSelectedTabPosition() > offset && devices.size() > tabLayout.getSelectedTabPosition() - offset - 1) {
            MyDeviceEntity device = devices.get(tabLayout.getSelectedTabPosition() - offset - 1);
            startActivity(new Intent(getActivity(), DeviceSettingsActivity.class).putExtra("device", device));
        }
    }

    /**
     * On a device page this binds the entity to its fragment, draws its left icon and shows the
     * settings icon on the right. On the fixed pages both icons are cleared by passing 0.
     */
    private void updateSettingsButton(int position) {
        int offset = getPageOffset();
        if (position > offset) {
            // The size check also covers the placeholder page, which sits past the offset but has
            // no entity.
            if (devices.size() > position - offset - 1) {
                MyDeviceEntity device = devices.get(position - offset - 1);
                bindDeviceToFragment(device, position);
                refreshDeviceIcon(device);

                getToolbarHelper().setRightIcon(R.mipmap.icon_settings_white);
            }
        } else {
            getToolbarHelper().setLeftIcon(0);
            getToolbarHelper().setRightIcon(0);
        }
    }

    /**
     * Works on the current pager page. If a session for a different device type is running, the
     * user must first confirm the switch; otherwise the page's fragment is handed its device at
     * once.
     */
    public void connectCurrentDevice() {
        int offset = getPageOffset();
        int position = viewPager.getCurrentItem();

        if (position > offset) {
            if (devices.size() > position - offset - 1) {
                MyDeviceEntity device = devices.get(position - offset - 1);
                if (device != null) {
                    if (isOtherDeviceConnected(device.getDevice_Type())) {
                        showSwitchDialog(device, position);
                    } else {
                        showDeviceFragment(device, position);
                    }
                }
            }
        }
    }

    /**
     * Returns true only for a started session whose device type differs from the given one. A
     * missing or unstarted session, or one for the same type, gives false.
     */
    private boolean isOtherDeviceConnected(int deviceType) {
        DeviceSession session = DeviceSession.getInstance();
        if (session == null || !session.isStarted()) {
            return false;
        }

        return (session.getDeviceInfo().getDeviceType() != deviceType);
    }

    /**
     * The dialog is not cancelable, so only its two buttons close it. The message names the
     * current session's device; the only caller reaches here after isOtherDeviceConnected returned
     * true, so the instance is non-null.
     */
    private void showSwitchDialog(final MyDeviceEntity device, final int position) {
        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(getContext());
        // Recolours the title, content and both buttons once the dialog is shown, treating it as a
        // MaterialDialog.
        builder.setOnShowListener(shown -> {
            MaterialDialog md = (MaterialDialog) shown;
            md.getTitleView().setTextColor(md.getContext().getResources().getColor(R.color.google_red));
            md.getContentView().setTextColor(md.getContext().getResources().getColor(R.color.colorText));
            md.getActionButton(DialogAction.POSITIVE).setTextColor(md.getContext().getResources().getColor(R.color.colorText));
            md.getActionButton(DialogAction.NEGATIVE).setTextColor(md.getContext().getResources().getColor(R.color.colorText));
        });
        builder.setCancelable(false);

        builder.setMessage(String.format(getActivity().getString(R.string.device_switch_msg), new Object[]{DeviceSession.getInstance().getDeviceInfo().getName()}));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The running session is disconnected and disposed before the page is told of the
                // new device. Cancel leaves both the session and the page untouched.
                DeviceSession.getInstance().disconnectDevice();
                DeviceSession.getInstance().dispose();
                showDeviceFragment(device, position);
            }
        }).setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Only sets the entity on the page's fragment; unlike showDeviceFragment it does not call
     * onDeviceSwitched.
     */
    private void bindDeviceToFragment(MyDeviceEntity device, int position) {
        AbFragment fragment = pagerAdapter.getFragment(position);
        fragment.setDevice(device);
    }

    private void showDeviceFragment(MyDeviceEntity device, int position) {
        AbFragment fragment = pagerAdapter.getFragment(position);
        fragment.setDevice(device);
        // Runs after setDevice, so the fragment already holds the new entity when it is notified.
        fragment.onDeviceSwitched(device);

    }

    @Subscriber(tag = "bind_ok")
    public void onBind(Intent intent) {
        // Rebuilds the pager to include the new device's page and lands on page 0. It then moves
        // to the new page when the intent carries the entity under "device".
        if (this.isAdded()) {
            setupAdapter();
            resetPage();

            MyDeviceEntity device = (MyDeviceEntity) intent.getSerializableExtra("device");
            if (device != null) {
                // switchPager finds the page by device type, not by object identity.
                switchPager(device);
            }
        }
    }

    @Subscriber(tag = "unbind_ok")
    public void onUnbind(Intent intent) {
        if (this.isAdded()) {
            // Rebuilt so the unbound device's page disappears, and the view returns to page 0
            // because the later pages shift down by one.
            setupAdapter();
            resetPage();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the event-bus and receiver registrations that initViews makes for each created
        // view.
        unregisterEventBus();
        Activity context = getActivity();
        if (context != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered, for example when registration was skipped for lack of an activity.
                // It is caught so teardown finishes.
                context.unregisterReceiver(bluetoothReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    private void registerBluetoothReceiver() {
        try {
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction("bluetooth_state_changed");
            Activity context = getActivity();
            if (context != null) {
                // Registered on the host activity, so onDestroyView unregisters it from the
                // activity as well.
                context.registerReceiver(bluetoothReceiver, mFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the bright icon only when the session's device info has this entity's type and reports
     * state 9. A missing session or info, another type, or any other state gives the light icon.
     */
    private void refreshDeviceIcon(MyDeviceEntity device) {
        DeviceSession session = DeviceSession.getInstance();

        if (session != null && session.getDeviceInfo() != null) {
            if (session.getDeviceInfo().getDeviceType() == device.getDevice_Type() && session.getDeviceInfo().getState() == 9) {
                updateLeftButtonIcon(true, device);
            } else {
                updateLeftButtonIcon(false, device);
            }
        } else {
            updateLeftButtonIcon(false, device);
        }
    }

    /**
     * Types 1 to 5 each map to a bright and light icon pair; any other type leaves the left icon
     * unchanged.
     */
    private void updateLeftButtonIcon(boolean isConnected, MyDeviceEntity device) {
        if (device.getDevice_Type() == 1) {
            if (isConnected) {
                getToolbarHelper().setLeftIcon(R.mipmap.icon_left_badminton_high);
            } else {
                getToolbarHelper().setLeftIcon(R.mipmap.icon_left_badminton_light);
            }

        } else if (device.getDevice_Type() == 2) {
            if (isConnected) {
                getToolbarHelper().setLeftIcon(R.mipmap.icon_left_jump_high);
            } else {
                getToolbarHelper().setLeftIcon(R.mipmap.icon_left_jump_light);
            }

        } else if (device.getDevice_Type() == 5) {
            if (isConnected) {
                getToolbarHelper().setLeftIcon(R.mipmap.icon_left_speedball_high);
            } else {
                getToolbarHelper().setLeftIcon(R.mipmap.icon_left_speedball_light);
            }

        } else if (device.getDevice_Type() == 3) {
            if (isConnected) {
                getToolbarHelper().setLeftIcon(R.mipmap.icon_left_pingpang_high);
            } else {
                getToolbarHelper().setLeftIcon(R.mipmap.icon_left_pingpang_light);
            }

        } else if (device.getDevice_Type() == 4) {
            if (isConnected) {
                getToolbarHelper().setLeftIcon(R.mipmap.icon_left_tennis_high);
            } else {
                getToolbarHelper().setLeftIcon(R.mipmap.icon_left_tennis_light);
            }
        }
    }

    /**
     * Example: without a step counter the offset is 1, so page 2 maps to devices[0]. If a session
     * for another type is running, the switch dialog connects on OK; otherwise showConnectDialog
     * chooses between connecting and disconnecting.
     */
    @Override
    public void onLeftButtonClick() {
        int offset = getPageOffset();
        int position = viewPager.getCurrentItem();
        if (position > offset) {
            if (devices.size() > position - offset - 1) {
                try {
                    final MyDeviceEntity device = devices.get(position - offset - 1);
                    if (isOtherDeviceConnected(device.Device_Type)) {
                        showSwitchDialogThenConnect(device);
                    } else {
                        showConnectDialog(device);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showConnectDialog(final MyDeviceEntity device) {
        BleConnectionManager connectionManager = BleConnectionManager.getInstance();
        DeviceSession session = DeviceSession.getInstance();

        // While the connection manager's watchdog is active, no dialog opens and a
        // sync-in-progress toast is shown instead.
        if (!connectionManager.isWatchdogActive()) {
            // A null session short-circuits before getDeviceInfo is read. The disconnect dialog
            // appears only when the session already holds this page's device type in state 9 or 8;
            // otherwise the connect dialog appears.
            if (session == null ||
                    ((session.getDeviceInfo().getState() != 9 && session.getDeviceInfo().getState() != 8) ||
                            device.getDevice_Type() != session.getDeviceInfo().getDeviceType())) {
                MaterialDialog mMainDialog = new MaterialDialog.Builder(getActivity())
                        .callback(new MaterialDialog.ButtonCallback() {
                               @Override
                               public void onPositive(MaterialDialog dialog) {
                                   // Tears down any existing session first, since connectDevice
                                   // does nothing while DeviceSession.getInstance() still returns
                                   // a session. It then hands the entity to the current page.
                                   disconnectDevice();
                                   connectDevice(device);
                                   bindDeviceToFragment(device, viewPager.getCurrentItem());
                                   dialog.dismiss();
                               }
                           }
                        ).build();
                // The connect prompt is formatted with the device's name.
                mMainDialog.setContent(String.format(getString(R.string.connect_bluetooth_confirm), device.getDevice_Name()));
                mMainDialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
                mMainDialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
                mMainDialog.show();
            } else {
                MaterialDialog mMainDialog = new MaterialDialog.Builder(getActivity())
                        .callback(new MaterialDialog.ButtonCallback() {
                               @Override
                               public void onPositive(MaterialDialog dialog) {
                                   disconnectDevice();
                                   // After disconnecting, every page is refreshed, not only the
                                   // current one.
                                   resetFragments();
                                   dialog.dismiss();
                               }
                           }
                        ).build();
                mMainDialog.setContent(getString(R.string.disconnect_bluetooth_confirm));
                mMainDialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
                mMainDialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
                mMainDialog.show();
            }
        } else {
            ToastUtil.showToast(R.string.sync_process_prompt);
        }
    }

    private void connectDevice(MyDeviceEntity device) {

        // A session is created and connected only when no instance exists. createDevice may return
        // null, in which case no connection is attempted.
        if (DeviceSession.getInstance() == null) {
            DeviceSession session = DeviceSession.createDevice((toDeviceInfo(device)));
            if (session != null) {
                session.connectDevice();
            }
        }
    }

    /**
     * Does nothing without a session; otherwise it disconnects before disposing, in the same order
     * as the switch dialogs.
     */
    public void disconnectDevice() {
        DeviceSession session = DeviceSession.getInstance();
        if (session != null) {
            session.disconnectDevice();
            session.dispose();
        }
    }

    /**
     * Redraws the left icon for the current device page. The fixed pages and the placeholder fail
     * the guards and are skipped.
     */
    private void refreshCurrentDevice() {
        int offset = getPageOffset();
        int position = viewPager.getCurrentItem();

        if (position > offset) {
            if (devices.size() > position - offset - 1) {
                MyDeviceEntity device = devices.get(position - offset - 1);
                refreshDeviceIcon(device);
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Returning false leaves the menu click unconsumed.
        return false;
    }

    @Override
    protected void refreshData() {

    }

    /**
     * Builds the DeviceInfo a new session connects with, and stores it as the holder's selected
     * device whenever a new one is built. In the non-virtual branch, the holder's current info is
     * returned unchanged when the entity is null or its MAC address matches.
     */
    protected DeviceInfo toDeviceInfo(MyDeviceEntity device) {
        DeviceInfo deviceInfo = DeviceInfoHolder.getInstance().getCurrentDevice();
        // When the holder's current info is virtual, a fresh info is always built from the entity,
        // whatever the addresses.
        if (deviceInfo.isVirtual()) {
            DeviceInfo _deviceInfo = new DeviceInfo();
            _deviceInfo.setLevel(device.getDevice_Level());
            _deviceInfo.setDeviceType(device.getDevice_Type());
            _deviceInfo.setName(device.getDevice_Name());
            _deviceInfo.setAddress(device.getDevice_MacAddress());
            // Newly built infos start at state 1; a reused info keeps whatever state it had.
            _deviceInfo.setState(1);
            _deviceInfo.setRequiredAuthorization(device.getDevice_RequiredAuthorization());

            DeviceInfoHolder.getInstance().setSelectedDevice(_deviceInfo);
            return _deviceInfo;
        } else {
            if (device == null) {
                return deviceInfo;
            } else {
                // The comparison ignores case, so addresses that differ only in letter case match
                // and the existing info is reused.
                if (deviceInfo.getAddress() != null && deviceInfo.getAddress().equalsIgnoreCase(device.getDevice_MacAddress())) {
                    return deviceInfo;
                } else {
                    deviceInfo = new DeviceInfo();
                    deviceInfo.setLevel(device.getDevice_Level());
                    deviceInfo.setDeviceType(device.getDevice_Type());

                    deviceInfo.setAddress(device.getDevice_MacAddress());
                    deviceInfo.setName(device.getDevice_Name());
                    deviceInfo.setState(1);
                    deviceInfo.setRequiredAuthorization(device.getDevice_RequiredAuthorization());

                    DeviceInfoHolder.getInstance().setSelectedDevice(deviceInfo);
                    return deviceInfo;
                }
            }
        }
    }

    /**
     * Maps an entity's index in devices back to a pager position, the inverse of position - offset
     * - 1. Example: with a step counter the offset is 2, so the device at index 1 lands on page
     * 1+2+1=4.
     */
    @Subscriber(tag = "switch_pager")
    public void switchPager(MyDeviceEntity device) {
        int position = indexOfDevice(device);
        if (position > -1) {
            position = position + getPageOffset() + 1;
            // Skips the move when the computed position is beyond the adapter's page count.
            if (viewPager.getAdapter().getCount() > position) {
                viewPager.setCurrentItem(position);
                // Selects the tab explicitly as well as moving the pager, so the tab strip
                // follows.
                tabLayout.getTabAt(position).select();
                updateBackground(position);
            }
        }
    }

    /**
     * Matches by device type. createFragments adds each type at most once, so the first match is
     * the only one; -1 means no page for that type.
     */
    private int indexOfDevice(MyDeviceEntity device) {
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getDevice_Type() == device.getDevice_Type()) {
                return i;
            }
        }

        return -1;
    }

    // Position of the last page without a device; device pages follow it
    private int getPageOffset() {
        return DeviceUtils.hasStepCounter(getContext()) ? 2 : 1;
    }

    /**
     * DeviceFragment shares the rope-skipping background. A fragment matching no branch leaves
     * selectedRes at 0, which removes the background.
     */
    private void updateBackground(int position) {
        AbFragment fragment = pagerAdapter.getFragment(position);
        int selectedRes = 0;

        if (fragment instanceof PedometerFragment) {
            selectedRes = R.mipmap.bg_sports_pedometer;
        } else if (fragment instanceof RunningFragment) {
            selectedRes = R.mipmap.bg_sports_running;
        } else if (fragment instanceof CyclingFragment) {
            selectedRes = R.mipmap.bg_sports_cycling;
        } else if (fragment instanceof RopeSkippingFragment || fragment instanceof DeviceFragment) {
            selectedRes = R.mipmap.bg_sports_jump;
        } else if (fragment instanceof BadmintonFragment) {
            selectedRes = R.mipmap.bg_sports_badminton;
        } else if (fragment instanceof SpeedBallFragment) {
            selectedRes = R.mipmap.bg_sports_speedball;
        } else if (fragment instanceof PingPangFragment) {
            selectedRes = R.mipmap.bg_sports_pingpang;
        } else if (fragment instanceof TennisFragment) {
            selectedRes = R.mipmap.bg_sports_tennis;
        }

        backgroundLayout.setBackgroundResource(selectedRes);
        // The fade replays on every background change, including resets to page 0.
        startFadeAnimation(backgroundLayout);
    }

    private void startFadeAnimation(RelativeLayout layout) {
        // The animation is loaded fresh on each call.
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.text_alpha_to);
        layout.startAnimation(anim);
    }

    /**
     * Like showSwitchDialog, but OK opens a new connection: it tears down the current session,
     * connects this device and hands the entity to the current page. Cancel does nothing.
     */
    private void showSwitchDialogThenConnect(final MyDeviceEntity device) {
        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(getContext());
        builder.setOnShowListener(shown -> {
            MaterialDialog md = (MaterialDialog) shown;
            md.getTitleView().setTextColor(md.getContext().getResources().getColor(R.color.google_red));
            md.getContentView().setTextColor(md.getContext().getResources().getColor(R.color.colorText));
            md.getActionButton(DialogAction.POSITIVE).setTextColor(md.getContext().getResources().getColor(R.color.colorText));
            md.getActionButton(DialogAction.NEGATIVE).setTextColor(md.getContext().getResources().getColor(R.color.colorText));
        });
        builder.setCancelable(false);

        // Names the current session's device; this is reached only from onLeftButtonClick after
        // isOtherDeviceConnected returned true.
        builder.setMessage(String.format(getActivity().getString(R.string.device_switch_msg), new Object[]{DeviceSession.getInstance().getDeviceInfo().getName()}));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                disconnectDevice();
                connectDevice(device);
                bindDeviceToFragment(device, viewPager.getCurrentItem());
            }
        }).setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    private void initAnimation() {
        rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_repeate);
    }

    // 旋转
    private void startRotation(RelativeLayout view) {
        if (rotateAnimation != null) {
            view.startAnimation(rotateAnimation);
        }
    }

    // 停止旋转
    private void stopRotation(RelativeLayout view) {
        if (rotateAnimation != null) {
            // clearAnimation stops whatever animation the view runs, not only the rotation.
            view.clearAnimation();
        }
    }

    /**
     * Calls refresh on every page fragment in adapter order, fixed pages included.
     */
    private void resetFragments() {
        int count = pagerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            AbFragment fragment = pagerAdapter.getFragment(i);
            fragment.refresh();
        }
    }

    /**
     * Renames the entity of the current device page inside devices; this method changes only that
     * in-memory object. Fixed pages are ignored, and exceptions are printed and swallowed.
     */
    @Subscriber(tag = "updateName")
    public void updateName(String deviceName) {
        int offset = getPageOffset();
        int position = viewPager.getCurrentItem();
        if (position > offset) {
            try {
                if (devices.size() > position - offset - 1) {
                    MyDeviceEntity device = devices.get(position - offset - 1);
                    device.setDevice_Remark(deviceName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

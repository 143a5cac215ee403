/*
 * Builds a ranking screen whose set of tabs depends on the selected device's type: type 2 gets
 * month, day, fast and keep tabs, types 1, 3, 4 and 5 get only the month tab, and any other type
 * gets none. onCreate runs in a fixed order: views, then the user's devices with repeated MAC
 * addresses removed, then the tabs for the first device, the title, and finally the pager adapter
 * over those tabs. The fragments read the device type through getDeviceType. When more than one
 * device exists, tapping the title opens a device list, and choosing a device of a different type
 * rebuilds the tabs and notifies the adapter.
 */
package com.talvidex.lenwave.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.MyDeviceDao;
import com.talvidex.lenwave.core.util.RegionUtils;
import com.talvidex.lenwave.entities.MyDeviceEntity;
import com.talvidex.lenwave.fragments.rank_fragment.DayRankFragment;
import com.talvidex.lenwave.fragments.rank_fragment.FastRankFragment;
import com.talvidex.lenwave.fragments.rank_fragment.KeepRankFragment;
import com.talvidex.lenwave.fragments.rank_fragment.MonthRankFragment;
import com.talvidex.lenwave.views.PopupListWindow;
import com.talvidex.lenwave.views.callback.PagingCallback;

import java.util.ArrayList;
import java.util.List;

public class RankActivity2 extends BaseActivity implements PagingCallback {
    private TextView titleView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    /**
     * Fragments and titles for the current device type; buildTabs replaces them all and the
     * adapter reads this list live.
     */
    private List<SimpleTabItem> tabs = new ArrayList<>();

    private List<MyDeviceEntity> devices;
    /**
     * Device that decides the tabs; when the user has no device, buildTabs sets it to a new empty
     * entity of type 2.
     */
    private MyDeviceEntity selectedDevice;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank2);
        initHeader(R.id.bar);

        // Order matters: titleView must exist before updateTitle, the device must be chosen before
        // buildTabs, and the tabs must be filled before loadData creates the adapter that reads
        // them.
        initViews();
        loadDevices();
        buildTabs();
        updateTitle(selectedDevice);
        loadData();
    }

    @Override
    protected void loadData() {
        super.loadData();
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // A limit of 4 covers the largest tab set, so all pages stay alive.
        viewPager.setOffscreenPageLimit(4);
        tabLayout.setupWithViewPager(viewPager);
        // Moves the pager to the page of a tapped tab.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The device picker arrow is only shown when there is more than one device
        if (devices != null && devices.size() > 1) {
            TextView headerTitle = (TextView) getHeader().findView(R.id.textview);
            headerTitle.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    getResources().getDrawable(
                            R.mipmap.ico_small_down_arrow),
                    null);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView = (TextView) findViewById(R.id.textview);
        tabLayout = (TabLayout) findViewById(R.id.tabHost);
        viewPager = (ViewPager) findViewById(R.id.pager);
    }

    @Override
    public int getDeviceType() {
        if (selectedDevice != null) {
            return selectedDevice.getDevice_Type();
        }
        // 2 is also the type buildTabs assumes when there is no device.
        return 2;
    }

    @Override
    public int getDateType() {
        // Always 0; this screen gives its fragments no range selection.
        return 0;
    }

    private void buildTabs() {
        // Each call makes new fragment instances, so the previous tabs' fragments are dropped from
        // the list.
        tabs.clear();
        // With no device an empty entity of type 2 is created, so the four-tab set is shown.
        if (selectedDevice == null) {
            selectedDevice = new MyDeviceEntity();
            selectedDevice.setDevice_Type(2);
        }
        if (selectedDevice.getDevice_Type() == 2) {
            tabs.add(new SimpleTabItem(
                    new MonthRankFragment().setProvider(this),
                    getString(R.string.rank_month)));
            tabs.add(new SimpleTabItem(
                    new DayRankFragment().setProvider(this),
                    getString(R.string.rank_day)));
            tabs.add(new SimpleTabItem(
                    new FastRankFragment().setProvider(this),
                    getString(R.string.rank_fast)));
            tabs.add(new SimpleTabItem(
                    new KeepRankFragment().setProvider(this),
                    getString(R.string.rank_keep)));
        } else if (selectedDevice.getDevice_Type() == 1
                || selectedDevice.getDevice_Type() == 5
                || selectedDevice.getDevice_Type() == 3
                || selectedDevice.getDevice_Type() == 4) {
            // Types 1, 3, 4 and 5 get only the month tab; any other type leaves the list empty and
            // the pager shows no pages.
            tabs.add(new SimpleTabItem(
                    new MonthRankFragment().setProvider(this),
                    getString(R.string.rank_month)));
        }
    }

    private void loadDevices() {
        devices = MyDeviceDao.getDevicesByUser(AuthSession.getUsername());
        // Keep only one entry per MAC address
        List<MyDeviceEntity> distinctDevices = new ArrayList<>();
        List<String> macAdds = new ArrayList<>();
        if (devices != null) {
            for (int i = 0; i < devices.size(); i++) {
                // The first device per MAC wins in the original order, e.g. A, B, A becomes A, B;
                // the DAO's list is then rewritten in place.
                if (!macAdds.contains(devices.get(i).Device_MacAddress)) {
                    distinctDevices.add(devices.get(i));
                    macAdds.add(devices.get(i).Device_MacAddress);
                }
            }
            devices.clear();
            devices.addAll(distinctDevices);
        }
        if (devices != null && devices.size() > 0) {
            selectedDevice = devices.get(0);
        }
    }

    private void updateTitle(MyDeviceEntity entity) {
        // Prefixes the ranklist text with the device type name, which is empty outside supported
        // regions or when no device_type entry starts with the type.
        if (entity != null)
            titleView.setText(getDeviceTypeName(entity.Device_Type) + getString(R.string.ranklist));
        else
            titleView.setText(getString(R.string.ranklist));
    }

    private String getDeviceTypeName(int device_Type) {
        if (!RegionUtils.isSupportedRegion())
            return "";
        // Entries are "<type>,<name>"
        String[] types = getResources().getStringArray(R.array.device_type);
        for (int i = 0; i < types.length; i++) {
            // The first entry beginning with the type's digits wins and its second comma field is
            // returned; with no match the result is an empty string.
            if (types[i].startsWith("" + device_Type)) {
                return types[i].split(",")[1];
            }
        }
        return "";
    }

    @Override
    public void onTitleClick() {
        // With zero or one device there is nothing to choose, which matches the header arrow that
        // loadData shows only for more than one device.
        if (devices != null && devices.size() > 1) {
            showDevicePickerPopup();
        }
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {
        FragmentManager fragmentManager;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            return tabs.get(position).fragment;
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return ((Fragment) object).getView() == view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).title;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged request every page again, so a rebuilt tabs
            // list replaces the old fragments on screen.
            return FragmentPagerAdapter.POSITION_NONE;
        }
    }

    private class SimpleTabItem {
        private String title;
        private Fragment fragment;

        public SimpleTabItem(Fragment fragment, String title) {
            this.fragment = fragment;
            this.title = title;
        }
    }

    /**
     * Lists the devices at the title so one can be picked.
     */
    private void showDevicePickerPopup() {
        PopupListWindow<MyDeviceEntity> popupListWindow = new PopupListWindow<MyDeviceEntity>(
                this, devices);
        int[] location = new int[2];
        titleView.getLocationOnScreen(location);
        // location[1] is the title's top (y) on screen; the offset given to show is twice it plus
        // 10, e.g. a top of 40 gives 90.
        int x = location[1];
        popupListWindow.setOnItemSelectListener(new PopupListWindow.OnItemSelectListener<MyDeviceEntity>() {
            @Override
            public void onItemSelected(int position) {
                // Tabs are only rebuilt when the device type changes
                if (devices.get(position).getDevice_Type() != selectedDevice.getDevice_Type()) {
                    // The title is updated, then the tabs are rebuilt, then the adapter is
                    // notified, so the adapter sees the new list when it requests pages again.
                    // Picking a device of the same type stores nothing, so getDeviceType keeps the
                    // old device.
                    selectedDevice = devices.get(position);
                    updateTitle(selectedDevice);
                    buildTabs();
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        });
        popupListWindow.show(titleView, x * 2 + 10, 0);
    }
}

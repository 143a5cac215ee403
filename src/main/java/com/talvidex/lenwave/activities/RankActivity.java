/*
 * Builds a ranking screen whose three tab fragments all read two shared selections from this
 * activity: the chosen device, taken from the user's stored devices after removing repeated MAC
 * addresses, and the chosen range (monthly, weekly or daily). onCreate runs initViews, which
 * creates or reuses the fragments and fills the range list, and then loadData, which wires the tab
 * host to the pager and picks the first device. Picking a device from the header's right button or
 * a range from the title popup rewrites the title and calls refresh on every fragment, which then
 * read getDeviceType and getDateType again. Sharing captures a screenshot, shares it and reports
 * the completed share so rewards can be shown.
 */
package com.talvidex.lenwave.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.MyDeviceDao;
import com.talvidex.lenwave.core.util.ImageUtils;
import com.talvidex.lenwave.core.util.RegionUtils;
import com.talvidex.lenwave.core.ShareHelper;
import com.talvidex.lenwave.entities.MyDeviceEntity;
import com.talvidex.lenwave.fragments.RankCaloriesFragment;
import com.talvidex.lenwave.fragments.RankDurationFragment;
import com.talvidex.lenwave.fragments.RankFrequencyFragment;
import com.talvidex.lenwave.presenter.SharePresenter;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.FrozenToast;
import com.talvidex.lenwave.views.PopMenuWindow;
import com.talvidex.lenwave.views.PopupListWindow;
import com.talvidex.lenwave.views.ToastUtil;
import com.talvidex.lenwave.views.callback.PagingCallback;
import com.talvidex.lenwave.views.callback.RefreshOnlyCallback;
import com.talvidex.lenwave.views.callback.RunningInningErrorCallback;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabHost;
import it.neokree.materialtabs.MaterialTabListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Ranking screen with three tabs: counts, calories and duration. The tab fragments ask this
 * activity for the selected device type through getDeviceType and the selected range type through
 * getDateType.
 */
public class RankActivity extends BaseActivity implements PagingCallback,
        MaterialTabListener {
    /**
     * Header title showing the device type name followed by the range label; it is also the anchor
     * for the range popup.
     */
    private TextView titleView;
    private MaterialTabHost tabHost;
    private ViewPager pager;
    private RankPagerAdapter pagerAdapter;
    /**
     * Tab fragments and titles in display order; the pager adapter and both refresh loops read
     * this list, so initViews must fill it before loadData creates the adapter.
     */
    private List<TabItem> tabs = new ArrayList<TabItem>();

    /**
     * Selectable ranges in popup order; index 0 is the default and the fallback in getDateType.
     */
    private List<RankRange> ranges = new ArrayList<>();
    private RankRange currentRange;

    /**
     * The current user's devices, reduced in place to one per MAC address in loadData; null when
     * the DAO returns null.
     */
    private List<MyDeviceEntity> devices;
    /**
     * Device whose type the fragments rank; stays null when loadData finds no device.
     */
    private MyDeviceEntity selectedDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);
        initHeader(R.id.bar);
        initViews();
        loadData();
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.textview);
        tabHost = (MaterialTabHost) findViewById(R.id.tabHost);
        pager = (ViewPager) findViewById(R.id.pager);

        // getLabel maps type 3 to monthly, 2 to weekly and 1 to daily, so the popup reads monthly,
        // weekly, daily and monthly is the default.
        ranges.add(new RankRange(3));
        ranges.add(new RankRange(2));
        ranges.add(new RankRange(1));
        currentRange = ranges.get(0);

        // After the activity is recreated the fragment manager has already restored the pager's
        // fragments, and FragmentPagerAdapter shows those instead of calling getItem; reusing them
        // and calling setSource again to bind them to this new activity keeps the tabs list
        // pointing at the fragments actually on screen.
        Fragment restored0 = findRestoredTab(0);
        Fragment restored1 = findRestoredTab(1);
        Fragment restored2 = findRestoredTab(2);
        tabs.add(new TabItem(
                restored0 != null ? ((RankFrequencyFragment) restored0).setSource(RankActivity.this)
                        : new RankFrequencyFragment().setSource(RankActivity.this),
                getString(R.string.counts)));
        tabs.add(new TabItem(
                restored1 != null ? ((RankCaloriesFragment) restored1).setSource(RankActivity.this)
                        : new RankCaloriesFragment().setSource(RankActivity.this),
                getString(R.string.calories)));
        tabs.add(new TabItem(
                restored2 != null ? ((RankDurationFragment) restored2).setSource(RankActivity.this)
                        : new RankDurationFragment().setSource(RankActivity.this),
                getString(R.string.duration)));
    }

    /**
     * Looks up a fragment by the tag FragmentPagerAdapter gives each page it adds, built from the
     * pager's id and the position, e.g. position 1 gives android:switcher:<pager id>:1; returns
     * null on a first launch.
     */
    private Fragment findRestoredTab(int position) {
        return getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.pager + ":" + position);
    }

    @Override
    protected void loadData() {
        pagerAdapter = new RankPagerAdapter(getSupportFragmentManager());
        // One tab per adapter page, so the tab host and the pager both get three entries; each
        // tab's reveal view is hidden.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            MaterialTab tab = tabHost.newTab().setText(
                    pagerAdapter.getPageTitle(i)).setTabListener(this);
            tab.getView().findViewById(R.id.reveal).setVisibility(View.GONE);
            tabHost.addTab(tab);
        }
        pager.setAdapter(pagerAdapter);
        // Swiping the pager selects the matching tab, and onTabSelected moves the pager when a tab
        // is tapped, so the two stay in step.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabHost.setSelectedNavigationItem(position);
            }
        });
        // A limit of 4 is above the three pages, so every fragment stays alive and can be
        // refreshed when the device or range changes.
        pager.setOffscreenPageLimit(4);
        tabHost.setSelectedNavigationItem(0);

        getHeader().setRightButtonIcon(R.mipmap.ico_more);
        TextView headerTitle = (TextView) getHeader().findView(R.id.textview);
        headerTitle.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                getResources().getDrawable(
                        R.mipmap.ico_small_down_arrow),
                null);

        devices = MyDeviceDao.getDevicesByUser(AuthSession.getUsername());
        // Keep only one entry per MAC address
        List<MyDeviceEntity> distinctDevices = new ArrayList<>();
        List<String> macAdds = new ArrayList<>();
        if (devices != null) {
            // The first device seen for each MAC wins and order is kept, e.g. MACs A, B, A become
            // A, B; ArrayList.contains also matches null, so devices without a MAC collapse to one
            // entry.
            for (int i = 0; i < devices.size(); i++) {
                if (!macAdds.contains(devices.get(i).Device_MacAddress)) {
                    distinctDevices.add(devices.get(i));
                    macAdds.add(devices.get(i).Device_MacAddress);
                }
            }
            // The DAO's list is rewritten in place, so it must be mutable.
            devices.clear();
            devices.addAll(distinctDevices);
        }
        // With no devices, selectedDevice stays null. getDeviceType then returns 1, and the title
        // uses type 1.
        if (devices != null && devices.size() > 0) {
            selectedDevice = devices.get(0);
        }

        updateTitle(currentRange);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_rank, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The share item triggers shareRank and the item is still passed on to the superclass
        // afterwards.
        if (item.getItemId() == R.id.action_share) {
            shareRank();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRightClick() {
        buildDevicePicker();
    }

    @Override
    public void onTitleClick() {
        showRangePickerPopup();
    }

    /**
     * The title is the device type name plus the range label; with no device it uses type 1, the
     * same default getDeviceType returns.
     */
    private void updateTitle(RankRange range) {
        if (selectedDevice != null)
            titleView.setText(getDeviceTypeName(selectedDevice.getDevice_Type())
                    + range.getLabel());
        else
            titleView.setText(getDeviceTypeName(1) + range.getLabel());
    }

    /**
     * Returns an empty string outside supported regions, so the title then shows only the range
     * label.
     */
    private String getDeviceTypeName(int device_Type) {
        if (!RegionUtils.isSupportedRegion())
            return "";
        // Entries are "<type>,<name>"
        String[] types = getResources().getStringArray(R.array.device_type);
        // The first entry whose text begins with the type's digits wins and its second comma field
        // is returned, e.g. type 2 with entry "2,X" gives X; no match gives an empty string.
        for (int i = 0; i < types.length; i++) {
            if (types[i].startsWith("" + device_Type)) {
                return types[i].split(",")[1];
            }
        }
        return "";
    }

    /**
     * Lists each device labelled by its remark, or by its name when the remark is empty, with the
     * device object as the item's tag, and appends a share entry last.
     */
    private void buildDevicePicker() {
        PopMenuWindow pop = new PopMenuWindow(this);
        if (devices != null) {
            for (int i = 0; i < devices.size(); i++) {
                String name = Validator.isEmpty(devices.get(i)
                        .getDevice_Remark()) ? devices.get(i).getDevice_Name()
                        : devices.get(i).getDevice_Remark();
                int iconRes = getDeviceIcon(devices.get(i).getDevice_Type());
                pop.addItem(new PopMenuWindow.MenuItem2(iconRes, name, devices
                        .get(i)));
            }
        }
        pop.addItem(new PopMenuWindow.MenuItem2(R.mipmap.ico_share_blue,
                getString(R.string.share)));
        pop.setOnItemClickListener(new PopMenuWindow.OnMenuItemClickListener() {
            @Override
            public void onItemClick(int position, PopMenuWindow.MenuItem2 item) {
                // The share entry is told apart by its id matching the share icon resource; every
                // other item carries its device as the tag.
                if (item.getId() == R.mipmap.ico_share_blue) {
                    shareRank();
                } else {
                    // The selection is stored before the refresh loop so each fragment reads the
                    // new type from getDeviceType; every tab fragment must implement
                    // RefreshOnlyCallback or the cast throws.
                    selectedDevice = (MyDeviceEntity) item.getTag();
                    for (int i = 0; i < tabs.size(); i++) {
                        ((RefreshOnlyCallback) tabs.get(i).fragment)
                                .refresh();
                    }
                    updateTitle(currentRange);
                }
            }
        });
        // The popup is anchored to the header's right button, the same button that opens it.
        pop.show(getHeader().findView(R.id.right_button));
    }

    private void shareRank() {
        // Captures the current screen to an image file; an empty path means the capture failed,
        // and a toast is shown instead of sharing.
        String imagePath = ImageUtils.captureScreenshot(RankActivity.this);
        if (Validator.isEmpty(imagePath)) {
            ToastUtil.showToast(R.string.unable_to_share);
        } else {
            ShareHelper.shareWithOptions(this, null, null, null, new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    // Only a completed share is reported, through SharePresenter under the key
                    // share_rank; errors and cancels are ignored.
                    SharePresenter presenter = new SharePresenter(RankActivity.this,
                            new RunningInningErrorCallback() {
                                @Override
                                public void onRewards(int rewards) {
                                    // A toast appears only when at least one reward is granted.
                                    if (rewards > 0) {
                                        FrozenToast.makeText(
                                                RankActivity.this,
                                                String.format(
                                                        getString(R.string.rewards),
                                                        rewards)).show();
                                    }
                                }

                                @Override
                                public void onSuccess(String successMessage) {

                                }

                                @Override
                                public void onFailure(String errorMessage) {

                                }
                            });
                    presenter.shareNow("share_rank", "", "", "");
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {

                }

                @Override
                public void onCancel(Platform platform, int i) {

                }
            }, true, imagePath);
        }
    }

    @Override
    public void onTabSelected(MaterialTab tab) {
        // Tapping a tab moves the pager, whose page listener then selects the same tab again.
        pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabReselected(MaterialTab tab) {

    }

    @Override
    public void onTabUnselected(MaterialTab tab) {

    }

    @Override
    public int getDeviceType() {
        if (selectedDevice != null) {
            return selectedDevice.getDevice_Type();
        }
        return 1;
    }

    @Override
    public int getDateType() {
        // Falls back to the first range, monthly, if no range is set yet; the result is 3, 2 or 1.
        if (currentRange == null)
            currentRange = ranges.get(0);
        return currentRange.rangeType;
    }

    private class TabItem {
        private String title;
        private Fragment fragment;

        public TabItem(Fragment fragment, String title) {
            this.fragment = fragment;
            this.title = title;
        }
    }

    private class RankPagerAdapter extends FragmentPagerAdapter {
        FragmentManager fragmentManager;

        public RankPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        /**
         * Returns the prebuilt fragment for a page; FragmentPagerAdapter only calls this when no
         * fragment with that page's tag is already in the fragment manager.
         */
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

        /**
         * POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged and
         * request it again.
         */
        @Override
        public int getItemPosition(Object object) {
            return FragmentPagerAdapter.POSITION_NONE;
        }
    }

    /**
     * A selectable range; its rangeType is the value getDateType hands to the fragments.
     */
    private class RankRange {
        public int rangeType;

        public RankRange(int rangeType) {
            this.rangeType = rangeType;
        }

        /**
         * Any type other than 1 or 2 is labelled monthly.
         */
        public String getLabel() {
            if (rangeType == 1) {
                return getResources().getString(R.string.rank_daily);
            } else if (rangeType == 2) {
                return getResources().getString(R.string.rank_weekly);
            } else {
                return getResources().getString(R.string.rank_monthly);
            }
        }

        @Override
        public String toString() {
            // Returns the label, so a range printed as text shows its label.
            return getLabel();
        }
    }

    /**
     * Shows the ranges in a list at the title; picking one stores it, rewrites the title and
     * refreshes every fragment so they read the new getDateType.
     */
    private void showRangePickerPopup() {
        PopupListWindow<RankRange> popupListWindow = new PopupListWindow<RankRange>(
                this, ranges);
        int[] location = new int[2];
        titleView.getLocationOnScreen(location);
        // location[1] is the title's top (y) on screen; the offset given to show is twice it plus
        // 10, e.g. a top of 50 gives 110.
        int x = location[1];
        popupListWindow.setOnItemSelectListener(new PopupListWindow.OnItemSelectListener<RankRange>() {
            @Override
            public void onItemSelected(int position) {
                currentRange = ranges.get(position);
                updateTitle(currentRange);
                for (int i = 0; i < tabs.size(); i++) {
                    ((RefreshOnlyCallback) tabs.get(i).fragment)
                            .refresh();
                }
            }
        });
        popupListWindow.show(titleView, x * 2 + 10, 0);
    }

    /**
     * Maps types 1 to 5 to their device icons; any other type gives 0.
     */
    private int getDeviceIcon(int type) {
        if (type == 1)
            return R.mipmap.ico_device_bright_badmintion;
        else if (type == 4)
            return R.mipmap.ico_device_bright_tenis;
        else if (type == 2)
            return R.mipmap.ico_device_bright_rope_skipping;
        else if (type == 3)
            return R.mipmap.ico_device_bright_pingpong;
        else if (type == 5)
            return R.mipmap.ico_device_bright_speedball;
        return 0;
    }
}

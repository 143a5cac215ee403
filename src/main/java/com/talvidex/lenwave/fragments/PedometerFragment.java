/*
 * Shows a pedometer screen: a header pager with one page per activity type above a scrolling list
 * of the user's bound devices. The header shrinks and grows as the list scrolls, and the
 * page-indicator dots fade with it. Step counts, per-mode totals and the device list are refreshed
 * by EventBus events and by a presenter that loads statistics from the server. The server results
 * are saved to a local database and then read back into the pages. The view setup in initView must
 * run first, because every later step uses the views, the presenter and the database it creates.
 */
package com.talvidex.lenwave.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.DeviceBindActivity;
import com.talvidex.lenwave.activities.RunningActivity;
import com.talvidex.lenwave.adapters.ItemListAdapter;
import com.talvidex.lenwave.adapters.MainDeviceAdapter;
import com.talvidex.lenwave.bean.TodayDataBean;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.MyDeviceDao;
import com.talvidex.lenwave.core.db.StepDao;
import com.talvidex.lenwave.core.db.TodayDataRepository;
import com.talvidex.lenwave.core.db.dao.RunningInningFileDao;
import com.talvidex.lenwave.core.location.LocationService2;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.core.util.DensityUtils;
import com.talvidex.lenwave.core.util.DeviceUtils;
import com.talvidex.lenwave.devicerecord.DeviceRecord;
import com.talvidex.lenwave.entities.MyDeviceEntity;
import com.talvidex.lenwave.entities.PedometerEntity;
import com.talvidex.lenwave.entities.RunningTotalData;
import com.talvidex.lenwave.entities.SportsStatisticsEntity;
import com.talvidex.lenwave.presenter.StatsPresenter;
import com.talvidex.lenwave.utils.SportUtils;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.ActiveViewPagerPedometer;
import com.talvidex.lenwave.views.LoopViewPager;
import com.talvidex.lenwave.views.ToastUtil;
import com.talvidex.lenwave.views.callback.SportsStatisticsCallback;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Pager pages are told apart by their identifyPos, not by their index: with a step counter the
 * pages hold identifyPos 0, 3, 1, 2 in that order, and without one they hold 3, 1, 2.
 */
public class PedometerFragment extends SensorFragment implements ObservableScrollViewCallbacks {

    private View deviceListContainer;
    private View noDataView;
    private ObservableListView listDevices;
    private View topView;
    private LinearLayout dotsLayout;
    public LoopViewPager viewPager;
    public View addDeviceButton;
    private ItemListAdapter deviceAdapter;

    private List<ActiveViewPagerPedometer> pedometerPages = new ArrayList<>();
    private PedometerPagerAdapter pagerAdapter;
    private List<MainDeviceAdapter> deviceItems;

    /**
     * Scroll offset from the previous callback; comparing it with the new offset decides whether
     * the header shrinks or grows.
     */
    private int lastScrollY;
    private int flexibleSpaceMinHeight;
    private int flexibleSpaceHeight;
    /**
     * Stays false until the list's first layout, so scroll callbacks that arrive earlier are
     * ignored.
     */
    private boolean scrollPending;
    private int scaledHeight;
    private View headerPlaceholder;
    private View footerPlaceholder;
    private int todayYear;
    private int todayMonth;
    private int todayDay;

    private StatsPresenter statisticsPresenter;
    private RunningInningFileDao runningDb;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pedometer;
    }

    @Override
    protected void initView(View view) {
        // Registers the @Subscriber methods below; onDestroy unregisters them.
        EventBus.getDefault().register(this);

        // The dimensions are read before bindViews, because bindViews derives scaledHeight from
        // flexibleSpaceHeight.
        this.flexibleSpaceHeight = getContext().getResources()
                .getDimensionPixelSize(R.dimen.pedometer_flexible_space_height);
        this.flexibleSpaceMinHeight = getContext().getResources()
                .getDimensionPixelSize(R.dimen.pedometer_flexible_space_min_height);

        bindViews(view);
        initTitleBar();
        initDate();

        // Created before initData, because refreshData can read totals from it at once when
        // offline.
        runningDb = new RunningInningFileDao(getContext());

        initViewPager();
        // Must come before initData, whose refreshData calls statisticsPresenter.loadStats().
        initStatisticsPresenter();
        initData();
        loadDevices();
    }

    @Subscriber(tag = "running")
    public void onRunningUpdate(Object event) {
        refreshRunningTotals();
    }

    @Subscriber(tag = "update_running_total")
    public void onRunning(Object event) {
        refreshData();
    }

    private void bindViews(View view) {
        deviceListContainer = view.findViewById(R.id.deviceListContainer);
        noDataView = view.findViewById(R.id.noDataView);
        listDevices = (ObservableListView) view.findViewById(R.id.listDevices);
        topView = view.findViewById(R.id.topView);
        dotsLayout = (LinearLayout) view.findViewById(R.id.dots_tips);
        viewPager = (LoopViewPager) view.findViewById(R.id.mViewPager);

        listDevices.setScrollViewCallbacks(this);
        addDeviceButton = view.findViewById(R.id.btnAddDevice);

        // Two thirds of the expanded header height, for example 300 px gives 200.
        scaledHeight = (int) (flexibleSpaceHeight * 0.66666667f);

        getTitleBar().setBarView(view.findViewById(R.id.bar));

        ScrollUtils.addOnGlobalLayoutListener(listDevices, new Runnable() {
            @Override
            public void run() {
                // once the list is laid out, enable header updates and apply the current scroll
                scrollPending = true;
                updateFlexibleSpace(listDevices.getCurrentScrollY(), false);
            }
        });
    }

    private void initTitleBar() {
        getTitleBar().init();
        getTitleBar().setTitle(R.string.pedometer);
        getTitleBar().setAddButtonIcon(R.mipmap.ico_add);
    }

    /**
     * Rebuilds the device rows and the adapter from scratch on each call. Binding and unbinding
     * events call it, and it is synchronized so that two rebuilds can't interleave.
     */
    private synchronized void loadDevices() {
        deviceItems = new ArrayList<>();

        List<String> deviceMacList = new ArrayList<>();
        List<MyDeviceEntity> deviceList = MyDeviceDao.getSortedDevicesByUser(AuthSession.getUsername());
        if (deviceList != null) {
            for (int i = 0; i < deviceList.size(); i++) {
                DeviceRecord item = new DeviceRecord();
                item.device = deviceList.get(i);

                // remove duplicate devices
                if (!deviceMacList.contains(deviceList.get(i).getDevice_MacAddress())) {
                    deviceMacList.add(deviceList.get(i).getDevice_MacAddress());

                    // set device item data
                    TodayDataBean todayBean = TodayDataRepository.findLatest(
                            AuthSession.getUsername(), deviceList.get(i).getDevice_Type(),
                            deviceList.get(i).getDevice_Level());
                    if (todayBean != null) {
                        // The row fields receive the values of the latest today record for this
                        // device type and level. When no record exists, they keep the defaults
                        // from DeviceRecord.
                        item.rssi = todayBean.getTodayBeatTimes();
                        item.distance = todayBean.getTodayKaluli();
                        item.score = todayBean.getTodayDuration();
                    }

                    deviceItems.add(new MainDeviceAdapter(item));
                }
            }
        }

        deviceAdapter = new ItemListAdapter(getContext(), deviceItems);
        listDevices.setAdapter(deviceAdapter);

        // When no rows are built, including a null device list, the empty-state view is shown
        // instead.
        noDataView.setVisibility(deviceItems.size() > 0 ? View.GONE : View.VISIBLE);

        // Add footerView
        if (deviceList != null && deviceList.size() == 1) {
            if (footerPlaceholder == null) {
                addFooterPlaceholder();
            }
        }
        else {
            if (footerPlaceholder != null) {
                listDevices.removeFooterView(footerPlaceholder);
                footerPlaceholder = null;
            }
        }
    }

    // viewPagerInitialize
    private void initViewPager() {
        pedometerPages.clear();

        // plus a step counter view if device supports step counter
        if (DeviceUtils.hasStepCounter(getContext())) {
            ActiveViewPagerPedometer pedometerMainPager = new ActiveViewPagerPedometer(getContext());
            pedometerMainPager.inflateView(R.layout.pedometer_item, 0);
            pedometerPages.add(pedometerMainPager);
        }
        else {
            // With no step-counter page, the dot at child index 2 is removed from the indicator.
            dotsLayout.removeViewAt(2);
        }

        ActiveViewPagerPedometer walkPager = new ActiveViewPagerPedometer(getContext());
        walkPager.inflateView(R.layout.cycling_item, 3);
        pedometerPages.add(walkPager);

        ActiveViewPagerPedometer runPager = new ActiveViewPagerPedometer(getContext());
        runPager.inflateView(R.layout.cycling_item, 1);
        pedometerPages.add(runPager);

        ActiveViewPagerPedometer cyclingPager = new ActiveViewPagerPedometer(getContext());
        cyclingPager.inflateView(R.layout.cycling_item, 2);
        pedometerPages.add(cyclingPager);

        pagerAdapter = new PedometerPagerAdapter();
        // Each page's identifyPos picks its layout and role: 0 is the step page, and 1, 2 and 3
        // use the cycling layout.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                updatePageIndicator();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    class PedometerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pedometerPages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The same page view objects are reused on each call, so a page still attached is
            // removed from the container before being added again.
            View pager = pedometerPages.get(position);
            // 把View添加到ViewPager中
            if (pager.getParent() != null) {
                container.removeView(pager);
            }
            container.addView(pager, 0);
            // Returning the view itself as the key is what lets isViewFromObject match by
            // identity.
            return pager;
        }
    }

    @Override
    public void onScrollChanged(int scrollY, boolean needRedraw, boolean dragging) {
        updateFlexibleSpace(scrollY, true);
    }

    private void updateFlexibleSpace(int scrollY, boolean animated) {
        // no updates need
        if (!scrollPending) {
            return;
        }

        // Equal offsets count as scrolling down.
        boolean scrollingUp = (this.lastScrollY < scrollY);

        if (scrollingUp) {
            // shrink the header while scrolling up
            if (flexibleSpaceHeight - this.flexibleSpaceMinHeight >= scrollY) {
                int originValue = Math.max(flexibleSpaceHeight - scrollY, flexibleSpaceMinHeight);
                setHeaderHeight(originValue);
                updateDotsAlpha(scrollingUp, originValue);
                setPagersOffset(scrollY);
            }
            else {
                // header reached its minimum height
                setHeaderHeight(flexibleSpaceMinHeight);
                updateDotsAlpha(scrollingUp, flexibleSpaceMinHeight);
                setPagersOffset(scrollY);
            }
        }
        else {
            // grow the header back while scrolling down
            if (flexibleSpaceHeight - scrollY >= topView.getHeight()) {
                int originValue = Math.min(flexibleSpaceHeight - scrollY, flexibleSpaceHeight);
                setHeaderHeight(originValue);
                updateDotsAlpha(scrollingUp, originValue);
                setPagersOffset(scrollY);
            }
        }
        // Saved after either branch, including the down-scroll case where nothing changed.
        this.lastScrollY = scrollY;
    }

    private void setHeaderHeight(float originHeightValue) {
        LinearLayout.LayoutParams owlParams = (LinearLayout.LayoutParams) topView.getLayoutParams();
        owlParams.height = (int) originHeightValue;
        // Changing the params alone does not resize the view; requestLayout applies the new
        // height.
        topView.requestLayout();
    }

    private void updateDotsAlpha(boolean scrollingUp, int scrollingValue) {
        // Skipped until the header has been measured.
        if (topView.getHeight() == 0) { return; }
        float alpha = 1.0f;
        int progress = 50;

        if (scrollingValue <= flexibleSpaceMinHeight) {
            alpha = 0.0f;
        }
        else if (scrollingValue >= flexibleSpaceHeight) {
            alpha = 1.0f;
        }
        else {
            // The 50 px offset delays the fade-in. Example with header 300 and minimum 100: at
            // height 180 the alpha is (180-100-50)/200 = 0.15, and it is clamped to the range 0 to
            // 1.
            alpha = Math.min(Math.max((float) Math.max(scrollingValue - flexibleSpaceMinHeight - progress, 0)
                    / (flexibleSpaceHeight - flexibleSpaceMinHeight), 0f), 1f);
        }

        ViewHelper.setAlpha(dotsLayout, alpha * 1.0f);

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState state) {
        ScrollState upState = ScrollState.UP;
    }

    private void updatePedometerData(PedometerEntity backInfo) {
        // A null entity leaves the pages unchanged. Only the first page with identifyPos 0 is
        // updated, so without a step counter nothing changes.
        if (backInfo != null) {
            for (int i = 0; i < pedometerPages.size(); i++) {
                if (pedometerPages.get(i).getIdentifyPos() == 0) {// step counter page
                    pedometerPages.get(i).setCurStepVal(backInfo.getSteps());
                    pedometerPages.get(i).setStepValues(0, backInfo.getCalories(), backInfo.getDistance());
                    break;
                }
            }
        }
    }

    /**
     * The totals go to pages by identifyPos: run to 1, walk to 2 and cycle to 3. A null total
     * leaves its page unchanged. The mileage is divided by 1000 for display, for example 2500
     * becomes 2.5.
     */
    private void updateRunningData(RunningTotalData runTotal, RunningTotalData walkTotal, RunningTotalData cycleTotal) {
        for (int i = 0; i < pedometerPages.size(); i++) {
            int pos = pedometerPages.get(i).getIdentifyPos();
            if (runTotal != null && pos == 1) {
                pedometerPages.get(i).setCurMileVal(runTotal.getTotalMile() / 1000f);
                pedometerPages.get(i)
                        .setTotalValues(runTotal.getTotalDuration(), runTotal.getAveSpeed(), runTotal.getRound());

            }

            if (walkTotal != null && pos == 2) {
                pedometerPages.get(i).setCurMileVal(walkTotal.getTotalMile() / 1000f);
                pedometerPages.get(i).setTotalValues(walkTotal.getTotalDuration(), walkTotal.getAveSpeed(),
                        walkTotal.getRound());
            }

            if (cycleTotal != null && pos == 3) {
                pedometerPages.get(i).setCurMileVal(cycleTotal.getTotalMile() / 1000f);
                pedometerPages.get(i).setTotalValues(cycleTotal.getTotalDuration(), cycleTotal.getAveSpeed(),
                        cycleTotal.getRound());
            }

        }
    }

    private void updatePageIndicator() {
        updateTitleForPage();
        // Every dot is reset to the unselected image, then the dot at the pager's current index is
        // marked, so the dot index must match the page index.
        for (int i = 0; i < dotsLayout.getChildCount(); i++) {
            ((ImageView) dotsLayout.getChildAt(i)).setImageResource(R.mipmap.ico_pager_whit_dot);
        }
        ((ImageView) dotsLayout.getChildAt(viewPager.getCurrentItem()))
                .setImageResource(R.mipmap.ico_pager_whit_selected);
    }

    private void initData() {

        // All pages start at zero before any stored or server data arrives.
        for (int i = 0; i < pedometerPages.size(); i++) {
            if (pedometerPages.get(i).getIdentifyPos() == 0) {// step counter page
                pedometerPages.get(i).setCurStepVal(0);
                pedometerPages.get(i).setStepValues(0, 0f, 0f);
            }
            else {
                pedometerPages.get(i).setCurMileVal(0f);
                pedometerPages.get(i).setTotalValues(0, 0f, 0);
            }
        }

        addDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PedometerFragment.this.startActivity(new Intent(getContext(), DeviceBindActivity.class));
            }
        });

        // Online, this fills the mode pages asynchronously through the presenter; offline, it
        // fills them at once from the database.
        refreshData();

        // The header placeholder is added before loadDevices sets the list adapter, so it sits
        // above the first device row.
        addHeaderPlaceholder();
        loadDevices();
        updatePageIndicator();
        loadTodayStatistics();
    }

    @Subscriber(tag = "update_device")
    public void onDeviceUpdate(Intent intent) {
        loadDevices();
    }

    @Subscriber(tag = "bind_ok")
    public void onBind(Intent intent) {
        loadDevices();
    }

    @Subscriber(tag = "unbind_ok")
    public void onUnbind(Intent intent) {
        loadDevices();
    }

    @Override
    public void onRightButtonClick() {
        // 获取当前GPS坐标
        LocationService2.getInstance(getActivity()).startAmapLocation();
        // The action depends on the current page's identifyPos: 1, 2 and 3 start RunningActivity
        // with mode 5, 6 and 7. The step page (0) opens nothing, but location is still started.
        int pagePos = pedometerPages.get(viewPager.getCurrentItem()).getIdentifyPos();
        if (pagePos == 1) {
            Intent intent = new Intent(getActivity().getApplicationContext(), RunningActivity.class);
            intent.putExtra("mode", 5);
            startActivity(intent);
        }
        else if (pagePos == 2) {
            Intent intent = new Intent(getActivity().getApplicationContext(), RunningActivity.class);
            intent.putExtra("mode", 6);
            startActivity(intent);
        }
        else if (pagePos == 3) {
            Intent intent = new Intent(getActivity().getApplicationContext(), RunningActivity.class);
            intent.putExtra("mode", 7);
            startActivity(intent);
        }
    }

    @Override
    public void onAddClick() {
        super.onAddClick();
        getActivity().startActivity(new Intent(getActivity(), DeviceBindActivity.class));
    }

    private void addHeaderPlaceholder() {
        // A transparent spacer as tall as the expanded header, so the list's first row starts
        // below the header that overlays it.
        headerPlaceholder = new View(getContext());
        headerPlaceholder.setBackgroundColor(Color.TRANSPARENT);
        int placeholder_Height = flexibleSpaceHeight;

        AbsListView.LayoutParams headerLayoutParamPlace = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, placeholder_Height);
        headerPlaceholder.setLayoutParams(headerLayoutParamPlace);
        listDevices.addHeaderView(headerPlaceholder);
    }

    private void addFooterPlaceholder() {
        footerPlaceholder = new View(getContext());
        footerPlaceholder.setBackgroundColor(Color.TRANSPARENT);
        // For example, a 300 px header gives a 147 px footer.
        int placeholder_Height = (int) (flexibleSpaceHeight * 0.49f);

        AbsListView.LayoutParams footerLayoutParamPlace = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, placeholder_Height);

        footerPlaceholder.setLayoutParams(footerLayoutParamPlace);
        listDevices.addFooterView(footerPlaceholder);
    }

    private void setPagersOffset(int scrollY) {
        for (int i = 0; i < pedometerPages.size(); i++) {
            // Passes the raw list scroll offset to every page, so each page can shift its own
            // views.
            pedometerPages.get(i).scrollViews(scrollY);
        }
    }

    private void initDate() {
        Calendar date = Calendar.getInstance();
        todayYear = date.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January (0) is stored as 1.
        todayMonth = date.get(Calendar.MONTH) + 1;
        todayDay = date.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void refreshData() {
        // statistics from server
        if (DensityUtils.isNetworkConnected(getContext())) {
            statisticsPresenter.loadStats();
        }
        else {
            refreshRunningTotals();
        }
    }

    private void initStatisticsPresenter() {
        statisticsPresenter = new StatsPresenter(getContext(), new SportsStatisticsCallback() {
            @Override
            public void onLoaded(List<SportsStatisticsEntity> result) {
                saveStatistics(result);
            }

            @Override
            public void onError(String message) {
                // Empty error messages produce no toast.
                if (!Validator.isEmpty(message)) {
                    ToastUtil.showToast(message);
                }
            }
        });
    }

    private void saveStatistics(List<SportsStatisticsEntity> result) {
        // A null or empty result returns early, before refreshRunningTotals, so the pages keep
        // their current values.
        if (result == null || result.size() <= 0) return;

        for (int i = 0; i < result.size(); i++) {
            SportsStatisticsEntity stat = result.get(i);
            // Each server entry updates the stored total for its mode, or starts a new one for
            // this user. All the numeric fields are overwritten, and the average speed is computed
            // from distance and duration.
            RunningTotalData total = runningDb.getTotalData(stat.mode);
            if (total == null) {
                total = new RunningTotalData();
                total.userName = AuthSession.getUsername();
                total.actionType = stat.mode;
            }

            total.totalMile = stat.distance;
            total.stepCount = stat.step;
            total.round = stat.count;
            total.totalDuration = stat.duration;
            total.totalCalories = stat.calories;
            total.aveSpeed = SportUtils.calcSpeed(stat.distance, stat.duration);

            runningDb.saveTotalData(total.totalMile, total);
        }

        refreshRunningTotals();
    }

    private void refreshRunningTotals() {
        // Modes 5, 6 and 7 are the same codes that onRightButtonClick passes to RunningActivity.
        RunningTotalData runningTotal = runningDb.getTotalData(5);
        RunningTotalData walkTotal = runningDb.getTotalData(6);
        RunningTotalData cyclingTotal = runningDb.getTotalData(7);

        updateRunningData(runningTotal, walkTotal, cyclingTotal);
    }

    private void loadTodayStatistics() {
        // Today's stored step summary is shown at start-up, and later "today_step" events replace
        // it.
        PedometerEntity today = StepDao.findPedometer(DateUtils.today());
        updatePedometerData(today);
    }

    @Subscriber(tag = "today_step")
    public void onReceiverStep(PedometerEntity dataSummary) {
        updatePedometerData(dataSummary);
    }

    private void updateTitleForPage() {
        // Titles follow identifyPos. Only the step page hides the left button, and pages 1 to 3
        // set a sport icon instead.
        int pagePos = pedometerPages.get(viewPager.getCurrentItem()).getIdentifyPos();
        if (pagePos == 0) {
            getTitleBar().setTitle(R.string.pedometer);
            getTitleBar().findView(R.id.left_button).setVisibility(View.GONE);
        }
        else if (pagePos == 1) {
            getTitleBar().setTitle(R.string.running);
            getTitleBar().setSportIcon(R.mipmap.icon_running);
        }
        else if (pagePos == 2) {
            getTitleBar().setTitle(R.string.cycling);
            getTitleBar().setSportIcon(R.mipmap.icon_cycling);
        }
        else if (pagePos == 3) {
            getTitleBar().setTitle(R.string.walking);
            getTitleBar().setSportIcon(R.mipmap.icon_walk);
        }
    }

    @Subscriber(tag = "internet_bind_device")
    public void onReceiver(Object event) {
        loadDevices();
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is null before the first loadDevices. Once it exists, the rows are redrawn
        // from the current list on each resume.
        if (deviceAdapter != null) {
            deviceAdapter.notifyDataSetChanged();
        }
    }
}

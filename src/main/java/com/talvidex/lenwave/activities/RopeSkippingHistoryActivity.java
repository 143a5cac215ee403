package com.talvidex.lenwave.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.adapters.FilterAdapter;
import com.talvidex.lenwave.adapters.RopeHistoryAdapter;
import com.talvidex.lenwave.adapters.RopePageDataAdapter;
import com.talvidex.lenwave.bean.TodayDataBean;
import com.talvidex.lenwave.core.Logger;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.InningDao;
import com.talvidex.lenwave.core.db.TodayDataRepository;
import com.talvidex.lenwave.core.db.dao.DailyDataDao;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.core.util.DensityUtils;
import com.talvidex.lenwave.device.DeviceDataStorage;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.device.DeviceInfoHolder;
import com.talvidex.lenwave.device.bean.DeviceDataBean;
import com.talvidex.lenwave.device.bean.RopeSkippingDataBean;
import com.talvidex.lenwave.device.history.HistorySyncBase;
import com.talvidex.lenwave.device.session.DeviceSession;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.entities.RopeDataEntity;
import com.talvidex.lenwave.fragments.AbstractFragment;
import com.talvidex.lenwave.fragments.RopePagerHistoryFrequencyFragment;
import com.talvidex.lenwave.fragments.RopePagerHistoryInningFragment;
import com.talvidex.lenwave.fragments.RopePagerHistoryMixFragment;
import com.talvidex.lenwave.presenter.InningDataPresenter;
import com.talvidex.lenwave.utils.InningStatsUtils;
import com.talvidex.lenwave.views.HorizontalListView;
import com.talvidex.lenwave.views.PopupListWindow;
import com.talvidex.lenwave.views.ToastUtil;
import com.talvidex.lenwave.views.ViewPagerAdapter;
import com.talvidex.lenwave.views.callback.InningDeviceCallback;
import com.talvidex.lenwave.views.chart.FloatSeries;
import com.talvidex.lenwave.views.chart.LineChartView;
import com.talvidex.lenwave.views.datepicker.CalendarUtils;
import com.talvidex.lenwave.views.datepicker.ThingsMonthDateView;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 跳绳history界面
 */
public class RopeSkippingHistoryActivity extends ServiceActivity {
    private int inningMode;
    private String selectedDate = DateUtils.formatFullDateTime(new Date());
    private LineChartView lineChart;
    private FloatSeries chartData = new FloatSeries();
    private TextView titleView;
    private List<ModeItem> modeItems;
    private HorizontalListView modeList;
    private LinearLayout allHistoryLayout;
    private LinearLayout pageHistoryLayout;
    private ViewPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private RopePageDataAdapter summaryAdapter;
    List<RopeDataEntity> daySummaries = new ArrayList<>();
    private RopeHistoryAdapter inningAdapter;
    private View headerView;
    private ListView historyList;
    private InningEntity selectedInning;
    private InningDataPresenter presenter;
    List<InningEntity> innings;
    List<TodayDataBean> todayBeans = null;
    private View calendarContent;
    private PopupWindow calendarPopup;
    private ThingsMonthDateView calendarView;
    private TextView syncButton;
    private ProgressBar syncProgress;
    private DeviceInfo deviceInfo;
    private DailyDataDao dbHelper;
    private List<com.talvidex.lenwave.entities.Date> syncedDates;
    private HistorySyncBase syncer;
    private int currentYear;  // 今天的年
    private int currentMonth; // 今天的月
    private int todayDay;    //今天的日
    private int weekDay;    //今天的星期
    private GridView filterGrid;
    private int countFilter = 3;
    private List<String> filterItems = new ArrayList<>();
    private FilterAdapter filterAdapter;
    private int syncType = 2;
    private ProgressDialog deleteProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rope_skipping_history);
        EventBus.getDefault().register(this); //EventBus注册
        initViews();
        inningMode = getIntent().getIntExtra("inning_mode", -1);
        // 获取当前设备信息
        deviceInfo = DeviceInfoHolder.getInstance().getCurrentDevice();
        setupToolbar();
        initModeItems();
        setupViewPager();
        loadDaySummaries(selectedDate);
        updateFilterItems();
        initDatabase();
        initToday();/* 获取到今天的年、月*/
        initPresenter();
        loadData();
    }

    // 更新数据（自由跳、计时跳、计个数跳）
    @Override
    protected void loadData() {
        super.loadData();
        allHistoryLayout.setVisibility(this.inningMode == -1 ? View.VISIBLE : View.GONE);
        pageHistoryLayout.setVisibility(this.inningMode != -1 ? View.VISIBLE : View.GONE);

        if(inningMode == -1){    // 显示所有（全部数据）
            // 获取 日期 轮数 大组数等数据
            todayBeans = TodayDataRepository.listInningStats(new Date(),1, AuthSession.getUsername(),deviceInfo.getDeviceType(),deviceInfo.getLevel());
        } else if(inningMode == 3){
            // 跳绳的数据时长 轮数 跳绳大组数 跳绳拖尾时长等数据
            innings = InningDao.listInnings(AuthSession.getUsername(), deviceInfo.getDeviceType(), deviceInfo.getLevel(),inningMode, 1, null, countFilter);
        } else if(inningMode == 2){  // 计时跳
            innings = InningDao.listInnings(AuthSession.getUsername(), deviceInfo.getDeviceType(), deviceInfo.getLevel(),inningMode, 1, null, countFilter);
        } else if(inningMode == 1) {       // 自由跳
            innings = InningDao.listInnings(AuthSession.getUsername(), deviceInfo.getDeviceType(), deviceInfo.getLevel(),inningMode, 1, null, -1);
        }

        chartData.clear();
        if(inningMode == -1){
            if(inningAdapter != null){
                inningAdapter.getItems().clear();
                inningAdapter.notifyDataSetChanged();
            }
            historyList.removeHeaderView(headerView);
        }
        if(inningMode == -1 && todayBeans != null && todayBeans.size() >0) {  // 显示全部数据
            loadInningsForDay(todayBeans.get(todayBeans.size()-1).getTodayDate());
            for(int i=0; i<todayBeans.size(); i++) {
                chartData.add(todayBeans.get(i).getTodayBeatTimes());
            }
        } else if(innings != null && innings.size() > 0){
            for(int i=0; i<innings.size(); i++) {
                chartData.add(innings.get(i).getInning_Count());
            }
        }
        lineChart.setData(chartData);
        if (chartData.size() == 0) {  // 设置（跳绳、圆点曲线）无数据时的 底线显示
            showInning(new InningEntity());
        }
    }

    private void showInningAt(int selectedIndex) {
        if(inningMode == -1) {  // 显示所有轮数 （全部数据）
            if(todayBeans != null && todayBeans.size() > 0){   // 取出所选日期的数据
                TodayDataBean todayDataBean = todayBeans.get(selectedIndex);
                if(todayDataBean != null){
                    loadDaySummaries(todayDataBean.getTodayDate());
                    loadInningsForDay(todayDataBean.getTodayDate());
                }
            }
        } else {
            if(innings != null && innings.size() > 0) {  // 设置 跳绳。圆点曲线
                InningEntity inningEntity = innings.get(selectedIndex);
                if (inningEntity != null) {
                    showInning(inningEntity);
                }
            } else{
                 showInning(new InningEntity()); // 设置 跳绳。圆点曲线 无数据时的底线显示
            }
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView = (TextView) findViewById(R.id.textview);
        allHistoryLayout = (LinearLayout) findView(R.id.all_history);
        pageHistoryLayout = (LinearLayout) findView(R.id.page_history);
        historyList = (ListView) findView(R.id.rope_history_list);
        viewPager = (ViewPager) findView(R.id.viewPager);
        headerView = getLayoutInflater().inflate(R.layout.rope_history_list_head, null);
        modeList = (HorizontalListView) headerView.findViewById(R.id.mode_list);
        lineChart = (LineChartView) findView(R.id.lineChart); // 折线图
        lineChart.setOnLineChartListener(new LineChartView.OnLineChartListener(){
            @Override
            public void onSelectedChanged(int selectedIndex) { // 选中点变化时显示对应数据
                if (!lineChart.isScrolling()) {
                    Logger.info("LineChart", "onPointSelectedChanged");
                    showInningAt(selectedIndex);
                }
            }
            @Override
            public void onScrollFinished() {
                showInningAt(lineChart.getSelectedIndex());
            }
        });
        filterGrid = (GridView) findView(R.id.gv_filter);
    }

    /*
     * 动态添加标题箭头（跳绳历史界面）
    */
    private void setupToolbar() {
        initToolbar(R.id.bar);
        Drawable drawableRight = getResources().getDrawable(R.mipmap.ico_small_down_arrow);
        TextView textView = (TextView) getToolbarHelper().findView(R.id.textview);
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null,  drawableRight, null);
        getToolbarHelper().setRightIcon(R.mipmap.ico_calendar);
    }

    // 加载某天的单轮列表数据
    private void loadInningsForDay(String todayDateString) {
        historyList.removeHeaderView(headerView);
        historyList.addHeaderView(headerView);
        if (inningAdapter == null){   // 用来显示 一轮 （左下的数据）
            inningAdapter = new RopeHistoryAdapter(this);
            historyList.setAdapter(inningAdapter);
            historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0) {
                        return;
                    }
                    InningEntity inningEntity = (InningEntity) parent.getAdapter().getItem(position);
                    Intent intent = new Intent(RopeSkippingHistoryActivity.this, RopeHistoryDetailsActivity.class);
                    intent.putExtra("inningEntity", inningEntity);
                    startActivity(intent);
                }
            });
            // 长按列表项，弹出删除确认窗口；正在进行中的一轮不允许删除
           historyList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
               @Override
               public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                   if (position == 0) {
                       return true;
                   }
                   final InningEntity inningEntity = (InningEntity) parent.getAdapter().getItem(position);
                   DeviceSession session = DeviceSession.getCurrentSession();
                   if (session != null && session.getCurrentInning() != null && !session.getCurrentInning().isStopped()
                           && session.getCurrentInning().getInning_Guid().equals(inningEntity.getInning_Guid())) {
                       // 当前跳绳正在使用中，不允许删除！
                       ToastUtil.showToast(R.string.history_delete_cur_warring);
                       return true;
                   }
                   confirmDelete(inningEntity);
                   return true;
               }
           });
        }
        // 按日期加载单轮数据
        List<InningEntity> inningEntityList = InningDao.listInningsByFamily(todayDateString, AuthSession.getUsername(), deviceInfo.getDeviceType(),deviceInfo.getLevel(), 1, null);
        inningAdapter.getItems().clear();
        if(inningEntityList != null && inningEntityList.size() > 0){
            inningAdapter.getItems().addAll(inningEntityList);
        }
        inningAdapter.notifyDataSetChanged();
    }

    // 加载日期头数据
    private void loadDaySummaries(String day) {
        daySummaries.clear();
        RopeDataEntity freeSummary = InningDao.getRopeSummary(day,
                AuthSession.getUsername(),
                deviceInfo.getDeviceType(),
                deviceInfo.getLevel(),
                1, 1, null);
        RopeDataEntity countSummary = InningDao.getRopeSummary(day,
                AuthSession.getUsername(),
                deviceInfo.getDeviceType(),
                deviceInfo.getLevel(),
                3, 1, null);
        RopeDataEntity timeSummary = InningDao.getRopeSummary(day,
                AuthSession.getUsername(),
                deviceInfo.getDeviceType(),
                deviceInfo.getLevel(),
                2, 1, null);
        daySummaries.add(freeSummary);
        daySummaries.add(countSummary);
        daySummaries.add(timeSummary);
        if(summaryAdapter == null){
            summaryAdapter = new RopePageDataAdapter(this, daySummaries,getWindowManager().getDefaultDisplay().getWidth()/3);
            modeList.setAdapter(summaryAdapter);
        }
        summaryAdapter.notifyDataSetChanged();
    }

    // 设置跳绳，圆点曲线，图数据
    private void setupViewPager() {
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), getResources(), createPagerFragments());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(2); // 设置预加载的页数
    }

    //绑定view画面
    private List<AbstractFragment> createPagerFragments() {
        List<AbstractFragment> fragments = new ArrayList<>();
        Collections.addAll(fragments,
                RopePagerHistoryInningFragment.newInstance(selectedDate, new DeviceInfo(),inningMode),  //一轮跳绳
                RopePagerHistoryMixFragment.newInstance(selectedDate, new DeviceInfo(), inningMode),   //圆点曲线
                RopePagerHistoryFrequencyFragment.newInstance(selectedDate, new DeviceInfo(),inningMode)); //跳绳
        return fragments;
    }

    @Override
    public void onTitleClick() {
        // 自由跳 计时跳（时长 个数）
        super.onTitleClick();
        PopupListWindow<ModeItem> popupWindow = new PopupListWindow<>(this, modeItems);
        int[] location = new int[2];
        titleView.getLocationOnScreen(location);
        int y = location[1];
        popupWindow.setOnItemSelectListener(new PopupListWindow.OnItemSelectListener<ModeItem>() {
            @Override
            public void onItemSelected(int index) {
                ModeItem item = modeItems.get(index);
                inningMode = item.mode;
                setTitle(item.toString());
                updateFilterItems();
                loadData();
            }
        });
        popupWindow.show(titleView, y * 2 + 10, 0);
    }

    private void initModeItems() {
        modeItems = new ArrayList<>();
        modeItems.add(new ModeItem(-1));
        modeItems.add(new ModeItem(1));
        modeItems.add(new ModeItem(3));
        modeItems.add(new ModeItem(2));
        setTitle(modeItems.get(0).toString());
    }

    private class ModeItem {
        private int mode;

        public ModeItem(int mode) {
            this.mode = mode;
        }

        public String label() {
            if (mode == 1) {   // 自由跳
                return getString(R.string.free_jump);
            }else if(mode == 3) {  // 计个数
                return getString(R.string.countdown_count);
            }else if(mode == 2){   // 计时数
                return getString(R.string.countdown_time);
            }
            return getString(R.string.history);
        }

        @Override
        public String toString() {
            return label();
        }
    }

    private void showInning(InningEntity inningEntity) {
        selectedInning = inningEntity;
        if (inningEntity != null) {
            RopePagerHistoryInningFragment fragmentOne = (RopePagerHistoryInningFragment) pagerAdapter.getFragment(0);
            fragmentOne.bindInning(inningEntity);   //一轮跳绳
            RopePagerHistoryMixFragment fragmentTwo = (RopePagerHistoryMixFragment) pagerAdapter.getFragment(1);
            fragmentTwo.bindInning(inningEntity);     //圆点曲线
            RopePagerHistoryFrequencyFragment fragmentThree = (RopePagerHistoryFrequencyFragment) pagerAdapter.getFragment(2);
            fragmentThree.showData(inningEntity);   //跳绳
        }
    }

    public InningEntity getSelectedInning() {
        return selectedInning;
    }

    // 更新筛选项
    private void updateFilterItems() {
        if(inningMode == 3 || inningMode == 2) {
            List<String> modeList = Arrays.asList(getResources().getStringArray(inningMode == 2 ? R.array.rope_time_mode : R.array.rope_count_mode));
            filterItems.clear();
            for(int i=0; i<modeList.size(); i++) {
                int mode = Integer.parseInt(modeList.get(i).split(",")[1], 16);
                int count = InningDao.checkInningExists(
                        AuthSession.getUsername(),
                        deviceInfo.getDeviceType(),
                        deviceInfo.getLevel(),
                        inningMode, 1, mode);
                if (count > 0) {  // 大于零有数据
                    filterItems.add(modeList.get(i));
                }
            }
            setFilterItems(filterItems);
        } else {
            filterItems.clear();
            setFilterItems(filterItems);
        }
    }

    private void setFilterItems(List<String> items) {
        if(filterAdapter == null){
            filterAdapter = new FilterAdapter(this);
            filterGrid.setAdapter(filterAdapter);
            filterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    FilterAdapter adapter = (FilterAdapter) parent.getAdapter();
                    adapter.setSelectedIndex(position);
                    adapter.notifyDataSetChanged();
                    String modeString = adapter.getItem(position);
                    countFilter = Integer.parseInt(modeString.split(",")[1], 16);
                    loadData();
                }
            });
        }
        if(items != null && items.size() > 0){
            filterAdapter.getItems().clear();
            filterAdapter.getItems().addAll(items);
            ViewGroup.LayoutParams params = filterGrid.getLayoutParams();
            params.width = DensityUtils.dp2px(this, 60.0f) * items.size();
            filterGrid.setLayoutParams(params);
            filterGrid.setNumColumns(items.size());
            filterAdapter.setSelectedIndex(0);
            String modeString = filterAdapter.getItem(0);
            countFilter = Integer.parseInt(modeString.split(",")[1], 16);
            filterAdapter.notifyDataSetChanged();
        } else {
            filterAdapter.getItems().clear();
            filterAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLeftClick() {
        super.onLeftClick();
        showCalendarPopup(Gravity.CENTER, 0, 0);
    }

    private void showCalendarPopup(int gravity, int x, int y) {
        // 日历弹窗
        if (calendarPopup != null && calendarPopup.isShowing()) {
            return;
        }
        if(calendarContent == null) {
            calendarContent = LayoutInflater.from(getBaseContext()).inflate(R.layout.things_calendar, null);
        }
        TextView dateText = (TextView) calendarContent.findViewById(R.id.date_text);// 日期数（“1~31”）
        TextView weekText = (TextView) calendarContent.findViewById(R.id.week_text);// 周
        LinearLayout bg = (LinearLayout) calendarContent.findViewById(R.id.bg);
        calendarView = (ThingsMonthDateView) calendarContent.findViewById(R.id.monthDateView);//日历
        ImageView view_Left = (ImageView) calendarContent.findViewById(R.id.iv_left);// 左切换
        ImageView view_Right = (ImageView) calendarContent.findViewById(R.id.iv_right);// 右切换
        LinearLayout syncLayout = (LinearLayout) calendarContent.findViewById(R.id.sync_btn_ll);
        syncButton = (TextView) calendarContent.findViewById(R.id.bt_sync_history); // 同步信息的显示文本
        syncProgress = (ProgressBar) calendarContent.findViewById(R.id.sync_progress); // 同步信息的显示进度条

        refreshMarkedDays(calendarView.getmSelYear(), calendarView.getmSelMonth() + 1);
        TextView tv_today = (TextView) calendarContent.findViewById(R.id.tv_today);
        calendarPopup = new PopupWindow(calendarContent, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        calendarPopup.setBackgroundDrawable(new BitmapDrawable());
        calendarPopup.setFocusable(true);
        calendarPopup.setTouchable(true);
        calendarPopup.setOutsideTouchable(true);
        calendarView.setTextView(dateText, weekText);// 日历里元素（日期数（“1~31”、周））
        calendarView.setDateClick(new ThingsMonthDateView.DateClickListener() {

            @Override
            public void onDateClick() {
                lineChart.setSelectedIndex(calendarView.getSelectDayIndex(), true);
                calendarPopup.dismiss();
            }

            @Override
            public void onPreviousMonth() {  // 切换到上一月，刷新标记和同步状态
                calendarView.showPreviousMonth();
                refreshMarkedDays(calendarView.getmSelYear(), calendarView.getmSelMonth() + 1);
                updateSyncButton(calendarView.getmSelYear(), calendarView.getmSelMonth() + 1);
            }

            @Override
            public void onNextMonth() {  // 切换到下一月，刷新标记和同步状态
                calendarView.showNextMonth();
                refreshMarkedDays(calendarView.getmSelYear(), calendarView.getmSelMonth() + 1);
                updateSyncButton(calendarView.getmSelYear(), calendarView.getmSelMonth() + 1);
            }
        });

        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarPopup.dismiss();
            }
        });
        view_Left.setOnClickListener(new View.OnClickListener() { // 上一月
            @Override
            public void onClick(View arg0) {
                calendarView.showPreviousMonth();
                refreshMarkedDays(calendarView.getmSelYear(), calendarView.getmSelMonth() + 1);
                updateSyncButton(calendarView.getmSelYear(), calendarView.getmSelMonth() + 1);
            }
        });

        view_Right.setOnClickListener(new View.OnClickListener() { // 下一月
            @Override
            public void onClick(View arg0) {
                calendarView.showNextMonth();
                refreshMarkedDays(calendarView.getmSelYear(), calendarView.getmSelMonth() + 1);
                updateSyncButton(calendarView.getmSelYear(), calendarView.getmSelMonth() + 1);
            }
        });

        tv_today.setOnClickListener(new View.OnClickListener() {  // 回到今天

            @Override
            public void onClick(View v) {
                calendarView.setTodayToView();
                refreshMarkedDays(calendarView.getmSelYear(), calendarView.getmSelMonth() + 1);
            }
        });

        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(syncButton.getText().equals(getString(R.string.history_data_update_text))){  // 同步数据
                    syncButton.setText(R.string.history_check_update);
                    syncButton.setEnabled(false);
                    int year = calendarView.getmSelYear();
                    int month = calendarView.getmSelMonth();
                    int dayCount = CalendarUtils.daysInMonth(year, month); // 获取一个月的天数
                    if ((month+1) == currentMonth && year == currentYear) {
                        dayCount = todayDay;  // 获取当前天数
                    }
                    com.talvidex.lenwave.entities.Date date = new com.talvidex.lenwave.entities.Date();
                    date.setMonth(month + 1);
                    date.setYear(year);
                    syncedDates.add(date);
                    // 同步该月从1号到 dayCount 的数据
                    startSync(year, month + 1, dayCount);
                } else if (syncButton.getText().equals(getString(R.string.sync_completed))) {
                    calendarPopup.dismiss();
                }
            }
        });

        syncLayout.setOnClickListener(new View.OnClickListener() {  // 消费点击事件
            @Override
            public void onClick(View v) {

            }
        });
        calendarPopup.showAtLocation(calendarContent, gravity, x, y);
    }

    // 刷新日历中有数据的日期标记
    private void refreshMarkedDays(int year, int month) {
        List<Integer> markDays = new ArrayList<>(); // 有数据的日期
        markDays.clear();
        List<Integer> inningDays = dbHelper.getDaysWithRounds(year, month);
        if (inningDays.size() > 0) {
            markDays.addAll(inningDays); // inning days
        }
        calendarView.setDaysHasThingList(markDays);
    }

    private void initDatabase() {
        dbHelper = new DailyDataDao(this);
        syncedDates = new ArrayList<>();
    }

    // 同步按钮的显示
    private void updateSyncButton(int year, int month) {
        syncButton.setEnabled(true);
        syncButton.setText(isMonthSynced(year, month) || isFutureMonth(year, month) ? R.string.sync_completed : R.string.history_data_update_text);
        if(!isMonthSynced(year, month)){
            syncProgress.setProgress(0);
        }
    }

    private void updateSyncProgress(int cur, int max) { // 更新同步进度
        syncProgress.setMax(max);
        syncProgress.setProgress(cur);
    }

    // 月同步（syncedDates是否存在）
    private boolean isMonthSynced(int year, int month) {
        if (syncedDates != null) {
            for (com.talvidex.lenwave.entities.Date date : syncedDates) {
                if (date.getYear() == year && date.getMonth()==month) {
                    return true;
                }
            }
        }
        return false;
    }

    // 是否是未来月份
    private boolean isFutureMonth(int year, int month) {
        return year > currentYear || (year == currentYear && month > currentMonth);
    }

    /**
     * 同步指定月份的设备历史数据
     * @param year 年
     * @param month 月（从1开始）
     * @param dayCount 同步的天数
     */
    private void startSync(int year, int month, int dayCount) {
        syncer = createDevice(syncType);
        syncer.setCallback(new HistorySyncBase.HistoryCallback() {
            @Override
            public void showMessage(int resId) {
                if (isDestroyed()) return;
                syncButton.setText(resId);
            }

            @Override
            public void onMonthLoaded(int year, int month) {
                if (isDestroyed()) return;
                updateSyncButton(year, month);
            }

            @Override
            public void onProgress(int cur, int max) {
                if (isDestroyed()) return;
                updateSyncProgress(cur, max);
            }

            @Override
            public void onMonthCompleted(int year, int month) {
                if (isDestroyed()) return;
                onMonthSynced(year, month);
            }
        });
        syncer.syncMonth(year, month, dayCount);
    }

    private void onMonthSynced(int year, int month) {
        if(isMonthSynced(year, month)){
            refreshMarkedDays(year, month);
            calendarView.postInvalidate();
            resetToToday();
        }
    }

    // 重新设置为全部数据并刷新
    private void resetToToday() {
        inningMode = -1;
        setTitle(modeItems.get(0).toString());
        loadData();
    }

    private void initToday() {
        // 初始化当前年月：
        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        todayDay=calendar.get(Calendar.DAY_OF_MONTH);
        // 得到当前日期是本周的第几天：小于7
        weekDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    private void confirmDelete(InningEntity inningEntity) {
        if(!getSportService().getSession().canDelete(inningEntity)){     // 判断是否可以删除
            ToastUtil.showToast(R.string.delete_history_warring);
            return;
        }
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .content(R.string.history_delete_warring)
                .callback(new MaterialDialog.ButtonCallback(){
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        showDeleteProgress();
                        RopeSkippingDataBean dataBean = (RopeSkippingDataBean) DeviceDataStorage.loadDeviceData(inningEntity.Inning_Guid,inningEntity.getInning_DeviceType());
                        if(dataBean == null){
                            presenter.loadInningData(inningEntity, inningEntity.getInning_DeviceType());  // 读取设备数据
                        }else {
                            deleteInning(inningEntity, dataBean);          // 已有数据则直接删除
                        }
                    }
                }).build();
        dialog.setActionButton(DialogAction.POSITIVE, R.string.ok);  //按钮的确定显示
        dialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel); //按钮的取消显示
        dialog.show();
    }

    @Subscriber(tag = "delete_inning_success")  // reload
    public void deleteInningSuccess(InningEntity inningEntity) {
        hideDeleteProgress();
        resetToToday();
    }

    @Override
    protected void onDestroy() {
        if (calendarPopup != null && calendarPopup.isShowing()) {
            calendarPopup.dismiss();
        }
        hideDeleteProgress();
        super.onDestroy();
        EventBus.getDefault().unregister(this);   //EventBus反注册
    }

    private void showDeleteProgress() {
        if(deleteProgressDialog == null){
            deleteProgressDialog = new ProgressDialog(this);
            deleteProgressDialog.setMessage(getString(R.string.delete_history_loading));
        }
        deleteProgressDialog.show();   //进度条显示
    }

    private void hideDeleteProgress() {  //隐藏
        if(deleteProgressDialog != null && deleteProgressDialog.isShowing()){
            deleteProgressDialog.dismiss();
        }
    }

    private void deleteInning(InningEntity inning, RopeSkippingDataBean dataBean){
        InningStatsUtils.deleteInning(inning, dataBean);
    }

    private void initPresenter() {
        presenter = new InningDataPresenter(this, new InningDeviceCallback() {
            @Override
            public void onError(String message) {
                hideDeleteProgress();
                Toast.makeText(RopeSkippingHistoryActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onInningLoaded(InningEntity inning, DeviceDataBean dataBean) {
                if(dataBean != null){
                    deleteInning(inning, (RopeSkippingDataBean) dataBean);
                }else{
                    onError("deviceDataBean == null");
                    hideDeleteProgress();
                }
            }
        });
    }
}

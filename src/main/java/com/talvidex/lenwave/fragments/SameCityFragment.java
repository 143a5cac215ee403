/*
 * Shows a pull-to-refresh list of activities for one city and lets the user open an activity,
 * create one, or pick another city. onCreateView wires views, adapter, presenter and listeners,
 * then asks ActivityPresenter.loadTimeline for the first page. The presenter callback clears or
 * extends the adapter's list and switches between the loading, empty and list views. The fields
 * lastActivityId and page hold the paging state: every reset path sets them to 0 and 1, and both a
 * bottom pull and reaching the list end set them to the last shown activity's id and 2. Results
 * from the detail, create and city screens, an event-bus message and a location fix all lead back
 * to a first-page reload.
 */
package com.talvidex.lenwave.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.ActivityDetailActivity;
import com.talvidex.lenwave.activities.AddressActivity;
import com.talvidex.lenwave.activities.CreateActivityActivity;
import com.talvidex.lenwave.adapters.ActivityListAdapter;
import com.talvidex.lenwave.core.location.LocationService2;
import com.talvidex.lenwave.entities.ActivityEntity;
import com.talvidex.lenwave.entities.AttendanceEntity;
import com.talvidex.lenwave.entities.CityEntity;
import com.talvidex.lenwave.entities.UserEntity;
import com.talvidex.lenwave.presenter.ActivityPresenter;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 活动同城
 */
public class SameCityFragment extends AbstractFragment {

    /**
     * Request code for the city picker, compared in onActivityResult to tell its result apart from
     * the 6167 code used by the detail and create screens.
     */
    public static int CITY_REQUEST_CODE = 2355;

    //同城活动列表
    private ListView activityList;

    //下拉刷新控件
    private SwipyRefreshLayout refreshLayout;

    //ListView适配器
    private ActivityListAdapter adapter;

     //创建活动按钮
    private LinearLayout createActivityBtn;

    //无数据提示图标
    private ImageView noDataImage;

    //加载动画Layout
    private RelativeLayout loadingLayout;

    //加载动画ImageView
    private ImageView loadingImage;

    //加载动画
    private AnimationDrawable loadingAnimation;

    //活动
    private ActivityPresenter presenter;

    //活动列表
    private List<ActivityEntity> activities = new ArrayList<ActivityEntity>();

    //最后一条记录的id
    private int lastActivityId;

    //页码
    private int page = 1;

    //登录用户
    private UserEntity user;

    //城市名称区域
    private TextView cityNameView;

    /**
     * Fragment 初始化
     * @return SameCityFragment
     */
    public static SameCityFragment newInstance(UserEntity user) {
        // The user travels in the arguments Bundle under "user" and is read back in onCreate, so
        // it is present again when the system recreates the fragment from its saved arguments.
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        SameCityFragment sameCityFragment = new SameCityFragment();
        sameCityFragment.setArguments(bundle);
        return sameCityFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only non-null when arguments were set, so building the fragment
        // through newInstance is a precondition for this line.
        user = (UserEntity) getArguments().getSerializable("user");

        // Paired with the unregister in onDestroy; between the two, refreshActivityList receives
        // "activity_refresh_edit_data" events.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_same_city, null);

        //初始化View
        initViews(view);

        // Order matters: initPresenter may fill the city label through initCity, and it has to run
        // before the first load below reads that label.
        initAdapter();

        initPresenter();

        initClickListeners();

        //加载活动
        loadActivities(lastActivityId, page, cityNameView.getText().toString().trim());

        //下拉刷新监听
         refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
             @Override
             public void onRefresh(SwipyRefreshLayoutDirection direction) {
                 // A top pull drops the paging state and reloads page 1, which the callback treats
                 // as a replacing load.
                 if (direction == SwipyRefreshLayoutDirection.TOP) {
                     //load latest posts
                     lastActivityId = 0;
                     page = 1;
                     loadActivities(lastActivityId, page, cityNameView.getText().toString().trim());
                 } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                     // A bottom pull pages from the last shown activity. For example, if the list
                     // ends with id 57, the call is loadTimeline(57, 2, city) and the results are
                     // appended. With an empty list the fields keep their values, so on a fresh
                     // screen this becomes loadTimeline(0, 1, city), a first-page reload.
                     if (adapter != null && adapter.getDataList().size() > 0) {
                         lastActivityId = adapter.getDataList().get(adapter.getDataList().size() - 1).getActivity_Id();
                         page = 2;
                     }
                     loadActivities(lastActivityId, page, cityNameView.getText().toString().trim());
                 }
             }

         });

        // Starts the frame animation on the loading overlay; hideLoading stops it once the
        // presenter answers with either data or an error.
        startLoadingAnimation();

        return view;
    }

    /**
     * 页面标题
     * @param res
     * @return
     */
    @Override
    public CharSequence getTitle(Resources res) {
        return res.getString(R.string.activity_same_city);
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void onFlingOver(int velocityY, long duration) {

    }

    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }

    @Override
    public void refreshData() {
    }

    /**
     * 初始化View
     */
    private void initViews(View view) {
        //下拉刷新控件
        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.refresh);
         //活动列表
        activityList = (ListView) view.findViewById(R.id.activityList);
         //无数据提示图标
        noDataImage = (ImageView) view.findViewById(R.id.noDataMsg);
         //加载动画
        loadingLayout = (RelativeLayout) view.findViewById(R.id.loading);
        //加载动画图标
        loadingImage = (ImageView) view.findViewById(R.id.loadingIv);
        //创建活动按钮
        createActivityBtn = (LinearLayout) view.findViewById(R.id.create_activity_btn);
        //城市名称
        cityNameView = (TextView) view.findViewById(R.id.city_name);
    }

    protected void initPresenter() {
        //城市
        initCity();

        // Presenter results come back through this callback, and only onTimelineLoaded and onError
        // change this screen.
        presenter = new ActivityPresenter(getContext());
        presenter.setCallback(new ActivityPresenter.ActivityCallback() {
            @Override
            public void onTimelineLoaded(List<ActivityEntity> activities, int mode) {
                // Mode 1 is handled as a first-page load that scrolls to the top and replaces the
                // list; any other mode appends to it.
                if (mode == 1) {
                    activityList.smoothScrollToPosition(0);
                }

                // hideLoading also hides the empty-state image, so it must run before the empty
                // branch below shows that image again.
                hideLoading();
                if (activities != null && activities.size() > 0) {
                    if (adapter != null) {
                        if (mode == 1) {
                            adapter.getDataList().clear();
                        }
                        adapter.getDataList().addAll(activities);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // An empty later page leaves the current list and views as they are; only an
                    // empty first page swaps the list for the no-data image.
                    if (mode == 1) {
                        refreshLayout.setVisibility(View.GONE);
                        noDataImage.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onMembersLoaded(List<AttendanceEntity> attendances, int mode) {

            }

            @Override
            public void onActivityLoaded(ActivityEntity activity) {

            }

            @Override
            public void onMyTimelineLoaded(List<ActivityEntity> activities, int mode) {

            }

            @Override
            public void onError(String msg) {
                // An error only clears the loading state; the list keeps whatever it showed
                // before.
                hideLoading();
            }

            @Override
            public void onAttendanceApproved(AttendanceEntity Attendances, int mode) {

            }

            @Override
            public void onStateChanged(int state) {

            }

            @Override
            public void onDeleted() {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onEdited(int activityId) {

            }

            @Override
            public void onApplied(int activityId) {

            }

            @Override
            public void onExited() {

            }

            @Override
            public void onUserRemoved(AttendanceEntity attendance) {

            }
        });
    }

    /**
     *  调用Presenter加载活动数据
     * @param lastActivityId   活动ID
     * @param mode  页码
     * @param city 城市
     */
    private void loadActivities(int lastActivityId, int mode, String city) {
        // The "not limited" label is not sent as text; the presenter receives an empty city string
        // instead.
        if (city.equals(getString(R.string.activity_not_limited))) {
            city =  "" ;
        }

        // presenter is only assigned in initPresenter, so any load requested before that is
        // dropped.
        if (presenter != null) {
            presenter.loadTimeline(lastActivityId, mode, city);
        }
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        adapter = new ActivityListAdapter(getActivity());
        activityList.setAdapter(adapter);

        //活动列表事件监听
        activityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Reads the entity through the clicked adapter at the clicked position and opens
                // its detail. A RESULT_OK return with code 6167 reloads page 1 in
                // onActivityResult.
                ActivityEntity entity = ((ActivityListAdapter)parent.getAdapter()).getItem(position);
                Intent intent = new Intent(getActivity(), ActivityDetailActivity.class);
                intent.putExtra("activityId", entity.getActivity_Id());
                startActivityForResult(intent,  6167);
            }
        });

        //滚动监听
        activityList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires once scrolling stops with the final row visible. It shows the refresh
                // spinner and requests the next page the same way as a bottom pull.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    refreshLayout.setRefreshing(true);
                    if (adapter != null && adapter.getDataList().size() > 0) {
                        lastActivityId = adapter.getDataList().get(adapter.getDataList().size() -1).getActivity_Id();
                        page = 2;
                    }

                    loadActivities(lastActivityId, page, cityNameView.getText().toString().trim());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * 启动加载进度条
     */
    private void startLoadingAnimation() {
        // The frame drawable becomes the image background and is read back as an
        // AnimationDrawable; the cast fails if R.drawable.frame is not an animation list.
        loadingImage.setBackgroundResource(R.drawable.frame);
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();

        // The start is posted to the view's message queue instead of being called directly, so it
        // runs after onCreateView has returned.
        loadingImage.post(new Runnable() {
            @Override
            public void run() {
                loadingAnimation.start();
            }
        });
    }

    /**
     * 结束加载进度条
     */
    private void hideLoading() {
        if (loadingAnimation.isRunning()) {
            loadingAnimation.stop();
        }
        // Clears the overlay, the empty image and the pull spinner, leaving the list layout
        // visible. A caller that needs the empty image shows it afterwards.
        loadingLayout.setVisibility(View.GONE);
        noDataImage.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        refreshLayout.setRefreshing(false);
    }

    //响应返回事件
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        Activity hostActivity = this.getActivity();
        // Cancelled returns are ignored. Code 6167 comes back from both the detail screen and the
        // create screen, and either one reloads page 1.
        if (resultCode == hostActivity.RESULT_OK) {
            if (requestCode == 6167) {
                //刷新列表
                lastActivityId = 0;
                page = 1;
                loadActivities(lastActivityId, page, cityNameView.getText().toString().trim());
            }else if(requestCode == CITY_REQUEST_CODE && data != null){
                //城市重新设置
                CityEntity city =  (CityEntity)data.getSerializableExtra("city");
                if(!cityNameView.getText().toString().trim().equals(city.name)){
                    cityNameView.setText(city.name);
                    refreshLayout.setRefreshing(true);
                    lastActivityId = 0;
                    page = 1;
                    loadActivities(lastActivityId, page, cityNameView.getText().toString().trim());
                }
            }
        }
    }

    /**
     * Fragment销毁
     */
    @Override
    public void onDestroy() {
        // Ends the event subscription begun in onCreate, so no further refresh events reach this
        // fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    //活动编辑后刷新列表
    @Subscriber(tag = "activity_refresh_edit_data")
    private void refreshActivityList(Object object) {
        // Runs when another screen posts "activity_refresh_edit_data" and reloads the first page
        // for the city now shown.
        lastActivityId = 0;
        page = 1;
        loadActivities(lastActivityId, page, cityNameView.getText().toString().trim());
    }

    private void initClickListeners() {
        createActivityBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //创建活动页面
                Intent intent = new Intent(getActivity(), CreateActivityActivity.class);
                // Opens the create screen in "new" mode with code 6167, so a RESULT_OK return
                // reloads page 1 just like a detail result.
                intent.putExtra("mode", "new");
                startActivityForResult(intent, 6167);
            }
        });

        cityNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置城市
                Intent intent = new Intent(getActivity(), AddressActivity.class);
                // The chosen city comes back to onActivityResult under CITY_REQUEST_CODE.
                intent.putExtra("tag","activityActivity");
                startActivityForResult(intent, CITY_REQUEST_CODE);
            }
        });
    }

    /**
     * 初始化城市
     */
    private void initCity(){
        LocationService2 locationService = LocationService2.getInstance(getActivity());
        // A cached city fills the label at once. Otherwise the label starts empty or holds the
        // layout's text, and the first load in onCreateView uses that text. A later location fix
        // updates the label and reloads the list for that city.
        if(locationService.getLocation() != null && locationService.getLocation().getCity() != null){
            cityNameView.setText(locationService.getLocation().getCity());
        }else{
            locationService.setListener(new LocationService2.LocationListener() {
                @Override
                public void onLocation(BDLocation location) {
                    cityNameView.setText(location.getCity());
                    // The listener outlives this screen; a detached fragment has no list to load.
                    if (isAdded()) {
                        SameCityFragment.this.refreshList();
                    }
                }
            });
            locationService.start();
        }
    }

    //刷新列表
    public void refreshList() {
        // Public first-page reload for the city shown, also called by the location listener in
        // initCity.
        lastActivityId = 0;
        page = 1;
        loadActivities(lastActivityId, page, cityNameView.getText().toString().trim());
    }

    //根据城市刷新数据
    public void onCityChanged(CityEntity city){
        // Same check as the city branch of onActivityResult, for callers outside this fragment. An
        // unchanged name does nothing; a new name shows the spinner and reloads page 1.
        if(!cityNameView.getText().toString().trim().equals(city.name)){
            cityNameView.setText(city.name);
            refreshLayout.setRefreshing(true);
            lastActivityId = 0;
            page = 1;
            loadActivities(lastActivityId, page, cityNameView.getText().toString().trim());
        }
    }

}

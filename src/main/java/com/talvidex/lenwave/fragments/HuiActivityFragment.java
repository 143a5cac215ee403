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
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.ActivityDetailActivity;
import com.talvidex.lenwave.adapters.ActivityListAdapter;
import com.talvidex.lenwave.entities.ActivityEntity;
import com.talvidex.lenwave.entities.AttendanceEntity;
import com.talvidex.lenwave.entities.UserEntity;
import com.talvidex.lenwave.presenter.ActivityPresenter;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of activities. A requestType of 1 reloads from the start and replaces the list. A
 * requestType of 2 appends the items that come after lastActivityId.
 */
public class HuiActivityFragment extends AbstractFragment {

    private UserEntity user;
    private SwipyRefreshLayout refreshLayout;
    private ListView activityList;
    private ImageView noDataImage;
    private ActivityListAdapter adapter;
    private ActivityPresenter presenter;
    private ImageView loadingImage;
    private RelativeLayout loadingLayout;
    private AnimationDrawable loadingAnimation;
    private List<ActivityEntity> activities = new ArrayList<>();
    /**
     * These are the paging cursor and mode. A reload resets them to 0 and 1, and an append sets
     * them from the last loaded item with mode 2.
     */
    private int lastActivityId = 0;
    private int requestType = 1;

    public static HuiActivityFragment newInstance(UserEntity user) {
        Bundle args = new Bundle();
        args.putSerializable("user", user);

        HuiActivityFragment fragment = new HuiActivityFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = (UserEntity) getArguments().getSerializable("user");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_all_activity, null);

        initViews(rootView);
        initList();
        initPresenter();
        initLoading();

        // The first page is requested before the refresh listener is attached. Its result reaches
        // onTimelineLoaded like every later page.
        loadActivities(lastActivityId, requestType);

        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
                // A TOP pull reloads from the start. A BOTTOM pull uses the id of the last loaded
                // item as the cursor. With an empty list the previous cursor and mode stay, so the
                // last request is repeated.
                if(swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.TOP){
                    lastActivityId = 0;
                    requestType = 1;
                    loadActivities(lastActivityId, requestType);
                }else if(swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.BOTTOM){
                    if(null != adapter && adapter.getDataList().size() > 0){
                        ActivityEntity tail = adapter.getDataList().get(adapter.getDataList().size() - 1);
                        lastActivityId = tail.getActivity_Id();
                        requestType = 2;
                    }
                    loadActivities(lastActivityId, requestType);
                }
            }
        });

        // The animation starts after the request has been issued. Both onTimelineLoaded and
        // onError stop it and hide the loading overlay.
        startLoadingAnimation();

        return rootView;
    }

    @Override
    public CharSequence getTitle(Resources resources) {
        return resources.getString(R.string.activity_all_city_activity);
    }

    private void initViews(View rootView) {
        refreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.refresh);
        activityList = (ListView) rootView.findViewById(R.id.activityList);
        noDataImage = (ImageView) rootView.findViewById(R.id.noDataMsg);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loading);
        loadingImage = (ImageView) rootView.findViewById(R.id.loadingIv);
    }

    protected void initPresenter() {
        presenter = new ActivityPresenter(getContext());

        presenter.setCallback(new ActivityPresenter.ActivityCallback() {
            @Override
            public void onActivityLoaded(ActivityEntity activity) {

            }

            @Override
            public void onTimelineLoaded(List<ActivityEntity> activityEntities, int requestType) {
                // The loading overlay is stopped on every result, including empty ones, so it
                // never stays up after a reply.
                stopLoadingAnimation();
                if (null != activityEntities && activityEntities.size() > 0) {
                    if (null != adapter) {
                        // Here requestType is the callback parameter, not the field. Mode 1 clears
                        // the old rows before adding the new page.
                        if (requestType == 1) {
                            adapter.getDataList().clear();
                        }
                        adapter.getDataList().addAll(activityEntities);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // An empty first page hides the list and shows the no-data image. An empty
                    // appended page leaves the current rows unchanged.
                    if (requestType == 1) {
                        refreshLayout.setVisibility(View.GONE);
                        noDataImage.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onMyTimelineLoaded(List<ActivityEntity> activityEntities, int requestType) {

            }

            @Override
            public void onMembersLoaded(List<AttendanceEntity> attendanceEntities, int requestType) {

            }

            @Override
            public void onStateChanged(int state) {

            }

            @Override
            public void onApplied(int result) {

            }

            @Override
            public void onEdited(int result) {

            }

            @Override
            public void onDeleted() {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onExited() {

            }

            @Override
            public void onAttendanceApproved(AttendanceEntity manager, int result) {

            }

            @Override
            public void onUserRemoved(AttendanceEntity manager) {

            }

            @Override
            public void onError(String error) {
                stopLoadingAnimation();
            }
        });
    }

    /**
     * Requests sent before initPresenter has run are dropped.
     */
    private void loadActivities(int lastActivityId, int requestType) {
        if (presenter != null) {
            presenter.loadTimelineByCategory(lastActivityId, requestType);
        }
    }

    private void initList() {
        adapter = new ActivityListAdapter(getActivity());
        activityList.setAdapter(adapter);

        activityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActivityListAdapter adapter = (ActivityListAdapter) parent.getAdapter();
                ActivityEntity activity = adapter.getItem(position);
                // open the activity detail
                Intent intent = new Intent(getActivity(), ActivityDetailActivity.class);
                intent.putExtra("activityId", activity.getActivity_Id());
                // The request code 6167 is matched in onActivityResult to trigger a reload.
                startActivityForResult(intent, 6167);
            }
        });

        activityList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // When scrolling stops with the last row visible, the same append runs as for a
                // BOTTOM pull, and the refresh indicator is shown.
                if (i == SCROLL_STATE_IDLE) {
                    if (absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                        refreshLayout.setRefreshing(true);
                        if(null != adapter && adapter.getDataList().size() > 0){
                            ActivityEntity tail = adapter.getDataList().get(adapter.getDataList().size() - 1);
                            lastActivityId = tail.getActivity_Id();
                            requestType = 2;
                        }
                        loadActivities(lastActivityId, requestType);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void onFlingOver(int velocityY, long duration) {

    }

    @Override
    public void refreshData() {
    }


    private void initLoading() {

    }


    private void startLoadingAnimation() {
        loadingImage.setBackgroundResource(R.drawable.frame);
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
        // The start is posted so it runs after the view is attached. An AnimationDrawable started
        // during onCreateView may not animate.
        loadingImage.post(new Runnable() {
            @Override
            public void run() {
                loadingAnimation.start();
            }
        });
    }

    private void stopLoadingAnimation() {
        // stop is called only when the animation is running. The overlay and indicator are reset
        // in every case.
        if (loadingAnimation.isRunning()) {
            loadingAnimation.stop();
        }
        loadingLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        // This clears the indicator for pull refreshes and for scroll-triggered loads alike.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity activity = getActivity();
        // The list reloads from the first page only when the detail screen opened with 6167
        // returns RESULT_OK.
        if(activity.RESULT_OK == resultCode && requestCode == 6167) {
            lastActivityId = 0;
            requestType = 1;
            loadActivities(lastActivityId, requestType);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * This reloads from the first page, the same as a TOP pull.
     */
    public void refresh(){
        lastActivityId = 0;
        requestType = 1;
        loadActivities(lastActivityId, requestType);
    }
}

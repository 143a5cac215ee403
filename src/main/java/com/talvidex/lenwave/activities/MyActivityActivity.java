/*
 * Shows the signed-in user's activity list with top and bottom swipe paging, opens an activity's
 * detail screen on tap, and deletes the user's own activity on long press. The cursor is the pair
 * page and lastActivityId. Page 1 with id 0 reloads the list and replaces the rows, and page 2
 * with the last row's id appends rows. Results come back through the presenter callback built in
 * loadData() and are drawn by showActivities. A deletion, the two EventBus tags and a RESULT_OK
 * from the detail screen each reset the cursor and reload from the top.
 */
package com.talvidex.lenwave.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.adapters.ActivityListAdapter;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.entities.ActivityEntity;
import com.talvidex.lenwave.entities.AttendanceEntity;
import com.talvidex.lenwave.entities.UserEntity;
import com.talvidex.lenwave.presenter.ActivityPresenter;
import com.talvidex.lenwave.views.ToastUtil;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 我的活动列表
 */
public class MyActivityActivity extends BaseActivity {

    /**
     * Shown in place of the list and refresh layout when the first page comes back null or empty.
     */
    private TextView emptyView;

    private SwipyRefreshLayout refreshLayout;
    private ListView listView;

    private ActivityListAdapter adapter;
    private ActivityPresenter presenter;
    /**
     * A value of 1 tells showActivities to clear the rows before adding, and 2 tells it to append;
     * it is never any other value here.
     */
    private int page = 1;
    // 用于分页
    private int lastActivityId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_activity);
        initToolbar(R.id.bar);
        // Registers for the two @Subscriber tags below; onDestroy unregisters.
        EventBus.getDefault().register(this);
        setTitle(R.string.activity_my_activity);
        initViews();
        // The no-argument loadData creates the presenter and its callback, so it must run before
        // the paged loadData below, which calls into presenter.
        loadData();

        initList();
        loadData(lastActivityId, page);

        // 监听下拉刷新和上拉加载
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.TOP) {// 下拉刷新
                    page = 1;
                    lastActivityId = 0;
                    loadData(lastActivityId, page);
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {// 上拉加载
                    // On an empty list the cursor is left as it is, so after an empty first page a
                    // bottom swipe re-requests page 1 with id 0.
                    if (adapter != null && adapter.getData().size() > 0) {
                        // For example, if the last row's Activity_Id is 120, the request becomes
                        // loadData(120, 2).
                        lastActivityId = adapter.getData().get(adapter.getData().size() - 1).getActivity_Id();
                        page = 2; // 除去下拉外都为2
                    }
                    loadData(lastActivityId, page);
                }
            }
        });
    }

    @Override
    protected void initViews() {
        listView = (ListView) findViewById(R.id.myActivityList);
        emptyView = (TextView) findViewById(R.id.noDataMsg);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.refresh);
    }

    @Override
    protected void loadData() {
        // A new presenter is built on each call; only onMyTimelineLoaded and onDeleted act, and
        // every other callback is ignored.
        presenter = new ActivityPresenter(this);
        presenter.setCallback(new ActivityPresenter.ActivityCallback() {
            @Override
            public void onStateChanged(int state) {

            }

            @Override
            public void onTimelineLoaded(List<ActivityEntity> activities, int pageNo) {

            }

            @Override
            public void onMyTimelineLoaded(List<ActivityEntity> myActivities, int pageNo) {
                // Stops the spinner for either swipe direction, including when the page is empty.
                refreshLayout.setRefreshing(false);
                showActivities(myActivities, pageNo);
            }

            @Override
            public void onActivityLoaded(ActivityEntity activity) {

            }

            @Override
            public void onApplied(int activityUserId) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onMembersLoaded(List<AttendanceEntity> attendances, int pageNo) {

            }

            @Override
            public void onAttendanceApproved(AttendanceEntity attendance, int activityUserId) {

            }

            @Override
            public void onUserRemoved(AttendanceEntity attendance) {

            }

            @Override
            public void onDeleted() {
                showToast(getString(R.string.activity_delete_success));
                // Resets the cursor and reloads from the top, so showActivities replaces the
                // rows.
                page = 1;
                lastActivityId = 0;
                loadData(lastActivityId, page);
            }

            @Override
            public void onExited() {

            }

            @Override
            public void onEdited(int code) {

            }

            @Override
            public void onError(String desc) {

            }
        });
    }

    private void initList() {
        // 初始化我参加过的活动列表
        adapter = new ActivityListAdapter(this);
        listView.setAdapter(adapter);
        // 查看我的活动详情
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int position, long arg3) {
                // The position indexes the adapter's data directly, since no header views are
                // added to this list.
                ActivityEntity bean = adapter.getData().get(position);
                Intent intent = new Intent(MyActivityActivity.this,
                        ActivityDetailActivity.class);
                intent.putExtra("activityId", bean.getActivity_Id());
                // The request code 5953 is matched in onActivityResult to refresh the list when
                // the detail screen returns RESULT_OK.
                startActivityForResult(intent, 5953);

            }
        });
        // 删除我的活动
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View view,
                                           int position, long arg3) {
                final ActivityEntity li = adapter.getData().get(position);
                // Only the activity's creator may delete it, judged by comparing usernames in
                // isOwner.
                if (isOwner(li.getUser().getUser_UserName())) {
                    // Deletion is offered only for states 5 and 4; any other state shows the
                    // delete-error toast.
                    if (li.getActivity_State() == 5
                            || li.getActivity_State() == 4) {
                        confirmDelete(li);
                    } else {
                        showToast(getString(R.string.activity_delete_error));
                    }
                } else {
                    showToast(getString(R.string.activity_delete_tip_noPermissions));
                }
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
    }

    /**
     * The rows do not come back from this call; they arrive in the callback's onMyTimelineLoaded,
     * which passes pageNo on to showActivities.
     */
    private void loadData(int lastId, int pageNo) {
        // 加载我的活动
        presenter.loadMyAttendTimeline(lastId, pageNo);
    }

    private void showActivities(List<ActivityEntity> activities, int pageNo) {
        // 设置我的活动列表
        if (activities != null && activities.size() > 0) {
            if (adapter != null) {
                emptyView.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
                // 下拉或切换时，要重新加载，去除以前的数据
                if (pageNo == 1) {
                    adapter.getData().clear();
                }
                adapter.getData().addAll(activities);
                adapter.notifyDataSetChanged();
            }
        } else if (pageNo == 1) {
            refreshLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 显示Toast消息
     *
     * @param text 文本
     */
    @Override
    protected void showToast(String text) {
        ToastUtil.showToast(text);
    }

    /**
     * 确认是否删除该活动
     *
     * @param act 要删除的活动实体
     */
    private void confirmDelete(final ActivityEntity act) {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        presenter.deleteActivity(act.getActivity_Id());
                    }
                })
                .build();
        dialog.setContent(getString(R.string.activity_delete_tip));
        dialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
        dialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
        dialog.show();
    }

    /**
     * 是否是拥有该活动权限的人
     *
     * @param userName 用户名
     */
    private boolean isOwner(String userName) {
        UserEntity user = AuthSession.getUser();
        // Returns false when no user is in the session, otherwise compares the session username
        // with the activity creator's.
        if (user != null && user.getUser_UserName().equals(userName))
            return true;
        else
            return false;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 成员数据变化
     */
    @Subscriber(tag = "activity_refresh_members_data")
    private void refreshMyActivity(Object object) {
        // Resets the cursor so the reload replaces the rows instead of appending to them.
        page = 1;
        lastActivityId = 0;
        loadData(lastActivityId, page);
    }

    /**
     * 修改活动
     */
    @Subscriber(tag = "activity_refresh_edit_data")
    private void refreshOnEdit(Object object) {
        page = 1;
        lastActivityId = 0;
        loadData(lastActivityId, page);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK triggers a refresh, so backing out of the detail screen leaves the list
        // as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 5953:
                    // Reloads this screen directly and then posts the edit tag so that other
                    // subscribers to it refresh too.
                    refreshOnEdit(new Object());
                    EventBus.getDefault().post(new Object(), "activity_refresh_edit_data");
                    break;
            }
        }
    }
}

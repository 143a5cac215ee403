/*
 * Shows the attendance records handed in through the intent and lets the viewer either remove
 * members or approve applications. The mode is picked by comparing the intent's title with the
 * examination string. onCreate reads the extras, then runs initViews, setupMemberList and loadData
 * in that order, since the list setup needs the found views and loadData creates the presenter
 * that the row listeners call. Row actions go to ActivityPresenter, whose removal and approval
 * callbacks change the record's apply state, redraw the adapter and post a refresh event. The
 * toolbar action text doubles as the select-mode state that onLeftClick reads and the selection
 * listener rewrites.
 */
package com.talvidex.lenwave.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.adapters.MemberListAdapter;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.entities.ActivityEntity;
import com.talvidex.lenwave.entities.AttendanceEntity;
import com.talvidex.lenwave.entities.UserEntity;
import com.talvidex.lenwave.presenter.ActivityPresenter;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.simple.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MemberManagerActivity extends BaseActivity {
    private SwipyRefreshLayout refreshLayout;
    private TextView noDataText;
    private ListView membersList;
    private String title;
    // 5447: removing members, 5446: examining applications
    private int actionType = 5447;
    private MemberListAdapter adapter;
    /**
     * Starts empty but is replaced in onCreate by the list under the "list" extra; setupMemberList
     * then copies it into the adapter.
     */
    private List<AttendanceEntity> members = new ArrayList<>();
    private ActivityPresenter presenter;
    private ActivityEntity activity;
    /**
     * Stays -1 when the "curUserIdentity" extra is absent, which makes onCreate stop before any
     * view, adapter or presenter is set up.
     */
    private int userIdentity;
    /**
     * Records ticked in select mode; the selection listener adds and removes them, and onLeftClick
     * empties the list whenever select mode is entered or left.
     */
    private List<AttendanceEntity> selectedMembers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_manager_activity);

        title = getIntent().getStringExtra("title");
        activity = (ActivityEntity) getIntent().getSerializableExtra("activityEntity");
        members = (List<AttendanceEntity>) getIntent().getSerializableExtra("list");
        userIdentity = getIntent().getIntExtra("curUserIdentity", -1);
        actionType = 5447;
        // Only a title equal to the examination string switches to 5446; every other title keeps
        // 5447. The title extra must be present, since equals is called on it directly.
        if(title.equals(getString(R.string.members_examination))) {
            actionType = 5446;
        }

        initToolbar(R.id.bar);
        setTitle(title);
        // Without an identity the screen shows only the toolbar, and adapter stays null, a case
        // the null checks on adapter further down cover.
        if (userIdentity == -1)
            return;
        // initViews must run first: setupMemberList uses membersList and loadData uses
        // refreshLayout.
        initViews();
        setupMemberList();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initViews() {
        noDataText = (TextView) findViewById(R.id.noDataMsg);
        membersList = (ListView) findViewById(R.id.membersList);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.refresh);
    }
    @Override
    protected void loadData() {
        // A pull from the top only hides the spinner again and starts no reload; pulls from the
        // bottom are ignored.
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });

        // Created here, after setupMemberList has installed the row listeners that call it, and
        // still within onCreate, so it is in place before any row action can fire.
        presenter = new ActivityPresenter(this);
        presenter.setCallback(new ActivityPresenter.ActivityCallback() {
            @Override
            public void onActivityLoaded(ActivityEntity entity) {

            }

            @Override
            public void onTimelineLoaded(List<ActivityEntity> activityList, int page) {

            }

            @Override
            public void onMembersLoaded(List<AttendanceEntity> attendances, int page) {

            }

            @Override
            public void onMyTimelineLoaded(List<ActivityEntity> activityList, int page) {

            }

            @Override
            public void onStateChanged(int playState) {

            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onEdited(int playState) {

            }

            @Override
            public void onDeleted() {

            }

            @Override
            public void onApplied(int playState) {

            }

            @Override
            public void onExited() {

            }

            @Override
            public void onUserRemoved(AttendanceEntity attendanceEntity) {
                // A removed member's apply state drops to 0 on the record the presenter passes
                // back, and the list is redrawn to show it.
                attendanceEntity.setAttendance_ApplyState(0);
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Subscribers to the "activity_refresh_members_data" tag receive an empty Object
                // and can reload their own member data.
                EventBus.getDefault().post(new Object(), "activity_refresh_members_data");
            }

            @Override
            public void onAttendanceApproved(AttendanceEntity attendanceEntity, int playState) {
                // An approval stores the playState the presenter reports as the record's new apply
                // state, so the row shows the reported state.
                attendanceEntity.setAttendance_ApplyState(playState);
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                EventBus.getDefault().post(new Object(), "activity_refresh_members_data");
            }
        });
    }

    private void setupMemberList() {
        // Adapter mode 1 is used for removal and 2 for examination.
        this.adapter = new MemberListAdapter(this, actionType == 5447 ? 1 : 2, userIdentity);
        // Clearing first makes the adapter hold exactly the records from the intent, in the same
        // order.
        this.adapter.getList().clear();
        this.adapter.getList().addAll(members);
        this.membersList.setAdapter(this.adapter);

        adapter.setListener(new MemberListAdapter.MemberActionListener() {
            @Override
            public void onItemSelected(AttendanceEntity attendanceEntity, int flag) {
                // A flag of -1 unticks and 1 ticks; any other flag leaves the selection alone but
                // still recomputes the toolbar text.
                if(flag == -1) {
                    selectedMembers.remove(attendanceEntity);
                } else if(flag == 1) {
                    selectedMembers.add(attendanceEntity);
                }

                // With at least one record ticked, the toolbar offers the bulk action of the
                // current mode; with none it falls back to the cancel-select text, so select mode
                // stays on. Example: tick two rows, untick both, the size is 0 and the text
                // becomes cancel select.
                if(selectedMembers.size() > 0) {
                    if(actionType == 5447) {
                        getToolbarHelper().setActionText(R.string.members_onekey_delete);
                    } else if(actionType == 5446) {
                        getToolbarHelper().setActionText(R.string.members_onekey_examination_pass);
                    }
                } else {
                    getToolbarHelper().setActionText(R.string.members_cancel_select);
                }
            }

            @Override
            public void onItemAction(AttendanceEntity attendanceEntity, int playState) {
                // A single-row action goes straight to the presenter: approval in examination
                // mode, removal from the intent's activity in removal mode.
                if(actionType == 5446) {
                    presenter.approveAttendance(attendanceEntity, playState, "");
                } else if(actionType == 5447) {
                    presenter.removeUser(activity, attendanceEntity);
                }
                // The adapter is redrawn at once, and the presenter callbacks redraw it again
                // after changing the apply state.
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        this.membersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the tapped record from the adapter by position and opens PersonalActivity
                // with that member's user name.
                MemberListAdapter adapter = (MemberListAdapter) parent.getAdapter();
                Intent viewIntent = new Intent(MemberManagerActivity.this, PersonalActivity.class);
                viewIntent.putExtra("user_name", adapter.getList().get(position).getUser().getUser_UserName());
                MemberManagerActivity.this.startActivity(viewIntent);
            }
        });
    }

    @Override
    public void onLeftClick() {
        // The action text is the only select-mode state: it is compared with string resources to
        // choose the branch, and nothing happens while no text is set.
        if(getToolbarHelper().getActionText() == null) {
            return;
        }
        if(getToolbarHelper().getActionText().equals(getString(R.string.members_select))) {
            // Entering select mode starts from an empty selection and shows the tick boxes.
            selectedMembers.clear();
            getToolbarHelper().setActionText(R.string.members_cancel_select);
            if(adapter != null) {
                setSelectViewVisible(true);
                adapter.notifyDataSetChanged();
            }
        } else if(getToolbarHelper().getActionText().equals(getString(R.string.members_cancel_select))) {
            // Leaving select mode drops the selection and hides the tick boxes.
            selectedMembers.clear();
            getToolbarHelper().setActionText(R.string.members_select);
            if(adapter != null) {
                setSelectViewVisible(false);
                adapter.notifyDataSetChanged();
            }
        } else if(getToolbarHelper().getActionText().equals(getString(R.string.members_onekey_delete))) {

        } else if(getToolbarHelper().getActionText().equals(getString(R.string.members_onekey_examination_pass))) {

        }
    }

    private void setSelectViewVisible(boolean visible) {
        List<AttendanceEntity> members = this.adapter.getList();
        for (int i = 0; i < members.size(); i++) {
            // The signed-in user's own row keeps its current flag, so it never gains a tick box
            // here.
            if(!isCurrentUser(members.get(i).getUser().getUser_UserName())) {
                members.get(i).setShowSelectView(visible);
            }
        }
    }

    private boolean isCurrentUser(String user_name) {
        UserEntity entity = AuthSession.getUser();
        // Returns false when nobody is signed in; otherwise it is an exact, case-sensitive match
        // on user name.
        return entity != null && entity.getUser_UserName().equals(user_name);
    }

}

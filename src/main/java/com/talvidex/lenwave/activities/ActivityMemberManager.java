/*
 * Summarizes the members of an activity that arrives as an ActivityEntity extra, together with the
 * viewer's identity code from the detail screen. The presenter loads page 1 of attendances, and
 * sortMembers splits them into approved (state 2) and pending (state 1) lists. It fills the avatar
 * grid with at most maxGridItems approved members and updates both counters. The creator (4401)
 * also sees the pending section and a title-bar action. Tapping a section opens
 * MemberManagerActivity with the matching list. A "activity_refresh_members_data" event reloads
 * the members.
 */
package com.talvidex.lenwave.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.adapters.MemberGridAdapter;
import com.talvidex.lenwave.entities.ActivityEntity;
import com.talvidex.lenwave.entities.AttendanceEntity;
import com.talvidex.lenwave.presenter.ActivityPresenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 活动管理
 */

public class ActivityMemberManager extends BaseActivity {
	private ActivityPresenter presenter;
	private GridView membersGridView;
	private MemberGridAdapter memberAdapter;
	private LinearLayout allMembersLayout,pendingMembersLayout;

	private TextView allNumberView,pendingNumberView;
	/**
	 * Holds only approved members (state 2), despite its name; the count and the member-manager
	 * list both use it.
	 */
	private List<AttendanceEntity> allMembers = new ArrayList<>();
	private List<AttendanceEntity> pendingMembers = new ArrayList<>();
	private List<AttendanceEntity> otherMembers = new ArrayList<>();

	/**
	 * Caps the number of avatars in the grid. The counter still shows the full total.
	 */
	private int maxGridItems = 12;
	private ActivityEntity activityEntity;
	/**
	 * Set from the "curUserIdentity" extra; -1 means it was not supplied.
	 */
	private int userIdentity = 4403;       // 用户在该活动中的身份

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menber_manager);
		activityEntity = (ActivityEntity)getIntent().getSerializableExtra("activityEntity");
		userIdentity = getIntent().getIntExtra("curUserIdentity",-1);
		// Stops before registration and view setup when the id is -1 or no identity was passed.
		// The entity extra must be present.
		if(activityEntity.getActivity_Id() == -1 || userIdentity == -1) return;
		EventBus.getDefault().register(this);
		setupTitleBar(R.id.bar);
		setTitle(R.string.activity_menbers);
		initViews();
		setupMemberGrid();
		if(userIdentity == 4401) {
			getTitleBar().setRightText(R.string.activity_managed);
			pendingMembersLayout.setVisibility(View.VISIBLE);
		}
		setClickListeners();
		// loadData creates the presenter, so it must come before loadMembers, which does nothing
		// while the presenter is null.
		loadData();
		loadMembers();
		// The lists are still empty at this point, so both counters show 0 until onMembersLoaded
		// arrives.
		refreshCounts();
	}

	@Override
	protected void loadData() {
		presenter = new ActivityPresenter(this);
		presenter.setCallback(new ActivityPresenter.ActivityCallback() {
			@Override
			public void onMembersLoaded(List<AttendanceEntity> members, int totalPages) {
				sortMembers(members);
			}

			@Override
			public void onActivityLoaded(ActivityEntity entity) {

			}

			@Override
			public void onApplied(int configMode) {

			}

			@Override
			public void onCancelled() {

			}

			@Override
			public void onStateChanged(int configMode) {

			}

			@Override
			public void onDeleted() {

			}

			@Override
			public void onTimelineLoaded(List<ActivityEntity> activities, int totalPages) {

			}

			@Override
			public void onMyTimelineLoaded(List<ActivityEntity> activities, int totalPages) {

			}

			@Override
			public void onUserRemoved(AttendanceEntity attendanceEntity) {

			}

			@Override
			public void onAttendanceApproved(AttendanceEntity attendanceEntity, int totalPages) {

			}

			@Override
			public void onEdited(int attendanceStatus) {

			}

			@Override
			public void onExited() {

			}

			@Override
			public void onError(String error) {

			}
		});
	}

	@Override
	protected void initViews() {
		membersGridView = (GridView)findViewById(R.id.membersGridView);
		allMembersLayout = (LinearLayout)findViewById(R.id.activity_all_members);
		pendingMembersLayout = (LinearLayout)findViewById(R.id.activity_waiting_for_examination);
		allNumberView = (TextView)findViewById(R.id.all_members_nums);
		pendingNumberView = (TextView)findViewById(R.id.examination_nums);
	}

	@Override protected void onResume(){
		super.onResume();
	}
	private void setupMemberGrid() {
		memberAdapter = new MemberGridAdapter(this);
		membersGridView.setAdapter(memberAdapter);
		membersGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int positin, long id) {
				MemberGridAdapter adapter = (MemberGridAdapter)adapterView.getAdapter();
				Intent intent = new Intent(ActivityMemberManager.this,PersonalActivity.class);
				// The position indexes the adapter's items, which hold only the first approved
				// members shown in the grid.
				intent.putExtra("user_name",adapter.getItems().get(positin).getUser().getUser_UserName());
				startActivity(intent);
			}
		});
	}

	private void setClickListeners() {
		allMembersLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openMemberManager();
			}
		});

		pendingMembersLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				openMemberList(getString(R.string.members_examination), pendingMembers);
			}
		});
	}

	private void openMemberList(String title, List<AttendanceEntity> membersList) {
		Intent intent = new Intent(this,MemberManagerActivity.class);
		intent.putExtra("title",title);
		intent.putExtra("activityEntity",activityEntity);
		// The fields are ArrayLists, which are Serializable, so the cast holds; the list is passed
		// with its current contents.
		intent.putExtra("list",(Serializable)membersList);
		intent.putExtra("curUserIdentity",userIdentity);
		startActivity(intent);
	}

	/**
	 * 加载成员数据
	 */
	private void loadMembers() {
		if(presenter != null){
			// Requests only page 1, so sortMembers sees just that page.
			presenter.getMembers(activityEntity.getActivity_Id(),1);
		}
	}

	/**
	 * 刷新人数统计
	 */
	private void refreshCounts() {
		allNumberView.setText(String.format(getString(R.string.format_all_members),allMembers.size()));
		pendingNumberView.setText(String.format(getString(R.string.format_waiting_for_examination),pendingMembers.size()));
	}

	/**
	 * 索引, 归类
	 */
	private void sortMembers(List<AttendanceEntity> members) {
		allMembers.clear();
		pendingMembers.clear();
		otherMembers.clear();
		// Attendances in states other than 1 and 2 are left out of both lists.
		for(int i=0;i<members.size();i++){
			AttendanceEntity entity = members.get(i);
			if(entity.getAttendance_ApplyState() == 2){
				allMembers.add(entity);

			}else if(entity.getAttendance_ApplyState() == 1){
				pendingMembers.add(entity);
			}
		}
		// With no approved members, the grid is emptied and the counts still refresh.
		if(memberAdapter != null && allMembers != null){
			// 往grid中添加数据
			if(allMembers.size() <= maxGridItems){
				memberAdapter.getItems().clear();
				memberAdapter.getItems().addAll(allMembers);
			}else{
				memberAdapter.getItems().clear();
				for(int i = 0; i < maxGridItems; i++){
					memberAdapter.getItems().add(allMembers.get(i));
				}
			}
			memberAdapter.notifyDataSetChanged();
			refreshCounts();
		}
	}

	private void openMemberManager() {
		// The creator and a manager open the same approved list under different titles. Any other
		// identity gets no action.
		if(userIdentity == 4401){
			openMemberList(getString(R.string.members_manager), allMembers);
		}else if(userIdentity == 4402){
			openMemberList(getString(R.string.all_members),allMembers);
		}
	}

	@Override
	public void onRightClick() {
		openMemberManager();
	}

	@Override
	protected void onDestroy()
	{
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * 刷新头像列表
	 */
	@Subscriber(tag = "activity_refresh_members_data")
	private void refreshGridview(Object obj)
	{
		// Triggered by the same tag as the detail screen, so both reload together.
		loadMembers();
	}
}

/*
 * Shows one activity's details and lets the viewer act on it: apply, manage members, or use the
 * title-bar menu to edit, notify, close applications, cancel, share, exit or withdraw. The id
 * comes from the "activityId" extra; an iptapp-scheme URI's "id" query parameter replaces it, and
 * the push JSON is read only if the id is still not positive. loadDetails starts the loading
 * animation and calls the presenter. On success, onActivityLoaded stores activityEntity and calls
 * renderDetails, which works out userIdentity and the button state; a null entity calls showNoData
 * instead. Presenter results either reload the details or set RESULT_OK and close, and two
 * EventBus tags also trigger a reload.
 */
package com.talvidex.lenwave.activities;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.PicassoLoader;
import com.talvidex.lenwave.core.ShareHelper;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.entities.ActivityEntity;
import com.talvidex.lenwave.entities.AttendanceEntity;
import com.talvidex.lenwave.entities.UserEntity;
import com.talvidex.lenwave.presenter.ActivityPresenter;
import com.talvidex.lenwave.presenter.SharePresenter;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.FrozenToast;
import com.talvidex.lenwave.views.ToastUtil;
import com.talvidex.lenwave.views.callback.RunningInningErrorCallback;
import com.talvidex.lenwave.views.popup.ActivityMenuPopup;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 活动详情
 */

public class ActivityDetailActivity extends BaseActivity
{
	/**
	 * Created in loadData; loadDetails calls it unguarded, so loadData must run before the first
	 * loadDetails, as onCreate orders them.
	 */
	private ActivityPresenter presenter;
	private ImageView imageView;
	private View loadingView;
	private ViewGroup contentView;
	private AnimationDrawable loadingAnimation;
	/**
	 * Stays -1 when no source supplies an id; onCreate then stops before any views, presenter or
	 * listeners are set up.
	 */
	private int activityId;
	private boolean noDataShown;
	private final String activityAction = "com.lenwave.sports.action.Activity";
	private TextView applyButton, descriptionView, rangeView, payView, addressView, themeView,applyNumberView,waitExamNumberView,typeView;
	private TextView nickNameView;
	/**
	 * Null until the first successful load; click handlers check it before reading it.
	 */
	private ActivityEntity activityEntity;
	private TextView timeView;
	/**
	 * Codes set by updateUserIdentity: 4401 creator, 4402 manager, 4403 ordinary visitor, 4404
	 * awaiting review. They are passed to the menu popup and the member screens.
	 */
	private int userIdentity = 4403;       // 用户在该活动中的身份


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_activity);
		activityId = getIntent().getIntExtra("activityId", -1);
		// 如果通过iptapp urlscheme进入活动详情, 则取出url中的参数id
		Uri intentUrl = getIntent().getData();
		// For a scheme URI, a missing or non-integer id returns before EventBus registration and
		// title-bar setup, so nothing is loaded.
		if (intentUrl != null && intentUrl.getScheme().startsWith("iptapp"))
		{
			String id = intentUrl.getQueryParameter("id");
			if (Validator.isEmpty(id)) return;
			try
			{
				activityId = Integer.valueOf(id);
			}
			catch (Exception e)
			{
				return;
			}
		}
		// Runs after the extra and the URI, and does nothing once the id is positive, so those two
		// sources take precedence over the push payload.
		readIdFromPush();
		// Needed for the two @Subscriber reload methods; onDestroy unregisters.
		EventBus.getDefault().register(this);
		setupTitleBar(R.id.bar);
		setTitle(R.string.activity);
		if (activityId == -1) return;
		initViews();
		getTitleBar().setRightIcon(R.mipmap.ico_more);
		// bindClickListeners must follow initViews because it uses applyButton. loadData must
		// precede loadDetails because it creates the presenter.
		loadData();
		bindClickListeners();
		loadDetails(activityId);

	}

	/**
	 * 当通过推送进入详情, 需要特殊处理
	 */
	private void readIdFromPush()
	{
		Bundle bundle = getIntent().getExtras();
		// Example: opened from a notification with no "activityId" extra, so the id is -1. It is
		// then read from the "activity_id" key of the push JSON. A parse failure leaves it at -1,
		// and onCreate stops.
		if (null == bundle || activityId > 0) return;
		String json = bundle.getString(JPushInterface.EXTRA_EXTRA);
		if (Validator.isEmpty(json)) return;
		try
		{
			activityId = new JSONObject(json).getInt("activity_id");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void loadData()
	{
		presenter = new ActivityPresenter(this);
		// Only the first five callbacks act here; the rest are empty because this screen never
		// makes the calls that would trigger them.
		presenter.setCallback(new ActivityPresenter.ActivityCallback() {

			@Override
			public void onActivityLoaded(ActivityEntity entity) {
				if(entity != null){
					activityEntity = entity;
					renderDetails();
				}else{
					showNoData();
				}
			}

			@Override
			public void onApplied(int configMode) {
				// Reloads so that the button reflects the new apply state, for example changing
				// from "apply" to "awaiting review".
				loadDetails(activityId);
			}

			@Override
			public void onCancelled()
			{
				// RESULT_OK tells the caller that the activity changed; the reload then refreshes
				// this screen.
				setResult(RESULT_OK);
				loadDetails(activityId);
			}

			@Override
			public void onStateChanged(int configMode) {
				setResult(RESULT_OK);
				// 5 and 2 are the states sent by submitCancel and submitDeadline. Any other mode
				// closes the screen without a toast.
				if (configMode == 5){
					showAppToast(getString(R.string.activity_cancel_success));
				}else if(configMode == 2){
					showAppToast(getString(R.string.activity_deadline_success));

				}
				ActivityDetailActivity.this.onBackPressed();
			}

			@Override
			public void onExited() {
				showAppToast(getString(R.string.activity_exit_success));
				setResult(RESULT_OK);
				onBackPressed();
			}

			@Override
			public void onEdited(int attendanceStatus) {

			}

			@Override
			public void onUserRemoved(AttendanceEntity attendanceEntity) {

			}

			@Override
			public void onAttendanceApproved(AttendanceEntity attendanceEntity, int totalPages) {

			}

			@Override
			public void onError(String error) {

			}

			@Override
			public void onTimelineLoaded(List<ActivityEntity> activities, int totalPages) {

			}

			@Override
			public void onMembersLoaded(List<AttendanceEntity> members, int totalPages) {

			}

			@Override
			public void onDeleted() {

			}

			@Override
			public void onMyTimelineLoaded(List<ActivityEntity> activities, int totalPages) {

			}
        });
	}

	@Override protected void onResume(){
		super.onResume();
	}

	/**
	 * 绑定控件
	 */
	@Override
	protected void initViews()
	{
		contentView = (ViewGroup) findViewById(R.id.content_view);
		loadingView = findViewById(R.id.loading);
		imageView = (ImageView)findViewById(R.id.imgView);
		applyButton = (TextView)findViewById(R.id.activity_apply_btn);
		descriptionView = (TextView)findViewById(R.id.activity_description);
		applyNumberView = (TextView)findViewById(R.id.tv_activity_apply_number);
		rangeView = (TextView)findViewById(R.id.tv_activity_range);
		addressView = (TextView)findViewById(R.id.tv_activity_address);
		payView = (TextView)findViewById(R.id.activity_pay);
		nickNameView = (TextView)findViewById(R.id.nickName);
		themeView = (TextView)findViewById(R.id.tv_activity_theme);
		timeView = (TextView)findViewById(R.id.start_end_time);
		waitExamNumberView = (TextView)findViewById(R.id.tv_activity_wait_examination_number);
		typeView = (TextView)findViewById(R.id.activity_type);
		nickNameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// The name can be tapped before the load completes, or when the activity has no
				// owner, so both cases do nothing.
				if(activityEntity == null) return;
				if(activityEntity.getUser() == null) return;
				Intent intent = new Intent(ActivityDetailActivity.this,PersonalActivity.class);
				intent.putExtra("user_name",activityEntity.getUser().getUser_UserName());
				startActivity(intent);
			}
		});
	}

	/**
	 * 打开ActivityMenuPopup
	 */
	@Override
	public void onRightClick()
	{
		// The menu appears only after a load. The chosen label is compared with these string
		// resources, and a label matching none of them does nothing.
		if(activityEntity != null){
			ActivityMenuPopup popup = new ActivityMenuPopup(this,activityEntity,userIdentity);
			popup.show(getTitleBar().findView(R.id.right_button), android.view.Gravity.TOP | android.view.Gravity.RIGHT, 10, 0);
			popup.setListener(new ActivityMenuPopup.OnSelectListener() {
				@Override
				public void onSelect(String type)
				{
					if (type.equals(getString(R.string.edit))) { openEditActivity(); }
					else if (type.equals(getString(R.string.activity_send_message))) { openNotifyActivity(); }
					else if (type.equals(getString(R.string.activity_deadline_apply))) { confirmDeadline(); }
					else if (type.equals(getString(R.string.activity_cancle))) { confirmCancel(); }
					else if (type.equals(getString(R.string.share))) { shareActivity(); }
					else if (type.equals(getString(R.string.activity_exit))) { confirmExit(); }
					else if (type.equals(getString(R.string.activity_cancle_apply))) { cancelApply(); }
				}
			});
		}
	}

	/**
	 * 是否自己创建的活动
	 */
	private boolean isOwnActivity()
	{
		UserEntity user = AuthSession.getUser();
		// Ownership is decided by comparing user names. This requires activityEntity and its user
		// to be set, which holds after a successful load.
		return user != null && user.getUser_UserName().equals(activityEntity.getUser().getUser_UserName());
	}

	/**
	 * 绑定点击事件
	 */
	private void bindClickListeners() {

		// 报名/管理
		applyButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(activityEntity != null){
					// Chooses the action from the button's current text, set by updateButtonState.
					// The "apply" text applies, the "members" text opens the member screen, and
					// the disabled texts reach neither branch.
					if(applyButton.getText().toString().equals(getString(R.string.activity_apply))){
						boolean requirePhone = activityEntity.isActivity_RequiredPhone();
						if(requirePhone) {
							//申请活动 需要手机号
							Intent intent = new Intent(ActivityDetailActivity.this,EditorActivity.class);
							// Request code 5924 brings the entered phone number back through
							// onActivityResult, which then applies.
							intent.putExtra("tag",5924);
							startActivityForResult(intent,5924);
						}else{
							presenter.applyActivity(activityId,"","");
						}
					}else if(applyButton.getText().toString().equals(getString(R.string.activity_menbers))){
						Intent intent = new Intent(ActivityDetailActivity.this,ActivityMemberManager.class);
						intent.putExtra("activityEntity", activityEntity);
						intent.putExtra("curUserIdentity",userIdentity);
						startActivity(intent);
					}
				}


			}
		});

		// There is no null check here; the view is shown only by renderDetails for the owner,
		// which runs after activityEntity is set.
		waitExamNumberView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 只有创建人能看到此入口, 点击进入成员管理界面
				Intent intent = new Intent(ActivityDetailActivity.this,ActivityMemberManager.class);
				intent.putExtra("activityEntity", activityEntity);
				intent.putExtra("curUserIdentity",userIdentity);
				startActivity(intent);
			}
		});

	}

	/**
	 * 打开CreateActivityActivity编辑活动
	 */
	private void openEditActivity() {

		Intent intent = new Intent(this, CreateActivityActivity.class);
		intent.putExtra("activityEntity", activityEntity);
		intent.putExtra("mode", "edit");
		startActivity(intent);
	}

	/**
	 * 打开NotifyActivity
	 */
	private void openNotifyActivity()
	{
		Intent intent = new Intent(this, NotifyActivity.class);
		intent.putExtra("activity_Id", activityId);
		startActivity(intent);
	}

	/**
	 * 提交截止报名
	 */
	private void submitDeadline()
	{
		if(presenter != null){
			// State 2 closes applications, as confirmDeadline's dialog describes. The outcome
			// arrives in onStateChanged, which closes the screen.
			presenter.changeState(activityId, 2);
		}
	}

	/**
	 * 提交取消活动
	 */
	private void submitCancel() {
		presenter.changeState(activityId,5);
	}

	/**
	 * 分享活动
	 */
	private void shareActivity() {
		ShareHelper.shareWebWithImage(this,activityEntity.getActivity_Title(),activityEntity.getActivity_Content(),activityEntity.getActivity_Url(),activityEntity.getActivity_SmallImageUrl(),new PlatformActionListener()
		{
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res)
			{
				// Called only after a successful share. It reports the event under
				// "share_activity", and onRewards shows a toast only for a positive count, for
				// example 3 formatted into R.string.rewards.
				new SharePresenter(ActivityDetailActivity.this, new RunningInningErrorCallback() {
					@Override
					public void onSuccess(String success) {

					}

					@Override
					public void onFailure(String failure) {

					}

					@Override
					public void onRewards(int count) {
						if (count > 0) {
							FrozenToast.makeText(ActivityDetailActivity.this, String.format(getString(R.string.rewards), count)).show();
						}
					}
				}).shareNow("share_activity","","","");


				ToastUtil.showToast(R.string.ssdk_oks_share_completed);

			}

			@Override
			public void onError(Platform platform, int action, Throwable t)
			{
				// Uses the localized message if there is one; otherwise it falls back to the
				// throwable's toString.
				ToastUtil.showToast(t.getLocalizedMessage() != null ? t.getLocalizedMessage() : t.toString());
			}

			@Override
			public void onCancel(Platform platform, int action)
			{
				ToastUtil.showToast(getString(R.string.ssdk_oks_share_canceled));
			}
		});
	}


	/**
	 * 加载出错时
	 */
	public void showNoData()
	{
		hideLoading();
		contentView.removeAllViews();
		// -1 is MATCH_PARENT for both dimensions, so the placeholder replaces all content and
		// fills the container.
		contentView.addView(LayoutInflater.from(this).inflate(R.layout.no_data, null), new FrameLayout.LayoutParams(-1, -1));
		noDataShown = true;
	}

	/**
	 *更新button的状态
	 */
	private void updateButtonState()
	{

		// The identity is recomputed from the latest entity before choosing the text. The button
		// is enabled here, and only the closed-state branches disable it.
		updateUserIdentity();
		applyButton.setEnabled(true);

		switch(userIdentity){
			// Creators and managers always get "members", whatever the activity state.
			case 4401:
			case 4402:
				// 创建人或这是管理员
				applyButton.setText(R.string.activity_menbers);
				break;
			case 4403:
				// Example: a visitor in state 1 gets an enabled "apply", while states 2 or 3 show
				// a disabled deadline label. A state outside 1 to 5 leaves the previous text in
				// place, with the button enabled.
				switch (activityEntity.getActivity_State()){
					case 1:
						applyButton.setText(R.string.activity_apply);
						break;
					case 2:
					case 3:
						applyButton.setText(R.string.activity_state_apply_deadline);
						applyButton.setEnabled(false);
						break;
					case 4:           // 已经结束了
						applyButton.setText(R.string.activity_state_end);
						applyButton.setEnabled(false);
						break;
					case 5:        // 已经取消
						applyButton.setText(R.string.activity_state_cancel);
						applyButton.setEnabled(false);
						break;
				}
				break;
			case 4404:
				switch (activityEntity.getActivity_State()){
					case 1:
						// An applicant awaiting review cannot apply again while applications are
						// open.
						applyButton.setText(R.string.activity_apply_wait_for_examination);
						applyButton.setEnabled(false);
						break;
					case 2:
					case 3:
						applyButton.setText(R.string.activity_state_apply_deadline);
						applyButton.setEnabled(false);
						break;
					case 4:           // 已经结束了
						applyButton.setText(R.string.activity_state_end);
						applyButton.setEnabled(false);
						break;
					case 5:        // 已经取消
						applyButton.setText(R.string.activity_state_cancel);
						applyButton.setEnabled(false);
						break;
				}
				break;
		}
	}

	/**
	 * 退出活动
	 */
	private void exitActivity()
	{
		presenter.exitActivity(activityId);
	}

	/**
	 * 取消报名
	 */
	private void cancelApply() {
		// Closes the screen as soon as the request is issued, without waiting for onCancelled.
		presenter.cancelApply(activityId);
		setResult(RESULT_OK);
		onBackPressed();
	}

	/**
	 * 加载数据
	 * @param id 活动id
	 */
	private void loadDetails(int id)
	{
		// Every reload starts the animation. renderDetails or showNoData stops it.
		showLoading();
		presenter.getActivity(id);
	}

	/** 加载中的动画 */
	private void showLoading()
	{
		ImageView iv = (ImageView) loadingView.findViewById(R.id.loadingIv);
		// The frame drawable is reassigned on each call, and start is posted so that it runs on
		// the UI thread after the view is laid out.
		iv.setBackgroundResource(R.drawable.frame);
		loadingAnimation = (AnimationDrawable) iv.getBackground();
		iv.post(new Runnable()
		{
			@Override
			public void run()
			{
				loadingAnimation.start();
			}
		});
	}

	/**
	 * 结束加载中的动画
	 */
	private void hideLoading()
	{
		// Stops the animation only if it is running, then hides the loading view.
		if (loadingAnimation != null && loadingAnimation.isRunning()) loadingAnimation.stop();
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * 使用加载出的数据
	 */
	private void renderDetails()
	{
		hideLoading();
		descriptionView.setText(activityEntity.getActivity_Content());
		// Counts applicants as participants plus pending, for example 8 + 3 showing 11.
		applyNumberView.setText(String.format(getString(R.string.format_numble_of_people),activityEntity.getActivity_ParticipatedOfPerson() + activityEntity.getActivity_PendingOfPerson()));
		// Scope 1 means "not limited"; any other value shows "same city".
		rangeView.setText(activityEntity.getActivity_Scope() == 1? getString(R.string.activity_not_limited) : getString(R.string.activity_same_city));
		addressView.setText(activityEntity.getActivity_AddressLine());
		typeView.setText(getActivityTypeName(activityEntity.getActivity_Type()));
		// A charge of 0 shows "free"; any other amount is formatted into the per-person price
		// string.
		payView.setText(activityEntity.getActivity_Charge() == 0 ? getString(R.string.activity_free) : String.format(getString(R.string.format_activity_person_pay),activityEntity.getActivity_Charge()));
		nickNameView.setText(activityEntity.getUser().getUser_NickName());
		themeView.setText(activityEntity.getActivity_Title());
		PicassoLoader.displayImage(activityEntity.getActivity_ImageUrl(), imageView);
		timeView.setText(DateUtils.formatClockMinutes(activityEntity.getActivity_StartTime()) + " —— " + DateUtils.formatClockMinutes(activityEntity.getActivity_EndTime()));
		// Only the creator sees the pending-review count. Nothing here hides it again.
		if(isOwnActivity()){
			waitExamNumberView.setVisibility(View.VISIBLE);
			waitExamNumberView.setText(String.format(getString(R.string.format_waiting_for_examination),activityEntity.getActivity_PendingOfPerson()));
		}
		// Must run after the entity is stored, because it reads the apply state and the activity
		// state.
		updateButtonState();
		typeView.setBackgroundResource(getActivityTypeBackground(activityEntity.getActivity_Type()));
	}

	/**
	 * 更新用户的类型
	 */
	private void updateUserIdentity() {
		// Ownership is checked first, so a creator is 4401 whatever the apply state. Apply state 1
		// gives 4404, 2 gives 4402 and 3 gives 4403; any other value keeps the previous code,
		// which starts at 4403.
		if(isOwnActivity()){
			// 活动创建人
			userIdentity = 4401;
		}else if(activityEntity.getActivity_ApplyState() == 1){
			// 等待审核人
			userIdentity = 4404;
		}else if(activityEntity.getActivity_ApplyState() == 2){
			// 活动管理人
			userIdentity = 4402;
		}else if(activityEntity.getActivity_ApplyState() == 3){
			userIdentity = 4403;
		}
	}

	private void showAppToast(String content){
		ToastUtil.showToast(content);
	}

	private void confirmExit()
	{
		MaterialDialog dialog = new MaterialDialog.Builder(this)
				.callback(new MaterialDialog.ButtonCallback()
				{
					@Override
					public void onPositive(MaterialDialog dialog)
					{
						exitActivity();
					}
				})
				.build();
		dialog.setContent(getString(R.string.dialog_exit_activity));
		dialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
		dialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
		dialog.show();
	}

	private void confirmCancel()
	{
		MaterialDialog dialog = new MaterialDialog.Builder(this)
				.callback(new MaterialDialog.ButtonCallback()
				{
					@Override
					public void onPositive(MaterialDialog dialog)
					{
						submitCancel();
					}
				})
				.build();
		dialog.setContent(getString(R.string.dialog_cancel_activity));
		dialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
		dialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
		dialog.show();
	}

	private void confirmDeadline()
	{
		MaterialDialog dialog = new MaterialDialog.Builder(this)
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						submitDeadline();
					}
				})
				.build();
		dialog.setContent(getString(R.string.dialog_deadline_activity));
		dialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
		dialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
		dialog.show();
	}

	@Override
	protected void onDestroy()
	{
		System.gc();
		// Pairs with the registration in onCreate.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * 成员数据变化时, 刷新详情数据
	 */
	@Subscriber(tag = "activity_refresh_members_data")
	private void refreshDetails(Object obj)
	{
		// The member screens listen on this same tag, so a single post refreshes this screen and
		// the member grid.
		loadDetails(activityId);
	}

	@Subscriber(tag = "activity_refresh_edit_data")
	private void refreshOnEdit(Object obj) {
		loadDetails(activityId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with request 5924 acts. It needs data carrying "phone_number", which is
		// passed as the phone argument when applying.
		switch(resultCode){
			case RESULT_OK:
				switch(requestCode){
					case 5924:
						String phoneNo = data.getStringExtra("phone_number");
						presenter.applyActivity(activityId,phoneNo,"");
						break;
				}
				break;
		}
	}

	/**
	 * 根据类型type, 返回类型文字描述
	 */
	private String getActivityTypeName(int type)
	{
		String[] types = getResources().getStringArray(R.array.activity_type);
		// Types 1 to 7 map to array index type - 1, and any other type falls back to the first
		// name, for example 0 or 9 give types[0]. The array needs at least seven entries.
		switch(type){
			case 1:
				return types[0];
			case 2:
				return types[1];
			case 3:
				return types[2];
			case 4:
				return types[3];
			case 5:
				return types[4];
			case 6:
				return types[5];
			case 7:
				return types[6];
		}
		return types[0];
	}

	/**
	 * 根据活动类型, 返回类型标签的背景色
	 */
	private int getActivityTypeBackground(int type)
	{
		// Colors repeat across types. An unknown type gets the same blue as type 1.
		switch(type){
			case 1:
				return R.drawable.blue_corners_bg;
			case 2:
				return R.drawable.green_corners_bg;
			case 3:
				return R.drawable.red_corners_bg;
			case 4:
				return R.drawable.orange_corners_bg;
			case 5:
				return R.drawable.blue_corners_bg;
			case 6:
				return R.drawable.orange_corners_bg;
			case 7:
				return R.drawable.green_corners_bg;
		}
		return R.drawable.blue_corners_bg;
	}



}

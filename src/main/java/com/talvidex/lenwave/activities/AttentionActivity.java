/*
 * Lists followed users page by page, loaded through PersonalFriendPresenter.loadMyAttention. A top
 * pull reloads page 1 and a bottom pull asks for the next page. A first-page result replaces the
 * list or shows the empty view, later pages are appended, and an empty later page rolls the page
 * counter back. Tapping a row opens that user's profile. The cancel button asks for confirmation,
 * then cancels the follow and removes the row. An "attended_success" event reloads page 1.
 */
package com.talvidex.lenwave.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.adapters.UserListAdapter;
import com.talvidex.lenwave.entities.UserEntity;
import com.talvidex.lenwave.presenter.PersonalFriendPresenter;
import com.talvidex.lenwave.views.callback.IndexCallback;
import com.talvidex.lenwave.views.callback.UserListCallback;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class AttentionActivity extends BaseActivity {

	private SwipyRefreshLayout refreshLayout;
	private int page = 1;
	private ListView listView;
	private UserListAdapter adapter;
	private PersonalFriendPresenter presenter;
	private LinearLayout noDataLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attention);
		initToolbar(R.id.bar);
		setTitle(R.string.attention);
		// Paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);
		initViews();
		// Here loadData only wires the listeners and adapter, and it needs the views that
		// initViews found. The actual fetch is done by loadPage.
		loadData();
		loadPage(page);
	}

	@Override
	protected void loadData() {
		refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				if (direction == SwipyRefreshLayoutDirection.TOP) {
					page = 1;
					loadPage(page);
				} else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
					// The counter moves before the request. If that page comes back empty,
					// onUsersLoaded steps it back, so the next bottom pull asks for the same
					// number again. For example, if page 3 is empty, the counter returns to 2 and
					// the next pull requests 3 again.
					page++;
					loadPage(page);
				}
			}
		});
		adapter = new UserListAdapter(this, "attention", new IndexCallback() {
			@Override
			public void onCancelFriend(final int index) {
				showCancelDialog(index);
			}

			@Override
			public void onAddFriend(int index) {

			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AttentionActivity.this, PersonalActivity.class);
				// position indexes the adapter directly because this list has no header views.
				intent.putExtra("user_name", adapter.getList().get(position).getUser_UserName());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initViews() {
		refreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
		listView = (ListView) findViewById(R.id.attentionList);
		noDataLayout = (LinearLayout) findViewById(R.id.noDataMsg);
	}

	/**
	 * Each call builds a new presenter and stores it in the field. The argument is forwarded to
	 * loadMyAttention as the page to load.
	 */
	private void loadPage(final int pageSize) {
		presenter = new PersonalFriendPresenter(this, new UserListCallback() {
			@Override
			public void onFriendChanged() {

			}

			@Override
			public void onUsersLoaded(List<UserEntity> userEntities, int page) {
				// The spinner stops on every response, whether empty or not.
				refreshLayout.setRefreshing(false);
				// The page number reported by the callback, not the field, decides whether the
				// result replaces the list or is appended.
				if (page == 1) {
					if (userEntities != null && userEntities.size() > 0) {
						noDataLayout.setVisibility(View.GONE);
						refreshLayout.setVisibility(View.VISIBLE);
						listView.setVisibility(View.VISIBLE);
						adapter.getList().clear();
						adapter.getList().addAll(userEntities);
						adapter.notifyDataSetChanged();
					} else {
						// An empty first page hides the whole refresh layout, so no pull is
						// possible until something else reloads, such as an attended_success
						// event.
						noDataLayout.setVisibility(View.VISIBLE);
						refreshLayout.setVisibility(View.GONE);
					}
				} else {//扩充数据并加载
					if (userEntities != null && userEntities.size() > 0) {
						adapter.getList().addAll(userEntities);
						adapter.notifyDataSetChanged();
					} else {
						AttentionActivity.this.page--;
					}
				}
			}
		});
		presenter.loadMyAttention(pageSize);
	}

	private void removeUser(final UserEntity userEntity) {
		PersonalFriendPresenter presenter = new PersonalFriendPresenter(this, new UserListCallback() {
			@Override
			public void onFriendChanged() {
				// The row is removed once the cancel request succeeds. Any exception from the
				// removal is ignored.
				try {
					adapter.getList().remove(userEntity);
					adapter.notifyDataSetChanged();
				} catch (Exception e) {

				}
				// When the last row is removed, the list is swapped for the no-data view.
				if (adapter.getList().size() == 0) {
					noDataLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onUsersLoaded(List<UserEntity> userEntities, int page) {

			}
		});
		// The outcome arrives through onFriendChanged above.
		presenter.cancelFriend(userEntity);
	}

	private void showCancelDialog(final int position) {
		final MaterialDialog dialog = new MaterialDialog.Builder(this)
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						// position is the adapter index passed in through
						// IndexCallback.onCancelFriend.
						removeUser(adapter.getList().get(position));
						dialog.dismiss();
					}
				}).build();
		dialog.setContent(getString(R.string.cancel_attention_confirm));
		dialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
		dialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
		dialog.show();
	}

	/**
	 * synchronized serialises updates to page from concurrent deliveries, and the delivered user
	 * is not used.
	 */
	@Subscriber(tag = "attended_success")
	public synchronized void onAttendedSuccess(UserEntity userEntity){
		// Reloads the first page.
		page = 1;
		loadPage(page);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}

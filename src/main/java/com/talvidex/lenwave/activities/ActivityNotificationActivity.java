/*
 * Shows the activity notifications stored in the local database under the path "messages/activity"
 * for the current username, in a list. A top pull replaces the list with the recent rows. A bottom
 * pull appends older rows, using the id of the last shown row as the cutoff. Badge and update
 * events arrive on the event bus's async thread and are forwarded through a main-thread Handler,
 * so the adapter is only reloaded on the UI thread. The activity registers with the bus in
 * onCreate and unregisters in onDestroy.
 */
package com.talvidex.lenwave.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.adapters.ActivityNotificationAdapter;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.ActivityNotificationDao;
import com.talvidex.lenwave.message.BadgeNode;
import com.talvidex.lenwave.message.models.ActivityNotification;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class ActivityNotificationActivity extends BaseActivity {
	private SwipyRefreshLayout refreshLayout;
	private ListView listView;
	private ActivityNotificationAdapter adapter;
	private int page;
	/**
	 * The no-argument Handler binds to the thread that builds this activity, the main thread.
	 * Posting to it moves loadRecentMessages off the ASYNC event thread and onto the UI thread. The
	 * message's what and obj are ignored.
	 */
	private Handler reloadHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			loadRecentMessages();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_activity);

		initToolbar(R.id.bar);
		getToolbarHelper().setTitle(R.string.notification_activity);

		// Paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);
		initViews();
		loadData();
	}

	@Override
	protected void initViews() {
		listView =(ListView)findViewById(R.id.listview);
		adapter = new ActivityNotificationAdapter(this);
		listView.setAdapter(adapter);

		page = 1;
		refreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
		refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
					// The query runs synchronously, so the spinner can be stopped as soon as it
					// returns.
					loadMoreMessages();
					ActivityNotificationActivity.this.refreshLayout.setRefreshing(false);
				} else if (direction == SwipyRefreshLayoutDirection.TOP) {
					// A top pull discards every loaded page and reloads only the most recent rows;
					// a null result keeps them.
					loadRecentMessages();
					ActivityNotificationActivity.this.refreshLayout.setRefreshing(false);
				}
			}
		});

	}

	@Override
	protected void loadData() {
		super.loadData();
		loadRecentMessages();
	}

	/**
	 * Gives loadMoreMessages its cutoff: the id of the adapter's last row, or 0 when the list is
	 * empty.
	 */
	private int getLastShownId(){
		if (adapter.getList().size() > 0) {
			return adapter.getList().get(adapter.getList().size() - 1).getId();
		} else {
			return 0;
		}
	}

	private void loadRecentMessages(){
		List<ActivityNotification> items = ActivityNotificationDao.queryRecent("messages/activity",
				AuthSession.getUsername());
		// A null result leaves the current list untouched, while a non-null one, even if empty,
		// replaces it completely.
		if (items != null) {
			adapter.getList().clear();
			adapter.getList().addAll(items);
			adapter.notifyDataSetChanged();
		}
	}

	private void loadMoreMessages(){
		List<ActivityNotification> items = ActivityNotificationDao.queryBefore("messages/activity",
				AuthSession.getUsername(),
				getLastShownId());
		// Older rows go after the existing ones, and a null result adds nothing.
		if (items != null) {
			adapter.getList().addAll(items);
			adapter.notifyDataSetChanged();
		}
	}

	@Subscriber(tag = "badge", mode = ThreadMode.ASYNC)
	public void onBadge(BadgeNode badgeNode) {
		// Only badges whose path starts with "messages/activity" cause a reload; all other badges
		// are ignored.
		if (badgeNode.getPath().startsWith("messages/activity")) {
			reloadHandler.obtainMessage(1, badgeNode).sendToTarget();
		}
	}

	@Subscriber(tag = "updateActivityList", mode = ThreadMode.ASYNC)
	public void onUpdate(Object object) {
		// Any update event triggers a reload, whatever object it carries.
		reloadHandler.obtainMessage(1, object).sendToTarget();
	}

	protected void onDestroy(){
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}

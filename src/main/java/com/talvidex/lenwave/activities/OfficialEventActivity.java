/*
 * Shows the official-event notifications stored locally for the current user, read from
 * EventNotificationDao under the path "messages/official_event". Tapping a row opens its URL in a
 * web dialog, marks that row read, and clears the message-center node for the path. Badge events
 * for the path arrive on a background thread and are passed to a Handler that re-queries the DAO
 * on the thread that created it. The pull-to-refresh gesture only stops its spinner.
 */
package com.talvidex.lenwave.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.adapters.EventNotificationAdapter;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.EventNotificationDao;
import com.talvidex.lenwave.message.BadgeNode;
import com.talvidex.lenwave.message.MessageCenter;
import com.talvidex.lenwave.message.models.EventNotification;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class OfficialEventActivity extends BaseActivity {

  private ListView listView;
  private SwipyRefreshLayout refreshLayout;
  private EventNotificationAdapter adapter;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_official_event);
    // initViews must run first, because loadData fills the adapter that initViews creates.
    initViews();
    initHeader();
    loadData();
  }

  private void initHeader() {
    initToolbar(R.id.bar);
    getToolbarHelper().setTitle(R.string.notification_event);
  }

  @Override protected void initViews() {
    listView = (ListView) findViewById(R.id.listview);
    refreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
    adapter = new EventNotificationAdapter(this);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EventNotification notification = adapter.getData().get(position);
        showWebDialog(notification.getUrl());
        // The list is not re-queried here, so the row's read state is redrawn only when loadData
        // runs again.
        markRead(notification);
      }
    });
    refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
        // Nothing is reloaded on a swipe; new rows come only from badge events.
        refreshLayout.setRefreshing(false);
      }
    });
  }

  @Override protected void loadData() {
    // Queries by the same path and by the session username, then replaces all the rows.
    List<EventNotification> notifications = EventNotificationDao.queryEvents(
        "messages/official_event", AuthSession.getUsername());
    adapter.getData().clear();
    adapter.getData().addAll(notifications);
    adapter.notifyDataSetChanged();
  }

  private void markRead(EventNotification notification) {
    EventNotificationDao.markEventRead(notification.getId(),
        1, "messages/official_event", AuthSession.getUsername());
    // Clears the node for the whole path, not just for the tapped notification.
    MessageCenter.getInstance().getNode("messages/official_event").clear();
  }

  /**
   * ASYNC mode delivers this off the main thread, so it touches no views and only posts a message.
   */
  @Subscriber(tag = "badge", mode = ThreadMode.ASYNC)
  public void onBadge(BadgeNode badge) {
    // startsWith also matches any path nested under the official-event path.
    if (badge.getPath().startsWith("messages/official_event")) {
      handler.obtainMessage(1, badge).sendToTarget();
    }
  }

  /**
   * The no-argument Handler binds to the looper of the thread that runs the field initializer,
   * which is the thread constructing the activity; handleMessage ignores the message's what and
   * obj and always reloads.
   */
  private Handler handler = new Handler() {
    @Override public void handleMessage(Message msg) {
      loadData();
    }
  };
}

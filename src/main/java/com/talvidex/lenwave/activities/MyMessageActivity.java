package com.talvidex.lenwave.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.adapters.MessageAdapter;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.ActivityNotificationDao;
import com.talvidex.lenwave.core.db.EventNotificationDao;
import com.talvidex.lenwave.core.db.NewsNotificationDao;
import com.talvidex.lenwave.core.db.TalkNotificationDao;
import com.talvidex.lenwave.message.activity.ActivityMessageCategory;
import com.talvidex.lenwave.message.BadgeNode;
import com.talvidex.lenwave.message.MessageCenter;
import com.talvidex.lenwave.message.MessageItemView;
import com.talvidex.lenwave.message.news.NewsMessage;
import com.talvidex.lenwave.message.news.NewsMessageItem;
import com.talvidex.lenwave.message.official.OfficialEventMessage;
import com.talvidex.lenwave.message.talk.TalkDynamicMessage;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class MyMessageActivity extends BaseActivity {

  private SwipyRefreshLayout refreshLayout;
  private ListView listView;
  private LinearLayout emptyView;
  private MessageAdapter adapter;

  /**
   * itemMap and items hold the same MessageItemView objects: the map finds a row by category key,
   * and the list feeds the adapter in position order.
   */
  private HashMap<String, MessageItemView> itemMap = new HashMap<>();
  private List<MessageItemView> items = new ArrayList<>();

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fragment_messages);
    EventBus.getDefault().register(this);
    initViews();
    initTitleBar();
    initAdapter();
    loadData();
  }

  @Override protected void loadData() {
    super.loadData();
    // Rows are cleared here and come back only through badge updates handled in handleBadge.
    items.clear();
    loadBadges();
    refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
        if (swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.TOP) {
          loadBadges();
          refreshLayout.setRefreshing(false);
        }
      }
    });
  }

  @Override protected void initViews() {
    super.initViews();
    emptyView = (LinearLayout) findViewById(R.id.noDataMsg);
    listView = (ListView) findViewById(R.id.messageList);
    refreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
  }

  private void initTitleBar() {
    initToolbar(R.id.bar);
    getToolbarHelper().setTitle(R.string.message_text);
  }

  private void initAdapter() {
    adapter = new MessageAdapter(this, items);
    listView.setAdapter(adapter);
  }

  private void loadBadges() {
    // Each category is updated only when it has stored notifications for the current user; the
    // long counts are cast to int before going into the MessageCenter node.
    if (TalkNotificationDao.countTalkNotifications("messages/dynamic",
			AuthSession.getUsername()) > 0L) {
      int dynamicCount = (int) TalkNotificationDao.countUnreadTalkNotifications(
          "messages/dynamic/my_dynamic",
					AuthSession.getUsername());
      MessageCenter.getInstance().getNode("messages/dynamic/my_dynamic").setCount(dynamicCount);
      int totalCount = (int) TalkNotificationDao.countUnreadTalkNotifications("messages/dynamic",
					AuthSession.getUsername());
      MessageCenter.getInstance().getNode("messages/dynamic").setCount(totalCount);
    }
    if (ActivityNotificationDao.countUnread("messages/activity",
			AuthSession.getUsername()) > 0L) {
      int subCount = (int) ActivityNotificationDao.countByCategory(
          "messages/activity",
					AuthSession.getUsername());
      MessageCenter.getInstance().getNode("messages/activity").setCount(subCount);
    }

    if (NewsNotificationDao.countNotifications("messages/news",
			AuthSession.getUsername()) > 0L) {
      int subCount = (int) NewsNotificationDao.countUnreadNotifications(
          "messages/news",
					AuthSession.getUsername());
      MessageCenter.getInstance().getNode("messages/news").setCount(subCount);
    }

    if (EventNotificationDao.countEvents("messages/official_event",
			AuthSession.getUsername()) > 0L) {
      int subCount = (int) EventNotificationDao.countUnreadEvents(
          "messages/official_event",
					AuthSession.getUsername());
      MessageCenter.getInstance().getNode("messages/official_event").setCount(subCount);
    }

    // Reflects the rows present at this moment; handleBadge recomputes it after every badge
    // update.
    emptyView.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
  }

  private MessageItemView getItem(String key) {
    MessageItemView item;
    boolean refresh = false;
    if (itemMap.containsKey(key)) {
      item = itemMap.get(key);
    } else {
      // createItem matches by prefix and returns null for keys outside the four known categories,
      // so such keys add no row.
      item = createItem(key);
      if (item != null) {
        itemMap.put(item.getKey(), item);
        items.add(item);
        refresh = true;
      }
    }
    // Sorting happens only when a row was added; looking up an existing row leaves the order as it
    // is.
    if (refresh) sortItems();
    return item;
  }

  private MessageItemView createItem(String key) {
    MessageItemView item = null;

    if (key.startsWith("messages/activity")) {
      item = new MessageItemView("messages/activity",
          new ActivityMessageCategory(getApplicationContext()));
      item.setPosition(1);
      item.setTitle(getString(R.string.notification_activity));
      item.setAvatarResource(R.mipmap.icon_notification_activity);
    } else if (key.startsWith("messages/dynamic")) {
      item = new MessageItemView("messages/dynamic",
          new TalkDynamicMessage(getApplicationContext()));
      item.setPosition(2);
      item.setTitle(getString(R.string.notification_dynamic));
      item.setAvatarResource(R.mipmap.icon_notification_dynamic);
    } else if (key.startsWith("messages/news")) {
      item = new NewsMessageItem("messages/news",
          new NewsMessage(getApplicationContext()));
      item.setPosition(3);
      item.setTitle(getString(R.string.notification_news));
      item.setAvatarResource(R.mipmap.icon_notification_dynamic);
    } else if (key.startsWith("messages/official_event")) {
      item = new NewsMessageItem("messages/official_event",
          new OfficialEventMessage(getApplicationContext()));
      // This has the same position as the activity row; Collections.sort is stable, so these two
      // keep their insertion order relative to each other.
      item.setPosition(1);
      item.setTitle(getString(R.string.notification_event));
      item.setAvatarResource(R.mipmap.icon_notification_dynamic);
    }

    return item;
  }

  private void sortItems() {
    Collections.sort(items, new Comparator() {
      @Override public int compare(Object lhs, Object rhs) {
        return comparePosition((MessageItemView) lhs, (MessageItemView) rhs);
      }

      public int comparePosition(MessageItemView lhs, MessageItemView rhs) {
        // Sorts by ascending position; subtraction is enough for these small values.
        return lhs.getPosition() - rhs.getPosition();
      }
    });
  }

  @Subscriber(tag = "badge", mode = ThreadMode.ASYNC)
  public void onBadge(BadgeNode badge) {
    onBadgeUpdate(badge);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  /**
   * Created while the activity is constructed on the main thread, so handleMessage runs there and
   * may change items and views.
   */
  private Handler handler = new Handler() {
    @Override public void handleMessage(Message msg) {
      if (msg.what == 0) {
        handleBadge((BadgeNode) msg.obj);
      }
    }
  };

  public synchronized void onBadgeUpdate(BadgeNode badge) {
    handler.obtainMessage(0, badge).sendToTarget();
  }

  private void handleBadge(BadgeNode badge) {
    String key = badge.getPathPrefix(2);
    MessageItemView item = getItem(key);
    if (item != null) {
      // The badge count is taken from the node at the row's own key, not from the badge that
      // arrived.
      item.setBadgeCount(MessageCenter.getInstance().getNode(item.getKey()).getTotalCount());
      // A row whose unread count is zero after the update is dropped from both the map and the
      // list.
      if (item.getUnreadCount() == 0) {
        try {
          itemMap.remove(key);
          items.remove(item);
          sortItems();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      adapter.notifyDataSetChanged();
      emptyView.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
    }
  }
}

package com.talvidex.lenwave.fragments;

import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.adapters.MessageAdapter;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.ActivityNotificationDao;
import com.talvidex.lenwave.core.db.NewsNotificationDao;
import com.talvidex.lenwave.core.db.TalkNotificationDao;
import com.talvidex.lenwave.message.BadgeNode;
import com.talvidex.lenwave.message.MessageCenter;
import com.talvidex.lenwave.message.MessageItemView;
import com.talvidex.lenwave.message.activity.ActivityMessageCategory;
import com.talvidex.lenwave.message.talk.TalkDynamicMessage;
import com.talvidex.lenwave.message.news.NewsMessage;
import com.talvidex.lenwave.message.news.NewsMessageItem;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Shows one row per message category: activity, dynamic and news. A row is created on its first
 * badge event and removed once its unread count reaches zero.
 */
public class MessagesFragment extends BaseFragment {

    private SwipyRefreshLayout refreshLayout;
    private ListView messageList;
    private LinearLayout noDataLayout;
    private MessageAdapter adapter;

    /**
     * messageMap and messages must stay in step. Every row is in both, and the map keys it by
     * getKey().
     */
    private HashMap<String, MessageItemView> messageMap = new HashMap<String, MessageItemView>();
    private List<MessageItemView> messages = new ArrayList<MessageItemView>();

    @Override
    protected void initViews(View rootView) {
        findViews(rootView);
        initToolbar();
        initAdapter();
        initRefresh();
    }

    private void findViews(View rootView) {
        noDataLayout = (LinearLayout) rootView.findViewById(R.id.noDataMsg);
        messageList = (ListView) rootView.findViewById(R.id.messageList);
        refreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipyrefreshlayout);
    }

    private void initToolbar() {
        getTitleBar().reset();
        getTitleBar().setTitle(R.string.message_text);
    }

    /**
     * A category's node count is set only if that category has any stored notifications. Other
     * nodes keep their current count. For dynamic, the child node is set before the parent.
     */
    private void updateUnreadCounts() {

        if (TalkNotificationDao.countTalkNotifications("messages/dynamic", AuthSession.getUsername()) > 0) {
            int childUnreadCount = (int)TalkNotificationDao.countUnreadTalkNotifications("messages/dynamic/my_dynamic", AuthSession.getUsername());
            MessageCenter.getInstance().getNode("messages/dynamic/my_dynamic").setCount(childUnreadCount);

            int parentUnreadCount = (int)TalkNotificationDao.countUnreadTalkNotifications("messages/dynamic", AuthSession.getUsername());
            MessageCenter.getInstance().getNode("messages/dynamic").setCount(parentUnreadCount);
        }

        if (ActivityNotificationDao.countByCategory("messages/activity", AuthSession.getUsername()) > 0) {
            int unreadCount = (int)ActivityNotificationDao.countUnread("messages/activity", AuthSession.getUsername());
            MessageCenter.getInstance().getNode("messages/activity").setCount(unreadCount);
        }

        if (NewsNotificationDao.countNotifications("messages/news", AuthSession.getUsername()) > 0) {
            int unreadCount = (int)NewsNotificationDao.countUnreadNotifications("messages/news", AuthSession.getUsername());
            MessageCenter.getInstance().getNode("messages/news").setCount(unreadCount);
        }

        // The no-data view follows the row list, not the counts.
        noDataLayout.setVisibility(messages.size() == 0 ? View.VISIBLE : View.GONE);
    }

    private void initRefresh() {
        // Only the list is cleared here, not messageMap. The two are empty together only on first
        // setup.
        messages.clear();
        updateUnreadCounts();

        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
                // Only TOP pulls are handled. They recount unread notifications and then stop the
                // indicator.
                if (swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.TOP) {
                    updateUnreadCounts();
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void initAdapter() {
        adapter = new MessageAdapter(getActivity(), messages);
        messageList.setAdapter(adapter);
    }

    /**
     * Returns the cached row for the key. An unknown key creates a row, and if no category
     * matches, it returns null and stores nothing.
     */
    private MessageItemView getMessageItem(String key) {
        if (messageMap.containsKey(key)) {
            return messageMap.get(key);
        }

        MessageItemView message = createMessageItem(key);
        if (message != null) {
            // The row is stored under its fixed category key. Lookup and removal use the event
            // path, so the two match only when that path equals the category key.
            messageMap.put(message.getKey(), message);
            messages.add(message);
            sortMessages();
        }

        return message;
    }

    /**
     * startsWith maps any deeper path to its category. The position values 1, 2 and 3 set the sort
     * order of the rows.
     */
    private MessageItemView createMessageItem(String key) {
        MessageItemView messageItemView = null;
        if (key.startsWith("messages/activity")) {
            messageItemView = new MessageItemView(
                    "messages/activity", new ActivityMessageCategory(getContext().getApplicationContext()));
            messageItemView.setPosition(1);
            messageItemView.setTitle(getString(R.string.notification_activity));
            messageItemView.setAvatarResource(R.mipmap.icon_notification_activity);
        } else if (key.startsWith("messages/dynamic")) {
            messageItemView = new MessageItemView(
                    "messages/dynamic", new TalkDynamicMessage(getContext().getApplicationContext()));
            messageItemView.setPosition(2);
            messageItemView.setTitle(getString(R.string.notification_dynamic));
            messageItemView.setAvatarResource(R.mipmap.icon_notification_dynamic);
        } else if (key.startsWith("messages/news")) {
            messageItemView = new NewsMessageItem(
                    "messages/news", new NewsMessage(getContext().getApplicationContext()));
            messageItemView.setPosition(3);
            messageItemView.setTitle(getString(R.string.notification_news));
            messageItemView.setAvatarResource(R.mipmap.icon_notification_dynamic);
        }

        return messageItemView;
    }

    /**
     * synchronized keeps the map, the list and the sort of overlapping events together.
     */
    @Override
    public synchronized void onMessageEvent(BadgeNode event) {
        String path = event.getPathPrefix(2);
        MessageItemView messageItemView = getMessageItem(path);
        if (messageItemView != null) {
            // The badge shows the total count of the whole category node, not only the unread
            // count.
            messageItemView.setBadgeCount(
                    MessageCenter.getInstance().getNode(messageItemView.getKey()).getTotalCount());
            // A category with no unread items is removed from both collections. A later event for
            // it creates the row again.
            if (messageItemView.getUnreadCount() == 0) {
                try {
                    messageMap.remove(path);
                    messages.remove(messageItemView);
                    sortMessages();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            adapter.notifyDataSetChanged();
            noDataLayout.setVisibility(messages.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    private void sortMessages() {
        // Sorts ascending by position: activity, then dynamic, then news. Subtracting is enough
        // for positions this small.
        Collections.sort(messages, new Comparator() {
            @Override
            public int compare(Object first, Object second) {
                MessageItemView left = (MessageItemView) first;
                MessageItemView right = (MessageItemView) second;
                return left.getPosition() - right.getPosition();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_messages;
    }

    @Override
    protected void refreshData() {

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }
}

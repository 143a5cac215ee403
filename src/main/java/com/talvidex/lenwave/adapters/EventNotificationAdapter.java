/*
 * Shows official event notifications: the constructor registers the inner holder class, and each
 * row shows title, content and time, plus an unread dot when the notification's flag is 0.
 */
package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.message.models.EventNotification;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import in.srain.cube.views.list.ListViewDataAdapter;
import in.srain.cube.views.list.ViewHolderBase;

/**
 * List of official event notifications: title, content, time, and a dot while unread (flag 0).
 */
public class EventNotificationAdapter extends ListViewDataAdapter<EventNotification> {
    /**
     * Returns the adapter's own list; changes through it show once the adapter is notified.
     */
    public ArrayList<EventNotification> getData() { return getDataList(); }

    private Context context;
    /**
     * Times are shown to the second, as year-month-day hours:minutes:seconds.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public EventNotificationAdapter(Context context) {
        this.context = context;
        setViewHolderClass(this, EventViewHolder.class);
    }

    class EventViewHolder extends ViewHolderBase<EventNotification> {
        private TextView titleView;
        private TextView contentView;
        private TextView timeView;
        private View unreadView;

        @Override
        public View createView(LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.item_event_notification, null);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            contentView = (TextView) view.findViewById(R.id.tv_content);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            unreadView = view.findViewById(R.id.iv_unread);
            return view;
        }

        @Override
        public void showData(int index, EventNotification notification) {
            titleView.setText(notification.getNotiTitle());
            contentView.setText(notification.getNotiContent());
            // A null time sets empty text so a reused row clears the previous time.
            timeView.setText(notification.getNotiTime() != null ? dateFormat.format(notification.getNotiTime()) : "");
            // Flag 0 shows the dot and any other value hides it; setting both states keeps a
            // reused row from keeping the dot of an earlier unread item.
            unreadView.setVisibility(notification.getFlag() == 0 ? View.VISIBLE : View.GONE);
        }
    }
}

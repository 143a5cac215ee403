/*
 * A ListView adapter over MessageItemView rows. getView reuses convertView when one is given,
 * fills it from the item, and passes the tap back to the item's own onClick, so the adapter holds
 * no per-category logic. A row's notification may be null; content and time are then blanked.
 */
package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.message.MessageItemView;
import com.talvidex.lenwave.message.models.NotificationBase;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Rows of the message categories over the caller's list (kept by reference): icon, title, the
 * latest notification and its time, and the badge count when above 0. A tap goes to the row's
 * category.
 */
public class MessageAdapter extends BaseAdapter {

    private Context context;
    private List<MessageItemView> items;
    /**
     * One formatter per adapter, used only from getView on the UI thread; the pattern drops the
     * year and seconds.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

    public MessageAdapter(Context context, List<MessageItemView> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with a null root, which drops the layout root's own params. No holder is
            // cached, so findViewById runs on every call.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message, null);
        }
        final MessageItemView item = items.get(position);
        ((ImageView) convertView.findViewById(R.id.avatar)).setImageResource(item.getAvatarResource());
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(item.getTitle());

        NotificationBase notification = item.getNotification();
        TextView contentView = (TextView) convertView.findViewById(R.id.tv_content);
        TextView timeView = (TextView) convertView.findViewById(R.id.tv_time);
        // Both texts are reset on every bind, to "" when there is no notification or time, so a
        // recycled row never shows another item's text.
        contentView.setText(notification != null ? notification.getNotiContent() : "");
        timeView.setText(notification != null && notification.getNotiTime() != null
                ? dateFormat.format(notification.getNotiTime()) : "");

        TextView badgeView = (TextView) convertView.findViewById(R.id.tv_badge);
        // At 0 or below the badge is GONE and takes no space. The text is still set, so it is
        // right when the badge reappears.
        badgeView.setVisibility(item.getBadgeCount() > 0 ? View.VISIBLE : View.GONE);
        badgeView.setText(item.getBadgeCount() + "");

        // Replaced on each bind because the row may have been recycled from another item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.onClick();
            }
        });
        return convertView;
    }
}

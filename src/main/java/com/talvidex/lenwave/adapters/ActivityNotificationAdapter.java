/*
 * Shows activity notifications: the constructor registers the inner holder class, and each row
 * shows an avatar, title, content and time and opens ActivityDetailActivity for that
 * notification's activity when tapped.
 */
package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.ActivityDetailActivity;
import com.talvidex.lenwave.core.ImageDisplayHelper;
import com.talvidex.lenwave.message.models.ActivityNotification;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import in.srain.cube.views.list.ListViewDataAdapter;
import in.srain.cube.views.list.ViewHolderBase;

/**
 * List of activity notifications: who, what and when. A tap opens the activity.
 */
public class ActivityNotificationAdapter extends ListViewDataAdapter<ActivityNotification> {
    /**
     * Returns the adapter's own list; changes made through it show after the adapter is notified.
     */
    public ArrayList<ActivityNotification> getList() { return getDataList(); }

    private Context context;
    /**
     * Times are shown to the second, as year-month-day hours:minutes:seconds.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public ActivityNotificationAdapter(Context context) {
        this.context = context;
        setViewHolderClass(this, NotificationViewHolder.class);
    }

    class NotificationViewHolder extends ViewHolderBase<ActivityNotification> {
        private View itemView;
        private ImageView avatarView;
        private TextView titleView;
        private TextView contentView;
        private TextView timeView;

        @Override
        public View createView(LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.item_activity_notification, null);
            itemView = view;
            avatarView = (ImageView) view.findViewById(R.id.avatar);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            contentView = (TextView) view.findViewById(R.id.tv_content);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            return view;
        }

        @Override
        public void showData(int index, final ActivityNotification notification) {
            // The participant's avatar is used whenever it is not null, even if empty; only a null
            // one falls back to the initiator's avatar.
            ImageDisplayHelper.displayAvatar(notification.getParticipantAvatar() != null
                    ? notification.getParticipantAvatar() : notification.getInitiatorAvatar(), avatarView);
            titleView.setText(notification.getNotiTitle());
            contentView.setText(notification.getNotiContent());
            // A null time sets empty text so a reused row clears the previous time.
            timeView.setText(notification.getNotiTime() != null ? dateFormat.format(notification.getNotiTime()) : "");
            // The listener is set again on every bind, capturing this row's notification, so a
            // reused row opens the activity it now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The constructor's context starts the page, passing the notification's
                    // activity id as "activityId".
                    Intent intent = new Intent(context, ActivityDetailActivity.class);
                    intent.putExtra("activityId", notification.getActivity_id());
                    context.startActivity(intent);
                }
            });
        }
    }
}

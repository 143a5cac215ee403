/*
 * Shows activities in a list: the constructor registers the inner holder class with the cube
 * adapter, which builds each row from a holder's createView and fills it through showData with the
 * activity at that position.
 */
package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.ImageDisplayHelper;
import com.talvidex.lenwave.entities.ActivityEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import in.srain.cube.views.list.ListViewDataAdapter;
import in.srain.cube.views.list.ViewHolderBase;

/**
 * List of activities: poster, title, start time, address and how many joined out of the limit.
 */
public class ActivityListAdapter extends ListViewDataAdapter<ActivityEntity> {
    /**
     * Returns the adapter's own list, so items added or removed through it change what the list
     * shows once the adapter is notified.
     */
    public ArrayList<ActivityEntity> getData() { return getDataList(); }

    private Context context;
    /**
     * One formatter for every row, giving year-month-day and hours:minutes without seconds.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public ActivityListAdapter(Context context) {
        this.context = context;
        setViewHolderClass(this, ActivityViewHolder.class);
    }

    class ActivityViewHolder extends ViewHolderBase<ActivityEntity> {
        private ImageView imageView;
        private TextView titleView;
        private TextView timeView;
        private TextView addressView;
        private TextView countView;

        @Override
        public View createView(LayoutInflater inflater) {
            // Inflated with no parent; the list attaches the view itself.
            View view = inflater.inflate(R.layout.item_activity_list, null);
            imageView = (ImageView) view.findViewById(R.id.iv_image);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            addressView = (TextView) view.findViewById(R.id.tv_address);
            countView = (TextView) view.findViewById(R.id.tv_count);
            return view;
        }

        @Override
        public void showData(int index, ActivityEntity activity) {
            ImageDisplayHelper.displayPoster(activity.getActivity_SmallImageUrl(), imageView);
            titleView.setText(activity.getActivity_Title());
            // A null start time sets empty text, so a reused row never keeps the time of the
            // activity it showed before.
            timeView.setText(activity.getActivity_StartTime() != null ? dateFormat.format(activity.getActivity_StartTime()) : "");
            addressView.setText(activity.getActivity_AddressLine());
            // Joined count over limit, for example 12 of 30 shows "12/30".
            countView.setText(activity.getActivity_ParticipatedOfPerson() + "/" + activity.getActivity_LimitOfPerson());
        }
    }
}

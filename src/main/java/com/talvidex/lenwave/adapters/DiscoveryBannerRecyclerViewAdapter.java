/*
 * Binds event rows in a RecyclerView: each row shows a poster, title and date range, and a tap
 * opens the event's URL through WebNavigator.WebLauncher. The list is held by reference from the
 * constructor or setData, and a null list is swapped for an empty one so getItemCount and
 * onBindViewHolder never see null.
 */
package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.WebNavigator;
import com.talvidex.lenwave.core.ImageDisplayHelper;
import com.talvidex.lenwave.entities.EventsEntity;
import com.talvidex.lenwave.utils.Validator;

import java.util.ArrayList;
import java.util.List;

/**
 * Events of the discovery page: poster, title and dates. A tap opens the event's page. setData
 * takes the caller's list by reference; a null list shows no rows.
 */
public class DiscoveryBannerRecyclerViewAdapter extends RecyclerView.Adapter<DiscoveryBannerRecyclerViewAdapter.EventViewHolder> {

    private Context context;
    private List<EventsEntity> events;

    public DiscoveryBannerRecyclerViewAdapter(Context context, List<EventsEntity> events) {
        this.context = context;
        // A null list becomes an empty one, so the adapter shows no rows instead of failing in
        // getItemCount.
        this.events = events != null ? events : new ArrayList<EventsEntity>();
    }

    public void setData(List<EventsEntity> events) {
        // Same null rule as the constructor; every row is redrawn afterwards because the whole
        // list may have changed.
        this.events = events != null ? events : new ArrayList<EventsEntity>();
        notifyDataSetChanged();
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached; RecyclerView adds
        // the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_discovery_event, parent, false);
        return new EventViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {
        final EventsEntity event = events.get(position);
        // The Poster field is used when it is not empty; otherwise the ImageUrl field is shown.
        ImageDisplayHelper.displayPoster(Validator.isEmpty(event.Poster) ? event.ImageUrl : event.Poster, holder.posterView);
        holder.titleView.setText(event.Title);
        // Start and end are joined as "start - end" from the fields as they are stored.
        holder.timeView.setText(event.StartTime + " - " + event.EndTime);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An event without a URL ignores the tap.
                if (!Validator.isEmpty(event.Url)) {
                    new WebNavigator.WebLauncher(context).open(event.Url);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    /**
     * Holds the three views found once per created row, so binding does no view lookups.
     */
    static class EventViewHolder extends RecyclerView.ViewHolder {
        ImageView posterView;
        TextView titleView;
        TextView timeView;

        EventViewHolder(View view) {
            super(view);
            posterView = (ImageView) view.findViewById(R.id.iv_poster);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            timeView = (TextView) view.findViewById(R.id.tv_time);
        }
    }
}

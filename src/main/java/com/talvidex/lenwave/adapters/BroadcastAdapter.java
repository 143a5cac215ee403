package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.entities.BroadcastEntity;

import in.srain.cube.views.a.b;
import in.srain.cube.views.a.d;

/**
 * List of broadcast titles in which the selected entry is highlighted.
 */
public class BroadcastAdapter extends b<BroadcastEntity> {

    private Context context;

    public BroadcastAdapter(Context context) {
        this.context = context;
        a(this, BroadcastViewHolder.class);
    }

    class BroadcastViewHolder extends d<BroadcastEntity> {
        private TextView titleView;

        @Override
        public View a(LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.item_broadcast_pop, null);
            titleView = (TextView) view.findViewById(R.id.title);
            return view;
        }

        @Override
        public void a(int i, BroadcastEntity broadcast) {
            titleView.setText(broadcast.title);
            // The colour is set on every bind, so a recycled row never keeps another item's
            // selection state.
            titleView.setTextColor(context.getResources().getColor(broadcast.isSelected ? R.color.colorPrimary : R.color.colorGray));
        }
    }
}

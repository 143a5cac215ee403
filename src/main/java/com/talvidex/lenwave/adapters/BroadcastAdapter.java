/*
 * Binds broadcast entries to single-line rows in a list, each showing the entry's title coloured
 * by its selection flag. The adapter keeps the context only to resolve those colours when a row is
 * bound.
 */
package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.entities.BroadcastEntity;

import in.srain.cube.views.list.ListViewDataAdapter;
import in.srain.cube.views.list.ViewHolderBase;

public class BroadcastAdapter extends ListViewDataAdapter<BroadcastEntity> {
    /**
     * Exposes the list the rows are drawn from.
     */
    public java.util.ArrayList<BroadcastEntity> getItems() { return getDataList(); }

    private Context context;

    public BroadcastAdapter(Context context) {
        this.context = context;
        setViewHolderClass(this, BroadcastViewHolder.class);
    }

    class BroadcastViewHolder extends ViewHolderBase<BroadcastEntity> {
        private TextView titleView;

        @Override
        public View createView(LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.item_broadcast_pop, null);
            titleView = (TextView) view.findViewById(R.id.title);
            return view;
        }

        @Override
        public void showData(int i, BroadcastEntity broadcast) {
            titleView.setText(broadcast.title);
            // Both branches set a colour, so a row bound earlier to a selected entry does not keep
            // its highlight.
            titleView.setTextColor(context.getResources().getColor(broadcast.isSelected ? R.color.colorPrimary : R.color.colorGray));
        }
    }
}

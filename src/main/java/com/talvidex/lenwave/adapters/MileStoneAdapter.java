/*
 * Rows are built by the cube ListViewDataAdapter. The constructor registers MileStoneViewHolder;
 * the library makes one holder per row, calls createView once and showData on each bind. The
 * holder is an inner class so it can reach the adapter's context for string resources.
 */
package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.entities.MileStoneEntity;

import in.srain.cube.views.list.ListViewDataAdapter;
import in.srain.cube.views.list.ViewHolderBase;

/**
 * List of milestones of the points task page: each row shows the milestone, the points it takes and
 * whether the user has reached it.
 */
public class MileStoneAdapter extends ListViewDataAdapter<MileStoneEntity> {

    private Context context;

    public MileStoneAdapter(Context context) {
        this.context = context;
        // Registered once here, so every row is built from MileStoneViewHolder.
        setViewHolderClass(this, MileStoneViewHolder.class);
    }

    class MileStoneViewHolder extends ViewHolderBase<MileStoneEntity> {
        private TextView titleView;

        @Override
        public View createView(LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.item_milestone, null);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            return view;
        }

        @Override
        public void showData(int index, MileStoneEntity mileStone) {
            // format_milestone takes three arguments in order: the name, the points, and the
            // reached or not-reached text chosen by Milestone_Reached.
            titleView.setText(context.getString(R.string.format_milestone, mileStone.Milestone_Name, mileStone.Milestone_Points,
                    context.getString(mileStone.Milestone_Reached ? R.string.milestone_reached : R.string.milestone_not_reached)));
        }
    }
}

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
 * List of milestones of the points task page. MileStoneEntity carries no field the app reads, so
 * each row shows its place in the list.
 */
public class MileStoneAdapter extends ListViewDataAdapter<MileStoneEntity> {

    private Context context;

    public MileStoneAdapter(Context context) {
        this.context = context;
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
            titleView.setText(String.valueOf(index + 1));
        }
    }
}

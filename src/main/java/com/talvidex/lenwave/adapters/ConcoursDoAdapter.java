/*
 * Lists the items of one competition with the user's score for each. The user's group is read once
 * from the competition at construction and appended in parentheses to every title, so a later
 * group change needs a new adapter.
 */
package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.entities.ConcoursEntity;
import com.talvidex.lenwave.entities.ConcoursGroupEntity;
import com.talvidex.lenwave.entities.ConcoursItemEntity;

public class ConcoursDoAdapter extends in.srain.cube.views.list.ListViewDataAdapter<ConcoursItemEntity> {
    public java.util.ArrayList<ConcoursItemEntity> getItems() { return getDataList(); }
    private Context context;
	private ConcoursEntity concours;

	private ConcoursGroupEntity group;
    public ConcoursDoAdapter(Context context, ConcoursEntity concours) {
        setViewHolderClass(this, ConcoursDoViewHolder.class);
        this.context = context;
		this.concours =concours;
		// concours must be non-null here because getMyGroup is called on it; a null group is
		// allowed and simply leaves the title without a suffix.
		group = concours.getMyGroup();
    }

    class ConcoursDoViewHolder extends in.srain.cube.views.list.ViewHolderBase<ConcoursItemEntity> {
		TextView titleView, scoreView;

        @Override
        public View createView(LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.item_concours_do, null);
			titleView = (TextView) view.findViewById(R.id.tv_title);
			scoreView = (TextView) view.findViewById(R.id.tv_score);

            return view;
        }

        @Override
        public void showData(int position, ConcoursItemEntity item) {
			String groupStr = group != null ? " ("+group.getName()+")" : "";
			titleView.setText(item.getTitle() + groupStr);
			// Negative scores display as 0, so a score of -1 shows 0 while 15 shows 15.
			scoreView.setText(item.getScore() < 0 ? "0" : item.getScore() + "");
        }

    }
}

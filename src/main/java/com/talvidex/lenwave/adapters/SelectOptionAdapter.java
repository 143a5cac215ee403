/*
 * Shows competition items as selectable options, each wrapping a ConcoursItemEntity with a
 * selected flag. Tapping a row flips its flag and redraws the whole list, except that the last
 * selected option cannot be deselected; countSelected backs that check and also gives callers the
 * number of picks.
 */
package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.entities.ConcoursItemEntity;

public class SelectOptionAdapter extends in.srain.cube.views.list.ListViewDataAdapter<SelectOptionAdapter.SelectOption>{
    public java.util.ArrayList<SelectOptionAdapter.SelectOption> getOptions() { return getDataList(); }

    private Context context;

    public SelectOptionAdapter(Context context) {
        setViewHolderClass(this, SelectOptionViewHolder.class);
        this.context = context;
    }

	/**
	 * Counts the options whose flag is true; an empty list gives 0.
	 */
	public int countSelected() {
		int count = 0;
		for (SelectOption option : getDataList()) {
			count += option.selected ? 1 : 0;
		}
		return count;
	}


	public static class SelectOption {
        public ConcoursItemEntity item;
        public boolean selected;

		public SelectOption(ConcoursItemEntity item, boolean select) {
			this.item = item;
			this.selected = select;
		}
	}

	private class SelectOptionViewHolder extends in.srain.cube.views.list.ViewHolderBase<SelectOption> {
		ImageView iconView;
		TextView titleView;   //比赛标题
		View itemView;
		/**
		 * Option bound most recently to this holder; the click listener reads it, so a tap always
		 * acts on the row's current option.
		 */
		SelectOption option;

		@Override
		public View createView(LayoutInflater inflater) {
			View view = inflater.inflate(R.layout.item_select_opt_item, null);

			iconView = (ImageView) view.findViewById(R.id.iv_select_img);
			titleView = (TextView) view.findViewById(R.id.tv_title);
			itemView = view.findViewById(R.id.item);

			return view;
		}

		@Override
		public void showData(int i, SelectOption selectOption) {

			try {
				option = selectOption;
				iconView.setImageResource(selectOption.selected ?  R.drawable.ic_selected : R.drawable.ic_not_selected);
				// Selected rows get the primary outlined background and the others the unselected
				// one, which also resets the look of a recycled row.
				itemView.setBackground(selectOption.selected ? context.getResources().getDrawable(R.drawable.bg_color_primary_out) : context.getResources().getDrawable(R.drawable.bg_color_primary_false) );
				titleView.setText(selectOption.item.getTitle());


				itemView.findViewById(R.id.item).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// keep at least one option selected
						if (option.selected && countSelected() <= 1) return;
						// Toggling changes the option object itself, so callers see it through
						// getOptions; notifyDataSetChanged then rebinds every row to refresh the
						// icons and backgrounds.
						option.selected = !option.selected;
						SelectOptionAdapter.this.notifyDataSetChanged();
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}

/*
 * Renders competition entries on a cube ListViewDataAdapter: the library creates a
 * ConcoursViewHolder per row, calls createView once to inflate the layout and look up its views,
 * then calls showData on each bind. showData loads the poster, writes the title, the registration
 * count and the date range, then picks a status icon and a status text by testing the entity's
 * flags in a fixed order.
 */
package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.PicassoLoader;
import com.talvidex.lenwave.entities.ConcoursEntity;

import java.text.SimpleDateFormat;

public class ConcoursAdapter extends in.srain.cube.views.list.ListViewDataAdapter<ConcoursEntity> {
	public java.util.ArrayList<ConcoursEntity> getItems() { return getDataList(); }
	private Context context;
	/**
	 * Dates print as year-month-day with zero padding, and this one instance serves every row.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	public ConcoursAdapter(Context context) {
		setViewHolderClass(this, ConcoursViewHolder.class);
		this.context = context;
	}

	private class ConcoursViewHolder extends in.srain.cube.views.list.ViewHolderBase<ConcoursEntity> {
		ImageView posterView, stateIconView;
		TextView titleView, timeView, stateView, regCountView;
		@Override
		public View createView(LayoutInflater layoutInflater) {
			View view = layoutInflater.inflate(R.layout.item_concours, null);
			posterView = (ImageView) view.findViewById(R.id.iv_poster);
			titleView = (TextView) view.findViewById(R.id.tv_title);
			timeView = (TextView) view.findViewById(R.id.tv_time);
			stateView = (TextView) view.findViewById(R.id.tv_state);
			regCountView = (TextView) view.findViewById(R.id.tv_reg_user);
			stateIconView = (ImageView) view.findViewById(R.id.iv_state);

			return view;
		}

		@Override
		public void showData(int i, ConcoursEntity entity) {

			PicassoLoader.loadPlain(entity.getPoster_url(), posterView);
			titleView.setText(entity.getTitle());
			regCountView.setText(String.format("%d人报名", entity.getReg_count()));
			// The range is the start and end dates, each formatted with the shared pattern and
			// joined by a hyphen.
			timeView.setText(dateFormat.format(entity.getStart_time()) + "-" + dateFormat.format(entity.getEnd_time()));

			// Awaiting payment wins over registered, so an entry flagged both shows the wait-pay
			// icon; with neither flag the empty icon is set, which also clears an icon left on a
			// recycled row.
			if (entity.isWaitPay()) {
				stateIconView.setImageResource(R.mipmap.icon_state_wait_pay);
			} else if (entity.isReg()){
				stateIconView.setImageResource(R.mipmap.icon_state_reg);
			} else {
				stateIconView.setImageResource(R.mipmap.icon_state_empty);
			}

			// Checks run from cancelled to ended to in progress to registration open, and the
			// first true flag decides the text; an entry matching none of them is shown as in
			// preparation.
			if (entity.isIs_cancelled()) {
				stateView.setText("比赛已取消");
			} else if (entity.isEnded()) {
				stateView.setText("比赛已结束");
			} else if (entity.isInProgress()) {
				stateView.setText("比赛进行中");
			} else if (entity.isRegistrationOpen()){
				stateView.setText("正在报名中");
			} else {
				stateView.setText("比赛准备中");
			}

		}
	}
}

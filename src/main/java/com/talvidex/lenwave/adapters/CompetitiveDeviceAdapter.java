/*
 * Shows a list of competition devices, pairing each CompetitiveDeviceInfo with its
 * CompetitiveDeviceData record by matching the record's device MAC to the device's address. The
 * caller supplies the devices at construction and must call setData before the list renders,
 * because findData walks that list without a null check. setMode decides what a row shows: at zero
 * or below, a coloured readiness text from getStateText; above zero, counts, duration and a
 * per-minute rate; at exactly 2, also a one-based rank number. Rows are recycled through a view
 * holder kept as the row view's tag.
 */
package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.entities.CompetitiveDeviceData;
import com.talvidex.lenwave.entities.CompetitiveDeviceInfo;

import java.util.List;

public class CompetitiveDeviceAdapter extends BaseAdapter {
	private Context context;
	private List<CompetitiveDeviceInfo> items;
	private List<CompetitiveDeviceData> data;

	/**
	 * Display mode read by getView on every bind, so a change made through setMode takes effect on
	 * the next redraw.
	 */
	private int mode = 0;

	public CompetitiveDeviceAdapter(Context context,
			List<CompetitiveDeviceInfo> items) {
		super();
		this.context = context;
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holder of the row being bound; it is reassigned on every getView call, so it only refers to
	 * the current row during that call.
	 */
	private CompetitiveDeviceViewHolder holder;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means a fresh row, so it is inflated and given a holder as its tag;
		// later recycled calls fetch that holder instead of building a new one.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_competitive_device, null);

			holder = new CompetitiveDeviceViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CompetitiveDeviceViewHolder) convertView.getTag();
		}

		CompetitiveDeviceInfo item = items.get(position);

		// 初始化默认参数, 根据状态拼写列表显示的数据
		holder.getNumView().setVisibility(View.GONE);
		// The visibility reset is needed because a recycled row may still show counts, duration or
		// a number left from an earlier bind in another mode.
		holder.getCountsView().setVisibility(View.INVISIBLE);
		holder.getDurationView().setVisibility(View.INVISIBLE);
		holder.getNameView().setText(item.getName());
		
		// 设置计时设备列表
		CompetitiveDeviceData deviceData = findData(item);
		// With no matching record a new CompetitiveDeviceData is used, so the duration and count
		// text come from its defaults rather than from a previous row.
		if (null == deviceData) {
			deviceData = new CompetitiveDeviceData();
		}
		
		holder.getDurationView().setText(DateUtils.formatClockMinutes(deviceData.getDuration()));
		holder.getCountsView().setText(deviceData.getCounts()+"");
		if (mode <= 0) {

			holder.getStateView().setTextColor(
					context.getResources().getColor(R.color.colorPrimary));

			String state_text = getStateText(item);

			holder.getStateView().setText(state_text);
		} else {

			holder.getCountsView().setVisibility(View.VISIBLE);
			holder.getDurationView().setVisibility(View.VISIBLE);
			holder.getStateView().setTextColor(
					context.getResources().getColor(R.color.colorGray));

			// Duration is in seconds. For example, 120 counts over 90 s gives 120 * 60 / 90 = 80. At
			// 5 s or less the rate shows 0, which also rules out dividing by zero.
			if (deviceData.getDuration() > 5) {
				// counts per minute
				holder.getStateView().setText(String.valueOf(deviceData.getCounts() * 60 / deviceData.getDuration()));
			} else {
				holder.getStateView().setText("0");
			}
			// Mode 2 adds the row's one-based position, so position 0 shows 1 and position 4 shows
			// 5.
			if (mode == 2) {
				holder.getNumView().setText((position + 1) + "");
				holder.getNumView().setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setData(List<CompetitiveDeviceData> data) {
		this.data = data;
	}

	/**
	 * Returns the first record whose device MAC equals the device's address, or null when none
	 * matches; an empty list also yields null.
	 */
	private CompetitiveDeviceData findData(CompetitiveDeviceInfo deviceInfo) {
		for (CompetitiveDeviceData item: data) {
			if (item.getDeviceMac().equals(deviceInfo.getAddress())) {
				return item;
			}
		}
		return null;
	}
	
	/**
	 * Maps competitive state 0 to the not-ready text, 1 to ready, 2 to offline and 3 to not reset;
	 * any other value falls back to the not-ready text.
	 */
	private String getStateText(CompetitiveDeviceInfo item) {
		String state_text = null;
		switch (item.getCompetitiveState()) {
		case 0:
			state_text = context.getString(R.string.device_not_ready);
			break;

		case 1:
			state_text = context.getString(R.string.device_ready);
			break;

		case 2:
			state_text = context.getString(R.string.device_offline);
			break;

		case 3:
			state_text = context.getString(R.string.device_not_reset);
			break;
		default:
			state_text = context.getString(R.string.device_not_ready);
			break;
		}

		return state_text;
	}
	
	/**
	 * Each getter looks up its child view on first request and caches it, so findViewById runs at
	 * most once per child for the life of the row.
	 */
	class CompetitiveDeviceViewHolder {
		private View itemView;
		private TextView nameView;
		private TextView stateView;
		private TextView numView;
		private TextView countsView;
		private TextView durationView;

		public CompetitiveDeviceViewHolder(View convertView) {
			this.itemView = convertView;
		}

		public TextView getNameView() {
			if (nameView == null) {
				nameView = (TextView) itemView.findViewById(R.id.device_name);
			}
			return nameView;
		}

		public TextView getStateView() {
			if (stateView == null) {
				stateView = (TextView) itemView.findViewById(R.id.device_state);
			}
			return stateView;
		}

		public TextView getNumView() {
			if (numView == null) {
				numView = (TextView) itemView.findViewById(R.id.tv_num);
			}
			return numView;
		}

		public TextView getCountsView() {
			if (countsView == null) {
				countsView = (TextView) itemView.findViewById(R.id.tv_counts);
			}
			return countsView;
		}

		public TextView getDurationView() {
			if (durationView == null) {
				durationView = (TextView) itemView
						.findViewById(R.id.tv_duration);
			}
			return durationView;
		}

	}
}

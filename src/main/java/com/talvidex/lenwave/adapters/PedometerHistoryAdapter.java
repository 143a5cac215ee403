/*
 * Shows daily step records grouped under date header rows in a pinned-section list, using one
 * layout that holds both a header part and a content part. Entries with an empty user name act as
 * headers. setEntities copies the list and refreshes the view, while setSectionCounts supplies the
 * per-header totals that header rows display. getView asks getItemViewType for each position and
 * shows one part while hiding the other, so a recycled view is right whichever kind it last held.
 */
package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.core.util.FontLoader;
import com.talvidex.lenwave.entities.PedometerEntity;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.PinnedSectionListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 计步历史记录的适配器
 */
public class PedometerHistoryAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionAdapter {
	private Context context;
	/**
	 * The adapter owns this list; setEntities replaces its contents rather than keeping the
	 * caller's list.
	 */
	private List<PedometerEntity> entities = new ArrayList<>();
	private PedometerHistoryHolder holder;
	/**
	 * "#0.0" always shows one decimal and at least one integer digit, e.g. 3 gives "3.0" and 0.5
	 * gives "0.5".
	 */
	private DecimalFormat calorieFormat = new DecimalFormat("#0.0");
	
	/**每个title含有多少项*/
	private List<Map<Integer, Integer>> sectionCounts = new ArrayList<>();

	/**
	 * 构造方法
	 */
	public PedometerHistoryAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {

		return entities.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_inning_history_list, null);
			holder = new PedometerHistoryHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (PedometerHistoryHolder) convertView.getTag();
		}
		// With an empty list nothing is bound, and the freshly inflated or recycled row is
		// returned as it is.
		if (entities.size() > 0) {
			PedometerEntity bongEntity = entities.get(position);
			if (getItemViewType(position) == 1) {
				holder.getHeaderLayout().setVisibility(View.VISIBLE);
				holder.getContentLayout().setVisibility(View.GONE);
				holder.getDateText().setText(
						DateUtils.formatYearMonthLabel(bongEntity.getDate()));
				// Header rows show the total found for their own position, followed by the step
				// unit string.
				holder.getCountText().setText(getSectionCount(position) + context.getString(R.string.step_unit));
			} else {
				holder.getHeaderLayout().setVisibility(View.GONE);
				holder.getContentLayout().setVisibility(View.VISIBLE);
				holder.getStepsText().setText(bongEntity.getSteps() + "");
				holder.getCaloriesText().setText(calorieFormat.format(bongEntity.getCalories()));
				// A day's record holds no duration, so this slot shows its distance in metres.
				holder.getDurationText().setText(bongEntity.getDistance() + "m");
				holder.getUnitText().setText(context.getString(R.string.pedometer_unit));
				holder.getModeImage().setImageResource(R.mipmap.icon_history_walking);
				holder.getTimeText().setText(DateUtils.formatDayOfMonth(bongEntity.getDate()));
			}
		}
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		int type = 0;
		if (entities != null && entities.size() > 0) {
			PedometerEntity entity = entities.get(position);
			if (Validator.isEmpty(entity.getUserName())) { // 标题项
				type = 1;
			}
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public void setSectionCounts(List<Map<Integer, Integer>> sectionCounts) {
		this.sectionCounts.clear();
		this.sectionCounts.addAll(sectionCounts);
	}

	private int getSectionCount(int index) {
		// Example: with the maps {0=5} and {6=3}, position 6 yields 3, and a position present in
		// no map yields 0. The search returns from the first map holding the key.
		for (int i = 0; i < sectionCounts.size(); i++) {
			Map<Integer, Integer> map = sectionCounts.get(i);
			for (Integer key : map.keySet()) {
				if (key.intValue() == index) {
					return map.get(index);
				}
			}
		}
		return 0;
	}

	/**
	 * 设置列表
	 */
	public void setEntities(List<PedometerEntity> entities) {
		this.entities.clear();
		// Copying and then calling notifyDataSetChanged makes the list re-read its count and rows.
		// Later structural changes to the caller's list do not reach the adapter.
		this.entities.addAll(entities);
		this.notifyDataSetChanged();
	}

	class PedometerHistoryHolder {
		private RelativeLayout headerLayout; // 分组标题部分
		private RelativeLayout contentLayout; // 分组内容部分
		private TextView dateText; // 日期
		private TextView countText; // 分组的总数
		private TextView timeText; // 具体时间
		private TextView stepsText; // 步数
		private TextView durationText; // 时长
		private TextView caloriesText; // 卡路里
		private ImageView modeImage; // 模式图片
		private TextView unitText; // 单位
		private View itemView;

		/**
		 * 构造方法
         */
		public PedometerHistoryHolder(View itemView) {
			this.itemView = itemView;
		}

		private TextView getDateText() {
			if (dateText == null) {
				dateText = (TextView) itemView.findViewById(R.id.tv_title_date);
			}
			return dateText;
		}

		private TextView getCountText() {
			if (countText == null) {
				countText = (TextView) itemView.findViewById(R.id.tv_title_counts);
			}
			return countText;
		}

		private TextView getTimeText() {
			if (timeText == null) {
				timeText = (TextView) itemView.findViewById(R.id.tv_date);
			}
			return timeText;
		}

		private TextView getStepsText() {
			if (stepsText == null) {
				stepsText = (TextView) itemView.findViewById(R.id.tv_counts);
				// The custom typeface is applied once, when the steps view is first looked up, not
				// on every bind.
				stepsText.setTypeface(FontLoader.getTypeface());
			}
			return stepsText;
		}

		private TextView getDurationText() {
			if (durationText == null) {
				durationText = (TextView) itemView.findViewById(R.id.tv_duration);
			}
			return durationText;
		}

		private TextView getCaloriesText() {
			if (caloriesText == null) {
				caloriesText = (TextView) itemView.findViewById(R.id.tv_calorie);
			}
			return caloriesText;
		}

		private RelativeLayout getHeaderLayout() {
			if (headerLayout == null) {
				headerLayout = (RelativeLayout) itemView.findViewById(R.id.rl_title);
			}
			return headerLayout;
		}

		private RelativeLayout getContentLayout() {
			if (contentLayout == null) {
				contentLayout = (RelativeLayout) itemView.findViewById(R.id.rl_content);
			}
			return contentLayout;
		}

		private ImageView getModeImage() {
			if (modeImage == null) {
				modeImage = (ImageView) itemView.findViewById(R.id.iv_mode);
			}
			return modeImage;
		}

		private TextView getUnitText() {
			if (unitText == null) {
				unitText = (TextView) itemView.findViewById(R.id.tv_unit);
			}
			return unitText;
		}
	}

	@Override
	public boolean isPinnedViewType(int position) {
		return position == 1;
	}
}

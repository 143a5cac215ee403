/*
 * Renders competition history entries for a pinned-section list, where each entry is either a
 * section title row or an ordinary row with a time and an arrow. getView reuses the holder stored
 * in the row view's tag and asks getItemViewType which kind the position is. It then styles the
 * same inflated layout differently for each kind. The two view types reported by getViewTypeCount
 * match the 0 and 1 values that getItemViewType returns.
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
import com.talvidex.lenwave.entities.CompetitiveHistoryEntity;
import com.talvidex.lenwave.views.PinnedSectionListView;

import java.util.List;

/**
 * 多人 历史列表适配器
 */
public class CompetitiveHistoryAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionAdapter {
	private Context context;
	private List<CompetitiveHistoryEntity> entities;
	/**
	 * This field is overwritten on every getView call and only refers to the holder of the row
	 * currently being bound.
	 */
	private CompetitiveHistoryHolder holder;

	/**
	 * 构造方法
	 * @param context Context
	 * @param entities 实体列表
     */
	public CompetitiveHistoryAdapter(Context context, List<CompetitiveHistoryEntity> entities) {
		this.context = context;
		this.entities = entities;
	}

	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public Object getItem(int position) {
		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_rope_competitive_history_list, null);
			holder = new CompetitiveHistoryHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CompetitiveHistoryHolder) convertView.getTag();
		}

		CompetitiveHistoryEntity entity = entities.get(position);

		// Title rows (itemType 1) get a grey background with the arrow and time hidden. Ordinary
		// rows set these back to white and visible, because a recycled view may last have shown a
		// title.
		if (getItemViewType(position) == 1) {
			holder.getLineLayout().setBackgroundColor(context.getResources().getColor(R.color.cpb_grey));
			holder.getArrowImage().setVisibility(View.GONE);
			holder.getTimeText().setVisibility(View.GONE);
		} else {
			holder.getLineLayout().setBackgroundColor(context.getResources().getColor(R.color.white));
			holder.getArrowImage().setVisibility(View.VISIBLE);
			holder.getTimeText().setVisibility(View.VISIBLE);
			holder.getTimeText().setText(entity.time.toLocaleString());
		}
		// 标题文本
		holder.getTitleText().setText(entity.title);
		
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		int type = 0;
		// With a null or empty list every position is type 0; otherwise only itemType 1 marks a
		// title.
		if (entities != null && entities.size() > 0) {
			CompetitiveHistoryEntity entity = entities.get(position);
			if (entity.itemType == 1) { // 标题项
				type = 1;
			}
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public static boolean isNumeric(String str) {
		// Returns true only when the whole string parses as an int. For example, "12" passes,
		// while "1.5", "" or a value beyond the int range returns false.
		try {
			Integer.parseInt(str);
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}

	class CompetitiveHistoryHolder {
		private TextView titleText; // 标题文本
		private TextView timeText; // 时间文本
		private ImageView arrowImage; // 右向箭头图标
		private RelativeLayout lineLayout; // 每条的布局
		private View itemView;

		public CompetitiveHistoryHolder(View itemView) {
			this.itemView = itemView;
		}

		/**
		 * Each getter looks its view up on first use and caches it, so later binds of a recycled
		 * row skip findViewById.
		 */
		public TextView getTitleText() {
			if (titleText == null) {
				titleText = (TextView) itemView.findViewById(R.id.title);
			}
			return titleText;
		}

		public TextView getTimeText() {
			if (timeText == null) {
				timeText = (TextView) itemView.findViewById(R.id.time);
			}
			return timeText;
		}

		public ImageView getArrowImage() {
			if (arrowImage == null) {
				arrowImage = (ImageView) itemView.findViewById(R.id.right_arrow);
			}
			return arrowImage;
		}

		public RelativeLayout getLineLayout() {
			if (lineLayout == null) {
				lineLayout = (RelativeLayout) itemView.findViewById(R.id.line);
			}
			return lineLayout;
		}
	}

	@Override
	public boolean isPinnedViewType(int position) {
		return position == 1;
	}
}

/*
 * Binds ranking entries to rows with avatar, name, location, sex icon, rank number or medal, value
 * and an optional duration. rankType, fixed at construction, picks the unit and how a raw value is
 * converted and formatted. showData passes each value through convertValue and then formatValue,
 * and labels it with getUnit. displayMode, also fixed at construction, decides whether and how the
 * duration is shown.
 */
package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.PersonalActivity;
import com.talvidex.lenwave.core.PicassoLoader;
import com.talvidex.lenwave.core.emoji.EmojiTextView;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.entities.RankingEntity;
import com.talvidex.lenwave.utils.Validator;

import java.text.DecimalFormat;

/**
 * 排行榜的适配器
 */

public class RankingAdapter extends in.srain.cube.views.list.ListViewDataAdapter<RankingEntity> {
	public java.util.ArrayList<RankingEntity> getData() { return getDataList(); }
	private Context context;

	private DecimalFormat decimalFormat = new DecimalFormat("#0.0");

	private int rankType;
	private int displayMode;

	/**
	 * 构造方法
	 * @param rankType 排行类型
	 * @param displayMode 显示模式
     */
	public RankingAdapter(Context context, int rankType, int displayMode) {
		setViewHolderClass(this, RankingHolder.class);
		this.context = context;
		this.rankType = rankType;
		this.displayMode = displayMode;
	}

	/**
	 * 根据排名类型获取值单位
	 * @return 单位
     */
	public String getUnit() {
		// Type 1 uses the count unit, type 2 has no unit, and every other type uses the minute
		// unit.
		if (rankType == 1) { // 个数排名
			return context.getString(R.string.counts_unit);
		} else if (rankType == 2) {
			return "";
		} else { // 时长排名
			return context.getString(R.string.minute);
		}
	}

	/**
	 * 值单位转换
	 * @param rankValue 原始值
	 * @return 用于显示的值
     */
	public float convertValue(float rankValue) {
		if (rankType == 1) { // 个数排名
			return rankValue;
		} else if (rankType == 2) {
			return rankValue;
		} else { // 时长排名，秒转换为分钟
			// Seconds are cut to whole minutes, e.g. 150 gives 2 and 59 gives 0.
			return (int) (rankValue / 60);
		}
	}

	/**
	 * 值格式化
	 * @param value 转换后的值
	 * @return 值的字符表示
     */
	public String formatValue(float value) {
		if (rankType == 1) { // 个数排名
			return (int) value + "";
		} else if (rankType == 2) {
			// Type 2 keeps one decimal, e.g. 3.26 gives "3.3"; zero and negative values show as
			// "0".
			return value > 0 ? decimalFormat.format(value) : "0";
		} else { // 时长排名
			return (int) value + "";
		}
	}

	class RankingHolder extends in.srain.cube.views.list.ViewHolderBase<RankingEntity> {
		private ImageView avatarImage; // 头像
		private EmojiTextView nameText; // 姓名
		private TextView sexText; // 显示地点
		private ImageView sexImage; // 性别图标
		private TextView rankText; // 序号
		private TextView typeText; // 单位文本
		private TextView valueText; // 记录 文本
		private TextView durationText; // 持续时间
		private ImageView rankBadgeImage; // 奖牌图标

		@Override
		public View createView(LayoutInflater layoutInflater) {
			View convertView = layoutInflater.inflate(
					R.layout.item_rank, null);
			avatarImage = (ImageView) convertView.findViewById(R.id.avatar);
			nameText = (EmojiTextView) convertView.findViewById(R.id.tv_name);
			sexText = (TextView) convertView.findViewById(R.id.tv_sex);
			rankText = (TextView) convertView.findViewById(R.id.tv_rank);
			typeText = (TextView) convertView.findViewById(R.id.tv_type);
			valueText = (TextView) convertView.findViewById(R.id.tv_value);
			rankBadgeImage = (ImageView) convertView.findViewById(R.id.numberImage);
			sexImage = (ImageView) convertView.findViewById(R.id.iv_sex);
			durationText = (TextView) convertView.findViewById(R.id.tv_duration);
			return convertView;
		}

		@Override
		public void showData(final int i, final RankingEntity item) {
			if (item == null) {
				return;
			}
			PicassoLoader.loadRoundedAlt(item.User_Head, avatarImage);
			nameText.setText(item.Nick_Name);
			// 增加头像的点击效果
			avatarImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The listener is replaced on each bind and captures this row's item, so a
					// recycled avatar opens the personal page of the user now shown.
					RankingEntity entity = item;
					Intent personalIntent = new Intent(context, PersonalActivity.class);
					personalIntent.putExtra("user_name", entity.User_Name);
					context.startActivity(personalIntent);
				}
			});

			// 对性别和地点都进行显示
			String location = !Validator.isEmpty(item.User_Address) ? item.User_Address : context.getString(R.string.rank_address_not_known);
			if (item.User_Sex == 0) { // 男性
				sexImage.setImageResource(R.mipmap.ico_man_round);
			} else { // 女性
				sexImage.setImageResource(R.mipmap.ico_female_round);
			}
			sexText.setText(location);

			typeText.setText(getUnit());
			valueText.setText(formatValue(convertValue(item.Rank_Value)));
			rankText.setText((i + 1) + "");

			// Mode 3 always hides the duration. Modes 2 and 4 show it as a clock, and mode 1 shows
			// hours with one decimal, e.g. 5400 seconds gives "1.5h". Other modes with a positive
			// duration leave its visibility as the recycled row had it.
			if (item.Rank_Duration > 0 && displayMode != 3) { // 显示持续时间
				if (displayMode == 2 || displayMode == 4) {
					durationText.setVisibility(View.VISIBLE);
					durationText.setText(DateUtils.formatClockSeconds(item.Rank_Duration));
				} else if (displayMode == 1) {
					durationText.setVisibility(View.VISIBLE);
					// 时间以小时为单位显示
					float hour = item.Rank_Duration / 3600.0F;
					durationText.setText(decimalFormat.format(hour) + "h");
				}
			} else {
				durationText.setVisibility(View.GONE);
			}

			// 显示奖牌图标
			if (i == 0 && item.Rank_Value > 0) {
				rankText.setVisibility(View.GONE);
				rankBadgeImage.setImageResource(R.mipmap.ico_no1);
				rankBadgeImage.setVisibility(View.VISIBLE);
			} else if (i == 1 && item.Rank_Value > 0) {
				rankText.setVisibility(View.GONE);
				rankBadgeImage.setImageResource(R.mipmap.ico_no2);
				rankBadgeImage.setVisibility(View.VISIBLE);
			} else if (i == 2 && item.Rank_Value > 0) {
				rankText.setVisibility(View.GONE);
				rankBadgeImage.setImageResource(R.mipmap.ico_no3);
				rankBadgeImage.setVisibility(View.VISIBLE);
			} else {
				rankBadgeImage.setVisibility(View.GONE);
				rankText.setVisibility(View.VISIBLE);
			}
		}
	}
}

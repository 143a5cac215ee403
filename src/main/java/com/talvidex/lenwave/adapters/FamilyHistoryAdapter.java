/*
 * Binds a family's jump records to rows showing start time, count, duration, calories, a mode
 * description and the member's nickname in a per-member colour. setFamilyMembers supplies the
 * member list that both the nickname lookup and the colour index read. Mode descriptions come from
 * string-array resources parsed into label and value lists held on the adapter. Every holder
 * therefore shares one cache, which is reloaded only when the mode or the value range changes.
 */
package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.core.util.FontLoader;
import com.talvidex.lenwave.entities.FamilyMember;
import com.talvidex.lenwave.entities.InningEntity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 多人 家庭历史记录适配器
 */

public class FamilyHistoryAdapter extends in.srain.cube.views.list.ListViewDataAdapter<InningEntity> {
	private Context context;
	private List<FamilyMember> familyMembers;
	/**
	 * "#.#" keeps at most one decimal and drops a trailing zero, e.g. 12.34 gives "12.3" and 12.0
	 * gives "12".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("#.#");

	/**
	 * Five fixed colours, picked by a member's position in familyMembers.
	 */
	ArrayList<Integer> colors = new ArrayList<>();
	private List<Integer> modeValues;
	private List<String> modeLabels;
	/**
	 * Starts at 0, which matches neither mode 2 nor mode 3, so the first such lookup always loads
	 * the array.
	 */
	private int modeCacheMode;

	/**
	 * 构造方法
     */
	public FamilyHistoryAdapter(Context context) {
		this.context = context;
		setViewHolderClass(this, FamilyHistoryHolder.class);
		modeValues = new ArrayList<>();
		modeLabels = new ArrayList<>();

		colors.clear();
		colors.add(Color.parseColor("#ced15c"));
		colors.add(Color.parseColor("#9fd566"));
		colors.add(Color.parseColor("#ff5d3a"));
		colors.add(Color.parseColor("#ff8873"));
		colors.add(Color.parseColor("#f79a4d"));
	}

	/**
	 * 设置家庭成员
     */
	public void setFamilyMembers(List<FamilyMember> familyMembers) {
		this.familyMembers = familyMembers;
	}

	class FamilyHistoryHolder extends in.srain.cube.views.list.ViewHolderBase<InningEntity> {
		private TextView timeText;
		private TextView countsText;
		private TextView durationText;
		private TextView caloriesText;
		private TextView modeText;
		private TextView nickNameText;

		@Override
		public View createView(LayoutInflater layoutInflater) {
			View convertView = layoutInflater.inflate(
					R.layout.item_rope_family_history_list, null);
			timeText = (TextView) convertView.findViewById(R.id.tv_time);
			countsText = (TextView) convertView.findViewById(R.id.tv_counts);
			durationText = (TextView) convertView.findViewById(R.id.tv_duration);
			caloriesText = (TextView) convertView.findViewById(R.id.tv_calories);
			modeText = (TextView) convertView.findViewById(R.id.tv_mode);
			nickNameText = (TextView) convertView.findViewById(R.id.tv_nick_name);
			return convertView;
		}

		@Override
		public void showData(int i, InningEntity entity) {
			// Shows the start time string from its twelfth character on; a string shorter than 11
			// characters throws.
			timeText.setText(entity.getInning_StartTime().substring(11));
			countsText.setText(entity.getInning_Count() + "");
			durationText.setText(DateUtils.formatClock(entity.getInning_Duration()));
			caloriesText.setText(decimalFormat.format(entity.getInning_Calorie()));
			modeText.setText(getModeDescription(entity.getInning_Mode(), entity.getInning_ModeArgs()));

			nickNameText.setText((entity.getInning_FamilyName() == null) ? "" : getNickNameFor(entity.getInning_FamilyName()));
			// indexOfMember falls back to 0, so an unmatched or null account takes the first
			// colour. Members at position 5 or later match no colour, and the row keeps its
			// previous text colour.
			int index = indexOfMember(entity.getInning_FamilyName());
			if (index >= 0 && index < colors.size()) {
				nickNameText.setTextColor(colors.get(index));
			}

			countsText.setTypeface(FontLoader.getTypeface());
			caloriesText.setTypeface(FontLoader.getTypeface());
			durationText.setTypeface(FontLoader.getTypeface());

		}

		/**
		 * 获取模式的名称
         */
		private String getModeName(int mode) {
			// Modes other than 1, 2 and 3 give an empty name.
			String modeString = "";
			if (mode == 1) { // 自由跳模式
				modeString = context.getString(R.string.free_jump);
			} else if (mode == 2) { // 倒计时模式
				modeString = context.getString(R.string.countdown_time);
			} else if (mode == 3) { // 倒计数模式
				modeString = context.getString(R.string.countdown_count);
			}
			return modeString;
		}

		/**
		 * 获取模式描述
		 * @param mode 模式
		 * @param args 模式参数
         * @return 描述
         */
		private String getModeDescription(int mode, int args) {
			String modeString = "";
			if (mode == 1) { // 自由跳模式
				modeString = context.getString(R.string.free_jump);
			} else if (mode == 2 || mode == 3) { // 倒计时 或 倒计数 模式
				// Each array entry is "label,hexValue", and the second field is parsed base 16,
				// e.g. "1E" gives 30. Entries are reloaded when the cache is empty, was loaded for
				// the other mode, or args is outside the first and last cached values.
				if (modeCacheMode != mode || modeLabels.size() <= 0 || modeValues.size() <= 0 || modeValues.get(0) > args || modeValues.get(modeValues.size() - 1) < args) {
					int arrayId = (mode == 2 ? R.array.rope_time_mode : R.array.rope_count_mode);
					modeLabels.clear();
					modeValues.clear();
					modeCacheMode = mode;
					List<String> entries = Arrays.asList(context.getResources().getStringArray(arrayId));
					for (int idx = 0; idx < entries.size(); idx++) {
						modeLabels.add(entries.get(idx).split(",")[0]);
						modeValues.add(Integer.parseInt(entries.get(idx).split(",")[1], 16));
					}
				}

				// Example: with cached values running from 10 to 60, args 90 forces a reload, and
				// if 90 is still not listed, indexOf gives -1 and only the mode name shows. A
				// listed value yields the mode name, a space and its label.
				int index = modeValues.indexOf(args);
				if (index != -1 && index < modeValues.size()) {
					modeString = getModeName(mode) + " " + modeLabels.get(index);
				} else {
					modeString = getModeName(mode);
				}
			}
			return modeString;
		}

		/**
		 * 通过账号名称获取昵称
         */
		private String getNickNameFor(String accountName) {
			if (familyMembers != null && familyMembers.size() > 0) {
				for (FamilyMember familyMember : familyMembers) {
					// The first member with an equal account name wins; no match, or no members
					// set, gives an empty nickname.
					if (familyMember.getName().equals(accountName)) {
						return familyMember.getNickName();
					}
				}
			}
			return "";
		}

		/**
		 * 通过账号名称获取家庭成员索引
         */
		private int indexOfMember(String accountName) {
			if (familyMembers != null && familyMembers.size() > 0) {
				for (int i = 0; i < familyMembers.size(); i++) {
					if (familyMembers.get(i).getName().equals(accountName)) {
						return i;
					}
				}
			}
			return 0;
		}
	}
}

/*
 * Lists province names in a shared list-item layout, trimmed down to a plain text row with only a
 * bottom divider.
 */
package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.util.DensityUtils;
import com.talvidex.lenwave.entities.ProvinceEntity;

/**
 * 省／直辖市列表的适配器
 */

public class ProvinceAdapter extends in.srain.cube.views.list.ListViewDataAdapter<ProvinceEntity> {
	public java.util.ArrayList<ProvinceEntity> getList() { return getDataList(); }
	private Context context;
	/**
	 * 构造方法
     */
	public ProvinceAdapter(Context context) {
		setViewHolderClass(this, ProvinceHolder.class);
		this.context = context;
	}

	private class ProvinceHolder extends in.srain.cube.views.list.ViewHolderBase<ProvinceEntity> {
		private TextView nameText;
		private ImageView iconImage;
		private ImageView arrowImage;

		@Override
		public View createView(LayoutInflater layoutInflater) {
			View convertView = layoutInflater.inflate(
					R.layout.item_list_normal, null);
			nameText = (TextView) convertView.findViewById(R.id.tv_text);
			iconImage = (ImageView) convertView.findViewById(R.id.iv_image);
			arrowImage = (ImageView) convertView.findViewById(R.id.iv_arrow);
			// Divider visibility and text padding are set once per inflated view, since they are
			// the same for every row.
			View middleDivider = convertView.findViewById(R.id.middle_divider);
			View topDivider = convertView.findViewById(R.id.top_divider);
			View lastDivider = convertView.findViewById(R.id.bottom_divider);
			middleDivider.setVisibility(View.GONE);
			topDivider.setVisibility(View.GONE);
			lastDivider.setVisibility(View.VISIBLE);

			// Ten dp of padding on each side, converted to pixels for the current display density.
			nameText.setPadding(DensityUtils.dpToPx(context, 10.0F), DensityUtils.dpToPx(context, 10.0F), DensityUtils.dpToPx(context, 10.0F), DensityUtils.dpToPx(context, 10.0F));
			return convertView;
		}

		@Override
		public void showData(int i, ProvinceEntity provinceEntity) {
			// The icon and arrow are hidden on every bind, leaving just the name.
			arrowImage.setVisibility(View.GONE);
			iconImage.setVisibility(View.GONE);
			nameText.setText(provinceEntity.name);
		}
	}
}

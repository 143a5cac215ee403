/*
 * Shows each city name string in a grid cell through the cube list adapter base: the constructor
 * registers CityHolder, the library builds one holder per cell and calls createView once, then
 * calls showData on every bind.
 */
package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talvidex.lenwave.R;

/**
 * 城市列表适配器
 */

public class CityGridAdapter extends in.srain.cube.views.list.ListViewDataAdapter<String> {
	public java.util.ArrayList<String> getList() { return getDataList(); }
	private Context context;

	/**
	 * 构造方法
     */
	public CityGridAdapter(Context context) {
		setViewHolderClass(this, CityHolder.class);
		this.context = context;
	}

	private class CityHolder extends in.srain.cube.views.list.ViewHolderBase<String> {
		private TextView label;

		@Override
		public View createView(LayoutInflater layoutInflater) {
			View convertView = layoutInflater.inflate(
					R.layout.item_city_gridview, null);
			// The label is kept on the holder so that showData can set the text without looking
			// the view up again.
			label = (TextView) convertView.findViewById(R.id.textView);
			return convertView;
		}

		@Override
		public void showData(int i, String s) {
			label.setText(s);
		}
	}
}

package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talvidex.lenwave.R;

/**
 * 城市列表适配器
 */

public class CityGridAdapter extends in.srain.cube.views.a.b<String> {
	private Context context;

	/**
	 * 构造方法
     */
	public CityGridAdapter(Context context) {
		a(this, CityHolder.class);
		this.context = context;
	}

	/**
	 * Each grid cell shows one city name exactly as given, with no formatting applied.
	 */
	private class CityHolder extends in.srain.cube.views.a.d<String> {
		private TextView label;

		@Override
		public View a(LayoutInflater layoutInflater) {
			View convertView = layoutInflater.inflate(
					R.layout.item_city_gridview, null);
			label = (TextView) convertView.findViewById(R.id.textView);
			return convertView;
		}

		@Override
		public void a(int i, String s) {
			label.setText(s);
		}
	}
}

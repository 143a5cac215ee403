/*
 * Lists complaint reasons as a line of text with a tick image, one row per map in the supplied
 * list. Each map is read by the keys "text" and "selected", and only the exact value "Y" shows the
 * selected tick.
 */
package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvidex.lenwave.R;

import java.util.HashMap;
import java.util.List;

public class ComplaintAdapter extends BaseAdapter{
	private Context context;
	private List<HashMap<String,String>> list;
	private TextView textView;
	private ImageView checkView;

	public ComplaintAdapter(Context context,List<HashMap<String,String>> list) {
		super();
		this.context = context;
		this.list=list;

	}
	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, so the textView and checkView fields only point
			// at the row most recently built.
			LayoutInflater mInflater=LayoutInflater.from(context);
			convertView = mInflater.inflate(R.layout.item_complaint, null);

			textView=(TextView)convertView.findViewById(R.id.textView);
			checkView=(ImageView) convertView.findViewById(R.id.img);
			HashMap<String, String> item = list.get(position);
			String text = item.get("text");
			String selected = item.get("selected");
			textView.setText(text);
			// Each map must hold a "selected" entry, since equals is called on it directly; any
			// value other than "Y" shows the unselected tick.
			checkView.setImageResource(selected.equals("Y") ? R.mipmap.icon_gou_selected : R.mipmap.icon_gou_unselected);

			return convertView;
	}

}

/*
 * Lists reminders with their date and time and an on/off switch built from two layouts, only one
 * of which is visible at a time. Tapping the visible layout reports the row position to the
 * ProgressCallback and swaps which layout shows. The reminder item itself is not changed here, so
 * its stored state follows only whatever the callback handler does.
 */
package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.entities.Remind;
import com.talvidex.lenwave.views.callback.ProgressCallback;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 提醒列表适配器
 */

public class RemindAdapter extends in.srain.cube.views.list.ListViewDataAdapter<Remind> {
	public java.util.ArrayList<Remind> getItems() { return getDataList(); }
	private Context context;
	private ProgressCallback listener;
	/**
	 * 构造方法
	 * @param listener 提醒回调
     */
	public RemindAdapter(Context context, ProgressCallback listener) {
		setViewHolderClass(this, RemindHolder.class);
		this.context = context;
		this.listener = listener;
	}

	private class RemindHolder extends in.srain.cube.views.list.ViewHolderBase<Remind> {
		private TextView timeText; // 时间
		private TextView dateText; // 日期
		private RelativeLayout turnOffLayout; // 关闭布局
		private RelativeLayout turnOnLayout; // 打开布局

		@Override
		public View createView(LayoutInflater layoutInflater) {
			View convertView = layoutInflater.inflate(
					R.layout.item_remind_list, null);
			timeText = (TextView) convertView.findViewById(R.id.time);
			dateText = (TextView) convertView.findViewById(R.id.date);

			turnOffLayout = (RelativeLayout) convertView
					.findViewById(R.id.turn_off);
			turnOnLayout = (RelativeLayout) convertView
					.findViewById(R.id.turn_on);
			return convertView;
		}

		@Override
		public void showData(final int i, final Remind item) {
			Date date = item.getRemind_date();
			// Formats are created per bind with the default locale and time zone. Dates show as
			// year.month.day with dot separators, and times use a 24-hour clock with seconds.
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy.MM.dd"); // 日期格式
			dateText.setText(sDateFormat.format(date));

			SimpleDateFormat sTimeFormat = new SimpleDateFormat("HH:mm:ss"); // 时间格式
			timeText.setText(sTimeFormat.format(date));

			// Only hasAlarm 1 counts as on; any other value shows the off layout.
			if (item.getHasAlarm() == 1) { // 提醒已经开启
				turnOffLayout.setVisibility(View.GONE);
				turnOnLayout.setVisibility(View.VISIBLE);
			} else { // 提醒尚未开启
				turnOffLayout.setVisibility(View.VISIBLE);
				turnOnLayout.setVisibility(View.GONE);
			}

			// 添加关闭的按钮事件
			turnOffLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.onReminderOn(i);
					turnOffLayout.setVisibility(View.GONE);
					turnOnLayout.setVisibility(View.VISIBLE);
				}
			});

			// 添加打开的按钮事件
			turnOnLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.onReminderOff(i);
					turnOffLayout.setVisibility(View.VISIBLE);
					turnOnLayout.setVisibility(View.GONE);
				}
			});
		}
	}
}

/*
 * Fills a cube ListViewDataAdapter with the given items, rendered through TextItemView, and wires
 * the click handlers. show builds a new PopupWindow sized from the screen and places it according
 * to side. Tapping an item reports its position to OnItemSelectListener and closes the window.
 * Tapping the content view outside the rows also closes it.
 */
package com.talvidex.lenwave.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvidex.lenwave.R;

import java.util.List;

import in.srain.cube.views.list.ListViewDataAdapter;
import in.srain.cube.views.list.ViewHolderBase;

/**
 * Popup window listing items; side selects top-centered, top-left or top-right placement.
 */
public class PopupListWindow<T> {
	private Context context;
	private PopupWindow popupWindow;
	private View contentView;
	private ListView listView;

	private OnItemSelectListener<T> listener;
	private ListViewDataAdapter<T> adapter;

	public PopupListWindow(Context context, List<T> list) {
		init(context, list);
	}

	private void init(Context context, List<T> list) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.pop_listview_window, null,
				false);
		listView = (ListView) contentView.findViewById(R.id.listview);
		contentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});

		adapter = new ListViewDataAdapter<T>();
		adapter.getDataList().addAll(list);
		// TextItemView is a non-static inner class, so the enclosing instance is passed along for
		// constructing its holders.
		adapter.setViewHolderClass(this, TextItemView.class);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (listener != null) {
					listener.onItemSelected(position);
				}
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
		this.context = context;
	}

	public void setOnItemSelectListener(OnItemSelectListener<T> listener) {
		this.listener = listener;
	}

	public void show(View parent, int offsetY, int side) {

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Sizes come from the default display. On a 1080 by 1920 screen, side 0 gives 540 by 640,
		// and sides 1 and 2 give 270 by 640.
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();

		// Each call creates a new PopupWindow without dismissing the one from an earlier call. A
		// side other than 0, 1 or 2 shows nothing and keeps the previous window reference.
		if (side == 0) {
			popupWindow = new PopupWindow(contentView,
					width / 2, height / 3, true);
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(new ColorDrawable(0));
			popupWindow.showAtLocation(parent, Gravity.TOP, 0, offsetY);
		} else if (side == 1) {
			popupWindow = new PopupWindow(contentView,
					width / 4, height / 3, true);
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(new ColorDrawable(0));
			popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.LEFT, 0, offsetY);
		} else if (side == 2) {
			popupWindow = new PopupWindow(contentView,
					width / 4, height / 3, true);
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(new ColorDrawable(0));
			popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.RIGHT, 0, offsetY);
		}

	}

	public interface OnItemSelectListener<T> {
		/**
		 * Only the position is passed, so callers look the item up in the list they gave the
		 * constructor, whose order the adapter keeps.
		 */
		public void onItemSelected(int position);
	}

	private class TextItemView extends ViewHolderBase<T> {
		private TextView textView;

		@Override
		public View createView(LayoutInflater inflater) {
			View itemView = inflater.inflate(R.layout.item_simple_pop_window, null);
			textView = (TextView) itemView.findViewById(R.id.textview);
			return itemView;
		}

		@Override
		public void showData(int position, T item) {
			// Each row shows the item's toString() text.
			textView.setText(item.toString());
		}

	}
}

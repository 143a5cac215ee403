/*
 * Holds an item's title and icon resource ids, a name, a divider style and the View attached
 * through setView.
 */
package com.talvidex.lenwave.views;

import android.view.View;

public class ItemInfo {

	private int titleRes;
	private int iconRes;
	private String name;
	private int dividerStyle;

	/**
	 * The other fields keep their defaults: 0 for iconRes and dividerStyle, and null for name.
	 */
	public ItemInfo(int titleRes) {
		this.titleRes = titleRes;
	}

	public ItemInfo(int titleRes, int iconRes, String name, int dividerStyle) {
		this.titleRes = titleRes;
		this.iconRes = iconRes;
		this.name = name;
		this.dividerStyle = dividerStyle;
	}

	public int getDividerStyle() {
		return dividerStyle;
	}

	/**
	 * Returns titleRes, and getIconRes returns iconRes; name is stored but has no getter.
	 */
	public int getTitleRes() {
		return titleRes;
	}

	public int getIconRes() {
		return iconRes;
	}

	private View view;

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}
}

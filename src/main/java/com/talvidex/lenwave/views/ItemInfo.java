package com.talvidex.lenwave.views;

import android.view.View;

public class ItemInfo {

	private int level;
	private int code;
	private String name;
	private int extra;

	public ItemInfo(int level) {
		this.level = level;
	}

	public ItemInfo(int level, int code, String name, int extra) {
		this.level = level;
		this.code = code;
		this.name = name;
		this.extra = extra;
	}

	public int getExtra() {
		return extra;
	}

	/**
	 * Returns level, and getCount returns code; name is stored but has no getter.
	 */
	public int getCode() {
		return level;
	}

	public int getCount() {
		return code;
	}

	private View view;

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}
}
